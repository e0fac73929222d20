// Stand-in for the Baidu Map SDK's WalkNaviModeSwitchListener (not served).
package com.baidu.platform.comapi.walknavi;

public interface WalkNaviModeSwitchListener {
    void onSuccess();

    void onFailed();
}
