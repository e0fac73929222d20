// Stand-in for the Pangle/GroMore (CSJ mediation) SDK class of the same name: the SDK is not served. Ads answer "no fill" unless a test calls TTAdSdk.setTestFill(true).
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
