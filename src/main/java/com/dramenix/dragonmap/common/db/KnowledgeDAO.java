/*
 * Serves question records from knowledge.db, a database shipped in the app's assets and copied
 * into the app's database directory. Every method calls openDatabase first, which copies the asset
 * over the file when the file is missing or the stored local version is below
 * DATABASE_CURRENT_VERSION, then opens or reuses a static handle. The getters parse the row with a
 * given id into a ChoiceQuestion or CYQuestion, and the update methods write a question's
 * ContentValues back by id. Those writes live only in the copied file, which the next asset copy
 * overwrites.
 */
package com.dramenix.dragonmap.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dramenix.dragonmap.common.SystemParams;
import com.dramenix.dragonmap.model.question.CYQuestion;
import com.dramenix.dragonmap.model.question.ChoiceQuestion;
import app.util.file.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class KnowledgeDAO {
    private static final String DATABASE_FILE_NAME = "knowledge.db";
    /**
     * Raising this value makes the next openDatabase copy the asset again over the existing file.
     */
    private static final int DATABASE_CURRENT_VERSION = 4;

    /**
     * Table names that callers pass as tableName to the methods below.
     */
    public static final String TNAME_WIKI = "wikipedia";
    public static final String TNAME_CY = "cy";
    public static final String TNAME_NJJZW = "njjzw";
    public static final String TNAME_IQ = "iq";

    private static SQLiteDatabase db;

    private static SQLiteDatabase openDatabase(Context context) {
        File file = context.getDatabasePath(DATABASE_FILE_NAME);
        if (!file.exists() || SystemParams.getLocalKnowledgeDBVersion() < DATABASE_CURRENT_VERSION) {
            // The open handle is closed before the file is overwritten and is cleared so that a
            // new handle is opened on the fresh copy.
            if (db != null) {
                db.close();
                db = null;
            }
            try {
                // Creates the database directory on first runs, when it may not exist yet.
                file.getParentFile().mkdirs();
                StreamUtils.copyStream(context.getAssets().open(DATABASE_FILE_NAME),
                        new FileOutputStream(file));
                // Saved only after a successful copy, so a failed copy is attempted again on the
                // next open.
                SystemParams.setLocalKnowledgeDBVersion(DATABASE_CURRENT_VERSION);
            } catch (IOException e) {
                // After a failed copy the stored version is unchanged and the file is opened as it
                // stands; if it was missing, openOrCreateDatabase creates an empty database.
                e.printStackTrace();
            }
        }
        // The handle is kept in a static and reused until a copy replaces the file.
        if (db == null) {
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
        }
        return db;
    }

    public static ChoiceQuestion getChoiceQuestionByTableNameAndId(Context context,
            String tableName, int id) {
        Cursor cursor = null;
        ChoiceQuestion wq = null;
        try {
            SQLiteDatabase db = openDatabase(context);
            // The id is written straight into the where clause, so id 12 gives "id==12"; only the
            // first matching row is parsed.
            cursor = db.query(tableName, null, "id==" + id, null, null, null, null);
            if (cursor.moveToNext()) {
                wq = ChoiceQuestion.parseCursor(cursor);
            }
        } catch (Exception e) {
            // Any failure, such as an unknown table name, gives null.
            e.printStackTrace();
        } finally {
            StreamUtils.closeCursorQuietly(cursor);
        }

        return wq;
    }

    public static void updateChoiceQuestionByTableNameAndId(Context context,
            String tableName, ChoiceQuestion wq) {
        SQLiteDatabase db = openDatabase(context);
        // Updates every row whose id matches; unlike the getters, errors from this call reach the
        // caller.
        db.update(tableName, wq.toContentValues(), "id=" + wq.getId(), null);
    }

    public static CYQuestion getCYQuestionByTableNameAndId(Context context, String tableName,
            int id) {
        Cursor cursor = null;
        CYQuestion wq = null;
        try {
            SQLiteDatabase db = openDatabase(context);
            cursor = db.query(tableName, null, "id==" + id, null, null, null, null);
            if (cursor.moveToNext()) {
                wq = CYQuestion.parseCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeCursorQuietly(cursor);
        }

        return wq;
    }

    public static void updateCYQuestionByTableNameAndId(Context context, String tableName,
            CYQuestion wq) {
        SQLiteDatabase db = openDatabase(context);
        // Same shape as the choice-question update, using the CYQuestion's own ContentValues.
        db.update(tableName, wq.toContentValues(), "id=" + wq.getId(), null);
    }

    public static int getQuestionCountByTable(Context context, String tableName) {
        Cursor cursor = null;
        int result = 0;
        try {
            SQLiteDatabase db = openDatabase(context);
            cursor = db.query(tableName, null, null, null, null, null, null);
            if (cursor.moveToNext()) {
                // getCount gives the row count of the whole table; an empty table skips this and
                // returns 0, the same as a failed query.
                result = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeCursorQuietly(cursor);
        }

        return result;
    }
}
