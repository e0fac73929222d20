/*
 * Robolectric test of the LED banner tool. Blank input is refused with a toast and the input panel
 * stays. Real text hides the panel and shows the text in the full-screen banner view. Tapping the
 * banner brings the panel back.
 */
package com.dramenix.dragonmap.ui.discover.tool.led;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.tool.Tool;
import com.dramenix.dragonmap.ui.discover.tool.ToolRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.DragonServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LEDTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Test
    public void typedTextScrollsFullScreenAndATapGoesBack() {
        LEDActivity screen = ToolRun.open(Tool.TOOL_LED, LEDActivity.class);
        TextView led = screen.findViewById(R.id.led_text);
        EditText input = screen.findViewById(R.id.led_input);

        // Input made only of spaces counts as empty.
        input.setText("   ");
        screen.findViewById(R.id.led_start).performClick();
        assertEquals("请输入字幕内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.led_input_panel).getVisibility());

        input.setText("生日快乐");
        screen.findViewById(R.id.led_start).performClick();
        assertEquals(View.VISIBLE, led.getVisibility());
        assertEquals("生日快乐", led.getText().toString());
        // A TextView runs its marquee only while it is selected, so this checks that the text
        // actually scrolls.
        assertTrue(led.isSelected());
        assertEquals(View.GONE, screen.findViewById(R.id.led_input_panel).getVisibility());

        // Tapping the banner hides it and returns to editing.
        led.performClick();
        assertEquals(View.GONE, led.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.led_input_panel).getVisibility());
    }
}
