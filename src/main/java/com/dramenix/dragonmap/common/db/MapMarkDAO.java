/*
 * Persists MapMarker objects as JSON in the mark table, one row per marker id. doCreateOrUpdate
 * serializes and replaces a marker, doDelete removes one by its id string, and findAll parses
 * every row back into a list. The write methods do nothing when the shared helper returns null for
 * a full disk. getInstance builds the single instance bound to the shared DataBaseHelper.
 */
package com.dramenix.dragonmap.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dramenix.dragonmap.model.online.MapMarker;
import com.dramenix.dragonmap.util.base.GsonUtil;
import app.util.file.StreamUtils;

import java.util.ArrayList;
import java.util.List;

public class MapMarkDAO {
    public static final String DELETE_TAB = "DROP TABLE IF EXISTS mark";
    public static final String CREATE_TAB = "CREATE TABLE IF NOT EXISTS mark(" +
            "markId PRIMARY KEY , " +
            "json )";

    private static final String KEY_TAB_NAME = "mark";
    private static final String KEY_MARK_ID = "markId";
    private static final String KEY_JSON = "json";

    private DataBaseHelper dbHelper;
    private String[] allColumns = {KEY_MARK_ID, KEY_JSON};

    private static volatile MapMarkDAO instance;

    private MapMarkDAO(Context context) {
        dbHelper = DataBaseHelper.getInstances(context);
    }

    public void doCreateOrUpdate(MapMarker marker) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // The id is stored as text, so doDelete must be given the same text form; for example,
        // marker 15 is stored as "15".
        values.put(KEY_MARK_ID, marker.getId() + "");
        values.put(KEY_JSON, GsonUtil.toJson(marker));
        // replace overwrites any existing row with the same markId, so the last save of a marker
        // wins.
        db.replace(KEY_TAB_NAME, null, values);
    }

    public void doDelete(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }
        // An id with no match deletes nothing.
        db.delete(KEY_TAB_NAME, KEY_MARK_ID + " = ? ", new String[]{id});
    }

    public List<MapMarker> findAll() {
        // The result is never null; with no rows, or on any failure before the first row, the list
        // stays empty.
        List<MapMarker> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = null;
        try {
            // There is no where or order clause, so every row is returned in whatever order SQLite
            // yields them.
            c = db.query(KEY_TAB_NAME, allColumns, null, null, null, null, null);
            while (c.moveToNext()) {
                MapMarker marker = GsonUtil.fromJson(c.getString(c
                                .getColumnIndex(KEY_JSON)),
                        MapMarker.class);
                // Rows whose JSON parses to null are skipped.
                if (marker != null) {
                    list.add(marker);
                }
            }
        } catch (Exception e) {
            // A failure partway through the loop keeps the markers already parsed and returns
            // them; a null database from a full disk fails here and gives an empty list.
            e.printStackTrace();
        } finally {
            StreamUtils.closeCursorQuietly(c);
        }
        return list;
    }

    /**
     * One instance per process; the context passed on later calls is ignored.
     */
    public static MapMarkDAO getInstance(Context context) {
        if (instance == null) {
            synchronized (MapMarkDAO.class) {
                if (instance == null) {
                    instance = new MapMarkDAO(context);
                }
            }
        }
        return instance;
    }
}
