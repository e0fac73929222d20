/*
 * Tests the image conversion tool with a generated 40×40 picture handed in as if it were chosen
 * from the library. The transparency tool is checked for turning white into alpha 0 and for its
 * save path, which opens a trial dialog for non-VIP users and a share chooser for VIP ones. The
 * sketch tool is checked for turning coloured pixels grey. Native graphics mode is set so bitmap
 * pixels hold real values that getPixel can read back, and the VIP flag is reset after each test
 * so the next one starts as a non-VIP user.
 */
package com.dramenix.dragonmap.ui.discover.tool.convert;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.tool.Tool;
import com.dramenix.dragonmap.ui.discover.tool.ToolRun;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.DragonServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageConvertTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @After
    public void signOut() {
        ToolRun.setVip(false);
    }

    /** White on the left half, red on the right. */
    private static Bitmap picture() {
        // ARGB_8888 keeps an alpha channel, so a transparent result can be told apart from white.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 20; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        return bitmap;
    }

    private static Bitmap shown(ImageConvertActivity screen) {
        // Casts without checking, so it throws ClassCastException if the image view holds anything
        // but a BitmapDrawable; the sketch test waits for one before calling it.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    @Test
    public void transparentImageDropsTheWhiteAndIsSharedByVips() throws Exception {
        ToolRun.serverAndClock();
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageConvertActivity screen = ToolRun.open(Tool.TOOL_TPZHB, ImageConvertActivity.class);
        // Converting before any picture is picked is refused with a toast asking for a picture
        // first.
        screen.findViewById(R.id.action_convert).performClick();
        assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.library).performClick();
        ToolRun.pickImage(screen, picture());
        // (5,5) lies in the white left half and (30,5) in the red right half, so white must become
        // fully transparent while red stays as it was.
        assertEquals(0, Color.alpha(shown(screen).getPixel(5, 5)));
        assertEquals(Color.RED, shown(screen).getPixel(30, 5));

        // Saving it: a trial for others, the share sheet for a VIP.
        screen.findViewById(R.id.action_convert).performClick();
        assertEquals("功能试用", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        // VIP is switched on only after the trial dialog has been seen, so one screen shows both
        // outcomes; the share chooser is polled for because it is not expected at once.
        ToolRun.setVip(true);
        screen.findViewById(R.id.action_convert).performClick();
        ToolRun.waitFor(() -> {
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        });
    }

    @Test
    public void imageToSketchTurnsThePictureGrey() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageConvertActivity screen = ToolRun.open(Tool.TOOL_TPZSM, ImageConvertActivity.class);
        screen.findViewById(R.id.library).performClick();
        ToolRun.pickImage(screen, picture());
        ImageView image = screen.findViewById(R.id.image);
        // The sketch result is waited for before shown() casts the drawable.
        ToolRun.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        int pixel = shown(screen).getPixel(30, 20);
        // (30,20) was red, and a grey pixel has equal red, green and blue; (2,20) was white and
        // stays opaque white in this tool.
        assertTrue(Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));
        assertEquals(Color.WHITE, shown(screen).getPixel(2, 20));
    }
}
