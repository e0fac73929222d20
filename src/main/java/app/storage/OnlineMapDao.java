/*
 * Stores online map records as JSON in the onlineMap table, with the map id in a separate column,
 * and loads them back into a map keyed by that id.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.file.StreamUtils;

import com.dramenix.dragonmap.model.online.OnlineMapDBData;
import com.dramenix.dragonmap.util.base.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class OnlineMapDao {

    private static volatile OnlineMapDao instance;
    private DatabaseHelper dbHelper;

    private OnlineMapDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    public static OnlineMapDao getInstance(Context context) {
        if (instance == null) {
            synchronized (OnlineMapDao.class) {
                if (instance == null) {
                    instance = new OnlineMapDao(context);
                }
            }
        }
        return instance;
    }


    public void saveMap(OnlineMapDBData data) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        // mapId is not the table key (_id is), so replace finds no conflict on it and each save
        // adds a new row.
        cv.put("mapId", data.getId());
        cv.put("json", JsonUtil.toJson(data));
        db.replace("onlineMap", null, cv);
    }

    public Map<String, OnlineMapDBData> loadMaps() {
        Map<String, OnlineMapDBData> list = new HashMap<String, OnlineMapDBData>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = null;
        try {
            // An exception stops reading and the entries gathered so far are returned.
            cursor = db.query("onlineMap", columns, null, null, null, null, null);
            while (cursor.moveToNext()) {
                OnlineMapDBData mapContent = JsonUtil.fromJson(cursor.getString(cursor.getColumnIndex("json")),
                        OnlineMapDBData.class);
                // When several rows share a mapId, the HashMap keeps whichever row the cursor
                // returns last; entries are added even when the parsed value is null.
                list.put(cursor.getString(cursor.getColumnIndex("mapId")), mapContent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            StreamUtils.closeCursorQuietly(cursor);
        }
        return list;
    }

    private String[] columns = {"_id", "mapId", "json"};

}
