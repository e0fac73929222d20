// Stand-in for the Alipay SDK's com.alipay.sdk.app.AuthTask (alipaysdk-android). The real SDK
// needs the Alipay app or Alipay's H5 sign-in pages; here nobody can sign in, so authV2 answers
// "cancelled" (resultStatus 6001). Only a test may set another answer through nextResult.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    /** The answer of the next authV2 call; null means "cancelled". A test may set it. */
    public static Map<String, String> nextResult;

    private final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    public synchronized Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = nextResult;
        nextResult = null;
        if (result == null) {
            result = new HashMap<>();
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户取消");
        }
        return result;
    }
}
