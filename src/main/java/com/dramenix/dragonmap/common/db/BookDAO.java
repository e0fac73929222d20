/*
 * Stores Book objects as JSON text in the book table of the shared database, one row per book id.
 * doCreateOrUpdate serializes a book with GsonUtil and writes it with replace, and findJsonByUrl
 * reads that row back and parses it into a Book. Both go through the one DataBaseHelper that
 * getInstance wires in when it first builds the single DAO.
 */
package com.dramenix.dragonmap.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dramenix.dragonmap.model.book.Book;
import com.dramenix.dragonmap.util.base.GsonUtil;
import app.util.file.StreamUtils;

public class BookDAO {
    public static final String DELETE_TAB = "DROP TABLE IF EXISTS book";
    /**
     * The columns declare no type, so values are kept exactly as bound; bookId as primary key lets
     * a replace overwrite an earlier row for the same book.
     */
    public static final String CREATE_TAB = "CREATE TABLE IF NOT EXISTS book(" +
            "bookId PRIMARY KEY , " +
            "json )";

    private static final String KEY_TAB_NAME = "book";
    private static final String KEY_BOOK_ID = "bookId";
    private static final String KEY_JSON = "json";

    private DataBaseHelper dbHelper;
    private String[] allColumns = {KEY_BOOK_ID, KEY_JSON};

    private static volatile BookDAO instance;

    private BookDAO(Context context) {
        dbHelper = DataBaseHelper.getInstances(context);
    }

    public void doCreateOrUpdate(int bookId, Book book) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The helper returns null when the disk is full, and the save is then dropped.
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // The id is stored as text so that it matches the text argument bound in findJsonByUrl's
        // query.
        values.put(KEY_BOOK_ID, bookId + "");
        values.put(KEY_JSON, GsonUtil.toJson(book));
        // replace removes any row with the same bookId before inserting, so saving book 7 twice
        // leaves one row holding the newer JSON.
        db.replace(KEY_TAB_NAME, null, values);
    }

    public Book findJsonByUrl(int bookId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Book book = null;
        Cursor c = null;
        try {
            c = db.query(KEY_TAB_NAME, allColumns, KEY_BOOK_ID + " = ? ", new String[]{bookId + ""}, null, null, null);
            if (c.moveToNext()) {
                book = GsonUtil.fromJson(c.getString(c
                                .getColumnIndex(KEY_JSON)),
                        Book.class);
            }
        } catch (Exception e) {
            // A failed query or parse is printed and yields null, the same result as a missing
            // row.
            e.printStackTrace();
        } finally {
            StreamUtils.closeCursorQuietly(c);
        }
        return book;
    }

    /**
     * Double-checked locking on the volatile field builds one DAO per process; the context passed
     * on later calls is ignored.
     */
    public static BookDAO getInstance(Context context) {
        if (instance == null) {
            synchronized (BookDAO.class) {
                if (instance == null) {
                    instance = new BookDAO(context);
                }
            }
        }
        return instance;
    }
}
