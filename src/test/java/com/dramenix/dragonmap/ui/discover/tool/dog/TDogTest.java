/*
 * Tests the quote tool against the list of quotes held by the test server. The first quote shown
 * is found in that list. Refresh is expected to show the quote after it, and copy to put the shown
 * text on the clipboard.
 */
package com.dramenix.dragonmap.ui.discover.tool.dog;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.tool.Tool;
import com.dramenix.dragonmap.ui.discover.tool.ToolRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.DragonServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TDogTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Test
    public void showsTheServersQuotesInTurnAndCopiesThem() throws Exception {
        // Called again here for the server's quote list.
        List<String> quotes = DragonServer.startShared().getQuotes();
        TDogActivity screen = ToolRun.open(Tool.TOOL_T_DOG, TDogActivity.class);
        TextView text = screen.findViewById(R.id.input);
        ToolRun.waitFor(() -> text.length() > 0);
        // The screen shows each line break doubled, so the doubling is undone before the text is
        // looked up; if the text is not found, first is -1 and the next expected quote is index 0.
        int first = quotes.indexOf(text.getText().toString().replace("\n\n", "\n"));

        screen.findViewById(R.id.refresh).performClick();
        // The modulo wraps past the last quote, so with 5 quotes and first = 4 the next is index
        // 0; the expected text is doubled again to match the screen.
        String next = quotes.get((first + 1) % quotes.size()).replace("\n", "\n\n");
        ToolRun.waitFor(() -> text.getText().toString().equals(next));

        screen.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(next, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
