// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (alipaysdk-android). The real SDK
// needs the Alipay app or Alipay's H5 pay pages; here no payment can be made, so payV2 answers
// "cancelled" (resultStatus 6001). Only a test may set another answer through nextResult.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** The answer of the next payV2 call; null means "cancelled". A test may set it. */
    public static Map<String, String> nextResult;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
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
