/*
 * Opens the shared databases.db file for the DAOs in this package and creates or upgrades their
 * tables. onCreate builds all four tables on a new file, onUpgrade adds those an older version
 * lacked, and onOpen ensures the book table on every open. getWritableDatabase turns a full disk
 * into a toast and a null result, which the DAO methods that check for null treat as a skipped
 * write.
 */
package com.dramenix.dragonmap.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;

import app.storage.DatabaseHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "databases.db";
    public static final int DB_VERSION = 4;

    /**
     * Set by getInstances and cleared by closeDB, so the next getInstances call builds a new
     * helper.
     */
    private static DataBaseHelper instances;

    private DataBaseHelper(Context context) {
        // app.storage.DatabaseHelper keeps the same file at a newer version: it makes or upgrades
        // the file first, and this helper opens it at that version, so it never downgrades it.
        super(context, DB_NAME, null, Math.max(DB_VERSION,
                DatabaseHelper.getInstance(context).getReadableDatabase().getVersion()));
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // The newer helper makes no book table, which BookDAO needs.
        db.execSQL(BookDAO.CREATE_TAB);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS in each statement makes it harmless if the table is already present.
        db.execSQL(HttpDAO.CREATE_TAB);
        db.execSQL(BuyRecordDAO.CREATE_TAB);
        db.execSQL(BookDAO.CREATE_TAB);
        db.execSQL(MapMarkDAO.CREATE_TAB);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are cumulative: a file at version 2 gets both the book and mark tables, one at
        // version 3 only the mark table.
        if (oldVersion <= 2) {
            db.execSQL(BookDAO.CREATE_TAB);
        }
        if (oldVersion <= 3) {
            db.execSQL(MapMarkDAO.CREATE_TAB);
        }
    }

    public void closeDB() {
        if (instances != null) {
            // DAO instances keep the helper reference they were built with.
            instances.close();
            instances = null;
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            return super.getWritableDatabase();
        } catch (SQLiteFullException e) {
            // Posting to the main looper lets the toast show from whichever thread called this
            // method.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getInstance(), R.string.disk_full, Toast.LENGTH_SHORT)
                            .show();
                }
            });
            // null signals a full disk, so callers must check for it before use.
            return null;
        }
    }

    /**
     * Lazily builds the one helper under a class lock; only the first context supplied is used.
     */
    public static DataBaseHelper getInstances(Context context) {
        if (instances == null) {
            synchronized (DataBaseHelper.class) {
                if (instances == null) {
                    instances = new DataBaseHelper(context);
                }
            }
        }
        return instances;
    }
}
