package app.text;

import com.dramenix.dragonmap.BuildConfig;

/**
 * Hosts and keys of the app's own services. The real values are hidden strings this source does
 * not carry: hosts come from BuildConfig's hidden SERVER_HOST / IMAGE_SERVER_HOST, and keys are
 * empty (they match nothing, so the features that need them stay off).
 * <p>
 * One setting: the Java system property "dragonmap.server" (for example
 * "http://127.0.0.1:8080/"), read once, replaces both hosts, so the app can be pointed at a local
 * replacement of its server (which then also gives its request key in "dragonmap.server.secret").
 */
public class TextConstants {

    private static final String SERVER_OVERRIDE = readServerOverride();

    private static String readServerOverride() {
        try {
            String value = System.getProperty("dragonmap.server");
            return value == null || value.trim().isEmpty() ? null : value.trim();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** The app's API server (login, pay, VIP, gold, SMS). */
    public static final String serverHost = SERVER_OVERRIDE != null ? SERVER_OVERRIDE : BuildConfig.SERVER_HOST;
    /** The app's file/image server (map images, thumbnails, guide PDFs, quiz images). */
    public static final String imageHost = SERVER_OVERRIDE != null ? SERVER_OVERRIDE : BuildConfig.IMAGE_SERVER_HOST;

    public static final String baseUrl = imageHost;
    public static final String PAY_URL = serverHost;
    public static final String text28 = serverHost;
    public static final String decodedFourth = imageHost;
    public static final String OTHER_MAP_URL = serverHost;
    public static final String earthMapUrl = serverHost;

    // Keys and secrets: hidden, left empty.
    public static final String buglyAppId = "";
    public static final String mapboxAccessToken = "";
    public static final String signatureMd5 = "";
    /**
     * Key of the signed server-time request. Hidden; when the app is pointed at a replacement
     * server, that server's key comes from the system property "dragonmap.server.secret".
     */
    public static final String decodedSecond = SERVER_OVERRIDE != null ? System.getProperty("dragonmap.server.secret", "") : "";
    public static final String text16First = "";
    public static final String text16Second = "";
    public static final String smallText = "";
    public static final String largeText = "";
    /** Road-network (annotation) tile URLs of the sky map; they carry its key, so left empty. */
    public static final String skyMapRoadUrl = "";
    public static final String secondText = "";
    public static final String textThird = "";
    /** Highest zoom level of the sky map (Tianditu) tiles. */
    public static final int skyMapMaxZoom = 18;
}
