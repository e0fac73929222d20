// Stand-in for Tencent Bugly's entry class com.tencent.bugly.Bugly (it ships in crashreport_upgrade, which is not served; Bugly's servers cannot be reached here): init is recorded and crash reporting goes to the in-memory CrashReport stand-in.
package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class Bugly {
    public static void init(Context context, String appId, boolean isDebug) {
        CrashReport.initCrashReport(context, appId, isDebug);
    }
}
