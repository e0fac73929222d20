// Stand-in for the Baidu panorama SDK's BMapManager (not served; the SDK's engine is native code):
// keeps the context it is made with and starts nothing.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
    public final Context context;

    public BMapManager(Context context) {
        this.context = context;
    }
}
