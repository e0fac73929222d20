/*
 * Tests the store dialog opened from the VIP icon on the me screen. It covers a month of VIP
 * bought with gold, lottery coins doubled by a reward video, and payments that stay unpaid unless
 * the test supplies a paid result. Before each test Accounts.freshStart resets app and account
 * state. The shared server's getUser record lets each test check what the server holds, not only
 * what the app shows. tearDown clears the preset payment result, turns test fill off and zeroes
 * the server clock skew, so no test passes because of an earlier one.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.PayTask;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.http.HttpParams;
import com.dramenix.dragonmap.model.user.User;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.main.MainActivity;
import com.dramenix.dragonmap.ui.me.MeFragmentTest;
import com.dramenix.dragonmap.util.base.PrefsUtils;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.weldera.china.map.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import ads.AdManager;
import app.net.ApiClient;
import app.text.TextConstants;
import login.Accounts;
import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GetMoneyDialogTest {

    private static DragonServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Accounts.server();
    }

    @Before
    public void setUp() throws Exception {
        Accounts.freshStart();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so that a payment in a later test is not answered with this test's paid result.
        PayTask.nextResult = null;
        TTAdSdk.setTestFill(false);
        server.setClockOffset(0);
    }

    /**
     * Clicking the VIP icon opens the store, which is then the latest dialog Robolectric has seen.
     */
    private static Dialog openStore(MainActivity main) {
        main.findViewById(R.id.vip_icon).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static boolean serverVip(String uid) throws Exception {
        // Reads the boolean "vip" field of the server's stored JSON record for that user.
        return server.getUser(uid).get("vip").getAsBoolean();
    }

    /** The gold tab's buy button, then the confirm dialog's "buy". */
    private static void buyWithGold(Dialog store) {
        // The gold tab has to be selected first; otherwise the same buy button goes to the default
        // payment.
        store.findViewById(R.id.cb_tab_gold).performClick();
        store.findViewById(R.id.btn_recharge).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void aMonthOfVipForGoldWhenTheBalanceAllowsAndItSurvivesARestart() throws Exception {
        MainActivity main = MeFragmentTest.openMe();
        // Without a login, the buy button only shows the login-required toast.
        openStore(main).findViewById(R.id.btn_recharge).performClick();
        assertEquals(main.getString(R.string.tip_purchase_require_login), ShadowToast.getTextOfLatestToast());

        Accounts.logInByPhone(main, "13800000006");
        String uid = UserProxy.getInstance().getUser().getUid();
        // One gold short of COIN_BUG_VIP, the VIP price in gold.
        UserProxy.getInstance().incrementGold(User.COIN_BUG_VIP - 1);
        // "Sync gold" records the balance on the server, once.
        Dialog store = openStore(main);
        store.findViewById(R.id.tv_sync).performClick();
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing.
        Accounts.waitFor(() -> "同步成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(User.COIN_BUG_VIP - 1, server.getUser(uid).get("gold").getAsInt());
        // The second sync finds the server already holding the balance and shows a different
        // toast.
        store.findViewById(R.id.tv_sync).performClick();
        assertEquals("不需要同步", ShadowToast.getTextOfLatestToast());
        buyWithGold(store);
        assertEquals(main.getString(R.string.purchase_with_gold_tip_more_gold), ShadowToast.getTextOfLatestToast());
        // One gold short gives the more-gold tip and no VIP.
        assertFalse(UserProxy.getInstance().isVip());

        // Eleven more gold makes the balance COIN_BUG_VIP + 10. After the purchase 10 remains, so
        // exactly COIN_BUG_VIP was spent.
        UserProxy.getInstance().incrementGold(11);
        buyWithGold(openStore(main));
        Accounts.waitFor(() -> UserProxy.getInstance().isVip());
        assertEquals(10, UserProxy.getInstance().getUser().getGold());
        assertEquals(main.getString(R.string.purchase_done), ShadowToast.getTextOfLatestToast());
        // A confirmation dialog with this button follows the purchase.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.menu_fragment_warning_confirm_button));
        assertTrue(serverVip(uid));
        assertEquals("10", ((TextView) main.findViewById(R.id.fragment_me_gold)).getText().toString());
        // The VIP icon has switched to ic_vip on this screen as well.
        assertEquals(R.drawable.ic_vip, shadowOf(((ImageView) main.findViewById(R.id.vip_icon)).getDrawable()).getCreatedFromResId());

        // The server loses the record (the test page's "reset VIP"); at the next start syncVip records it again.
        ApiClient.getJson(TextConstants.PAY_URL, HttpParams.changeVIPParams(false), String.class);
        assertFalse(serverVip(uid));
        Field user = UserProxy.class.getDeclaredField("instance");
        user.setAccessible(true);
        // UserProxy's static instance field is nulled, so the next open works like a new process
        // start and does not reuse the in-memory user.
        user.set(null, null);
        MainActivity restarted = MeFragmentTest.openMe();
        // key_sync is set once the start-up VIP sync has finished, so the test waits for it before
        // checking the server.
        Accounts.waitFor(() -> PrefsUtils.getBoolean2(restarted, "key_sync", false));
        assertTrue(UserProxy.getInstance().isVip());
        assertTrue(serverVip(uid));
        assertEquals(R.drawable.ic_vip, shadowOf(((ImageView) restarted.findViewById(R.id.vip_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void lotteryCoinsAreDoubledByAVideoFromTheCoinDialog() throws Exception {
        // Ads start 15 minutes after the first open; the reward video is filled only for this test.
        Accounts.moveServerClock(16 * 60 * 1000L);
        // initAds runs before test fill is switched on and the reward video is preloaded.
        AdManager.initAds(RuntimeEnvironment.getApplication());
        TTAdSdk.setTestFill(true);
        MainActivity main = MeFragmentTest.openMe();
        AdManager.preloadIfAllowed(AdManager.getRewardVideoPlacement());
        shadowOf(getMainLooper()).idle();
        RecyclerView rows = openStore(main).findViewById(R.id.recycler_view);
        rows.measure(0, 0);
        // An unlaid-out RecyclerView has no child rows, so the list is measured and laid out
        // before the rows are searched.
        rows.layout(0, 0, 1000, 2000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Every row whose title equals the lottery string is clicked; the coin dialog it opens
            // is the latest dialog afterwards.
            if (main.getString(R.string.lottery).contentEquals(((TextView) row.findViewById(R.id.tv_title)).getText())) {
                row.performClick();
            }
        }
        Dialog coins = ShadowDialog.getLatestDialog();
        String shown = ((TextView) coins.findViewById(R.id.incrementTV)).getText().toString();
        // Takes the number after the '+' in the shown text; for example, text ending in "+20"
        // gives 20. trim() removes any spaces around it.
        int won = Integer.parseInt(shown.substring(shown.indexOf('+') + 1).trim());
        coins.findViewById(R.id.doubleBtn).performClick();
        shadowOf(getMainLooper()).idle();
        // true both closes the video as watched to the end and, by its return value, proves that
        // the double button started one.
        assertTrue(TTAdSdk.closeShowingAd(true));
        shadowOf(getMainLooper()).idle();
        Dialog doubled = ShadowDialog.getLatestDialog();
        // The dialog shown after the video hides its double button, so the amount can be doubled
        // only once.
        assertEquals(View.GONE, doubled.findViewById(R.id.doubleBtn).getVisibility());
        doubled.findViewById(R.id.closeButton).performClick();
        // The gold is credited when the dialog is closed, at twice the amount shown before the
        // video.
        assertEquals(2 * won, UserProxy.getInstance().getUser().getGold());
    }

    @Test
    public void paymentsAnswerUnpaidAndTheAppSaysSoUnlessTheTestPays() throws Exception {
        MainActivity main = MeFragmentTest.openMe();
        Accounts.logInByPhone(main, "13800000007");
        String uid = UserProxy.getInstance().getUser().getUid();

        // Alipay (the default payment): cancelled.
        Dialog store = openStore(main);
        // The test clicks the buy button twice and then waits for the refund-tip dialog to appear.
        store.findViewById(R.id.btn_recharge).performClick();
        store.findViewById(R.id.btn_recharge).performClick();
        Accounts.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && main.getString(R.string.tip_refund).equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        // Neither the app nor the server has VIP after this payment.
        assertFalse(UserProxy.getInstance().isVip());
        assertFalse(serverVip(uid));

        // WeChat pay (after a WeChat login): its callback with "cancelled".
        WXPayEntryActivity callback = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        PayResp cancelled = new PayResp();
        cancelled.errCode = -2;
        // The test builds the payment callback activity itself and passes it the response.
        callback.onResp(cancelled);
        assertEquals(main.getString(R.string.failed_pay), ShadowToast.getTextOfLatestToast());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the failure dialog finishes the callback activity.
        assertTrue(callback.isFinishing());
        assertFalse(UserProxy.getInstance().isVip());

        // Only the test's own call pays.
        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        // PayTask's next call returns this map, with resultStatus "9000".
        PayTask.nextResult = paid;
        store = openStore(main);
        store.findViewById(R.id.btn_recharge).performClick();
        store.findViewById(R.id.btn_recharge).performClick();
        // This time the payment completes, and VIP is set both in the app and on the server.
        Accounts.waitFor(() -> UserProxy.getInstance().isVip());
        assertTrue(serverVip(uid));
        assertEquals(main.getString(R.string.purchase_done), ShadowToast.getTextOfLatestToast());
    }
}
