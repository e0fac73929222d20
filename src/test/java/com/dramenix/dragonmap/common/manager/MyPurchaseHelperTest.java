/*
 * Runs the Google Play lifetime purchase on a fresh MyPurchaseHelper and checks that isVip stays
 * false when the purchase is cancelled. It then checks that a stored KEY_LAST_RECORD_IS_VIP flag
 * alone makes isVip true. Before each test, the static instance fields of MyPurchaseHelper and
 * PurchaseHelper are cleared by reflection, so getInstance builds them against this test's App.
 */
package com.dramenix.dragonmap.common.manager;

import android.app.Activity;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.common.Constant;
import com.dramenix.dragonmap.util.base.SharedPreferencesUtil;
import com.minovex.purchase.PurchaseHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Google Play lifetime VIP (SKU small_gold): Play here owns nothing and cancels every purchase. */
@RunWith(RobolectricTestRunner.class)
public class MyPurchaseHelperTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Before
    public void forgetHelpersOfEarlierTests() throws Exception {
        for (Class<?> c : new Class<?>[]{MyPurchaseHelper.class, PurchaseHelper.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void noPurchaseMeansNoVipUnlessOneWasRecorded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyPurchaseHelper helper = MyPurchaseHelper.getInstance();
        // Runs what the helper's creation posted to the main thread before a buy is attempted.
        shadowOf(getMainLooper()).idle();

        helper.doBuy(activity, MyPurchaseHelper.SKU_IN_APP_LIFE_TIME);
        // Lets the cancelled purchase's callback arrive before isVip is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(helper.isVip());

        // No purchase changes here, so a true isVip can only come from this stored record.
        SharedPreferencesUtil.putParams(App.getInstance(), Constant.KEY_LAST_RECORD_IS_VIP, true);
        assertTrue(helper.isVip());
    }
}
