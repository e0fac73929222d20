/*
 * Builds KML text from markers and shapes, and reads KML files back into them with an
 * XmlPullParser. The writers concatenate tags into a StringBuilder and escape text fields. They
 * add the non-standard mapCategory, mapTime and mapId elements, plus pointColor for shapes, which
 * the readers map back onto the same fields. readMarkers and readFeatures walk the parse events
 * and keep one current object, opened by each Placemark start tag and filled by its child tags.
 * They append it at the Placemark end tag after giving it a default time and id. A parse failure
 * is printed and ends the read, returning only the Placemarks completed before it.
 */
package app.map;

import android.text.TextUtils;

import app.shape.MapShape;

import com.dramenix.dragonmap.model.online.MapMarker;
import com.dramenix.dragonmap.util.base.Md5Util;
import com.mapbox.geojson.Point;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * KML import and export for markers and shapes.
 */
public class KmlCodec {

    /**
     * Example: "#FF0000" with a null alpha becomes "ffff0000", and with "99" becomes "99ff0000".
     * Eight-digit input only loses its '#' and is lowercased.
     */
    private static String toKmlColor(String raw, String defaultAlpha) {
        String s = raw.replaceAll("#", "");
        if (s.length() == 6) {
            s = (defaultAlpha == null ? "FF" : defaultAlpha) + s;
        }
        return s.toLowerCase();
    }

    // Escapes text so it stays well-formed inside an XML element
    private static String escapeXml(String text) {
        // Null stays null; otherwise htmlEncode replaces &, <, >, double quotes and apostrophes
        // with entities.
        return text == null ? null : TextUtils.htmlEncode(text);
    }


