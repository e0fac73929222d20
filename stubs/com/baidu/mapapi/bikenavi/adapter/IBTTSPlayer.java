// Stand-in for the Baidu Map SDK's IBTTSPlayer (not served): speaks the navigation prompts.
package com.baidu.mapapi.bikenavi.adapter;

public interface IBTTSPlayer {
    int playTTSText(String text, boolean force);
}
