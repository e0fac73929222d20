package com.dramenix.dragonmap.core;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.util.base.PrefsUtils;

/**
 * The 3D planet map type picked in the older map settings (2001 standard, 2002 HD, 2003 landform,
 * 2004 day and night), kept in the app's preferences.
 */
public class MapTypeSettings {
    private static final String KEY_MAP_TYPE = "key_planet_map_type";

    public static int getMapType() {
        return (int) PrefsUtils.getLong2(App.getInstance(), KEY_MAP_TYPE, 2001);
    }

    public static void saveMapType(int mapType) {
        PrefsUtils.putLong2(App.getInstance(), KEY_MAP_TYPE, mapType);
    }
}
