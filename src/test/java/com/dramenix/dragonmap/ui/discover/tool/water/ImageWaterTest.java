/*
 * Robolectric test of the image watermark tool, run with native graphics so that preview pixels
 * can be counted. It checks that saving is refused without an image, then picks a 200×200 black
 * bitmap. It changes text, alpha and colour in turn and counts white, red and black pixels in the
 * preview after each change. The final save, with an image and a mark, shows a dialog instead of
 * saving.
 */
package com.dramenix.dragonmap.ui.discover.tool.water;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.tool.Tool;
import com.dramenix.dragonmap.ui.discover.tool.ToolRun;
import com.google.android.material.textfield.TextInputLayout;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageWaterTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    /** How many pixels of the preview have this colour. */
    private static int count(ImageView image, int color) {
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int n = 0;
        for (int x = 0; x < shown.getWidth(); x++) {
            for (int y = 0; y < shown.getHeight(); y++) {
                n += shown.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void textWatermarkIsTiledWithItsColourAndAlpha() throws Exception {
        ToolRun.serverAndClock();
        ImageWaterActivity screen = ToolRun.open(Tool.TOOL_TPSY, ImageWaterActivity.class);
        screen.findViewById(R.id.button_save_image).performClick();
        // Saving before any image is chosen only raises a toast.
        assertEquals("请先选择图片并添加水印", ShadowToast.getTextOfLatestToast());

        Bitmap black = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        screen.findViewById(R.id.button_choose_image).performClick();
        // After the choose button starts the pick, ToolRun.pickImage hands the bitmap to the
        // screen as the chosen image.
        ToolRun.pickImage(screen, black);
        ImageView image = screen.findViewById(R.id.image);
        // No text yet: the picture as it is, and the field asks for one.
        assertEquals(200 * 200, count(image, Color.BLACK));
        assertEquals("请输入水印内容", ((TextInputLayout) screen.findViewById(R.id.water_input_layout)).getError().toString());

        ((SeekBar) screen.findViewById(R.id.water_text_alpha_seek_bar)).setProgress(255);
        ((EditText) screen.findViewById(R.id.water_input)).setText("DRAGON");
        // At full alpha the default white text puts more than 100 pure white pixels on the
        // preview, and each edit redraws it at once.
        assertTrue(count(image, Color.WHITE) > 100);

        screen.findViewById(R.id.color_card).performClick();
        ToolRun.pickColor("#FFFF0000");
        // The colour change turns every white pixel into a red one.
        assertEquals(0, count(image, Color.WHITE));
        assertTrue(count(image, Color.RED) > 100);

        // Fully transparent text leaves the picture unmarked.
        ((SeekBar) screen.findViewById(R.id.water_text_alpha_seek_bar)).setProgress(0);
        // Alpha 0 brings back all 40,000 black pixels.
        assertEquals(200 * 200, count(image, Color.BLACK));

        screen.findViewById(R.id.button_save_image).performClick();
        // With an image and a mark, saving shows a MaterialDialog titled as a trial feature.
        assertEquals("功能试用", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }
}
