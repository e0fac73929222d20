/*
 * Keeps a purchase record table in the shared database, storing each purchase under the MD5 of its
 * unique id. addRecord consults hasRecord before inserting, so repeating addRecord with an id
 * already stored inserts nothing. Both methods hash the raw id the same way, which is what lets a
 * lookup match a stored row.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.file.StreamUtils;

import com.dramenix.dragonmap.util.base.Md5Util;

public class BuyRecordDao {

    private static volatile BuyRecordDao instance;
    private DatabaseHelper dbHelper;

    private BuyRecordDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Double-checked locking on a volatile field creates one shared instance; later calls ignore
     * their context argument.
     */
    public static BuyRecordDao getInstance(Context context) {
        if (instance == null) {
            synchronized (BuyRecordDao.class) {
                if (instance == null) {
                    instance = new BuyRecordDao(context);
                }
            }
        }
        return instance;
    }

    public void addRecord(String uniqueId, String goodsType) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Stores the hash, not the raw id; hasRecord hashes its argument again, so callers pass
        // the unhashed id to both methods.
        cv.put("uniqueId", Md5Util.md5(uniqueId));
        cv.put("goodsType", goodsType);
        if (!hasRecord(uniqueId)) {
            db.insert("buyRecord", null, cv);
        }
    }

    public boolean hasRecord(String uniqueId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("buyRecord", columns,
                    "uniqueId = ? ", new String[]{Md5Util.md5(uniqueId)}, null, null, null);
            if (cursor.moveToNext()) {
                return true;
            }
            return false;
        } finally {
            StreamUtils.closeCursorQuietly(cursor);
        }
    }

    private String[] columns = {"_id", "uniqueId", "goodsType"};

}
