// Stand-in for the Pangle/GroMore (CSJ mediation) SDK class of the same name: the SDK is not served. Ads answer "no fill" unless a test calls TTAdSdk.setTestFill(true).
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private String appId;
    private TTCustomController customController;
    private boolean useMediation;

    public String getAppId() {
        return appId;
    }

    public TTCustomController getCustomController() {
        return customController;
    }

    public boolean isUseMediation() {
        return useMediation;
    }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder customController(TTCustomController controller) {
            config.customController = controller;
            return this;
        }

        public Builder useMediation(boolean useMediation) {
            config.useMediation = useMediation;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
