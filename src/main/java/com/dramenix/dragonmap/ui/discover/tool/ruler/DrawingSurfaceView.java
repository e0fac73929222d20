/*
 * Runs a render loop for a SurfaceView on its own thread. surfaceCreated sets the running flag and
 * starts a thread. Each pass of that thread's loop draws one frame through the subclass's
 * drawFrame, calls update, then sleeps 2 ms. surfaceDestroyed clears the flag and joins that
 * thread before returning. The single Paint made in init goes to every drawFrame call, so any
 * settings a subclass leaves on it carry into the next frame.
 */
package com.dramenix.dragonmap.ui.discover.tool.ruler;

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
 * 标尺绘制视图基类
 * 专为子类提供的生命周期方法：
 * 1. drawFrame() - 每帧如何绘制
 * 2. update() - 每帧如何更新
 * 子类 MainSurfaceView 中实现（包含刻度条绘制、尺子滑动、结果展示）
 */
public abstract class DrawingSurfaceView<T extends BaseActivity> extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private SurfaceHolder holder; // Surface容器
    private Thread thread;        // 绘制线程
    /**
     * Volatile so the render thread sees the false written by surfaceDestroyed from another thread
     * and leaves its loop.
     */
    private volatile boolean running;      // 运行标志
    private Paint paint;          // 画笔实例
    private Canvas canvas;        // Canvas

    // SurfaceView 继承相关
    public DrawingSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public abstract void drawFrame(@NonNull Canvas canvas, @NonNull Paint paint);

    public abstract void update();

    private void drawToCanvas() {
        try {
            canvas = holder.lockCanvas(); // 获取Canvas
            // lockCanvas can return null when the surface is not available, and the frame is then
            // skipped.
            if (canvas != null) {
                drawFrame(canvas, paint); // 绘制下一帧完成
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Unlocking in finally posts the canvas even when drawFrame throws, so the surface is
            // not left locked for the next frame.
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void init() {
        holder = getHolder(); // 获取SurfaceHolder并注册回调
        holder.addCallback(this);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLUE);
    }

    protected T getActivity() {
        // The cast erases to the BaseActivity bound at run time, so a Context that is not a
        // BaseActivity fails here with ClassCastException.
        return (T) getContext();
    }
    // （独立线程）不停刷新 Surface Canvas 内容
    @Override
    public void run() {
        while (running) {
            drawToCanvas();           // 绘制一次
            update();                 // 子类更新逻辑
            try {
                Thread.sleep(2);      // 每次刷新休眠2ms
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    // SurfaceHolder回调方法
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }
    public void surfaceCreated(SurfaceHolder holder) {
        running = true;            // 创建时，启动线程，不断刷新Canvas
        // A new thread starts on each surface creation; the previous loop was joined when the
        // surface was destroyed.
        thread = new Thread(this);
        thread.start();
    }
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;           // 销毁时，不再刷新
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
