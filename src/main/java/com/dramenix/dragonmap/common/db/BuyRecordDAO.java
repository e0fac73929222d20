/*
 * Records which goods have been bought, keyed by an MD5 of the caller's id and tagged with a goods
 * type such as TYPE_MAP. doInsert adds a row only when exist finds no row with the same hashed id.
 * Both methods use the shared DataBaseHelper that getInstance binds when it first builds the
 * single instance.
 */
package com.dramenix.dragonmap.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dramenix.dragonmap.util.base.Md5Util;
import app.util.file.StreamUtils;

public class BuyRecordDAO {
    public static final String DELETE_TAB = "DROP TABLE IF EXISTS buyRecord";
    /**
     * uniqueId has no uniqueness constraint, so duplicates are kept out only by the exist check in
     * doInsert.
     */
    public static final String CREATE_TAB = "CREATE TABLE IF NOT EXISTS buyRecord(" +
            "_id integer PRIMARY KEY AUTOINCREMENT, "
            + "uniqueId , " +
            "goodsType )";

    private static final String KEY_TAB_NAME = "buyRecord";
    private static final String KEY_ID = "_id";
    private static final String KEY_UNIQUE_ID = "uniqueId";
    private static final String KEY_GOODS_TYPE = "goodsType";
    public static final String TYPE_MAP = "map";

    private DataBaseHelper dbHelper;
    private String[] allColumns = {KEY_ID, KEY_UNIQUE_ID, KEY_GOODS_TYPE};

    private static volatile BuyRecordDAO instance;

    private BuyRecordDAO(Context context) {
        dbHelper = DataBaseHelper.getInstances(context);
    }

    public void doInsert(String id, String type) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The hash is stored, not the raw id, so every lookup must hash the id the same way, as
        // exist does.
        values.put(KEY_UNIQUE_ID, Md5Util.md5(id));
        values.put(KEY_GOODS_TYPE, type);
        // Only the id is compared, so a second insert of the same id with a different type is
        // skipped.
        if (!exist(id)) {
            db.insert(KEY_TAB_NAME, null, values);
        }
    }

    public boolean exist(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = null;
        try {
            c = db.query(KEY_TAB_NAME, allColumns, KEY_UNIQUE_ID + " = ? ", new String[]{Md5Util.md5(id)}, null, null, null);
            // True when at least one row holds the hashed id; the cursor is closed either way, and
            // a query exception reaches the caller.
            return c.moveToNext();
        } finally {
            StreamUtils.closeCursorQuietly(c);
        }
    }

    /**
     * One instance per process; the context passed on later calls is ignored.
     */
    public static BuyRecordDAO getInstance(Context context) {
        if (instance == null) {
            synchronized (BuyRecordDAO.class) {
                if (instance == null) {
                    instance = new BuyRecordDAO(context);
                }
            }
        }
        return instance;
    }
}
