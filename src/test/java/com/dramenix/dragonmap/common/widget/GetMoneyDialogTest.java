/*
 * Robolectric tests of GetMoneyDialog's coin page against the shared DragonServer. Each test
 * clears the UserProxy singleton by reflection and builds a plain Activity as the host.
 * clickCoinBuy shows the dialog, taps its coin button and idles the main looper after each step. A
 * guest gets the login toast and a dialog holding the weixin view. A user with 1999 gold is
 * refused VIP, and one more gold lets the same confirmation turn on VIP and leave a balance of 0.
 */
package com.dramenix.dragonmap.common.widget;

import android.app.Activity;
import android.app.Dialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.user.User;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older gold dialog's charge page: login first, then VIP for 2000 gold. */
@RunWith(RobolectricTestRunner.class)
public class GetMoneyDialogTest {

    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test of the class.
        DragonServer.startShared();
    }

    @Before
    public void setUp() throws Exception {
        // The user singleton outlives the application Robolectric makes for each test.
        Field field = UserProxy.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        // A bare Activity is enough to host the dialog.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void clickCoinBuy() {
        new GetMoneyDialog().show(activity, "test", true);
        // Idling lets the dialog finish showing before its button is looked up.
        shadowOf(getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCoin).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void chargeAsksAGuestToLogIn() {
        clickCoinBuy();

        // With no user set, the coin button shows the login toast and opens a dialog that holds
        // the weixin view.
        assertEquals(activity.getString(R.string.logout_no), ShadowToast.getTextOfLatestToast());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.weixin));
    }

    @Test
    public void goldBuysVipOnlyFromTwoThousand() {
        // 1999 is one short of the 2000 price, so confirming gives the no-gold toast and VIP stays
        // off.
        UserProxy.getInstance().setUser(new Gson().fromJson("{\"uid\":\"u1\",\"gold\":1999}", User.class));
        clickCoinBuy();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(activity.getString(R.string.tip_download_no_gold), ShadowToast.getTextOfLatestToast());
        assertFalse(UserProxy.getInstance().isVip());

        // This raises the balance to exactly 2000, and the purchase takes all of it, leaving 0.
        UserProxy.getInstance().incrementGold(1);
        clickCoinBuy();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(UserProxy.getInstance().isVip());
        assertEquals(0, UserProxy.getInstance().getUser().getGold());
    }
}
