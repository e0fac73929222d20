/*
 * Owns the single SQLite database, at schema version 6, that the DAOs in this package share.
 * onCreate builds all five tables for a fresh install, onUpgrade adds the tables introduced after
 * older versions, and getWritableDatabase turns a full-disk error into a toast and a null return
 * that callers must handle.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dramenix.dragonmap.App;

import app.map.ToastHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static volatile DatabaseHelper instance;

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        // Raising the version number here triggers onUpgrade on existing installs, so a new table
        // must be added both to onCreate and as a new step in onUpgrade.
        super(context, "databases.db", null, 6);
    }

    /**
     * On SQLiteFullException it returns null rather than throwing; the toast is posted to the main
     * looper because this may run on a worker thread that cannot show one.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            return super.getWritableDatabase();
        } catch (SQLiteFullException e) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.makeText(App.getInstance(), 2131820645, Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // HTTP 请求表
        db.execSQL("CREATE TABLE IF NOT EXISTS http_request(_id integer PRIMARY KEY AUTOINCREMENT, url , last_request_time , json )");

        //购买的记录
        db.execSQL("CREATE TABLE IF NOT EXISTS buyRecord(_id integer PRIMARY KEY AUTOINCREMENT, uniqueId , goodsType )");

        //保存自定义的 Markers
        db.execSQL("CREATE TABLE IF NOT EXISTS mark(markId PRIMARY KEY , json )");

        //保存自定义的 MapShape
        db.execSQL("CREATE TABLE IF NOT EXISTS mapShape(shapeId PRIMARY KEY , json )");

        // 保存在线地图记录
        db.execSQL("CREATE TABLE IF NOT EXISTS onlineMap(_id integer PRIMARY KEY AUTOINCREMENT, mapId , json )");
    }

    /**
     * Steps are cumulative because each check uses <=: upgrading from version 3 creates mark,
     * onlineMap and mapShape, from 5 only mapShape; IF NOT EXISTS keeps a rerun of any step
     * harmless.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // 逐级补建各版本新增的表
        if (oldVersion <= 3) {
            db.execSQL("CREATE TABLE IF NOT EXISTS mark(markId PRIMARY KEY , json )");
        }
        if (oldVersion <= 4) {
            db.execSQL("CREATE TABLE IF NOT EXISTS onlineMap(_id integer PRIMARY KEY AUTOINCREMENT, mapId , json )");
        }
        if (oldVersion <= 5) {
            db.execSQL("CREATE TABLE IF NOT EXISTS mapShape(shapeId PRIMARY KEY , json )");
        }

    }

}
