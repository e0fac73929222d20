/*
 * Converts longitude/latitude pairs between the BD-09, GCJ-02 and WGS-84 systems, each method
 * returning a new two-element array ordered {longitude, latitude}. wgs84ToGcj02 adds an offset
 * built from the transformLat and transformLng polynomials, evaluated relative to (105, 35) and
 * scaled into degrees using the ellipsoid constants below. gcj02ToWgs84 subtracts the same offset
 * but evaluates it at the GCJ point, so a round trip comes close to the start point without
 * matching it exactly. BD-09 input passes through GCJ-02 first, and points that isOutOfChina
 * rejects leave both offset conversions unchanged.
 */
package app.map;

public class CoordinateConverter {

    // 常量定义
    static double xPi = 3.14159265358979324 * 3000.0 / 180.0;
    static double pi = 3.1415926535897932384626;

    static double earthSemiMajorAxis = 6378245.0;
    static double eccentricitySquared = 6.6934216229659431525e-3;

    /**
     * A plain rectangle in degrees; a point beyond any of its four edges gets no offset.
     */
    static double chinaMinLongitude = 72.004;
    static double chinaMaxLongitude = 137.8347;
    static double chinaMinLatitude = 0.8293;
    static double chinaMaxLatitude = 55.8271;

    /**
     * 将 BD-09 坐标系转为 GCJ-02 坐标系
     */
    public static double[] bd09ToGcj02(double bdLng, double bdLat) {
        // Removes the fixed shift first, then corrects the radius and the angle of the point
        // around the origin, and converts back from polar form.
        double x = bdLng - 0.0065;
        double y = bdLat - 0.0060;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        return new double[] { z * Math.cos(theta), z * Math.sin(theta) };
    }

    /**
     * 将 BD-09 坐标系转为 WGS-84
     */
    public static double[] bd09ToWgs84(double bdLng, double bdLat) {
        double[] gcj02 = bd09ToGcj02(bdLng, bdLat);
        return gcj02ToWgs84(gcj02[0], gcj02[1]);
    }

    /**
     * 将 GCJ-02 坐标系转为 WGS-84
     */
    public static double[] gcj02ToWgs84(double gcjLng, double gcjLat) {
        if (isOutOfChina(gcjLng, gcjLat)) {
            return new double[] { gcjLng, gcjLat };
        }
        double dLat = transformLat(gcjLng - 105.0, gcjLat - 35.0);
        double dLng = transformLng(gcjLng - 105.0, gcjLat - 35.0);
        double radLat = gcjLat / 180.0 * pi;
        double magic = Math.sin(radLat);
        // magic is 1 - e²·sin²(lat), the term shared by both radii of curvature used below.
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Dividing by the meridian radius a(1-e²)/magic^1.5 and by the parallel radius
        // a·cos(lat)/sqrt(magic) turns each polynomial value into degrees through deg =
        // value·180/(R·pi).
        dLat = (dLat * 180.0) / ((earthSemiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
        dLng = (dLng * 180.0) / (earthSemiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
        // gcjLng * 2 - (gcjLng + dLng) reduces to gcjLng - dLng, so the offset is subtracted.
        return new double[] { gcjLng * 2 - (gcjLng + dLng), gcjLat * 2 - (gcjLat + dLat) };
    }

    public static boolean isOutOfChina(double lng, double lat) {
        // Example: (2.35, 48.85) returns true because 2.35 < 72.004.
        return lng < chinaMinLongitude || lng > chinaMaxLongitude || lat < chinaMinLatitude || lat > chinaMaxLatitude;
    }

    public static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    public static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 将 WGS-84 转为 GCJ-02(火星坐标系)
     */
    public static double[] wgs84ToGcj02(double lng, double lat) {
        if (isOutOfChina(lng, lat)) {
            return new double[] { lng, lat };
        }
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((earthSemiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
        dLng = (dLng * 180.0) / (earthSemiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
        return new double[] { lng + dLng, lat + dLat };
    }
}
