/*
 * Records the screen to an MP4 file as a foreground service, with frames flowing from a
 * MediaProjection through a VirtualDisplay into a MediaRecorder's input surface.
 * startRecordService passes the projection grant (result code and data) in the start intent.
 * onStartCommand builds the projection, then the prepared recorder, then the display, and reports
 * success or failure with a RecordScreenEvent. Recording itself begins and ends only when a
 * RecordScreenActionEvent arrives on the EventBus. onDestroy releases the display, recorder and
 * projection in that order.
 */
package com.dramenix.dragonmap.ui.discover.trace.screen;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.data.event.RecordScreenActionEvent;
import com.dramenix.dragonmap.data.event.RecordScreenEvent;
import com.dramenix.dragonmap.common.push.NotificationReceiver;

import java.io.File;
import java.io.IOException;

import app.util.file.StorageDirs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 录屏服务
 */
public class RecordScreenService extends Service {

    /**
     * Copied from the start intent in onStartCommand; together they are the grant that
     * getMediaProjection turns into a projection.
     */
    private int resultCode;
    private Intent resultData;


    /**
     * Fixed to 1080x1920 in onCreate and shared by the recorder's video size, its bit rate and the
     * virtual display's size.
     */
    private int screenWidth;
    private int screenHeight;

    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;

    private String videoPath;


    /**
     * Relies on resultCode and resultData being set first, which onStartCommand does just before
     * calling this.
     */
    private MediaProjection createMediaProjection() {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        return manager.getMediaProjection(resultCode, resultData);
    }

    // 创建录制器
    private MediaRecorder createMediaRecorder() throws IOException {
        // The path is the same on every run, so deleting it first makes each recording replace the
        // previous one.
        File file = getVideoFile();
        file.getParentFile().mkdirs(); //创建父文件夹
        file.delete();//删除同名文件
        videoPath = file.getAbsolutePath();

        MediaRecorder recorder = new MediaRecorder();
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setOutputFile(videoPath);
        recorder.setVideoSize(screenWidth, screenHeight);
        recorder.setVideoFrameRate(60);
        // With the fixed size this is 1080 * 4 * 1920 = 8,294,400 bits per second.
        recorder.setVideoEncodingBitRate(screenWidth * 4 * screenHeight);
        // prepare must come after every setter; only after it does getSurface return the surface
        // that createVirtualDisplay needs, so the recorder has to exist before the display.
        recorder.prepare();
        return recorder;
    }

    private VirtualDisplay createVirtualDisplay() {
        // Mirrors the screen at density 1 into the recorder's surface, with no callback or
        // handler; needs mediaProjection and mediaRecorder already set.
        return mediaProjection.createVirtualDisplay(
                "mediaProjection",
                screenWidth, screenHeight, 1,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder.getSurface(),
                null,
                null);
    }

    /**
     * Static so that other code can find the finished video at the same cache path the recorder
     * writes to.
     */
    public static File getVideoFile() {
        return new File(StorageDirs.getCacheFile(App.getInstance(), "trace_video_cache_name"), "trace.mp4");
    }

    private void postRecordState(boolean isStart) {
        EventBus.getDefault().post(new RecordScreenEvent(isStart));
    }

    /**
     * On Android O and later, startForegroundService requires the service to call startForeground
     * promptly, which onCreate does. Any exception here is printed and swallowed, so the caller
     * gets no failure signal.
     */
    public static void startRecordService(Context context, int code, Intent data) {
        try {
            Intent intent = new Intent(context, RecordScreenService.class);
            intent.putExtra("code", code);
            intent.putExtra("data", data);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //服务启动为前台服务
                App.getInstance().startForegroundService(intent);
            } else {
                App.getInstance().startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stopService triggers onDestroy, which is where the recorder is stopped and every resource is
     * released.
     */
    public static void stopRecordService() {
        //停止并销毁服务，会执行服务的onDestroy
        try {
            Intent intent = new Intent(App.getInstance(), RecordScreenService.class);
            App.getInstance().stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here lets action events reach this instance; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        NotificationReceiver.createChannel(this);
        Notification notification = new NotificationCompat.Builder(this, "notify_channel_id_no_sound")
                .setContentTitle("中国地图正在录制视频")
                .setContentText("关闭软件会导致数据丢失，请谨慎操作。")
                .setSmallIcon(2131623936)
                .setAutoCancel(false)
                .build();
        // Puts the service in the foreground with notification id 12333, as required after
        // startForegroundService.
        startForeground(12333, notification);
        screenWidth = 1080;
        screenHeight = 1920;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The display is released first so that nothing is still drawing into the recorder's
        // surface when the recorder stops.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaRecorder != null) {
            try {
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.setPreviewDisplay(null);
                // stop throws if the recorder never started or was already stopped by action 3;
                // catching it lets release still run.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Falls back to -1 when the extra is missing.
            resultCode = intent.getIntExtra("code", -1);
            resultData = intent.getParcelableExtra("data");
            mediaProjection = createMediaProjection();
            mediaRecorder = createMediaRecorder();
            virtualDisplay = createVirtualDisplay();
            // Only reports readiness; nothing is written until action 1 arrives. If any step
            // throws, false is posted, and whatever was created before the failure is released
            // later in onDestroy.
            postRecordState(true);
        } catch (Exception e) {
            e.printStackTrace();
            postRecordState(false);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordScreenActionEvent(RecordScreenActionEvent event) {
        // Null when setup failed, before onStartCommand has run, or after onDestroy.
        if (mediaRecorder == null) {
            return;
        }
        // 1：开始录制，3：结束录制
        if (event.action == 1) {
            mediaRecorder.start();
        } else if (event.action == 3) {
            try {
                // Failures are printed and swallowed; the recorder is not released here but in
                // onDestroy.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only a started service, so binding is not supported.
        return null;
    }
}
