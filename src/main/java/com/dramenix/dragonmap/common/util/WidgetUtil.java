/*
 * Turns a small offset text shadow on a TextView on or off; disabling sets radius, offsets and
 * color all to zero.
 */
package com.dramenix.dragonmap.common.util;

import android.graphics.Color;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class WidgetUtil {
    public static void setShadowLayerFor(@NonNull TextView tv, boolean enable) {
        tv.setShadowLayer(enable ? 3 : 0, enable ? 1 : 0, enable ? 1 : 0, enable ? Color.parseColor("#1E000000") : 0);
    }
}
