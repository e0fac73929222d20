/*
 * Copies resultStatus, result and memo out of the map returned by an Alipay pay call, for the
 * getters to read.
 */
package payment;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝支付结果：payV2 返回的 resultStatus、result 和 memo。
 */
public class AlipayPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * A null map, or a missing key, leaves that field null; keys other than the three are ignored.
     */
    public AlipayPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    /**
     * 9000 表示支付成功，6001 表示用户取消。
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
