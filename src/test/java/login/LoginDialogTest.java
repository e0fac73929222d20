/*
 * Robolectric tests of the login dialog opened from the Me screen. They cover the phone flow's
 * input checks and the wrong-code case, leaving the phone step with back, and Alipay and WeChat
 * sign-ins that are cancelled or return a code. Accounts.freshStart resets the app's singletons
 * before each test. The shared DragonServer lets a test read the SMS code it sent and the user
 * record it created. AuthTask.nextResult is static test state, cleared after each test.
 */
package login;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.main.MainActivity;
import com.dramenix.dragonmap.ui.me.MeFragmentTest;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.weldera.china.map.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    /**
     * Kept static so tests can read the last SMS code and the stored user records from the server.
     */
    private static DragonServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Accounts.server();
    }

    @Before
    public void setUp() throws Exception {
        // Each Robolectric test runs in a new app. freshStart drops the previous test's user,
        // prefs, event bus and ad singletons and waits for the server time offset.
        Accounts.freshStart();
    }

    @After
    public void tearDown() {
        // The AuthTask stub clears nextResult when authV2 reads it. A test that fails before
        // clicking Alipay would leave its answer set for the next test, so it is cleared here.
        AuthTask.nextResult = null;
    }

    /** Me's face opens the login dialog; the agreement is ticked unless the test says no. */
    private static Dialog openLogin(MainActivity main, boolean agree) {
        // The avatar click shows the dialog; ShadowDialog.getLatestDialog returns the most
        // recently shown one.
        main.findViewById(R.id.avatar).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        ((CheckBox) login.findViewById(R.id.check_agreement)).setChecked(agree);
        return login;
    }

    private static String name(MainActivity main) {
        return ((TextView) main.findViewById(R.id.user_name)).getText().toString();
    }

    @Test
    public void phoneLoginRefusesWhatTheCodeChecks() throws Exception {
        MainActivity main = MeFragmentTest.openMe();
        Dialog login = openLogin(main, false);
        login.findViewById(R.id.btn_login_by_phone).performClick();
        assertEquals(main.getString(R.string.need_agree_privacy), ShadowToast.getTextOfLatestToast());

        ((CheckBox) login.findViewById(R.id.check_agreement)).setChecked(true);
        login.findViewById(R.id.btn_login_by_phone).performClick();
        EditText phone = login.findViewById(R.id.text_account);
        EditText code = login.findViewById(R.id.text_code);
        login.findViewById(R.id.btn_phone_code).performClick();
        // Phone numbers are checked before any request: an empty number and the 10-digit
        // "1380000000" are both refused. The 11-digit number below passes, so the empty code is
        // what gets refused next.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("1380000000");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        phone.setText("13800000004");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.btn_phone_code).performClick();
        Accounts.waitFor(() -> "验证码发送成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        String sent = server.getLastSmsCode("13800000004");
        // The code sent is never the one typed: if the server sent "000000", "111111" is typed,
        // otherwise "000000" is typed.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.btn_login).performClick();
        // The login request runs off the main thread, so waitFor polls until the retry toast
        // appears. The user must stay logged out, the dialog open and the name unchanged.
        Accounts.waitFor(() -> main.getString(R.string.try_login_again).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(UserProxy.getInstance().isLogin());
        assertTrue(login.isShowing());
        assertEquals(main.getString(R.string.click_to_login), name(main));
    }

    @Test
    public void thePhoneStepCanBeLeftWithBack() throws Exception {
        MainActivity main = MeFragmentTest.openMe();
        Dialog login = openLogin(main, true);
        login.findViewById(R.id.btn_login_by_phone).performClick();
        // Back from the phone step closes the whole dialog, not just the step.
        login.onBackPressed();
        assertFalse(login.isShowing());
        assertFalse(UserProxy.getInstance().isLogin());
    }

    @Test
    public void alipayAndWeChatLoginsAreCancelledAndTheAppSaysSo() throws Exception {
        MainActivity main = MeFragmentTest.openMe();
        // Alipay: the sign-in answers "cancelled".
        openLogin(main, true).findViewById(R.id.btn_login_by_ali_pay).performClick();
        // nextResult is null here, so the AuthTask stub answers resultStatus 6001 (cancelled) and
        // the app shows the retry toast.
        Accounts.waitFor(() -> main.getString(R.string.try_login_again).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(UserProxy.getInstance().isLogin());

        // WeChat: not installed, the request goes nowhere; WeChat's callback for a cancelled sign-in.
        ShadowToast.reset();
        openLogin(main, true).findViewById(R.id.btn_login_by_we_chat).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(UserProxy.getInstance().isLogin());
        WXEntryActivity callback = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        SendAuth.Resp cancelled = new SendAuth.Resp();
        // WeChat's error code -2 means the user cancelled the sign-in. The entry activity must
        // show the retry toast and finish without logging in.
        cancelled.errCode = -2;
        callback.onResp(cancelled);
        assertEquals(main.getString(R.string.try_login_again), ShadowToast.getTextOfLatestToast());
        assertTrue(callback.isFinishing());
        assertFalse(UserProxy.getInstance().isLogin());
    }

    @Test
    public void alipayAndWeChatLoginsWithACodeGoThroughTheServer() throws Exception {
        MainActivity main = MeFragmentTest.openMe();
        Map<String, String> granted = new HashMap<>();
        // resultStatus 9000 with an auth_code in the result string is a granted sign-in. The app
        // sends the code to the server, and the name shown on Me must match the server's record
        // for the new uid.
        granted.put("resultStatus", "9000");
        granted.put("result", "success=true&result_code=200&auth_code=ali-code-1&alipay_open_id=o1");
        AuthTask.nextResult = granted;
        openLogin(main, true).findViewById(R.id.btn_login_by_ali_pay).performClick();
        Accounts.waitFor(() -> UserProxy.getInstance().isLogin());
        String aliUid = UserProxy.getInstance().getUser().getUid();
        assertEquals(server.getUser(aliUid).get("name").getAsString(), name(main));

        // Swapping in a new empty User before the WeChat step lets the next waitFor check the
        // WeChat login itself. The uid comparison below shows the WeChat code gave a different
        // account from Alipay's.
        UserProxy.getInstance().setUser(new com.dramenix.dragonmap.model.user.User());
        WXEntryActivity callback = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        SendAuth.Resp signedIn = new SendAuth.Resp();
        signedIn.errCode = 0;
        signedIn.code = "wx-code-1";
        callback.onResp(signedIn);
        Accounts.waitFor(() -> UserProxy.getInstance().isLogin());
        assertTrue(callback.isFinishing());
        assertFalse(aliUid.equals(UserProxy.getInstance().getUser().getUid()));
        assertEquals(server.getUser(UserProxy.getInstance().getUser().getUid()).get("name").getAsString(), name(main));
        // The Alipay click consumed the canned answer, so authV2 left nextResult null.
        assertNull(AuthTask.nextResult);
    }
}
