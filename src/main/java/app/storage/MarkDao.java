/*
 * Persists map markers as JSON in the mark table, keyed by the marker id as text. saveMarker uses
 * replace, so saving a marker whose id already exists overwrites its row. deleteMarker removes one
 * row, clearMarkers empties the table, and loadMarkers parses every row back into a list.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.file.StreamUtils;

import com.dramenix.dragonmap.model.online.MapMarker;
import com.dramenix.dragonmap.util.base.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class MarkDao {

    private static volatile MarkDao instance;
    private DatabaseHelper dbHelper;

    private MarkDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Lazily creates one shared instance with double-checked locking; the context of the first
     * call is the one used.
     */
    public static MarkDao getInstance(Context context) {
        if (instance == null) {
            synchronized (MarkDao.class) {
                if (instance == null) {
                    instance = new MarkDao(context);
                }
            }
        }
        return instance;
    }


    public void saveMarker(MapMarker marker) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Null means the helper hit a full disk; the write is dropped.
        if (db == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("markId", "" + marker.getId());
        cv.put("json", JsonUtil.toJson(marker));
        // markId is the table's primary key, so replace removes any row with the same id before
        // inserting; saving marker 7 twice leaves one row.
        db.replace("mark", null, cv);
    }

    public void deleteMarker(String markId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }
        db.delete("mark", "markId = ? ", new String[]{markId});
    }

    public void clearMarkers() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }
        db.delete("mark", null, null);
    }

    public List<MapMarker> loadMarkers() {
        List<MapMarker> list = new ArrayList<MapMarker>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = null;
        try {
            // Rows are skipped when the parser returns null; an exception stops the loop and the
            // markers read so far are returned.
            cursor = db.query("mark", columns, null, null, null, null, null);
            while (cursor.moveToNext()) {
                MapMarker marker = JsonUtil.fromJson(cursor.getString(cursor.getColumnIndex("json")), MapMarker.class);
                if (marker != null) {
                    list.add(marker);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            StreamUtils.closeCursorQuietly(cursor);
        }
        return list;
    }

    private String[] columns = {"markId", "json"};

}
