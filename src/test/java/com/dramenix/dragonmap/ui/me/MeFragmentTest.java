/*
 * Checks the Me tab before and after a phone sign-in against the server obtained from Accounts,
 * and that its entries open the expected pages. Each test starts from Accounts.freshStart. openMe
 * builds MainActivity, switches to tab 2 and closes any dialog it showed on its own, so later
 * getLatestDialog calls see only what the test opened. Pages opened through CommonActivity are
 * checked by the fragment in their fragment_container, and icons by the drawable resource they
 * were created from.
 */
package com.dramenix.dragonmap.ui.me;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.discover.question.QuestionWorldFragment;
import com.dramenix.dragonmap.ui.main.MainActivity;
import com.dramenix.dragonmap.ui.me.setting.AboutFragment;
import com.dramenix.dragonmap.ui.me.setting.UpdateUserInfoActivity;
import com.dramenix.dragonmap.ui.me.setting.WebFragment;
import com.dramenix.dragonmap.ui.setting.SettingFragment;
import com.dramenix.dragonmap.ui.setting.TestFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import login.Accounts;
import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    /**
     * Shared by all tests in the class; the login test reads the sent SMS code and the stored user
     * record from it.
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

    /** README's start as far as tab 2; the dialogs Me may show on its own (sign-in) are closed. */
    public static MainActivity openMe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.game_tab_key).findViewById(R.id.click_target).performClick();
        shadowOf(getMainLooper()).idle();
        // Every dialog shown so far is dismissed, including any the tab opened by itself.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        return main;
    }

    private static int drawableOf(ImageView view) {
        // The shadow keeps the resource id the drawable was created from, so it can be compared
        // with R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void newUserIsAskedToLogInAndTheVipIconOpensTheStore() {
        MainActivity main = openMe();
        // Signed out, the name line asks the user to log in, gold reads 0 and the icon is the
        // non-VIP one.
        assertEquals(main.getString(R.string.click_to_login), ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.fragment_me_gold)).getText().toString());
        assertEquals(R.drawable.ic_not_vip, drawableOf(main.findViewById(R.id.vip_icon)));

        main.findViewById(R.id.avatar).performClick();
        // Signed out, the avatar opens the login dialog, which has a phone-login button.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_login_by_phone));

        main.findViewById(R.id.vip_icon).performClick();
        // A non-VIP user's icon opens the recharge dialog.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_recharge));
    }

    @Test
    public void loggedInByPhoneMeShowsTheUserCopiesTheIdAndOpensTheEditor() throws Exception {
        MainActivity main = openMe();
        main.findViewById(R.id.avatar).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) login.findViewById(R.id.check_agreement)).setChecked(true);
        login.findViewById(R.id.btn_login_by_phone).performClick();
        ((EditText) login.findViewById(R.id.text_account)).setText("13800000001");
        login.findViewById(R.id.btn_phone_code).performClick();
        // The code request completes asynchronously, so the test waits until the server has
        // recorded a code for the number, then types that code.
        Accounts.waitFor(() -> server.getLastSmsCode("13800000001") != null);
        ((EditText) login.findViewById(R.id.text_code)).setText(server.getLastSmsCode("13800000001"));
        login.findViewById(R.id.btn_login).performClick();
        // Login also completes asynchronously, so the test waits for UserProxy to report it.
        Accounts.waitFor(() -> UserProxy.getInstance().isLogin());

        String uid = UserProxy.getInstance().getUser().getUid();
        assertEquals(server.getUserByPhone("13800000001").get("uid").getAsString(), uid);
        // Only the first three and last four digits of the number are shown; the middle four
        // become asterisks.
        assertEquals("138****0001", ((TextView) main.findViewById(R.id.user_name)).getText().toString());

        // Once signed in, tapping the avatar copies the uid to the clipboard and starts
        // UpdateUserInfoActivity.
        main.findViewById(R.id.avatar).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(UpdateUserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // VIP: the icon says so and opens the warning dialog instead of the store.
        UserProxy.getInstance().setVip(true, false);
        // Idling lets the VIP change reach the icon before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.ic_vip, drawableOf(main.findViewById(R.id.vip_icon)));
        main.findViewById(R.id.vip_icon).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.menu_fragment_warning_confirm_button));
    }

    private static Fragment pageOpenedBy(MainActivity main, int entry) {
        // The entry click only records an intent, so the CommonActivity is built from it to reach
        // the fragment it hosts.
        main.findViewById(entry).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return page.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void settingsAboutFeedbackAccountAndDesktopEntriesOpenTheirPages() {
        MainActivity main = openMe();
        Fragment setting = pageOpenedBy(main, R.id.setting_container);
        assertTrue(setting instanceof SettingFragment);
        assertTrue(pageOpenedBy(main, R.id.comment_container) instanceof WebFragment);
        assertTrue(pageOpenedBy(main, R.id.fragment_me_account) instanceof QuestionWorldFragment);
        // The ad_container entry opens PCFragment.
        assertTrue(pageOpenedBy(main, R.id.ad_container) instanceof PCFragment);

        setting.getView().findViewById(R.id.gy).performClick();
        // The gy item inside settings starts another CommonActivity that hosts AboutFragment.
        Intent about = shadowOf(setting.getActivity()).getNextStartedActivity();
        CommonActivity aboutPage = Robolectric.buildActivity(CommonActivity.class, about).setup().get();
        assertTrue(aboutPage.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AboutFragment);

        // Five taps on About open the test page.
        for (int i = 0; i < 5; i++) {
            aboutPage.findViewById(R.id.tv_easter_egg).performClick();
        }
        CommonActivity testPage = Robolectric.buildActivity(CommonActivity.class, shadowOf(aboutPage).getNextStartedActivity()).setup().get();
        assertTrue(testPage.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TestFragment);
    }
}
