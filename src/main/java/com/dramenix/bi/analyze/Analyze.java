/*
 * Wraps Umeng and AppsFlyer analytics behind static methods. init configures both SDKs and stores
 * the Application that every later SDK call receives, so it must run before any event is sent.
 * Each send first goes through canSend, which drops empty event names. It also drops every event
 * while the locale counts as EU and consent has not been given through setIsAcceptPrivacy.
 * Accepted events go to both SDKs under the same name, carrying either one type/value pair or the
 * entries of a Bundle.
 */
package com.dramenix.bi.analyze;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * 统计
 * 封装友盟统计及AppsFlyer
 */
public class Analyze {

    public static String KEY_TYPE = "type";
    public static String KEY_ACTION = "action";

    private static final String TAG = "Analyze";

    private static Application sContext;

    /**
     * Starts false, so on an EU locale no event is sent until setIsAcceptPrivacy(true) is called;
     * outside the EU it has no effect.
     */
    private static boolean sIsAcceptPrivacy;

    /**
     * When true, each accepted event is also written to logcat at error level under TAG.
     */
    private static boolean sIsDebug;

    private static Map<String, String> params = new HashMap<>();

    public static void init(Application context, boolean isDebug, String channel, String appKey, String afKey) {
        sIsDebug = isDebug;
        sContext = context;

        UMConfigure.init(sContext, appKey, channel,
            1, null);
        // Lets Umeng record page views itself instead of through manual page calls.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        // The listener only writes conversion and attribution results to logcat under the tag
        // "LOG_TAG"; nothing is stored or passed on.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };

        // The key and listener are registered with init before start begins tracking, following
        // the SDK's init-then-start order.
        AppsFlyerLib.getInstance().init(afKey, conversionListener, sContext);
        AppsFlyerLib.getInstance().start(sContext);
    }

    public static void sendEvent(String event) {
        // Sends with no parameter pair, so the AppsFlyer side logs the event with an empty map.
        sendEvent(event, null, null);
    }

    public static void sendEvent(String event, String type) {
        // Uses "c_none" as the value so the pair still passes the non-null check in sendEventToAF.
        sendEvent(event, type, "c_none");
    }

    /**
     * Exceptions from either SDK are caught and printed so they do not reach the caller; if the
     * Umeng send throws, the AppsFlyer send in the same block is skipped.
     */
    public static void sendEvent(String event, String type, String value) {
        try {
            if (!canSend(event)) {
                return;
            }
            if (sIsDebug) {
                Log.e(TAG, "sendEvent:" + event + "\t\t" + type + "\t\t" + value + "\t\t");
            }
            sendEventToUMeng(event, type, value);
            sendEventToAF(event, type, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendEventBundle(String event, Bundle bundle) {
        if (!canSend(event)) {
            return;
        }

        if (sIsDebug) {
            Log.e(TAG, "sendEvent:" + event + "\t\t" + bundle);
        }

        // Each SDK gets its own try block and its own copy of the Bundle entries, so a failure
        // while sending to Umeng still lets the AppsFlyer send run.
        try {
            Map<String, Object> params = new HashMap<>();
            for (String key : bundle.keySet()) {
                params.put(key, bundle.get(key));
            }
            MobclickAgent.onEventObject(sContext, event, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Map<String, Object> params = new HashMap<>();
            for (String key : bundle.keySet()) {
                params.put(key, bundle.get(key));
            }
            AppsFlyerLib.getInstance().logEvent(sContext, event, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean canSend(String event) {
        // Example: event "open" on a German locale before consent makes isEu true and
        // sIsAcceptPrivacy false, so this returns false; on a US locale it returns true whatever
        // the consent. isEu is evaluated again for every event.
        return !TextUtils.isEmpty(event)
            && !(isEu() && !sIsAcceptPrivacy);
    }

    public static void setIsAcceptPrivacy(boolean isAcceptPrivacy) {
        sIsAcceptPrivacy = isAcceptPrivacy;
    }

    private static void sendEventToUMeng(String key, String type, String value) {
        Map<String, Object> params = new HashMap<>();
        params.put(type, value);
        MobclickAgent.onEventObject(sContext, key, params);
    }

    private static void sendEventToAF(String key, String type, String value) {
        Map<String, Object> params = new HashMap<>();

        // The pair is added only when both type and value are non-null; otherwise AppsFlyer
        // receives the event with an empty map.
        if (type != null && value != null) {
            params.put(type, value);
        }
        AppsFlyerLib.getInstance().logEvent(sContext, key, params);
    }

    /**
     * GDPR 欧盟审查
     */
    public static boolean isEu() {
        // Any locale whose country cannot be resolved counts as EU, so consent is then needed
        // before events go out.
        try {
            String iso3Country = Locale.getDefault().getISO3Country();
            // A locale with no country gives an empty ISO3 code, which fails the length check and
            // returns true.
            if (iso3Country == null || iso3Country.length() != 3) return true;
            // Portugal is also matched here by its three-letter code.
            if (iso3Country.equals("PRT")) return true;
            // Example: a US locale gives "USA" for the ISO3 check and "US" here, which the search
            // does not find, so the result is false.
            String country = Locale.getDefault().getCountry();
            // binarySearch needs this array in ascending order, so keep added codes sorted.
            // Example: Germany gives "DE", which is found.
            String[] euCountries = new String[]{"AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK"};
            return Arrays.binarySearch(euCountries, country) >= 0;
        } catch (MissingResourceException e) {
            e.printStackTrace();
            return true;
        }
    }
}
