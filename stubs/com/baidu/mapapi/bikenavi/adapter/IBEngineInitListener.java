// Stand-in for the Baidu Map SDK's IBEngineInitListener (not served).
package com.baidu.mapapi.bikenavi.adapter;

public interface IBEngineInitListener {
    void engineInitSuccess();

    void engineInitFail();
}
