/*
 * Stores recorded trips as rows of an orbit table holding an id, a creation time and the item's
 * JSON, through one lazily made instance. Each access goes through db(), which opens the writable
 * database and creates the table if needed. When no database is returned, reads give an empty list
 * and writes do nothing.
 */
package com.dramenix.dragonmap.ui.home.online.orbit;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.orbit.OrbitItem;
import com.dramenix.dragonmap.util.base.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import app.storage.DatabaseHelper;

/**
 * The recorded trips, newest first, kept as JSON rows of the app's database (table orbit, made on
 * first use). Deleting a trip also deletes its photos.
 */
public class OrbitRepository {

    public interface Callback {
        void onResult(List<OrbitItem> items);
    }

    private static OrbitRepository instance;

    public static synchronized OrbitRepository getInstance() {
        if (instance == null) {
            instance = new OrbitRepository();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        SQLiteDatabase db = DatabaseHelper.getInstance(App.getInstance()).getWritableDatabase();
        if (db == null) {
            return null;
        }
        // Runs on every access; IF NOT EXISTS makes it a no-op once the table exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS orbit(id PRIMARY KEY, createTime INTEGER, json)");
        return db;
    }

    public List<OrbitItem> getOrbits() {
        List<OrbitItem> items = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return items;
        }
        // Only the json column is read back; createTime serves to order the rows.
        try (Cursor cursor = db.query("orbit", new String[]{"json"}, null, null, null, null, "createTime DESC")) {
            while (cursor.moveToNext()) {
                items.add(JsonUtil.fromJson(cursor.getString(0), OrbitItem.class));
            }
        }
        return items;
    }

    public void loadOrbits(Callback callback) {
        // Runs synchronously: the callback gets the list on the caller's thread before this method
        // returns.
        callback.onResult(getOrbits());
    }

    public void insert(OrbitItem item) {
        if (item.getCreateTime() == 0) {
            // Stamped before serializing, so the JSON and the createTime column hold the same
            // value.
            item.setCreateTime(System.currentTimeMillis());
        }
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("createTime", item.getCreateTime());
        values.put("json", JsonUtil.toJson(item));
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        // replace overwrites a row with the same id, so inserting a trip again updates it instead
        // of adding a second row.
        db.replace("orbit", null, values);
    }

    public void deleteOrbit(String id) {
        // Reads every trip to find the one with this id, deletes its photo files at indices 0, 1
        // and 2, and only then removes the row.
        for (OrbitItem item : getOrbits()) {
            if (item.getId().equals(id)) {
                for (int i = 0; i < 3; i++) {
                    item.getImgLocalFile(i).delete();
                }
            }
        }
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        db.delete("orbit", "id = ?", new String[]{id});
    }
}
