/*
 * Base for one platform ad unit; it tracks the unit id, the current listener and whether a request
 * is in flight, while subclasses report readiness and override the empty show methods.
 */
package com.dramenix.ads.core.platform;

import android.app.Activity;
import android.view.ViewGroup;

import com.dramenix.ads.core.model.listener.SimpleAdListener;

public abstract class AbsAd {
    protected String adUnitId;
    protected SimpleAdListener mAdListener;
    protected boolean isRequesting;

    public AbsAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void doRequest() {
        isRequesting = true;
    }

    public boolean isRequesting() {
        return isRequesting;
    }

    /**
     * Subclasses call this when a request ends, so that findCanShowAdBy may request again.
     */
    protected void markRequestFinish() {
        isRequesting = false;
    }

    public abstract boolean isReady();

    public void onDestroy() {
        markRequestFinish();
        mAdListener = null;
    }

    public void setAdListener(SimpleAdListener listener) {
        mAdListener = listener;
    }

    public void show(Activity activity) {

    }

    public void show(ViewGroup container) {

    }
}
