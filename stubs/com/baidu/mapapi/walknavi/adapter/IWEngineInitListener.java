// Stand-in for the Baidu Map SDK's IWEngineInitListener (not served).
package com.baidu.mapapi.walknavi.adapter;

public interface IWEngineInitListener {
    void engineInitSuccess();

    void engineInitFail();
}
