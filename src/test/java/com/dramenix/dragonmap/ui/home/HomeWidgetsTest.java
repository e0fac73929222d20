/*
 * Drives the home user card and the VIP notice dialog inside a host activity built by Robolectric.
 * The card is handed the current user after Accounts.freshStart, laid out and drawn into a 600×160
 * bitmap, then touched at (20, 80); the latest dialog must then contain the R.id.weixin view. The
 * VIP notice is then shown through its static factory, its text checked against the home_vip_show
 * string, and a click on its OK button must close it.
 */
package com.dramenix.dragonmap.ui.home;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dramenix.dragonmap.FragmentHostActivity;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.user.UserProxy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import login.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The v1 home widgets: the user card (signed out: a tap on the face asks to log in) and the VIP notice. */
@RunWith(RobolectricTestRunner.class)
public class HomeWidgetsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // JUnit runs this once, before the first test of the class.
        Accounts.server();
    }

    @Test
    public void theCardAsksToLogInAndTheVipNoticeCloses() throws Exception {
        Accounts.freshStart();
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class).setup().get();
        HomeUserFaceView card = new HomeUserFaceView(host, null);
        card.setUser(UserProxy.getInstance().getUser());
        // Without a layout the card has zero bounds, so the draw would paint nothing and the tap
        // at (20, 80) would fall outside the view.
        card.layout(0, 0, 600, 160);
        card.draw(new Canvas(Bitmap.createBitmap(600, 160, Bitmap.Config.ARGB_8888)));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 80, 0));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.weixin));

        HomeVipShowDialog.createAndShow(host);
        Dialog vip = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.home_vip_show), ((TextView) vip.findViewById(R.id.content)).getText().toString());
        vip.findViewById(R.id.ok).performClick();
        assertFalse(vip.isShowing());
    }
}
