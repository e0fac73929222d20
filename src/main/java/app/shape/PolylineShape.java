/*
 * A map shape for an open path of points. redraw() rebuilds three annotation layers from the point
 * list: a line through all points once there are two, a circle at each point, and a text label at
 * each point giving the distance travelled along the path so far. initialize() creates the line,
 * circle and symbol managers from the map's annotation plugin and has to run before any drawing;
 * addPoint() and removeLastPoint() edit the list and redraw, and onRemove() clears the annotations
 * or, when destroying, also unregisters the managers.
 */
package app.shape;

import com.mapbox.turf.TurfMeasurement;

import android.graphics.Color;
import android.widget.Toast;

import app.map.ToastHelper;

import com.dramenix.dragonmap.App;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions;

import java.util.ArrayList;
import java.util.List;

public class PolylineShape extends MapShape {
    private transient PolylineAnnotationManager polylineManager;
    private transient CircleAnnotationManager circleManager;
    private transient PointAnnotationManager pointManager;

    private transient AnnotationPlugin annotationPlugin;

    public PolylineShape() {
        type = 2;
    }

    @Override
    public boolean isValid() {
        // Needs at least two points; with fewer, a toast asks for two points and the base checks
        // are skipped.
        if (points.size() < 2) {
            ToastHelper.makeText(App.getInstance(), "请至少添加两个点", Toast.LENGTH_SHORT).show();
            return false;
        }
        return super.isValid();
    }

    @Override
    public void onRemove(boolean destroy) {
        super.onRemove(destroy);
        // Exceptions from the managers are printed and swallowed after super.onRemove has run.
        try {
            circleManager.deleteAll();
            polylineManager.deleteAll();
            pointManager.deleteAll();
            if (destroy) {
                annotationPlugin.removeAnnotationManager(circleManager);
                annotationPlugin.removeAnnotationManager(polylineManager);
                annotationPlugin.removeAnnotationManager(pointManager);
                circleManager = null;
                polylineManager = null;
                pointManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeLastPoint() {
        // Undo on an empty path returns at once and skips the redraw.
        if(points.size() == 0) {
            return;
        }
        points.remove(points.size() - 1);
        redraw();
    }

    @Override
    public int getPointCount() {
        return points.size();
    }

    @Override
    public void initialize(MapView mapView) {
        annotationPlugin = mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        polylineManager = (PolylineAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PolylineAnnotation, null);
        circleManager = (CircleAnnotationManager)
                annotationPlugin.createAnnotationManager(AnnotationType.CircleAnnotation, null);
        pointManager = (PointAnnotationManager)
                annotationPlugin.createAnnotationManager(AnnotationType.PointAnnotation, null);
    }

    @Override
    public void addPoint(Point point) {
        points.add(point);
        redraw();
    }


    @Override
    public void redraw() {
        // Every call deletes all annotations and draws from scratch, so the map always matches the
        // current list.
        polylineManager.deleteAll();
        circleManager.deleteAll();
        pointManager.deleteAll();
        // The copy of the points is what the line annotation receives.
        List<Point> fakePoints = new ArrayList<>();
        fakePoints.addAll(points);
        //绘制线段
        if (fakePoints.size() >= 2) {
            polylineManager.create(new PolylineAnnotationOptions()
                    .withPoints(fakePoints)
                    .withLineColor(Color.parseColor(getLineColor()))
                    .withLineWidth(3d)
            );
        }
        //画圆
        for (Point timedPoint : points) {
            circleManager.create(new CircleAnnotationOptions()
                    .withPoint(timedPoint)
                    .withCircleStrokeColor(Color.WHITE)
                    .withCircleStrokeWidth(2d)
                    //填充色
                    .withCircleColor(Color.parseColor(getFillColor()))
                    .withCircleRadius(7d));
        }
        //画距离
        for (int i = 0; i < points.size(); i += 1) {
            // Each label gets an increasing symbol sort key, i + 5, so later points along the path
            // have higher keys.
            PointAnnotationOptions option = new PointAnnotationOptions()
                    .withTextColor("#fff")
                    .withTextHaloColor("#000")
                    .withTextHaloWidth(1d)
                    .withTextHaloBlur(1d)
                    .withSymbolSortKey(i + 5)
                    .withTextSize(15d)
                    .withTextAnchor(TextAnchor.CENTER);
            option.withPoint(points.get(i));
            if (i == 0) {
                // The first point is labelled as the start ("起点") rather than with a distance.
                option.setTextField("起点");
                pointManager.create(option);
            } else {
                double travelDist = 0;
                // Sums the lengths of all segments up to point i, so each label shows the
                // cumulative distance; e.g. segments of 400 m and 900 m label the third point
                // "1.30千米".
                for (int j = 1; j <= i; j += 1) {
                    travelDist += TurfMeasurement.distance(points.get(j), points.get(j - 1), "meters");
                }
                StringBuilder result = new StringBuilder();
                // Under 1000 meters the label is in meters with two decimals, e.g. 512.3 gives
                // "512.30米"; otherwise it is divided by 1000 and shown in kilometers.
                if (travelDist < 1000) {
                    result.append(String.format("%.2f", travelDist));
                    result.append("米");
                } else {
                    result.append(String.format("%.2f", travelDist / 1000));
                    result.append("千米");
                }
                option.setTextField(result.toString());
                pointManager.create(option);
            }
        }
    }
}
