/*
 * Tests the drawing tool by feeding synthetic touch events to its PaletteView and reading back the
 * exported bitmap. Colour and width are chosen through the menu dialogs before drawing. Undo, redo
 * and clear are then checked against pixels on the stroked rows. Native graphics mode gives real
 * pixel values, and 0 means a transparent, empty pixel. The second test covers a tap with no
 * movement, and checks that a new stroke made after an undo leaves nothing for redo.
 */
package com.dramenix.dragonmap.ui.discover.tool.draw;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.tool.Tool;
import com.dramenix.dragonmap.ui.discover.tool.ToolRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    /** A horizontal stroke at height y. */
    private static void stroke(PaletteView palette, float y) {
        // All events share one timestamp; the stroke runs from x = 20 to x = 220 in steps of 20,
        // so the x = 120 read by the tests lies on it.
        long t = SystemClock.uptimeMillis();
        palette.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int x = 40; x <= 220; x += 20) {
            palette.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        palette.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 220, y, 0));
    }

    @Test
    public void drawWithColourAndWidthUndoClearAndShare() throws Exception {
        DrawActivity screen = ToolRun.open(Tool.TOOL_SIMPLE_DRAW, DrawActivity.class);
        PaletteView palette = screen.findViewById(R.id.palette_view);

        shadowOf(screen).clickMenuItem(R.id.item_color);
        ToolRun.pickColor("#FFFF0000");
        shadowOf(screen).clickMenuItem(R.id.item_width);
        // The looper is idled so the width dialog is showing before it is fetched as the latest
        // dialog.
        shadowOf(getMainLooper()).idle();
        AlertDialog width = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) width.findViewById(R.id.seekbar)).setProgress(20);
        width.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        stroke(palette, 100);
        Bitmap drawn = palette.exportBitmap();
        assertEquals(Color.RED, drawn.getPixel(120, 100));
        // Six pixels below the line at y = 100 is still red, so the stroke reaches at least 6
        // pixels from its centre line, which shows the width setting took effect.
        assertEquals(Color.RED, drawn.getPixel(120, 106));
        stroke(palette, 200);
        assertEquals(Color.RED, palette.exportBitmap().getPixel(120, 200));

        // Undo takes the last stroke away, redo brings it back, clear empties the page.
        screen.findViewById(R.id.card_undo).performClick();
        // Undo removes only the later stroke at y = 200, and the one at y = 100 stays.
        assertEquals(0, palette.exportBitmap().getPixel(120, 200));
        assertEquals(Color.RED, palette.exportBitmap().getPixel(120, 100));
        screen.findViewById(R.id.card_redo).performClick();
        assertEquals(Color.RED, palette.exportBitmap().getPixel(120, 200));
        screen.findViewById(R.id.card_clear).performClick();
        // Clear reports with a toast and leaves the page transparent.
        assertEquals("已清空所有内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, palette.exportBitmap().getPixel(120, 100));

        // A stroke is drawn so there is content to share, and permissions are granted before the
        // share item is clicked.
        stroke(palette, 150);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(screen).clickMenuItem(R.id.item_share);
        ToolRun.waitFor(() -> {
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        });
        // Idled once more so work that sharing left on the main looper runs before the test ends.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aTapIsUndoneAndANewStrokeLeavesNothingToRedo() {
        DrawActivity screen = ToolRun.open(Tool.TOOL_SIMPLE_DRAW, DrawActivity.class);
        PaletteView palette = screen.findViewById(R.id.palette_view);

        // A tap on the empty page, then undo.
        long t = SystemClock.uptimeMillis();
        // A tap is a down and an up with no move between them; undo straight after must cope with
        // that single-point stroke.
        palette.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 120, 50, 0));
        palette.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 120, 50, 0));
        screen.findViewById(R.id.card_undo).performClick();

        // An undone stroke is not brought back over a newer one.
        stroke(palette, 100);
        screen.findViewById(R.id.card_undo).performClick();
        // The new stroke after the undo discards the undone one, so redo has nothing to bring
        // back.
        stroke(palette, 200);
        screen.findViewById(R.id.card_redo).performClick();
        assertEquals(0, palette.exportBitmap().getPixel(120, 100));
        // No colour was picked in this test, so the stroke at y = 200 is in the default black.
        assertEquals(Color.BLACK, palette.exportBitmap().getPixel(120, 200));
    }
}
