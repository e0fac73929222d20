/*
 * Starts the dictionary screen straight from an explicit intent and checks that a search with an
 * empty word puts an error on the input field instead of searching. The shared test server is
 * started first, as in the other tool tests.
 */
package com.dramenix.dragonmap.ui.discover.tool.dictionary;

import android.content.Intent;

import com.dramenix.dragonmap.R;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.DragonServer;

import static org.junit.Assert.assertTrue;

/** Nothing in the app starts the dictionary: it starts from its intent. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Test
    public void dictionaryStartsFromItsIntentAndRefusesAnEmptyWord() {
        // setup() runs create, start and resume, so the views are ready to be clicked.
        DictionaryActivity screen = Robolectric.buildActivity(DictionaryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DictionaryActivity.class)).setup().get();
        screen.findViewById(R.id.search_button).performClick();
        // The field was left empty, so the search is expected to be refused with the layout's
        // error enabled.
        assertTrue(((TextInputLayout) screen.findViewById(R.id.input_layout)).isErrorEnabled());
    }
}
