/*
 * Shows the older LoginDialog on a bare Activity and taps its WeChat button twice. With the
 * agreement unticked, the tap only shows the tip_login_no_check toast and the dialog stays open.
 * Once agree_cb is ticked, the same tap closes the dialog and leads to the logout_no_install_wx
 * toast.
 */
package com.dramenix.dragonmap.common.login;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;

import com.dramenix.dragonmap.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.DragonServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The older login dialog: nothing starts before the agreement is ticked. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Test
    public void weChatNeedsTheAgreementThenTheApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new LoginDialog().show(activity, "test");
        Dialog dialog = ShadowDialog.getLatestDialog();

        // First tap, with the agreement box still unticked.
        dialog.findViewById(R.id.weixin).performClick();
        assertEquals(activity.getString(R.string.tip_login_no_check), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((CheckBox) dialog.findViewById(R.id.agree_cb)).setChecked(true);
        // Second tap, after ticking: this one must get past the agreement check.
        dialog.findViewById(R.id.weixin).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.logout_no_install_wx), ShadowToast.getTextOfLatestToast());
    }
}
