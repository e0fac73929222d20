/*
 * Robolectric test of the coordinate conversion tool. It opens the screen through ToolRun, types a
 * longitude and a latitude, taps convert, and then reads either the result text or the latest
 * toast. The first test converts a mixed degree-minute-second and decimal input both ways, then
 * feeds five bad inputs and requires each one to leave the earlier result unchanged. The second
 * test checks that a longitude between 0 and -1 keeps its minus sign once it is split into
 * degrees, minutes and seconds.
 */
package com.dramenix.dragonmap.ui.discover.tool.jwd;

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
public class JwdConvertTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The shared local server is started once for the class, before any screen opens.
        DragonServer.startShared();
    }

    @Test
    public void convertsDegreesBothWaysAndRefusesWrongInput() {
        JwdConvertActivity screen = ToolRun.open(Tool.TOOL_JWD_CONVERT, JwdConvertActivity.class);
        EditText lng = screen.findViewById(R.id.input_longitude);
        EditText lat = screen.findViewById(R.id.input_latitude);
        TextView result = screen.findViewById(R.id.result_view);

        lng.setText("116°23'27.6\"");
        lat.setText("39.5");
        screen.findViewById(R.id.button_convert).performClick();
        String text = result.getText().toString();
        // 116°23'27.6" is 116 + 23/60 + 27.6/3600 = 116.391000, and 39.5 splits into 39° plus 0.5
        // × 60 = 30'.
        assertTrue(text, text.startsWith("十进制：116.391000, 39.500000\n度分秒：116°23'27.60\", 39°30'0.00\""));
        assertTrue(text, text.contains("WGS-84 转 GCJ-02："));

        // Each row holds a longitude, a latitude and the expected toast: empty longitude, 75
        // minutes, a text prefix, longitude above 180 and latitude below -90.
        String[][] wrong = {
                {"", "39.9", "请输入经度和纬度"},
                {"116°75'0\"", "39.9", "经纬度格式不正确"},
                {"东经116", "39.9", "经纬度格式不正确"},
                {"181", "39.9", "经度应在-180~180，纬度应在-90~90"},
                {"116", "-91", "经度应在-180~180，纬度应在-90~90"},
        };
        for (String[] input : wrong) {
            lng.setText(input[0]);
            lat.setText(input[1]);
            screen.findViewById(R.id.button_convert).performClick();
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
            // A refused input must leave the previous result text exactly as it was.
            assertEquals(text, result.getText().toString());
        }
    }

    @Test
    public void aPlaceLessThanOneDegreeWestKeepsItsSignInDegreesMinutesSeconds() {
        JwdConvertActivity screen = ToolRun.open(Tool.TOOL_JWD_CONVERT, JwdConvertActivity.class);
        ((EditText) screen.findViewById(R.id.input_longitude)).setText("-0.5");
        ((EditText) screen.findViewById(R.id.input_latitude)).setText("51.5");
        screen.findViewById(R.id.button_convert).performClick();
        String text = ((TextView) screen.findViewById(R.id.result_view)).getText().toString();
        // The whole-degree part of -0.5 is 0, which carries no sign, so the minus must come from
        // the value itself; the 0.5 degree becomes 30'.
        assertTrue(text, text.startsWith("十进制：-0.500000, 51.500000\n度分秒：-0°30'0.00\", 51°30'0.00\""));
    }
}