    /**
     * Writes each marker as a Placemark. Coordinates are converted to WGS-84 when the marker
     * records GCJ-02 (1002) or BD-09 (1003); any other coordinate type is written as stored.
     */
    public static String markersToKml(List<MapMarker> markers) {
        StringBuilder b = new StringBuilder();
        b.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        b.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\">");
        b.append("<Document>");
        for (MapMarker mapMarker : markers) {
            b.append("<Placemark>");
            b.append("<name>").append(escapeXml(mapMarker.getTitle())).append("</name>");
            // The description element is left out when it is null or empty, so a re-import leaves
            // it unset.
            if (!TextUtils.isEmpty(mapMarker.getDesc())) {
                b.append("<description>").append(escapeXml(mapMarker.getDesc())).append("</description>");
            }
            Point point = Point.fromLngLat(mapMarker.getLongitude(), mapMarker.getLatitude());

            switch (mapMarker.getCoordinateType()) {
                case 1002:
                    // 国测局坐标系
                    double[] gcj = CoordinateConverter.gcj02ToWgs84(point.longitude(), point.latitude());
                    point = Point.fromLngLat(gcj[0], gcj[1]);
                    break;
                case 1003:
                    // 百度坐标系
                    double[] bd = CoordinateConverter.bd09ToWgs84(point.longitude(), point.latitude());
                    point = Point.fromLngLat(bd[0], bd[1]);
                    break;
            }

            b.append("<mapCategory>").append(escapeXml(mapMarker.getCategory())).append("</mapCategory>");
            // The time is written as a bare number, which readMarkers reads back with
            // Long.parseLong.
            b.append("<mapTime>").append(mapMarker.getTime()).append("</mapTime>");
            b.append("<mapId>").append(escapeXml(mapMarker.getId())).append("</mapId>");
            b.append("<Point>");
            // KML orders each tuple as longitude,latitude,altitude. Altitude is always 0 here and
            // is dropped again on import.
            b.append("<coordinates>").append(point.longitude()).append(",").append(point.latitude()).append(",0</coordinates>");
            b.append("</Point>");
            b.append("</Placemark>");
        }
        b.append("</Document>");
        b.append("</kml>");
        return b.toString();
    }

    /**
     * Writes all shapes into a single Folder. Geometry follows getType: 1 writes a Point, 2 a
     * styled LineString and 3 a styled Polygon. Any other type produces a Placemark with no
     * geometry.
     */
    public static String featuresToKml(List<MapShape> mapShapes) {
        StringBuilder b = new StringBuilder();
        b.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        b.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\">");
        b.append("<Document>");
        b.append("<Folder>").append("<name>中国地图测绘数据</name>");
        for (MapShape mapShape : mapShapes) {
            b.append("<Placemark>");
            b.append("<name>").append(escapeXml(mapShape.getName())).append("</name>");
            if (!TextUtils.isEmpty(mapShape.getDescription())) {
                b.append("<description>").append(escapeXml(mapShape.getDescription())).append("</description>");
            }
            b.append("<mapCategory>").append(escapeXml(mapShape.getCategory())).append("</mapCategory>");
            b.append("<mapTime>").append(mapShape.getCreateTime()).append("</mapTime>");
            b.append("<mapId>").append(escapeXml(mapShape.getStamp())).append("</mapId>");
            // The fill colour is stored in pointColor, and readFeatures reads it back into
            // fillColor with a '#' prefix. For example, "#00ff00" is written as "ff00ff00" and
            // read back as "#ff00ff00".
            b.append("<pointColor>").append(toKmlColor(mapShape.getFillColor(), null)).append("</pointColor>");

            switch (mapShape.getType()) {
                case 1:
                    b.append("<Point>");
                    // Needs at least one point; only the first one is written.
                    b.append("<coordinates>").append(mapShape.getPoints().get(0).longitude()).append(",").append(mapShape.getPoints().get(0).latitude()).append(",0</coordinates>");
                    b.append("</Point>");
                    break;
                case 2:
                    b.append("<Style>");
                    b.append("<LineStyle>");
                    b.append("<color>").append(toKmlColor(mapShape.getLineColor(), null)).append("</color>");
                    b.append("<width>1.0</width>");
                    b.append("</LineStyle>");
                    b.append("</Style>");
                    b.append("<LineString>");
                    b.append("<coordinates>");
                    // Tuples are separated by single spaces, which matches the split(" ") in
                    // readFeatures.
                    for (int i = 0; i < mapShape.getPoints().size(); i++) {
                        Point point = mapShape.getPoints().get(i);
                        b.append(point.longitude()).append(",").append(point.latitude()).append(",0");
                        if (i < mapShape.getPoints().size() - 1) {
                            b.append(" ");
                        }
                    }
                    b.append("</coordinates>");
                    b.append("</LineString>");
                    break;
                case 3:
                    b.append("<Style>");

                    b.append("<LineStyle>");
                    b.append("<color>").append(toKmlColor(mapShape.getLineColor(), null)).append("</color>");
                    b.append("<width>1.0</width>");
                    b.append("</LineStyle>");

                    b.append("<PolyStyle>");
                    // The polygon fill comes from getPointColor, with alpha 99 for six-digit
                    // colours, so "#3366cc" becomes "993366cc". readFeatures strips those two
                    // alpha digits again on import.
                    b.append("<color>").append(toKmlColor(mapShape.getPointColor(), "99")).append("</color>");
                    b.append("</PolyStyle>");

                    b.append("</Style>");
                    b.append("<Polygon>");
                    b.append("<outerBoundaryIs>");
                    b.append("<LinearRing>");
                    b.append("<coordinates>");

                    // The copy lets the closing point be appended without touching the shape's own
                    // list. A KML ring must end on its first point, so A,B,C is written as
                    // A,B,C,A. get(0) needs a non-empty list.
                    List<Point> mapPoints = new ArrayList<>();
                    mapPoints.addAll(mapShape.getPoints());
                    // 跟第一个坐标相同
                    mapPoints.add(mapPoints.get(0));

                    for (int i = 0; i < mapPoints.size(); i++) {
                        Point point = mapPoints.get(i);
                        b.append(point.longitude()).append(",").append(point.latitude()).append(",0");
                        if (i < mapPoints.size() - 1) {
                            b.append(" ");
                        }
                    }

                    b.append("</coordinates>");
                    b.append("</LinearRing>");
                    b.append("</outerBoundaryIs>");
                    b.append("</Polygon>");
                    break;
            }

            b.append("</Placemark>");
        }
        b.append("</Folder>");
        b.append("</Document>");
        b.append("</kml>");
        return b.toString();
    }

    /**
     * Each coordinates tag sets the current marker's position from the first two comma-separated
     * numbers. Values are stored as read, with no coordinate-system conversion and no coordinate
     * type set.
     */
    public static List<MapMarker> readMarkers(String file) {
        List<MapMarker> list = new ArrayList<>();
        MapMarker mapMarker = null;
        try (FileInputStream in = new FileInputStream(file)) {
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlPullParser.setInput(in, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, but name is only used for start and end tags.
                String name = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (name.equals("Placemark")) {
                            mapMarker = new MapMarker();
                        } else if (name.equals("name")) {
                            // This check skips name tags that come before the first Placemark,
                            // such as a Document name. The other field tags below expect a
                            // Placemark to be open already.
                            if (mapMarker != null) {
                                // nextText returns the element's text and leaves the parser on its
                                // end tag, so the next() at the bottom of the loop moves past that
                                // tag.
                                mapMarker.setTitle(xmlPullParser.nextText());
                            }
                        } else if (name.equals("description")) {
                            mapMarker.setDesc(xmlPullParser.nextText());
                        } else if (name.equals("mapCategory")) {
                            mapMarker.setCategory(xmlPullParser.nextText());
                        } else if (name.equals("mapId")) {
                            mapMarker.setId(xmlPullParser.nextText());
                        } else if (name.equals("mapTime")) {
                            // A non-numeric time throws, which ends the whole read.
                            mapMarker.setTime(Long.parseLong(xmlPullParser.nextText()));
                        } else if (name.equals("coordinates")) {
                            // Example: "116.4,39.9,0" sets longitude 116.4 and latitude 39.9.
                            String[] xy = xmlPullParser.nextText().split(",");
                            mapMarker.setLongitude(Double.parseDouble(xy[0]));
                            mapMarker.setLatitude(Double.parseDouble(xy[1]));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equals("Placemark")) {
                            // A zero time is replaced by the import time, and a null id by the MD5
                            // of a random UUID, so every returned marker has both.
                            if (mapMarker.getTime() == 0) {
                                // 设置默认的时间
                                mapMarker.setTime(System.currentTimeMillis());
                            }
                            if (mapMarker.getId() == null) {
                                mapMarker.setId(Md5Util.md5(UUID.randomUUID().toString()));
                            }
                            list.add(mapMarker);
                        }
                        break;
                }

                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Works like readMarkers, but it also takes the shape type from the geometry tag and colours
     * from the style blocks. It reads every coordinate tuple into the point list and removes a
     * closing point that repeats the first.
     */
    public static List<MapShape> readFeatures(String file) {
        List<MapShape> mapShapes = new ArrayList<>();
        MapShape mapShape = null;
        try (FileInputStream in = new FileInputStream(file)) {
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlPullParser.setInput(in, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            // cmd records whether the last style block opened was LineStyle (1) or PolyStyle (2),
            // so that the next color tag goes to the line or the fill colour. 0 means no style is
            // pending.
            int cmd = 0;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (name.equals("Placemark")) {
                            mapShape = new MapShape();
                        } else if (name.equals("name")) {
                            if (mapShape != null) {
                                mapShape.setName(xmlPullParser.nextText());
                            }
                        } else if (name.equals("description")) {
                            mapShape.setDescription(xmlPullParser.nextText());
                        } else if (name.equals("mapCategory")) {
                            mapShape.setCategory(xmlPullParser.nextText());
                        } else if (name.equals("mapId")) {
                            mapShape.setStamp(xmlPullParser.nextText());
                        } else if (name.equals("mapTime")) {
                            mapShape.setCreateTime(Long.parseLong(xmlPullParser.nextText()));

                        } else if (name.equals("Point")) {
                            // The type codes 1, 2 and 3 are the same ones featuresToKml switches
                            // on.
                            mapShape.setType(1);
                        } else if (name.equals("LineString")) {
                            mapShape.setType(2);
                        } else if (name.equals("Polygon")) {
                            mapShape.setType(3);

                        } else if (name.equals("pointColor")) {
                            mapShape.setFillColor("#" + xmlPullParser.nextText());

                        } else if (name.equals("LineStyle")) {
                            cmd = 1;
                        } else if (name.equals("PolyStyle")) {
                            cmd = 2;

                        } else if (name.equals("color")) {
                            if (cmd == 1) {
                                mapShape.setLineColor("#" + xmlPullParser.nextText());
                            } else if (cmd == 2) {
                                String color = xmlPullParser.nextText();
                                // Example: "99ff0000" becomes "#ff0000". Line colours keep all
                                // eight digits.
                                if (color.length() == 8) {
                                    // remove alpha value
                                    color = color.substring(2);
                                }

                                mapShape.setPointColor("#" + color);
                            }
                            // cmd is reset after every color tag, so a color outside LineStyle or
                            // PolyStyle is ignored.
                            cmd = 0;
                        } else if (name.equals("coordinates")) {
                            List<Point> points = new ArrayList<>();
                            // Tuples must be separated by single spaces. Two spaces in a row give
                            // an empty tuple whose parse throws and ends the read.
                            String[] coords = xmlPullParser.nextText().split(" ");
                            for (String coord : coords) {
                                points.add(parsePoint(coord));
                            }
                            mapShape.setPoints(points);

                            if (points.size() > 1) {
                                // 转换为地图测绘的多边形
                                if (points.get(0).equals(points.get(points.size() - 1))) {
                                    points.remove(points.size() - 1);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equals("Placemark")) {
                            // Same defaults as readMarkers: the import time and a random MD5
                            // stamp.
                            if (mapShape.getCreateTime() == 0) {
                                mapShape.setCreateTime(System.currentTimeMillis());
                            }
                            if (mapShape.getStamp() == null) {
                                mapShape.setStamp(Md5Util.md5(UUID.randomUUID().toString()));
                            }
                            mapShapes.add(mapShape);
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapShapes;
    }

    /**
     * Reads "lng,lat" or "lng,lat,alt" and ignores the altitude. Fewer than two numbers, or
     * non-numeric text, throws.
     */
    private static Point parsePoint(String raw) {
        String[] parts = raw.split(",");
        return Point.fromLngLat(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
    }
}
