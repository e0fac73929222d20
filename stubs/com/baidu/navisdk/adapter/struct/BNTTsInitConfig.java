// Stand-in for the Baidu Navi SDK's BNTTsInitConfig (not served): how the voice prompts start.
package com.baidu.navisdk.adapter.struct;

import android.content.Context;

public class BNTTsInitConfig {
    public final String appId;

    private BNTTsInitConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        /**
         * These setters, like appKey and secretKey, drop their argument in this stub; only appId
         * is kept.
         */
        public Builder context(Context context) {
            return this;
        }

        public Builder appFolderName(String name) {
            return this;
        }

        public Builder sdcardRootPath(String path) {
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appKey(String appKey) {
            return this;
        }

        public Builder secretKey(String secretKey) {
            return this;
        }

        public BNTTsInitConfig build() {
            return new BNTTsInitConfig(appId);
        }
    }
}
