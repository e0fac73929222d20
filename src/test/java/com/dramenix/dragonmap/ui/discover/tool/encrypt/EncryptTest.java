/*
 * Tests the Morse code tool: encoding text, decoding it back, and what happens to input that is
 * empty or not Morse. The first button encodes and the second decodes, and both write to the same
 * result view.
 */
package com.dramenix.dragonmap.ui.discover.tool.encrypt;

import android.widget.EditText;
import android.widget.TextView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.tool.Tool;
import com.dramenix.dragonmap.ui.discover.tool.ToolRun;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.DragonServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EncryptTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Test
    public void textToMorseAndBack() {
        EncryptActivity screen = ToolRun.open(Tool.TOOL_MSDM, EncryptActivity.class);
        EditText input = screen.findViewById(R.id.text_input);
        TextView result = screen.findViewById(R.id.text_result);

        screen.findViewById(R.id.button_first).performClick();
        // Empty input sets an error on the input layout instead of producing a result.
        assertEquals("请输入文本内容", ((TextInputLayout) screen.findViewById(R.id.layout_input)).getError().toString());

        input.setText("sos 你");
        screen.findViewById(R.id.button_first).performClick();
        // Characters are separated by "/"; the space and the Chinese character are encoded too
        // rather than dropped.
        String morse = ".../---/.../----- ----- ..--- -----/....- ..-. -.... -----";
        assertEquals(morse, result.getText().toString());

        input.setText(morse);
        screen.findViewById(R.id.button_second).performClick();
        // Letters come back in upper case, so "sos" round-trips as "SOS" while the rest is
        // unchanged.
        assertEquals("SOS 你", result.getText().toString());

        // Not Morse code: nothing decoded, and the last result is cleared, as for encrypting.
        input.setText("...---xyz");
        screen.findViewById(R.id.button_second).performClick();
        // "xyz" is not Morse, so the result is cleared rather than left showing the earlier "SOS
        // 你".
        assertEquals("", result.getText().toString());
    }
}
