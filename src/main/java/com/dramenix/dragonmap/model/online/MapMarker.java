package com.dramenix.dragonmap.model.online;

import com.dramenix.dragonmap.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A user's map marker (collection point). Stored as JSON. coordinateType tells the system the
 * position is in: 1001 WGS84, 1002 GCJ02, 1003 BD09. colorType is one of 9001–9006 (orange, red,
 * blue, green, maroon, grey).
 */
public class MapMarker {
    private String id;
    private String title;
    private String desc;
    private double latitude;
    private double longitude;
    private long time;
    private String category = "全部"; // a marker with no own category belongs to the catch-all "全部"
    private int colorType;
    private int coordinateType;

    /**
     * Marker icon of each colour type, in the editor's order.
     */
    public static Map<Integer, Integer> getAllMark() {
        Map<Integer, Integer> marks = new LinkedHashMap<>();
        marks.put(9001, R.drawable.ic_mark_orange);
        marks.put(9002, R.drawable.ic_mark_red);
        marks.put(9003, R.drawable.ic_mark_blue);
        marks.put(9004, R.drawable.ic_mark_green);
        marks.put(9005, R.drawable.ic_mark_maroon);
        marks.put(9006, R.drawable.ic_mark_grey);
        return marks;
    }

    /**
     * Name under which the icon of a colour type is added to a map style.
     */
    public static String getMarkKeyByColorType(int colorType) {
        return "map_mark_" + colorType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getColorType() {
        return colorType;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public int getCoordinateType() {
        return coordinateType;
    }

    public void setCoordinateType(int coordinateType) {
        this.coordinateType = coordinateType;
    }
}
