// Stand-in for the Pangle/GroMore (CSJ mediation) SDK class of the same name: the SDK is not served. Ads answer "no fill" unless a test calls TTAdSdk.setTestFill(true).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private static Context sContext;
    private static TTAdConfig sConfig;
    private static boolean sStarted;
    private static boolean sTestFill;
    private static boolean sTestRenderFail;
    private static StandInAd sShowing;
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
        sContext = context.getApplicationContext();
        sConfig = config;
    }

    /** Starts after init; without init it fails like the SDK does. */
    public static void start(Callback callback) {
        if (callback == null) {
            return;
        }
        if (sConfig == null) {
            callback.fail(4000, "sdk not init");
            return;
        }
        sStarted = true;
        callback.success();
    }

    public static boolean isSdkReady() {
        return sStarted;
    }

    public static TTAdConfig getConfig() {
        return sConfig;
    }

    static Context getContext() {
        return sContext;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    // ---- test controls (no real SDK has these) ----

    /** A test's own call: true makes the next loads fill, false (the default) answers no fill. */
    public static void setTestFill(boolean fill) {
        sTestFill = fill;
    }

    static boolean isTestFill() {
        return sTestFill;
    }

    /** A test's own call: true makes a filled splash fail to render (the SDK's onSplashRenderFail). */
    public static void setTestRenderFail(boolean fail) {
        sTestRenderFail = fail;
    }

    static boolean isTestRenderFail() {
        return sTestRenderFail;
    }

    /** The ad on screen now, or null. */
    public static Object getShowingAd() {
        return sShowing;
    }

    /** A test's own call: the user watches the ad on screen to the end (reward earned) or not, then closes it. */
    public static boolean closeShowingAd(boolean watchedToEnd) {
        StandInAd ad = sShowing;
        if (ad == null) {
            return false;
        }
        sShowing = null;
        ad.close(watchedToEnd);
        return true;
    }

    static void setShowing(StandInAd ad) {
        sShowing = ad;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Ads of the stand-in that can be on screen. */
    interface StandInAd {
        void close(boolean watchedToEnd);
    }
}
