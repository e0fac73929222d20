/*
 * Robolectric test of logging out from the settings page opened from Me. A phone user is logged in
 * and given 7 gold locally. The logout button is pressed and the confirmation dialog accepted. The
 * test then waits for the user to be logged out and checks the logout toast. It also checks that
 * the server's record for that uid holds the 7 gold, that the logout button is hidden, that Me
 * shows the login prompt again and that the user is no longer VIP.
 */
package com.dramenix.dragonmap.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.main.MainActivity;
import com.dramenix.dragonmap.ui.me.MeFragmentTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import login.Accounts;
import server.DragonServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /**
     * Obtained once per class and read after logout to see the gold stored for the user.
     */
    private static DragonServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Accounts.server();
    }

    @Before
    public void setUp() throws Exception {
        Accounts.freshStart();
    }

    @Test
    public void logOutSyncsTheGoldAndMeShowsTheLoginPromptAgain() throws Exception {
        Accounts.logInByPhone(Robolectric.buildActivity(Activity.class).setup().get(), "13800000005");
        // The uid is read while logged in, because the server lookup after logout still needs it.
        String uid = UserProxy.getInstance().getUser().getUid();
        // Gold is added on the client only; the server's value of 7 below shows it was sent during
        // logout.
        UserProxy.getInstance().incrementGold(7);
        MainActivity main = MeFragmentTest.openMe();
        main.findViewById(R.id.setting_container).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CommonActivity settings = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        View logout = settings.findViewById(R.id.logoutBtn);
        // While a user is logged in, the logout button is visible.
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Logout completes asynchronously, so the assertions below wait until isLogin turns false.
        Accounts.waitFor(() -> !UserProxy.getInstance().isLogin());
        assertEquals(settings.getString(R.string.logout_finish), ShadowToast.getTextOfLatestToast());
        assertEquals(7, server.getUser(uid).get("gold").getAsInt());
        assertEquals(View.GONE, logout.getVisibility());
        assertEquals(main.getString(R.string.click_to_login), ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertFalse(UserProxy.getInstance().isVip());
    }
}
