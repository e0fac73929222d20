/*
 * A finger-drawing view that paints strokes into an offscreen ARGB bitmap and copies that bitmap
 * to the screen in onDraw. Each finished stroke is stored as a copy of its path and paint in
 * undoStack, which holds up to 20 strokes and drops the oldest. Undo moves the last stroke to
 * redoStack and redo moves it back; both repaint the bitmap by replaying undoStack from a
 * transparent start. Eraser mode is a stroke drawn with a CLEAR transfer mode and a wider width,
 * so erasures replay like any other stroke. hasStrokes follows whether undoStack holds anything,
 * and eraser input is ignored while it is false.
 */
package com.dramenix.dragonmap.ui.discover.tool.draw;

import app.support.AppUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class PaletteView extends View {
    /**
     * Created on the first ACTION_MOVE at the view's current size and null until then. clear and
     * redrawStrokes return early while it is null.
     */
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    private Paint strokePaint;
    /**
     * Reused for every stroke and reset on ACTION_UP after saveStroke has copied it.
     */
    private Path currentPath;
    private int alpha = 255;
    /**
     * Previous touch point, used as the control point of the next curve segment.
     */
    private float lastX;
    private float lastY;
    /**
     * Created on the first undo and emptied whenever a new stroke is saved.
     */
    private List<Stroke> redoStack;
    private List<Stroke> undoStack;
    private PaintMode mode = PaintMode.DRAW;
    private Xfermode drawXfermode;
    private Xfermode eraserXfermode;
    private boolean hasStrokes;
    /**
     * Both widths are in pixels. Switching mode puts the matching width on strokePaint, while the
     * other is remembered.
     */
    private int drawWidth;
    private int eraserWidth;

    public PaletteView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaletteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Required by exportBitmap, which reads getDrawingCache.
        setDrawingCacheEnabled(true);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);           //构建一个默认的画笔
        strokePaint.setStyle(Paint.Style.STROKE);                                               //画笔样式为线条
        strokePaint.setFilterBitmap(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);                                    //结合处为原型，更加平滑
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        // 宽度
        drawWidth = AppUtils.dp2px(getContext(), 3);
        eraserWidth = AppUtils.dp2px(getContext(), 30);
        strokePaint.setStrokeWidth(drawWidth);
        strokePaint.setColor(Color.BLACK);

        // SRC replaces destination pixels with the paint colour. CLEAR makes them transparent,
        // which is what erasing means here.
        drawXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        eraserXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        strokePaint.setXfermode(drawXfermode);
    }

    private void createCache() {
        cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cacheBitmap != null) {
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        }
    }

    private void redrawStrokes() {
        if (undoStack == null || cacheBitmap == null) {
            return;
        }
        // Starts from transparent and replays every kept stroke in order, eraser strokes included,
        // so the result matches what was drawn before.
        cacheBitmap.eraseColor(Color.TRANSPARENT);
        for (Stroke s : undoStack) {
            s.draw(cacheCanvas);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        // Masking removes the pointer index bits so multi-pointer actions compare as their base
        // action.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                if (currentPath == null) {
                    currentPath = new Path();
                }
                currentPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Smooths the line: the previous point is the control and the midpoint is the end.
                // For example, last (0,0) and new (10,20) curve to (5,10).
                currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (lastY + y) / 2);
                if (cacheBitmap == null) {
                    createCache();
                }

                //如果是橡皮模式，从未画过东西，就不响应
                if (mode == PaintMode.ERASER && !hasStrokes) {
                    break;
                }
                cacheCanvas.drawPath(currentPath, strokePaint);
                invalidate();
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP://当手指抬起的时候，说明已经划完了一条线，需要将这条线保存到undo列表里，并重置path
                // An eraser stroke made while nothing is drawn is not saved.
                if (mode == PaintMode.DRAW || hasStrokes) {
                    saveStroke();
                }
                currentPath.reset();
                break;
        }

        // Returning true keeps the move and up events coming after ACTION_DOWN.
        return true;
    }

    /**
     * Saving the 21st stroke drops the first. The path and paint are copied so later colour, width
     * or mode changes do not alter saved strokes. A new stroke discards any redo history.
     */
    private void saveStroke() {
        if (undoStack == null) {
            undoStack = new ArrayList<>(20);
        } else if (undoStack.size() == 20) {
            undoStack.remove(0);
        }

        Path copyPath = new Path(currentPath);
        Paint copyPaint = new Paint(strokePaint);
        PathStroke stroke = new PathStroke();
        stroke.path = copyPath;
        stroke.paint = copyPaint;
        undoStack.add(stroke);
        if (redoStack != null) {
            redoStack.clear();
        }
        hasStrokes = true;
    }

    public Bitmap exportBitmap() {
        // Copies the drawing cache and then destroys it, so the next export rebuilds it from the
        // current contents.
        Bitmap result = Bitmap.createBitmap(getDrawingCache());
        destroyDrawingCache();
        return result;
    }

    public void clear() {
        // Does nothing before the first drawing move. Otherwise undo and redo history are both
        // emptied, so a clear cannot be undone.
        if (cacheBitmap == null)
            return;
        if (undoStack != null)
            undoStack.clear();
        if (redoStack != null)
            redoStack.clear();
        hasStrokes = false;
        cacheBitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
    }

    public void redo() {
        int size = redoStack == null ? 0 : redoStack.size();
        if (size <= 0) return;
        // undoStack is non-null here, because strokes reach redoStack only through undo, which
        // needs a non-null undoStack.
        Stroke redo = redoStack.remove(size - 1);
        undoStack.add(redo);
        hasStrokes = true;
        redrawStrokes();
    }

    public void setMode(PaintMode mode) {
        // Changes only the transfer mode and width; the colour set by setColor is kept.
        if (mode != this.mode) {
            this.mode = mode;
            if (mode == PaintMode.DRAW) {
                strokePaint.setXfermode(drawXfermode);
                strokePaint.setStrokeWidth(drawWidth);
            } else {
                strokePaint.setXfermode(eraserXfermode);
                strokePaint.setStrokeWidth(eraserWidth);
            }
        }
    }

    public void setColor(int color) {
        strokePaint.setColor(color);
    }

    public void setDrawWidth(int width) {
        drawWidth = width;
        // In eraser mode the width is only stored and is applied when DRAW mode is set again.
        if (mode == PaintMode.DRAW) {
            strokePaint.setStrokeWidth(width);
        }
    }

    public void undo() {
        int size = undoStack == null ? 0 : undoStack.size();
        if (size > 0) {
            Stroke stroke = undoStack.remove(size - 1);
            if (redoStack == null) {
                redoStack = new ArrayList<>(20);
            }
            // Removing the only stroke leaves nothing to erase, so eraser input is ignored until a
            // new stroke is saved or redone.
            if (size == 1) hasStrokes = false;
            redoStack.add(stroke);
            redrawStrokes();
        }
    }

    public enum PaintMode {
        DRAW,
        ERASER
    }

    /**
     * A saved stroke with its own paint snapshot, replayed by redrawStrokes.
     */
    private static abstract class Stroke {
        Paint paint;

        abstract void draw(Canvas c);
    }

    private static class PathStroke extends Stroke {
        Path path;

        @Override
        final void draw(Canvas c) {
            c.drawPath(path, paint);
        }
    }
}
