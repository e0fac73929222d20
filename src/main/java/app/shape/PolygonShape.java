/*
 * Polygon shape that draws itself through four Mapbox annotation managers created in initialize:
 * filled polygon, outline, vertex circles and text labels. addPoint and removeLastPoint both end
 * in redraw, which clears all four managers and rebuilds every annotation from the points list.
 * Labels show the cumulative path length at each vertex and, from three points on, the area in
 * several units at the center. onRemove clears the drawing and, when releasing, detaches and nulls
 * the managers, after which redraw needs initialize to run again.
 */
package app.shape;

import com.mapbox.turf.TurfMeasurement;

import android.graphics.Color;
import android.widget.Toast;

import app.map.ToastHelper;

import com.dramenix.dragonmap.App;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.maps.MapView;
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor;
import com.mapbox.maps.extension.style.layers.properties.generated.TextJustify;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions;

import java.util.ArrayList;
import java.util.List;

public class PolygonShape extends MapShape {
    /**
     * Transient keeps these map handles out of serialized shape data; they are null until
     * initialize runs and again after onRemove(true).
     */
    private transient AnnotationPlugin annotationPlugin;
    private transient CircleAnnotationManager circleManager;
    private transient PolygonAnnotationManager polygonManager;
    private transient PolylineAnnotationManager polylineManager;
    private transient PointAnnotationManager pointManager;

    public PolygonShape() {
        this.type = 3;
    }

    @Override
    public boolean isValid() {
        // Fewer than three vertices cannot enclose an area, so the user gets a toast and saving is
        // refused.
        if (this.points.size() < 3) {
            ToastHelper.makeText(App.getInstance(), "请至少添加三个点", Toast.LENGTH_SHORT).show();
            return false;
        }
        return super.isValid();
    }

