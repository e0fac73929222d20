/*
 * Wraps the AnalyticsHelper event calls so any exception they throw is printed and swallowed
 * instead of reaching the caller.
 */
package app.map;

public class SafeAnalytics {

    public static void onEvent(String id) {
        try {
            AnalyticsHelper.onEvent(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onEventWithParams(String id, String key, String value) {
        try {
            AnalyticsHelper.onEventWithParams(id, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
