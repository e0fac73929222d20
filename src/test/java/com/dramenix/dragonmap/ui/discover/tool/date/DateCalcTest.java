/*
 * Tests the date difference tool by setting a start and an end date through its DatePickerDialogs,
 * reading the result text and copying it. The helper pick opens the dialog from a wrapper view,
 * sets the date and confirms it. Copying is checked both before the dates are set and after both
 * are set.
 */
package com.dramenix.dragonmap.ui.discover.tool.date;

import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.tool.Tool;
import com.dramenix.dragonmap.ui.discover.tool.ToolRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.DragonServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DateCalcTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    /**
     * Months are zero-based as in DatePicker, so month 0 is January; the main looper is idled
     * after confirming so the result text has been updated before the caller asserts.
     */
    private static void pick(DateCalcActivity screen, int wrapper, int year, int month, int day) {
        screen.findViewById(wrapper).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void twoPickedDatesGiveTheDaysBetweenWhichCanBeCopied() {
        DateCalcActivity screen = ToolRun.open(Tool.TOOL_DATE_CALC, DateCalcActivity.class);
        TextView result = screen.findViewById(R.id.result_view);

        // Copying before both dates are set is refused.
        screen.findViewById(R.id.action_copy_result).performClick();
        assertEquals("请先设置开始/结束日期", ShadowToast.getTextOfLatestToast());

        pick(screen, R.id.start_date_wrapper, 2024, 0, 1);
        // With only the start date set, the result asks for the end date.
        assertEquals("请设置结束日期", result.getText().toString());
        pick(screen, R.id.end_date_wrapper, 2024, 2, 1);
        // 2024 is a leap year, so 1 January to 1 March is 31 + 29 = 60 days, and 60 × 24 = 1440
        // hours; the full text is passed as the message so that a failure shows it.
        assertTrue(result.getText().toString(), result.getText().toString().contains("按天相差：60天\n按小时相差：1440小时"));

        screen.findViewById(R.id.action_copy_result).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds the whole result text, not just the day count.
        assertEquals(result.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
