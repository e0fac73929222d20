// Stand-in for the Baidu Navi SDK's BNaviInitConfig (not served): how the engine starts.
package com.baidu.navisdk.adapter.struct;

import com.baidu.navisdk.adapter.IBaiduNaviManager;

public class BNaviInitConfig {
    public final String appFolderName;
    public final String sdcardRootPath;
    public final IBaiduNaviManager.INaviInitListener naviInitListener;

    private BNaviInitConfig(Builder b) {
        appFolderName = b.appFolderName;
        sdcardRootPath = b.sdcardRootPath;
        naviInitListener = b.naviInitListener;
    }

    public static class Builder {
        private String appFolderName, sdcardRootPath;
        private IBaiduNaviManager.INaviInitListener naviInitListener;

        public Builder appFolderName(String name) {
            appFolderName = name;
            return this;
        }

        public Builder sdcardRootPath(String path) {
            sdcardRootPath = path;
            return this;
        }

        public Builder naviInitListener(IBaiduNaviManager.INaviInitListener listener) {
            naviInitListener = listener;
            return this;
        }

        public BNaviInitConfig build() {
            return new BNaviInitConfig(this);
        }
    }
}
