// Stand-in for Tencent Bugly's CrashReport (Bugly's servers cannot be reached here): it keeps the app id and the reported exceptions in memory so a run can read them.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CrashReport {
    private static String appId;
    private static boolean inited;
    private static final List<Throwable> reported = Collections.synchronizedList(new ArrayList<>());

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
        inited = true;
    }

    public static void postCatchedException(Throwable throwable) {
        if (throwable != null) {
            reported.add(throwable);
        }
    }

    public static boolean isInited() {
        return inited;
    }

    public static String getAppId() {
        return appId;
    }

    /** The exceptions reported so far, oldest first. */
    public static List<Throwable> getReportedExceptions() {
        synchronized (reported) {
            return new ArrayList<>(reported);
        }
    }
}
