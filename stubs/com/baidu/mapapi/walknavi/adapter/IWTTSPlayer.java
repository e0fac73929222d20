// Stand-in for the Baidu Map SDK's IWTTSPlayer (not served): speaks the navigation prompts.
package com.baidu.mapapi.walknavi.adapter;

public interface IWTTSPlayer {
    int playTTSText(String text, boolean force);
}
