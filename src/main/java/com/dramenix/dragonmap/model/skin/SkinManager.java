/*
 * Stores the chosen skin key in shared preferences and keeps the skin list as JSON in a "skinList"
 * file in app-private storage. The list is also cached in a static field. readSkinStore loads the
 * list from that file, creating and saving the default list when nothing usable is found.
 * getCurrentSkinAnimation joins the two stores by finding the list entry whose package name equals
 * the saved key. writeSkinStore overwrites the file but does not touch the static cache.
 */
package com.dramenix.dragonmap.model.skin;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.file.StreamUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class SkinManager {

    /**
     * Process-wide cache set by readSkinStore; writeSkinStore leaves it untouched, so a cached
     * read can return an older list.
     */
    private static SkinStore skinStore;

    public static synchronized void setCurrentSkin(Context ctx, String pkg) {
        // Null, empty or whitespace-only keys are ignored, leaving the previous choice in place.
        if (pkg != null && pkg.trim().length() > 0) {
            SharedPreferences skinSp = ctx.getSharedPreferences("skinSp",
                    Context.MODE_PRIVATE);
            // commit writes synchronously, so a getCurrentSkin call right after sees the new
            // value.
            skinSp.edit().putString("skinCurrent", pkg).commit();
        }
    }

    public static synchronized String getCurrentSkin(Context ctx) {
        return ctx.getSharedPreferences("skinSp", Context.MODE_PRIVATE)
                .getString("skinCurrent", Skin.SKIN_KEY_BEIJING);
    }

    /**
     * Returns null if the saved key matches no skin in the list. It always reads through the
     * cache.
     */
    public static Skin getCurrentSkinAnimation(Context ctx) {
        Skin skin = null;
        String currentSkin = getCurrentSkin(ctx);
        SkinStore skinStore = readSkinStore(ctx, true);
        for (Skin s : skinStore.getSkinList()) {
            if (s.getPackageName().equals(currentSkin)) {
                skin = s;
                break;
            }
        }
        return skin;
    }

    public static SkinStore readSkinStore(Context ctx, boolean isCache) {
        // With isCache false, the file is read again, but if the file is missing or cannot be
        // parsed the previously cached object is still returned.
        if (isCache && skinStore != null) {
            return skinStore;
        }
        File skindir = ctx.getFilesDir();
        File skinFile = new File(skindir, "skinList");
        if (skinFile.isFile()) {
            try {
                FileInputStream fis = new FileInputStream(skinFile.getAbsolutePath());
                String str = StreamUtils.readString(fis, "UTF-8");
                Gson gson = new Gson();
                // Gson returns null for empty content; that null falls through to the default-list
                // branch below.
                skinStore = gson.fromJson(str, SkinStore.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached on first run or when parsing gave nothing. The two default skins are saved to
        // the file so the next read finds them.
        if (skinStore == null) {
            skinStore = new SkinStore();
            skinStore.setSkinList(SkinStore.getLocalDefaultSkin());
            try {
                String json = new Gson().toJson(skinStore);
                StreamUtils.writeString(json, new FileOutputStream(skinFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return skinStore;
    }

    /**
     * A null store is ignored. Write failures are only logged, so the caller gets no signal that
     * saving failed.
     */
    public static void writeSkinStore(Context ctx, SkinStore skinStore) {
        if (skinStore != null) {
            File skinsDir = ctx.getFilesDir();
            File skinFile = new File(skinsDir, "skinList");
            try {
                String json = new Gson().toJson(skinStore);
                StreamUtils.writeString(json, new FileOutputStream(skinFile));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
