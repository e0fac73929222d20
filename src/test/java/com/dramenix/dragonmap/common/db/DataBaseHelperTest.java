/*
 * Checks that the older DataBaseHelper DAOs read and write databases.db after app.storage's
 * DatabaseHelper has created it at version 6, and that the file stays at version 6. Before each
 * test, reflection clears the singleton field of each of the five helper and DAO classes. The test
 * writes one mark row through the newer helper. It then uses HttpDAO, MapMarkDAO and BookDAO, and
 * reads the version through both helpers.
 */
package com.dramenix.dragonmap.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dramenix.dragonmap.model.book.Book;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.storage.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The older helper (version 4) and app.storage's (version 6) share databases.db: the older one
 * must never take the file back to 4.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

    @Before
    public void forgetHelpersOfEarlierTests() throws Exception {
        // Their singletons outlive the application Robolectric makes for each test.
        for (Class<?> c : new Class<?>[]{DatabaseHelper.class, DataBaseHelper.class, HttpDAO.class,
                BookDAO.class, MapMarkDAO.class}) {
            // A field is taken as the singleton when its type is the class itself; set(null, …)
            // works only on static fields.
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @Test
    public void olderDaosWorkOnTheNewerFileAndLeaveItsVersion() {
        Context context = RuntimeEnvironment.getApplication();
        // Opening the newer helper first creates the file at version 6 before any older helper
        // sees it.
        SQLiteDatabase newer = DatabaseHelper.getInstance(context).getWritableDatabase();
        // Raw insert into the newer mark table; MapMarkDAO must read it back with id m1.
        newer.execSQL("INSERT INTO mark(markId, json) VALUES (?, ?)", new Object[]{"m1", "{\"id\":\"m1\"}"});

        HttpDAO.getInstance(context).doCreateOrUpdate("http://host/a", "{\"a\":1}");
        assertEquals("{\"a\":1}", HttpDAO.getInstance(context).findJsonByUrl("http://host/a"));
        assertEquals("m1", MapMarkDAO.getInstance(context).findAll().get(0).getId());
        BookDAO.getInstance(context).doCreateOrUpdate(7, new Book());
        assertNotNull(BookDAO.getInstance(context).findJsonByUrl(7));

        assertEquals(6, newer.getVersion());
        // Opening through the older helper after all the older DAOs have run must still report 6,
        // not 4.
        assertEquals(6, DataBaseHelper.getInstances(context).getWritableDatabase().getVersion());
    }
}