    @Override
    public void onRemove(boolean release) {
        super.onRemove(release);
        // The managers are null if initialize never ran or an earlier release nulled them; the
        // resulting exception is printed and swallowed rather than thrown to the caller.
        try {
            this.circleManager.deleteAll();
            this.polygonManager.deleteAll();
            this.polylineManager.deleteAll();
            this.pointManager.deleteAll();
            // Releasing detaches the managers from the plugin and drops the references; without
            // release the emptied managers stay attached for reuse.
            if (release) {
                this.annotationPlugin.removeAnnotationManager(this.circleManager);
                this.annotationPlugin.removeAnnotationManager(this.polygonManager);
                this.annotationPlugin.removeAnnotationManager(this.polylineManager);
                this.annotationPlugin.removeAnnotationManager(this.pointManager);
                this.circleManager = null;
                this.polylineManager = null;
                this.pointManager = null;
                this.polygonManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeLastPoint() {
        // An empty list is a no-op, so no redraw happens.
        if (this.points.size() == 0) {
            return;
        }
        List<Point> list = this.points;
        list.remove(list.size() - 1);
        redraw();
    }

    @Override
    public int getPointCount() {
        return this.points.size();
    }

    @Override
    public void initialize(MapView mapView) {
        // Must run before addPoint, removeLastPoint or redraw, since all of them use these
        // managers.
        AnnotationPlugin annotationPlugin = (AnnotationPlugin) mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        this.annotationPlugin = annotationPlugin;
        this.polygonManager = (PolygonAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PolygonAnnotation, null);
        this.polylineManager = (PolylineAnnotationManager) this.annotationPlugin.createAnnotationManager(AnnotationType.PolylineAnnotation, null);
        this.circleManager = (CircleAnnotationManager) this.annotationPlugin.createAnnotationManager(AnnotationType.CircleAnnotation, null);
        this.pointManager = (PointAnnotationManager) this.annotationPlugin.createAnnotationManager(AnnotationType.PointAnnotation, null);
    }

    @Override
    public void addPoint(Point point) {
        this.points.add(point);
        redraw();
    }

    @Override
    public void redraw() {
        // Clearing first means each redraw replaces the previous annotations rather than stacking
        // on them.
        this.polygonManager.deleteAll();
        this.polylineManager.deleteAll();
        this.circleManager.deleteAll();
        this.pointManager.deleteAll();
        // Works on a copy so that closing the ring does not append to the stored points.
        ArrayList ring = new ArrayList();
        ring.addAll(this.points);
        // Close the ring once there are enough points for a polygon
        if (ring.size() >= 3) {
            ring.add(this.points.get(0));
        }
        // After closing, three input points give a four-point ring whose last point equals the
        // first; two points stay an open two-point ring and draw only a line.
        if (ring.size() >= 3) {
            ArrayList rings = new ArrayList();
            rings.add(ring);
            // The polygon fill uses the point color at 0.6 opacity, while the vertex circles below
            // use the fill color.
            this.polygonManager.create(new PolygonAnnotationOptions().withPoints(rings).withFillOpacity(0.6000000238418579d).withFillColor(Color.parseColor(getPointColor())));
        }
        if (ring.size() >= 2) {
            // Uses the closed ring, so from three points on the outline also draws the edge back
            // to the start.
            this.polylineManager.create(new PolylineAnnotationOptions().withPoints(ring).withLineColor(Color.parseColor(getLineColor())).withLineWidth(3.0d));
        }
        for (Point point : this.points) {
            this.circleManager.create(new CircleAnnotationOptions().withPoint(point).withCircleStrokeColor(Color.WHITE).withCircleStrokeWidth(2.0d).withCircleColor(Color.parseColor(getFillColor())).withCircleRadius(7.0d));
        }
        // Label each vertex with the cumulative path length from the start point
        for (int i = 0; i < this.points.size(); i++) {
            PointAnnotationOptions pointAnnotationOptions = new PointAnnotationOptions();
            // Sort key i + 5 orders the vertex labels among themselves; the area label uses 30.
            pointAnnotationOptions.withTextColor("#fff").withTextHaloColor("#000").withTextHaloWidth(1.0d).withTextHaloBlur(1.0d).withSymbolSortKey(i + 5).withTextSize(15.0d).withTextAnchor(TextAnchor.CENTER);
            pointAnnotationOptions.withPoint(this.points.get(i));
            if (i == 0) {
                pointAnnotationOptions.setTextField("起点");
                this.pointManager.create(pointAnnotationOptions);
            } else {
                double distance = 0.0d;
                // Sums segment lengths from the start up to vertex i, recomputed for each vertex,
                // and never counts the closing edge. Example: segments of 400 m and 700 m give
                // 400.00米 at vertex 1 and 1.10千米 at vertex 2.
                for (int k = 1; k <= i; k++) {
                    distance += TurfMeasurement.distance(this.points.get(k), this.points.get(k - 1), "meters");
                }
                StringBuilder sb = new StringBuilder();
                if (distance < 1000.0d) {
                    sb.append(String.format("%.2f", Double.valueOf(distance)));
                    sb.append("米");
                } else {
                    sb.append(String.format("%.2f", Double.valueOf(distance / 1000.0d)));
                    sb.append("千米");
                }
                pointAnnotationOptions.setTextField(sb.toString());
                this.pointManager.create(pointAnnotationOptions);
            }
        }
        // The area and its label need at least three stored points, matching isValid.
        if (this.points.size() >= 3) {
            ArrayList rings = new ArrayList();
            // This ring uses the stored points without appending the first point again.
            rings.add(this.points);
            ArrayList features = new ArrayList();
            features.add(Feature.fromGeometry(Polygon.fromLngLats(rings)));
            FeatureCollection featureCollection = FeatureCollection.fromFeatures(features);
            // The label position comes from TurfMeasurement.center of the collection, and the area
            // is in square meters.
            Feature centroid = TurfMeasurement.center(featureCollection);
            double area = TurfMeasurement.area(featureCollection);
            StringBuilder areaText = new StringBuilder();
            areaText.append("面积：\n");
            // Example: 2,000,000 m² prints 2.00平方千米, then 3000.00亩 at 0.0015 mu per square meter
            // and 200.00公顷 at 1e-4 hectares per square meter.
            if (area >= 1000000.0d) {
                areaText.append(String.format("%.2f", Double.valueOf(area / 1000000.0d)));
                areaText.append("平方千米");
            } else {
                areaText.append(String.format("%.2f", Double.valueOf(area)));
                areaText.append("平方米");
            }
            areaText.append("\n");
            areaText.append(String.format("%.2f", Double.valueOf(0.0015d * area)));
            areaText.append("亩");
            areaText.append("，");
            areaText.append(String.format("%.2f", Double.valueOf(area * 1.0E-4d)));
            areaText.append("公顷");
            PointAnnotationOptions areaLabel = new PointAnnotationOptions();
            areaLabel.withPoint((Point) centroid.geometry()).withTextColor("#fff").withTextHaloColor("#000").withTextHaloWidth(1.0d).withTextHaloBlur(1.0d).withSymbolSortKey(30.0d).withTextJustify(TextJustify.CENTER).withTextSize(12.0d).withTextAnchor(TextAnchor.CENTER).setTextField(areaText.toString());
            this.pointManager.create(areaLabel);
        }
    }
}
