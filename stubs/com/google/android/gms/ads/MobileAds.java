// Stand-in for the Google Mobile Ads SDK class of the same name (play-services-ads does not link here): every load answers "no fill".
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            StandInNoFill.post(() -> listener.onInitializationComplete(() -> Collections.emptyMap()));
        }
    }
}
