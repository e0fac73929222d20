/*
 * Holds an integer type code, an image resource and a title resource. The displayed title is read
 * from and written to preferences under a key built from the type code, with the title resource's
 * string used when nothing is stored.
 */
package com.dramenix.dragonmap.model.search;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.util.base.PrefsUtils;

public class NearbyItem {

    /**
     * Each type code produces its own preferences key through getKey, so two items built with the
     * same code share one stored title.
     */
    public static final int TYPE_YH = 1010;
    public static final int TYPE_ATM = 1020;
    public static final int TYPE_YY = 1030;
    public static final int TYPE_YF = 1040;
    public static final int TYPE_CS = 1050;
    public static final int TYPE_WB = 1060;
    public static final int TYPE_CESUO = 1070;
    public static final int TYPE_GY = 1080;
    public static final int TYPE_DT = 1090;
    public static final int TYPE_JD = 1100;

    private int type;
    private int titleResId;
    private int imgResId;

    public NearbyItem(int type, int imgResId, int titleResId) {
        this.type = type;
        this.imgResId = imgResId;
        this.titleResId = titleResId;
    }

    public String getTitle() {
        // Passes the string of titleResId as the fallback value, so an item that was never renamed
        // shows its resource title.
        return PrefsUtils.getString3(App.getInstance(), getKey(), App.getInstance().getString(titleResId));
    }

    public void setTitle(String title) {
        PrefsUtils.putString2(App.getInstance(), getKey(), title);
    }

    private String getKey() {
        // For example, type 1010 gives key_nearby_1010. getTitle and setTitle both build the key
        // here, so they always address the same entry.
        return "key_nearby_" + type;
    }

    public int getImgResId() {
        return imgResId;
    }
}
