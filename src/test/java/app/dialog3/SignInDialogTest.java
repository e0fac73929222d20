/*
 * Tests the daily sign-in dialog. Opening the me tab shows it, signing grants five gold once per
 * server-time day, and the sign button then counts down. The store's sign row, signed with a
 * reward video, grants thirty-five. openMe builds the main screen, idles it and switches to the me
 * tab, and the sign dialog is then the latest dialog. counting draws a button before reading its
 * state, because the countdown disables the button only when drawn. freshStart before each test
 * gives zero gold and an unsigned day. tearDown turns test fill off and zeroes the server clock
 * skew set through moveServerClock.
 */
package app.dialog3;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;

import ads.AdManager;
import login.Accounts;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInDialogTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Called only so that the shared server is running before any test.
        Accounts.server();
    }

    @Before
    public void setUp() throws Exception {
        Accounts.freshStart();
    }

    @After
    public void tearDown() throws Exception {
        TTAdSdk.setTestFill(false);
        Accounts.server().setClockOffset(0);
    }

    private static MainActivity openMe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.game_tab_key).findViewById(R.id.click_target).performClick();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** Draws the countdown button as the screen would; it disables itself while counting down. */
    private static boolean counting(View button) {
        // Bitmap.createBitmap throws for a zero width or height, and a view that was never laid
        // out measures 0, so each side is at least 1 pixel.
        button.draw(new Canvas(Bitmap.createBitmap(Math.max(1, button.getWidth()), Math.max(1, button.getHeight()), Bitmap.Config.ARGB_8888)));
        return !button.isEnabled();
    }

    private static void signAndCloseTheCoinDialog(Dialog sign) {
        // The sign click opens a coin dialog after the looper idles. Closing it is what completes
        // the grant.
        sign.findViewById(R.id.sign_in_btn).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog coins = ShadowDialog.getLatestDialog();
        coins.findViewById(R.id.closeButton).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void meShowsTheSignInOnceADayForFiveGoldThenCountsDown() throws Exception {
        MainActivity main = openMe();
        // Opening the me tab showed the sign-in dialog by itself.
        Dialog sign = ShadowDialog.getLatestDialog();
        assertNotNull(sign.findViewById(R.id.sign_in_btn));
        signAndCloseTheCoinDialog(sign);

        assertEquals(5, UserProxy.getInstance().getUser().getGold());
        assertEquals("5", ((TextView) main.findViewById(R.id.fragment_me_gold)).getText().toString());
        // The coin label must contain "1" after the first sign-in.
        assertTrue(((TextView) main.findViewById(R.id.coin_text)).getText().toString().contains("1"));
        View signButton = main.findViewById(R.id.sign_button);
        assertTrue(counting(signButton));

        // Again the same day: nothing is shown or granted.
        Dialog last = ShadowDialog.getLatestDialog();
        signButton.performClick();
        // The same dialog object is still the latest one, so the same-day click opened nothing.
        assertSame(last, ShadowDialog.getLatestDialog());
        assertFalse(SignInDialog.shouldShowToday(main));

        // The next day (server time) it is due again.
        Accounts.moveServerClock(DateUtils.DAY_IN_MILLIS);
        // DateUtils.DAY_IN_MILLIS (86,400,000 ms) on the server clock counts as a new day, so the
        // click opens a new sign-in dialog.
        signButton.performClick();
        assertNotSame(last, ShadowDialog.getLatestDialog());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.sign_in_btn));
    }

    @Test
    public void theStoresSignRowWithAVideoGrantsThirtyFiveAndCountsDown() throws Exception {
        // Ads start 15 minutes after the first open.
        Accounts.moveServerClock(16 * 60 * 1000L);
        TTAdSdk.setTestFill(true);
        AdManager.initAds(RuntimeEnvironment.getApplication());
        MainActivity main = openMe();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismisses the sign-in dialog that the me tab opened by itself, so that the store is
            // the latest dialog after the next click.
            dialog.dismiss();
        }
        main.findViewById(R.id.me_top_right).performClick();
        Dialog store = ShadowDialog.getLatestDialog();
        RecyclerView rows = store.findViewById(R.id.recycler_view);
        // The store list is laid out so that its rows exist to be searched.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        View signRow = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (main.getString(R.string.sign).contentEquals(((TextView) row.findViewById(R.id.tv_title)).getText())) {
                signRow = row;
            }
        }
        signRow.performClick();
        Dialog sign = ShadowDialog.getLatestDialog();
        ((CheckBox) sign.findViewById(R.id.video_sign_check)).setChecked(true);
        assertEquals("金币+35", ((TextView) sign.findViewById(R.id.coin_tv)).getText().toString());
        sign.findViewById(R.id.sign_in_btn).performClick();
        shadowOf(getMainLooper()).idle();
        // Watching the video to the end lets the sign-in go through; the coin dialog that follows
        // is then closed.
        assertTrue(TTAdSdk.closeShowingAd(true));
        shadowOf(getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.closeButton).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(35, UserProxy.getInstance().getUser().getGold());
        // The store's own gold text is updated while it is open.
        assertEquals("35", ((TextView) store.findViewById(R.id.tv_gold)).getText().toString());
        // The list is laid out again so that the rows show the state after the sign-in; the sign
        // row's check box must now be counting down.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (main.getString(R.string.sign).contentEquals(((TextView) row.findViewById(R.id.tv_title)).getText())) {
                assertTrue(counting(row.findViewById(R.id.cb)));
            }
        }
    }
}
