/*
 * Hosts a map screen that TraceMapPresenter draws inside the container view, and hands each
 * lifecycle callback to that presenter inside try/catch so that presenter errors are only printed.
 * Screen recording is coordinated over the default EventBus: a successful RecordScreenEvent hides
 * the controls, starts playback and posts an action event back, while a RecordFinishEvent opens a
 * dialog whose button saves the video. Saving first checks storage permission through
 * EasyPermissions, then copies RecordScreenService's video file to external storage on a
 * background thread. The activity registers on the bus in onCreate and unregisters in onDestroy,
 * so events only reach it in between.
 */
package com.dramenix.dragonmap.ui.discover.trace;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.data.event.RecordFinishEvent;
import com.dramenix.dragonmap.data.event.RecordScreenActionEvent;
import com.dramenix.dragonmap.data.event.RecordScreenEvent;
import com.dramenix.dragonmap.ui.discover.trace.screen.RecordScreenService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;

import app.dialog2.LoadingDialog;
import app.map.SafeAnalytics;
import app.map.ToastHelper;
import app.support.AppUtils;
import app.util.file.StreamUtils;

import me.drakeet.support.toast.ToastCompat;
import notchtools.geek.com.notchtools.NotchTools;

import org.andresoviedo.util.android.AndroidURLStreamHandlerFactory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class TraceMapActivity extends BaseActivity implements
    EasyPermissions.PermissionCallbacks
    {
  static {
    // Java allows the URL stream handler factory to be set only once per process and throws an
    // Error on a second call; the static initializer runs once when the class loads.
    URL.setURLStreamHandlerFactory(new AndroidURLStreamHandlerFactory());
  }

  private ViewGroup container;
  private TraceMapPresenter presenter;
  /**
   * Set true when recording starts successfully, and cleared when recording finishes or is
   * cancelled with the back key.
   */
  private boolean recording;

  /**
   * Holds the last finish dialog built, so saveRecordedVideo can dismiss it before the loading
   * indicator appears.
   */
  private MaterialDialog dialog;

  private void initViews() {
    container = findViewById(R.id.container);
  }

  public static void start2(Context context){
    Intent intent = new Intent(context, TraceMapActivity.class);
    context.startActivity(intent);
  }

  private void onCancelClick(View view) {
    checkPermissionAndRecord();
  }

  private void checkPermissionAndRecord(){
    // Below Android 6.0, storage permissions are granted at install time, so the save goes ahead
    // without asking.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE};
      if (EasyPermissions.hasPermissions(App.getInstance(), perms)) {
        saveRecordedVideo();
      } else {
        // If the user grants the request, EasyPermissions calls onPermissionsGranted, which starts
        // the save; a denial goes to onPermissionsDenied.
        EasyPermissions.requestPermissions(this, getString(R.string.save_rationale),
            10, perms);
      }
    } else {
      saveRecordedVideo();
    }
  }

  /**
   * Copies the recorded file off the main thread, then hands the result back to the UI thread
   * through container.post, because dialogs and toasts must be touched there.
   */
  private void saveRecordedVideo() {
    if(dialog != null){
      dialog.dismiss();
    }
    LoadingDialog.showLoading(this);
    new Thread(){
      @Override
      public void run() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "中国地图";
        File dirFile = new File(path);
        if(!dirFile.exists()){
          dirFile.mkdirs();
        }

        // Named by the current time in milliseconds, so saves made at different moments do not
        // overwrite each other.
        final File dest = new File(dirFile, System.currentTimeMillis() + ".mp4");
        boolean copied = false;
        try (FileInputStream in = new FileInputStream(RecordScreenService.getVideoFile());
            FileOutputStream out = new FileOutputStream(dest)) {
          copied = StreamUtils.copyStream(in, out);
        }catch (Exception e){
          e.printStackTrace();
          // Removes the partial file left by a failed open or copy; copied stays false, so the
          // failure toast is shown.
          dest.delete();
        }
        // A lambda can only capture effectively final locals, so the result is copied into a final
        // variable.
        final boolean saved = copied;

        container.post(() -> {
          LoadingDialog.dismissLoading();
          if (!saved) {
            ToastHelper.makeText(App.getInstance(), "保存失败", Toast.LENGTH_SHORT).show();
            return;
          }
          // The media-scan broadcast lets gallery apps index the new file.
          Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
          intent.setData(Uri.fromFile(dest));
          App.getInstance().sendBroadcast(intent);
          ToastCompat.makeText(App.getInstance(), R.string.trace_save_success, Toast.LENGTH_SHORT).show();
        });
      }
    }.start();
  }

  @Override public void onPermissionsDenied(int requestCode, List<String> perms) {
    // A plain denial stays silent; the toast appears only once the user has blocked the permission
    // from being asked again.
    if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
      ToastHelper.makeText(this, "由于您拒绝了读取存储卡权限，保存失败", Toast.LENGTH_SHORT)
          .show();
    }
  }

  @Override public void onPermissionsGranted(int requestCode, List<String> perms) {
    // Called for any request code, so every grant handled here triggers a save.
    saveRecordedVideo();
  }

  public boolean isRecording() {
    return recording;
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A result with request code 16061 retries the save whatever its resultCode.
    if(requestCode == 16061){
      saveRecordedVideo();
    }else {
      // Recording starts only for request 1221 with RESULT_OK, passing the result data on to the
      // service; every other request code or result shows the refusal toast.
      if(requestCode == 1221 && resultCode == Activity.RESULT_OK){
        RecordScreenService.startRecordService(this, resultCode, data);
      }else {
        ToastHelper.makeText(this, "您拒绝了权限，无法录制视频", Toast.LENGTH_SHORT)
            .show();
      }
    }
  }

  @Override protected void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    EventBus.getDefault().register(this);

    NotchTools.getFullScreenTools().fullScreenUseStatus(this);
    setContentView(R.layout.activity_trace_map);

    SafeAnalytics.onEvent("e_trace_map_show");

    initViews();

    presenter = new TraceMapPresenter(this, container, savedState);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    try {
      presenter.onDestroy();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Stops the recording service together with the screen, so recording does not go on after the
    // activity is gone.
    RecordScreenService.stopRecordService();
    EventBus.getDefault().unregister(this);
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // The presenter gets the first chance at the back key; if it does not use it and a recording
      // is running, the key cancels the recording instead of closing the screen.
      if (presenter.handleBackPressed()) {
        return true;
      } else if(recording){
        recording = false;
        presenter.stopPlayback();
        presenter.setControlsVisible(true);
        ToastHelper.makeText(this, "您取消了录制视频", Toast.LENGTH_SHORT)
            .show();
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override public void onLowMemory() {
    super.onLowMemory();

    try {
      presenter.onLowMemory();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onPause() {
    super.onPause();
    try {
      presenter.onPause();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onRecordScreenEvent(RecordScreenEvent event){
    // The event's success flag decides the branch: on success it marks recording, hides the
    // controls and starts playback, then posts an action event with code 1; on failure it closes
    // the screen with a long toast.
    if(event.success){
      recording = true;
      presenter.setControlsVisible(false);
      presenter.startPlayback();
      EventBus.getDefault().post(new RecordScreenActionEvent(1));
    }else {
      finish();
      ToastHelper.makeText(App.getInstance(), "录屏模块初始化失败，请重启App后再试", Toast.LENGTH_LONG).show();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onRecordScreenFinishEvent(RecordFinishEvent event){
    // Restores the controls before asking what to do with the finished recording.
    recording = false;
    presenter.setControlsVisible(true);

    View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_trace_exit_pro, null, false);
    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
    builder.customView(dialogView, false);
    // A new dialog is built for each finish event and replaces the stored one.
    dialog = builder.build();
    Button btn_cancel = dialogView.findViewById(R.id.btn_cancel);
    btn_cancel.setOnClickListener(this::onCancelClick);

    dialog.setCanceledOnTouchOutside(true);

    //设置白色圆角背景
    GradientDrawable background = new GradientDrawable();
    // 13 dp is converted to pixels for the current screen density before it is used as the corner
    // radius.
    background.setCornerRadius(AppUtils.dp2px(this, 13.0F));
    background.setColor(0xFFFFFFFF);
    dialog.getWindow().setBackgroundDrawable(background);
    dialog.show();
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // EasyPermissions turns the raw result into the onPermissionsGranted or onPermissionsDenied
    // callback above.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override public void onResume() {
    super.onResume();
    try {
      presenter.onResume();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    try {
      presenter.onSaveInstanceState(outState);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onStart() {
    super.onStart();

    try {
      presenter.onStart();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onStop() {
    super.onStop();

    try {
      presenter.onStop();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
