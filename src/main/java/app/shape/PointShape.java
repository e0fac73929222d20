/*
 * A map shape that holds at most one point and draws it as a single circle annotation with a white
 * outline and the shape's fill color. initialize() has to run before addPoint(), removeLastPoint()
 * or redraw(), since they use the annotation managers it creates from the map's annotation plugin.
 * onRemove() clears the drawn annotations and, when destroying, also unregisters the managers and
 * drops them.
 */
package app.shape;

import android.graphics.Color;
import android.widget.Toast;

import app.map.ToastHelper;

import com.dramenix.dragonmap.App;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;

public class PointShape extends MapShape {
    private transient CircleAnnotationManager circleManager;
    private transient PointAnnotationManager pointManager;

    private transient AnnotationPlugin annotationPlugin;

    public PointShape() {
        type = 1;
    }

    @Override
    public boolean isValid() {
        // With no point it shows a toast asking the user to tap the map to create a point, and
        // returns false without running the base checks.
        if (points.size() == 0) {
            ToastHelper.makeText(App.getInstance(), "请点击地图创建一个点", Toast.LENGTH_SHORT).show();
            return false;
        }
        return super.isValid();
    }

    @Override
    public void onRemove(boolean destroy) {
        super.onRemove(destroy);
        // Any exception from the managers is printed and swallowed; super.onRemove has already run
        // by then.
        try {
            circleManager.deleteAll();
            pointManager.deleteAll();
            if (destroy) {
                annotationPlugin.removeAnnotationManager(circleManager);
                annotationPlugin.removeAnnotationManager(pointManager);
                // Once destroyed, the managers are null, so drawing again needs a fresh
                // initialize().
                circleManager = null;
                pointManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeLastPoint() {
        // Since the shape holds one point, removing the last point empties the list.
        points.clear();
        redraw();
    }

    @Override
    public int getPointCount() {
        return points.size();
    }

    @Override
    public void initialize(MapView mapView) {
        annotationPlugin = mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        circleManager = (CircleAnnotationManager)
                annotationPlugin.createAnnotationManager(AnnotationType.CircleAnnotation, null);
        pointManager = (PointAnnotationManager)
                annotationPlugin.createAnnotationManager(AnnotationType.PointAnnotation, null);
    }

    @Override
    public void addPoint(Point point) {
        // Replaces any earlier point so the list keeps a single element.
        points.clear();
        points.add(point);
        redraw();
    }


    @Override
    public void redraw() {
        // Clearing first means repeated redraws never stack circles on top of each other.
        circleManager.deleteAll();
        pointManager.deleteAll();
        //画圆
        if (points.size() > 0) {
            circleManager.create(new CircleAnnotationOptions()
                    .withPoint(points.get(0))
                    .withCircleStrokeColor(Color.WHITE)
                    .withCircleStrokeWidth(2d)
                    //填充色
                    .withCircleColor(Color.parseColor(getFillColor()))
                    .withCircleRadius(7d));
        }
    }
}
