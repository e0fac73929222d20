package com.dramenix.ads.core.util;

import com.dramenix.ads.core.DramenixAdSDK;

public class AdLog {
    public static void sysOut(String log) {
    }

    /**
     * The message is formatted as "code : log" only when DramenixAdSDK.sIsDebug is true.
     */
    public static void sysOut(int code, String log) {
        if (DramenixAdSDK.sIsDebug) {
            new StringBuilder().append(code).append(" : ").append(log);
        }
    }
}
