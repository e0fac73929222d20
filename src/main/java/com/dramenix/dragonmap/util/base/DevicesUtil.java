package com.dramenix.dragonmap.util.base;

import android.content.Context;
import android.content.res.Resources;

/**
 * Facts about the device's screen.
 */
public class DevicesUtil {

    /** True when the device shows on-screen navigation keys. */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }
}
