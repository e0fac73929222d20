// Not part of the Google Mobile Ads SDK: helper of its stand-in (play-services-ads does not link here), which answers every load with "no fill" on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class StandInNoFill {
    private StandInNoFill() {
    }

    public static LoadAdError error() {
        return new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill (stand-in).", "com.google.android.gms.ads");
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
