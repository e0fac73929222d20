/*
 * Persists map shapes as JSON rows in the mapShape table, keyed by each shape's stamp. Writes go
 * through replace, so saving a shape with an existing stamp overwrites its row. loadShapes reads
 * every row back as the base MapShape and rebuilds the concrete subclass with typed, because the
 * JSON is parsed only as the base type.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.shape.MapShape;
import app.shape.PointShape;
import app.shape.PolygonShape;
import app.shape.PolylineShape;
import app.util.file.StreamUtils;

import com.dramenix.dragonmap.util.base.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class MapShapeDao {

    private static volatile MapShapeDao instance;
    private DatabaseHelper dbHelper;

    private MapShapeDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    public static MapShapeDao getInstance(Context context) {
        if (instance == null) {
            synchronized (MapShapeDao.class) {
                if (instance == null) {
                    instance = new MapShapeDao(context);
                }
            }
        }
        return instance;
    }


    /**
     * A null database from the helper means the disk is full; the save is skipped silently.
     */
    public void saveShape(MapShape shape) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        // Stored as text, so deleteShape must be given the same string form of the stamp to match
        // this row.
        cv.put("shapeId", "" + shape.getStamp());
        cv.put("json", JsonUtil.toJson(shape));
        db.replace("mapShape", null, cv);
    }

    public void deleteShape(String shapeId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }
        db.delete("mapShape", "shapeId = ? ", new String[]{shapeId});
    }

    public List<MapShape> loadShapes() {
        List<MapShape> list = new ArrayList<MapShape>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = null;
        try {
            // Any failure while reading or parsing ends the loop and returns the shapes collected
            // so far; rows that parse to null are skipped.
            cursor = db.query("mapShape", columns, null, null, null, null, null);
            while (cursor.moveToNext()) {
                MapShape shape = JsonUtil.fromJson(cursor.getString(cursor.getColumnIndex("json")), MapShape.class);
                if (shape != null) {
                    list.add(typed(shape));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            StreamUtils.closeCursorQuietly(cursor);
        }
        return list;
    }

    /**
     * Copies a shape read as the base type into the concrete subclass its type picks.
     */
    public static MapShape typed(MapShape shape) {
        // Type 1 becomes a PointShape, 2 a PolylineShape, and any other value, including unknown
        // ones, a PolygonShape; the result of copyFrom on the fresh instance is returned.
        switch (shape.getType()) {
            case 1:
                return new PointShape().copyFrom(shape);
            case 2:
                return new PolylineShape().copyFrom(shape);
            default:
                return new PolygonShape().copyFrom(shape);
        }
    }

    private String[] columns = {"shapeId", "json"};

}
