/*
 * Robolectric test of the desktop-login flow reached from the Me page, with one DragonServer
 * shared by every test in the class. Clicking the ad container opens the desktop page, whose login
 * button first shows the login dialog when logged out and a VIP-only dialog for a non-VIP user.
 * Once the user is VIP, the button opens a scan page, and the test feeds it a QR image built by
 * qrCode through the scan helper. A tsmap code logs the desktop in on the server under the user's
 * uid, and any other text only lands on the clipboard.
 */
package com.dramenix.dragonmap.ui.me;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.main.MainActivity;
import com.dramenix.dragonmap.util.base.Md5Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.qrcode.zxing.ZXingView;
import login.Accounts;
import server.DragonServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PCFragmentTest {

    /**
     * Obtained once per class in startServer and read afterwards to set the app signature and
     * check desktop logins.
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

    /**
     * Builds a 300×300 bitmap of a QR code for the given text, so a real image, not a mocked
     * result, goes through the scan view's decoder.
     */
    private static Bitmap qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // BitMatrix.get takes column then row, the same order as setPixel, so the image is
                // not transposed; set modules become black pixels and all others white.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** Scans the image on the scan page the desktop page opens; the scan page closes itself. */
    private static void scan(CommonActivity desktop, Bitmap image) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees
        // only activities started since the previous one.
        Intent scanIntent = shadowOf(desktop).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), scanIntent.getComponent().getClassName());
        // Building the scan page from the captured intent gives it whatever extras the desktop
        // page put there.
        FullScreenActivity scanPage = Robolectric.buildActivity(FullScreenActivity.class, scanIntent).setup().get();
        ((ZXingView) scanPage.findViewById(R.id.zxingview)).decodeQRCode(image);
        // Checked straight after decodeQRCode, with no looper idle in between.
        assertTrue(scanPage.isFinishing());
    }

    @Test
    public void aVipScansTheDesktopsQrCodeAndTheDesktopIsLoggedIn() throws Exception {
        MainActivity main = MeFragmentTest.openMe();
        main.findViewById(R.id.ad_container).performClick();
        // The desktop page is built from the intent the Me page started when the ad container was
        // clicked.
        CommonActivity desktop = Robolectric.buildActivity(CommonActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // Logged out: the login dialog; logged in without VIP: the VIP-only dialog.
        desktop.findViewById(R.id.login_button).performClick();
        // The login dialog is recognised by its phone-login button.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_login_by_phone));
        Accounts.logInByPhone(desktop, "13800000003");
        desktop.findViewById(R.id.login_button).performClick();
        // No activity was started, so a logged-in non-VIP user never reaches the scan page.
        assertNull(shadowOf(desktop).getNextStartedActivity());
        // The dialog's content must contain the text saying the feature is open only to VIP users.
        assertTrue(((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains("仅对VIP用户开放"));

        UserProxy.getInstance().setVip(true, false);
        // The server is handed the signature the app computes for itself before the VIP login
        // attempt is sent.
        server.setAppSignature(Md5Util.appSignature(desktop));
        desktop.findViewById(R.id.login_button).performClick();
        scan(desktop, qrCode("tsmap://desk-token-1"));
        // The login request finishes asynchronously, so the test waits for the success toast
        // instead of asserting at once.
        Accounts.waitFor(() -> "电脑端登录成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(UserProxy.getInstance().getUser().getUid(), server.getDesktopLogin("desk-token-1"));

        // Any other code is only copied.
        desktop.findViewById(R.id.login_button).performClick();
        scan(desktop, qrCode("https://example.org/other"));
        ClipboardManager clipboard = (ClipboardManager) desktop.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item holds the scanned text exactly as encoded.
        assertEquals("https://example.org/other", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
