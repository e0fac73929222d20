/*
 * Robolectric test of the skin centre against the shared DragonServer. openSkinCentre hosts
 * SkinFragment in CommonActivity and polls until the skin grid has items, then lays it out so its
 * view holders exist. The test expects two skins. Buying the second one with no gold shows the
 * no-gold toast, and after 200 gold is added the same purchase switches the current skin to the
 * dragon skin and closes the host.
 */
package com.dramenix.dragonmap.ui.skin;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.skin.Skin;
import com.dramenix.dragonmap.model.skin.SkinManager;
import com.dramenix.dragonmap.model.user.UserProxy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SkinTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    /** The skin centre in the app's fragment host (no tag names it); waits for its list. */
    private static CommonActivity openSkinCentre() throws InterruptedException {
        // The "fragment_about" tag only gives a working host; its fragment is replaced with
        // SkinFragment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("fragment_tag", "fragment_about");
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, SkinFragment.newInstance()).commitNow();
        RecyclerView grid = host.findViewById(R.id.recyclerView);
        // The list is read on a worker thread and handed to the main thread.
        for (int i = 0; i < 500 && grid.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        grid.measure(0, 0);
        // A 1080×1920 layout creates view holders for the items, which
        // findViewHolderForAdapterPosition needs.
        grid.layout(0, 0, 1080, 1920);
        return host;
    }

    @Test
    public void lockedSkinNeedsGoldAndBuyingItSwitchesTheSkin() throws Exception {
        CommonActivity host = openSkinCentre();
        RecyclerView grid = host.findViewById(R.id.recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());

        // Position 1 is the second skin, the one the test expects to become the dragon skin.
        View dragon = grid.findViewHolderForAdapterPosition(1).itemView;
        dragon.performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        buy.findViewById(R.id.btn1).performClick();
        // With no gold, the buy button only shows the no-gold toast and leaves the skin unchanged.
        assertEquals(host.getString(R.string.tip_download_no_gold), ShadowToast.getTextOfLatestToast());

        // 200 gold is added before the second attempt, and with it the purchase goes through.
        UserProxy.getInstance().incrementGold(200);
        dragon.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        assertEquals(Skin.SKIN_KEY_DRAGON, SkinManager.getCurrentSkin(host));
        // After a purchase switches the skin, the host page is finishing.
        assertTrue(host.isFinishing());
    }
}
