/*
 * Robolectric tests of the on-screen ruler, run with native graphics so that drawing into a real
 * Bitmap works. Helpers find the MainSurfaceView in the content tree, send it single-pointer
 * touches, and run one update-and-draw pass by hand in place of its drawing thread. The first test
 * sets unit and direction in RulerPreferences before opening, drags the slider and taps the result
 * to copy it. The second test toggles unit and direction, reopens the activity and checks that
 * both were kept. RulerConfig is a singleton, read for the screen size and the scales.
 */
package com.dramenix.dragonmap.ui.discover.tool.ruler;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.tool.Tool;
import com.dramenix.dragonmap.ui.discover.tool.ToolRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.DragonServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    /**
     * Builds a one-pointer event at (x, y) with down time and event time both set to now, and
     * sends it straight to the view's onTouchEvent.
     */
    private static void touch(MainSurfaceView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** One turn of the view's drawing thread. */
    private static void frame(MainSurfaceView view) {
        view.update();
        RulerConfig config = RulerConfig.getInstance();
        // The bitmap matches the ruler's configured size, so the frame draws over its full area.
        Bitmap bitmap = Bitmap.createBitmap((int) config.getWidth(), (int) config.getHeight(), Bitmap.Config.ARGB_8888);
        view.drawFrame(new Canvas(bitmap), new Paint());
    }

    /**
     * Depth-first search in child order; it returns the first MainSurfaceView it finds, or null if
     * the tree has none.
     */
    private static MainSurfaceView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof MainSurfaceView) {
                return (MainSurfaceView) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                MainSurfaceView found = find((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void dragMeasuresInMillimetresAndTheResultIsCopied() {
        // The preferences are written before the activity opens, so the ruler starts in
        // centimetres measured from the right.
        RulerPreferences.getInstance(App.getInstance()).setValue(RulerActivity.KEY_UNIT, "cm");
        RulerPreferences.getInstance(App.getInstance()).setValue(RulerActivity.KEY_DIRECTION, "ruler_direction_right");
        RulerActivity screen = ToolRun.open(Tool.TOOL_CZ, RulerActivity.class);
        MainSurfaceView view = find((ViewGroup) screen.findViewById(android.R.id.content));
        RulerConfig config = RulerConfig.getInstance();
        // Pixels per millimetre, since 60 * mm is the 6 cm starting position of the slider.
        float mm = config.getCmScale();
        frame(view);
        // The slider starts at 6 cm.
        assertEquals("6.0cm", view.scroller.getDisplayText());

        // Drag the slider to 32.3 mm: it snaps to the nearest millimetre.
        float y = config.getHeight() / 2;
        // The drag starts on the slider at 60 mm and ends at 32.3 mm.
        touch(view, MotionEvent.ACTION_DOWN, 60 * mm, y);
        touch(view, MotionEvent.ACTION_MOVE, 32.3f * mm, y);
        touch(view, MotionEvent.ACTION_UP, 32.3f * mm, y);
        frame(view);
        // 32.3 mm snaps to 32 mm, which is shown as 3.2 cm.
        assertEquals("3.2cm", view.scroller.getDisplayText());

        // Tapping the result copies it.
        touch(view, MotionEvent.ACTION_DOWN, config.getWidth() / 20 + 2, config.getHeight() / 20 * 19 - 2);
        ClipboardManager clipboard = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("3.2cm", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unitAndDirectionAreKept() {
        RulerPreferences.getInstance(App.getInstance()).setValue(RulerActivity.KEY_UNIT, "cm");
        RulerPreferences.getInstance(App.getInstance()).setValue(RulerActivity.KEY_DIRECTION, "ruler_direction_right");
        RulerActivity screen = ToolRun.open(Tool.TOOL_CZ, RulerActivity.class);
        // One tap on each control switches cm to inch and right to left.
        screen.findViewById(com.dramenix.dragonmap.R.id.ruler_unit).performClick();
        screen.findViewById(com.dramenix.dragonmap.R.id.ruler_direction).performClick();

        // Next time the ruler opens in inches, counted from the left edge.
        RulerActivity again = Robolectric.buildActivity(RulerActivity.class).setup().get();
        assertEquals("inch", ((TextView) again.findViewById(com.dramenix.dragonmap.R.id.ruler_unit)).getText().toString());
        assertEquals("ruler_direction_left", RulerConfig.getInstance().getDirection());
        MainSurfaceView view = find((ViewGroup) again.findViewById(android.R.id.content));
        RulerConfig config = RulerConfig.getInstance();
        // The slider starts one inch from the left edge, so from the right it reads width - 1 inch.
        float inch = 32 * config.getInchScale();
        float y = config.getHeight() / 2;
        touch(view, MotionEvent.ACTION_DOWN, inch, y);
        touch(view, MotionEvent.ACTION_MOVE, config.getWidth() - 1.5f * inch, y);
        touch(view, MotionEvent.ACTION_UP, config.getWidth() - 1.5f * inch, y);
        // The slider ends 1.5 inches short of the right edge, and width minus its position reads
        // as 1 1/2 inches.
        assertEquals("1 1/2\"", view.scroller.getDisplayText());
    }
}
