/*
 * Base shape model holding a name, description, category, colors, creation time, a stamp and a
 * list of map points, plus no-op drawing hooks for subclasses to override. create picks a subclass
 * from a toolbar button id and calls initialize with the MapView before returning it, so the
 * shape's map handles exist before any points are added. The color getters fall back to fixed
 * defaults when nothing has been set, and getTypeLabel maps the type code to a display label.
 */
package app.shape;

import com.dramenix.dragonmap.R;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public class MapShape {
    private String category;
    private long createTime;
    private String description;
    private String fillColor;
    private String lineColor;
    private String name;
    private String pointColor;
    protected List<Point> points;
    private String stamp;
    /**
     * Type code: getTypeLabel maps 1 and 2 to 点 and 线, and PolygonShape sets 3.
     */
    protected int type;

    public static MapShape create(int buttonId, MapView mapView) {
        MapShape pointShape;
        if (buttonId == R.id.tb_polygon) {
            pointShape = new PolygonShape();
        } else if (buttonId != R.id.tb_polyline) {
            pointShape = buttonId != R.id.tb_point ? null : new PointShape();
        } else {
            pointShape = new PolylineShape();
        }
        pointShape.initialize(mapView);
        return pointShape;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public MapShape() {
        this.points = new ArrayList();
        // Construction time in milliseconds, kept as text as the default stamp; copyFrom
        // overwrites it with the source shape's stamp.
        this.stamp = String.valueOf(System.currentTimeMillis());
        this.category = "全部";
    }

    public boolean isValid() {
        return true;
    }

    public void onRemove(boolean release) {
    }

    public MapShape copyFrom(MapShape mapShape) {
        this.fillColor = mapShape.fillColor;
        this.lineColor = mapShape.lineColor;
        this.pointColor = mapShape.pointColor;
        this.name = mapShape.name;
        this.description = mapShape.description;
        this.stamp = mapShape.stamp;
        this.createTime = mapShape.createTime;
        this.category = mapShape.category;
        this.type = mapShape.type;
        // The points list reference is shared, not copied, so a later add or remove on either
        // shape's list changes both shapes.
        this.points = mapShape.points;
        return this;
    }

    public void removeLastPoint() {
    }

    public List<Point> getPoints() {
        return this.points;
    }

    public String getPointColor() {
        String color = this.pointColor;
        // The defaults differ in form: the point color falls back to a six-digit RGB string, while
        // line and fill fall back to eight-digit ARGB strings, and Color.parseColor accepts both.
        return color == null ? "#FFB46A" : color;
    }

    public String getCategory() {
        return this.category;
    }

    /**
     * The base returns 0 whatever the points list holds; PolygonShape overrides this with the list
     * size.
     */
    public int getPointCount() {
        return 0;
    }

    public String getDescription() {
        return this.description;
    }

    public String getStamp() {
        return this.stamp;
    }

    public String getLineColor() {
        String color = this.lineColor;
        return color == null ? "#FFE7862D" : color;
    }

    public String getName() {
        return this.name;
    }

    public String getFillColor() {
        String color = this.fillColor;
        return color == null ? "#FFE7862D" : color;
    }

    public int getType() {
        return this.type;
    }

    public String getTypeLabel() {
        int type = this.type;
        // Any code other than 1 or 2, including 0 from a bare MapShape, yields 面.
        return type != 1 ? type != 2 ? "面" : "线" : "点";
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void initialize(MapView mapView) {
    }

    public void addPoint(Point point) {
    }

    public void redraw() {
    }

    public void setPoints(List<Point> points) {
        this.points = points;
    }

    public void setPointColor(String pointColor) {
        this.pointColor = pointColor;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }
}
