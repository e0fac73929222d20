/*
 * Static wrapper around the Umeng analytics SDK. preInit or init stores the application and debug
 * flag in static fields and configures the SDK, and onEvent and onEventWithParams then report
 * events using that stored application as the context, so one of the init calls must run before
 * any event is sent.
 */
package app.map;

import android.app.Application;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {

	private static Application application;
	private static Map<String, String> properties = new HashMap<>();
	private static boolean debugEnabled;

	private static boolean isNotEmpty(String v) {
		return !(TextUtils.isEmpty(v));
	}

	public static void init(Application application, boolean debugEnabled, String channel, String appKey) {
		AnalyticsHelper.debugEnabled = debugEnabled;
		AnalyticsHelper.application = application;
		UMConfigure.init(application, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
		// Full initialization also switches page tracking to automatic collection, which preInit
		// does not do.
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
	}

	public static void preInit(Application application, boolean debugEnabled, String channel, String appKey) {
		AnalyticsHelper.debugEnabled = debugEnabled;
		AnalyticsHelper.application = application;
		UMConfigure.preInit(application, appKey, channel);
	}

	public static void onEvent(String id) {
		onEventWithParams(id, null, null);
	}

	public static void onEventWithParams(String id, String key, String value) {
		try {
			// A null or empty id drops the event silently.
			if (!isNotEmpty(id)) {
				return;
			}
			if (debugEnabled) {
				StringBuilder sb = new StringBuilder();
				sb.append("sendEvent:").append(id).append("\t\t");
				sb.append(key).append("\t\t").append(value).append("\t\t");
			}
			// Each event carries exactly one key/value pair; onEvent passes a null key and a null
			// value, which HashMap accepts.
			Map<String, Object> properties = new HashMap<>();
			properties.put(key, value);
			MobclickAgent.onEventObject(application, id, properties);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
