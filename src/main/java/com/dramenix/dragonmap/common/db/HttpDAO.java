/*
 * Caches JSON responses in the http_request table, keyed by the MD5 of the request URL and stamped
 * with the time they were saved. doCreateOrUpdate first probes with the private findJsonByUrl,
 * with expiry ignored, to choose between update and insert. The public findJsonByUrl returns the
 * cached text only while it is younger than JSON_CACHE_TIME. All access goes through the shared
 * DataBaseHelper held by the single instance from getInstance.
 */
package com.dramenix.dragonmap.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dramenix.dragonmap.util.base.Md5Util;
import app.util.file.StreamUtils;

public class HttpDAO {
    public static final String DELETE_TAB = "DROP TABLE IF EXISTS http_request";
    public static final String CREATE_TAB = "CREATE TABLE IF NOT EXISTS http_request(" +
            "_id integer PRIMARY KEY AUTOINCREMENT, "
            + "url , " +
            "last_request_time , " +
            "json )";

    private static final String KEY_TAB_NAME = "http_request";
    private static final String KEY_ID = "_id";
    private static final String KEY_URL = "url";
    private static final String KEY_LAST_REQUEST_TIME = "last_request_time";
    private static final String KEY_JSON = "json";
    /**
     * Four hours in milliseconds: 4 × 60 × 60 × 1000 = 14,400,000, well inside int range.
     */
    private static final int JSON_CACHE_TIME = 4 * 60 * 60 * 1000;

    private DataBaseHelper dbHelper;
    private String[] allColumns = { KEY_ID, KEY_URL, KEY_JSON, KEY_LAST_REQUEST_TIME };

    private static volatile HttpDAO instance;

    private HttpDAO(Context context) {
        dbHelper = DataBaseHelper.getInstances(context);
    }

    public void doCreateOrUpdate(String url, String json) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }
        // The hash gives a fixed-length key for any URL, and the read path hashes the URL the same
        // way.
        String md5Url = Md5Util.md5(url);
        ContentValues values = new ContentValues();
        values.put(KEY_URL, md5Url);
        values.put(KEY_JSON, json);
        // The save time is in epoch milliseconds and is compared against the current clock on
        // read.
        values.put(KEY_LAST_REQUEST_TIME, System.currentTimeMillis());
        // The probe ignores expiry so that a stale row is updated in place; the url column has no
        // unique constraint, so an insert here would add a second row.
        if (findJsonByUrl(url, false) != null) {
            db.update(KEY_TAB_NAME, values, KEY_URL + " = ? ", new String[] { md5Url });
        } else {
            db.insert(KEY_TAB_NAME, null, values);
        }
    }

    public String findJsonByUrl(String url) {
        return findJsonByUrl(url, true);
    }

    private String findJsonByUrl(String url, boolean checkExpire) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String json = null;
        Cursor c = null;
        try {
            c = db.query(KEY_TAB_NAME, allColumns, KEY_URL + " = ? ", new String[] { Md5Util.md5(url) }, null, null, null);
            if (c.moveToNext()) {
                long time = c.getLong(c.getColumnIndex(KEY_LAST_REQUEST_TIME));
                // Example: a row saved at t and read at t + 3 h 59 min gives 14,340,000 <
                // 14,400,000, so the JSON is returned; at exactly t + 4 h the result is null. With
                // checkExpire false the age is ignored.
                if (!checkExpire || (System.currentTimeMillis() - time < JSON_CACHE_TIME)) {
                    json = c.getString(c.getColumnIndex(KEY_JSON));
                }
            }
        } catch (Exception e) {
            // A failure, including a null database from a full disk, is printed and gives null,
            // which doCreateOrUpdate reads as no row.
            e.printStackTrace();
        } finally {
            StreamUtils.closeCursorQuietly(c);
        }
        return json;
    }

    public static HttpDAO getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpDAO.class) {
                if (instance == null) {
                    instance = new HttpDAO(context);
                }
            }
        }
        return instance;
    }
}
