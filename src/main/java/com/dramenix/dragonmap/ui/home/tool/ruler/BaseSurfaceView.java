/*
 * Base for SurfaceView screens that draw over and over on their own thread. surfaceCreated starts
 * a thread whose run loop locks the canvas and lets the subclass paint through drawContent with a
 * shared anti-aliased blue paint. It then posts the frame, calls updateContent and sleeps 2 ms.
 * surfaceDestroyed clears running and waits for that thread to end, so no frame is drawn onto a
 * surface that is gone.
 */
package com.dramenix.dragonmap.ui.home.tool.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.dramenix.dragonmap.common.ui.BaseActivity;

/**
 * 基本SurfaceView类
 */
public abstract class BaseSurfaceView<T extends BaseActivity> extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private SurfaceHolder holder;

    /**
     * Volatile so the draw thread sees the UI thread clear it and leaves the loop.
     */
    private volatile boolean running;

    private Thread drawThread;

    private Paint paint;

    private Canvas lastCanvas;

    public BaseSurfaceView(Context context, AttributeSet set) {
        super(context, set);
        initView();
    }

    private void drawFrame() {
        try {
            // lockCanvas returns null while the surface cannot be edited, and then this frame is
            // skipped.
            lastCanvas = holder.lockCanvas();
            if (lastCanvas != null) {
                drawContent(lastCanvas, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Posting in finally releases the lock even when drawContent throws.
            if (lastCanvas != null) {
                holder.unlockCanvasAndPost(lastCanvas);
            }
        }
    }

    private void initView() {
        holder = getHolder();
        holder.addCallback(this);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLUE);
    }

    @Override
    public void run() {
        while (running) {
            drawFrame();
            updateContent();
            try {
                Thread.sleep(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        running = true;
        drawThread = new Thread(this);
        drawThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
        if (drawThread != null) {
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that join cleared, so the caller can still see it.
                Thread.currentThread().interrupt();
            }
            drawThread = null;
        }
    }

    public abstract void drawContent(@NonNull Canvas canvas, @NonNull Paint paint);

    public abstract void updateContent();

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }
}
