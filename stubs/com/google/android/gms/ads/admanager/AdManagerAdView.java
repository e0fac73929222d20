// Stand-in for the Google Mobile Ads SDK class of the same name (play-services-ads does not link here): every load answers "no fill".
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.StandInNoFill;

public class AdManagerAdView extends FrameLayout {
    private String adUnitId;
    private AdSize[] adSizes;
    private AdListener adListener;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Answers no fill on the main thread, to the listener set by then. */
    public void loadAd(AdManagerAdRequest request) {
        StandInNoFill.post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(StandInNoFill.error());
            }
        });
    }

    public void destroy() {
        adListener = null;
    }
}
