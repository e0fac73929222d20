// Stand-in for the Mapbox v9 scale-bar plugin's ScaleBarOptions: keeps what it is given.
package com.mapbox.pluginscalebar;

import android.content.Context;

public class ScaleBarOptions {
    float marginTop;
    float textSize;
    float borderWidth;
    int textColor;

    /**
     * Context is ignored, so every option starts at zero rather than at the plugin's defaults.
     */
    public ScaleBarOptions(Context context) {
    }

    public ScaleBarOptions setMarginTop(float marginTop) {
        this.marginTop = marginTop;
        return this;
    }

    public ScaleBarOptions setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ScaleBarOptions setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public ScaleBarOptions setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        return this;
    }
}
