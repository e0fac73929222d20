/*
 * Tests the translation tool against the test server's dictionary. Blank input is stopped by the
 * field check before any VIP check. A non-VIP user gets the VIP-only dialog and no result. A VIP
 * user gets each translation once the reply arrives. The VIP flag is reset after the test.
 */
package com.dramenix.dragonmap.ui.discover.tool.google;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.tool.Tool;
import com.dramenix.dragonmap.ui.discover.tool.ToolRun;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.DragonServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GoogleTranslationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @After
    public void signOut() {
        ToolRun.setVip(false);
    }

    @Test
    public void vipTranslationWithTheServersDictionary() throws Exception {
        ToolRun.serverAndClock();
        GoogleTranslationActivity screen = ToolRun.open(Tool.TOOL_GOOGLE_FY, GoogleTranslationActivity.class);
        EditText input = screen.findViewById(R.id.text_input);
        TextView result = screen.findViewById(R.id.text_result);

        // Blank input is refused before any gate.
        Dialog before = ShadowDialog.getLatestDialog();
        input.setText("  ");
        screen.findViewById(R.id.button_translate).performClick();
        assertTrue(((TextInputLayout) screen.findViewById(R.id.layout_input)).isErrorEnabled());
        assertSame(before, ShadowDialog.getLatestDialog());

        // Not a VIP: the VIP-only dialog, no request.
        input.setText("good morning");
        screen.findViewById(R.id.button_translate).performClick();
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains("仅对VIP用户开放"));
        // The result stays empty, which shows that no translation was made.
        assertEquals("", result.getText().toString());

        ToolRun.setVip(true);
        screen.findViewById(R.id.button_translate).performClick();
        // The same input is sent again after becoming a VIP, and the result is polled because it
        // comes from the server.
        ToolRun.waitFor(() -> "早上好".equals(result.getText().toString()));
        input.setText("hello world");
        screen.findViewById(R.id.button_translate).performClick();
        // A second phrase checks that the result is replaced rather than kept from the first.
        ToolRun.waitFor(() -> "你好世界".equals(result.getText().toString()));
    }
}
