/*
 * Downloads a server-hosted MP3 chosen by the text typed into nameInput, plays it, and on request
 * copies it to a folder on external storage. The generate button deletes the cached file under the
 * MapDownload files directory and downloads the new one to that same path. When the download
 * completes, preparePlayback hands that path to the one reused MediaPlayer. The save button reads
 * the same cached file: it refuses if the file is missing, sends non-VIP users through a trial
 * dialog, then checks storage permissions. Every permission success path, whether direct, an
 * EasyPermissions callback or onActivityResult, ends in saveToStorage, which copies the file on a
 * background thread.
 */
package com.dramenix.dragonmap.ui.discover.tool.alipay;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.util.file.StreamUtils;
import app.util.file.StorageDirs;

import app.map.ToastHelper;

import app.support.AppUtils;
import app.text.TextConstants;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.LoginUtils;
import com.dramenix.dragonmap.util.base.StringUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import app.dialog2.LoadingDialog;

import pub.devrel.easypermissions.EasyPermissions;

import download.DownloadTask;
import download.DownloadCallback;
import download.DownloadBuilder;

public class AliPayMusicActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private TextInputEditText nameInput;
    private MaterialButton saveButton;
    /**
     * Created once in the constructor and reused for every generated file through reset; onDestroy
     * releases it and sets it to null.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Shared cache path set in onCreate: generateMp3 overwrites it, while preparePlayback and
     * saveToStorage read it.
     */
    private File outputFile;

    public AliPayMusicActivity() {
        mediaPlayer = new MediaPlayer();
    }

    private void onGenerateClick(View v) {
        generateMp3();
    }

    /**
     * The old file is deleted before downloading, so the save button's exists check fails until
     * the new download has finished. The save button stays disabled while the download runs and is
     * enabled again in onCompleted.
     */
    private void generateMp3() {
        outputFile.delete();
        saveButton.setEnabled(false);
        LoadingDialog.showLoading(this);
        // The typed text is inserted as is, with no encoding. For example, input 1000 gives
        // imageHost followed by the fixed path and 1000.mp3.
        String url = TextConstants.imageHost + "share/zhifubaodaozhang/mp3/" + nameInput.getText() + ".mp3";
        DownloadBuilder.getInstance()
                .create(url)
                .setPath(outputFile.getAbsolutePath())
                .setListener(new DownloadCallback() {
                    @Override
                    protected void onCompleted(DownloadTask task) {
                        LoadingDialog.dismissLoading();
                        saveButton.setEnabled(true);
                        // Playback starts only after the file is fully written, because
                        // onCompleted is the only caller of preparePlayback.
                        preparePlayback();
                    }

                    @Override
                    protected void onError(DownloadTask task, Throwable e) {
                        LoadingDialog.dismissLoading();
                        ToastHelper.makeText(App.getInstance(), "生成失败，建议金额设置为整百、千、万", Toast.LENGTH_LONG).show();
                    }
                }).start();
    }

    /**
     * On API 23 and up both storage permissions are checked at runtime. Below that they are
     * granted at install, so the code goes straight to saving. A request made with code 10 comes
     * back through onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(App.getInstance(), perms)) {
                saveToStorage();
            } else {
                EasyPermissions.requestPermissions(this,
                        getString(R.string.storage_permission_tip), 10, perms);
            }
        } else {
            saveToStorage();
        }
    }

    /**
     * The file name is read from nameInput at save time, not at generation time. Editing the name
     * after generating therefore changes only the saved name, not the audio. An empty name gives
     * the current milliseconds plus .mp3; otherwise the fixed prefix, the name and .mp3 are used.
     */
    private void saveToStorage() {
        final StringBuilder builder = new StringBuilder();
        String name = nameInput.getText().toString();
        if (StringUtils.isEmptyOrNull(name)) {
            builder.append(System.currentTimeMillis());
            builder.append(".mp3");
        } else {
            builder.append("支付宝到账_");
            builder.append(name);
            builder.append(".mp3");
        }

        new Thread() {
            @Override
            public void run() {
                // The directory is a fixed folder under the external storage root. If mkdirs
                // fails, opening the FileOutputStream throws, and the catch below reports the
                // error.
                String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "中国地图";
                File saveDir = new File(savePath);
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }

                final File targetFile = new File(saveDir, builder.toString());

                // Try-with-resources closes both streams before the thread continues, so
                // notifySaved always sees a fully written, closed file.
                try (FileInputStream in = new FileInputStream(outputFile);
                     FileOutputStream out = new FileOutputStream(targetFile)) {
                    // On a copy error an error toast is shown and notifySaved does not run.
                    if (!StreamUtils.copyStream(in, out)) {
                        throw new IOException("copy failed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> ToastHelper.makeText(App.getInstance(), R.string.handle_error, Toast.LENGTH_SHORT).show());
                    return;
                }

                // Toasts and the broadcast are posted back to the UI thread, because this runs on
                // the worker thread.
                runOnUiThread(() -> notifySaved(targetFile));
            }
        }.start();
    }

    private static void notifySaved(File file) {
        // Let the media scanner pick up the saved file
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        App.getInstance().sendBroadcast(intent);

        ToastHelper.makeText(App.getInstance(), "已保存至" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {// must be public!
        // Only one permission request code is used in this class, so any grant means a save is
        // pending.
        saveToStorage();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {// must be public!
        // A plain denial stays silent and the user can tap save again. Only a permanent denial
        // shows the message, since no dialog can be shown any more.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            ToastHelper.makeText(App.getInstance(), "由于您拒绝了读取存储卡权限，保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions reads the results and calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the app settings screen
        if (requestCode == 16061) {
            // The settings screen returns no grant results, so both permissions are checked again
            // here.
            if (EasyPermissions.hasPermissions(App.getInstance(),
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                saveToStorage();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_music);

        // The path is fixed for the app's files directory. Deleting it at start means a file left
        // from an earlier session cannot be saved before generating.
        outputFile = new File(StorageDirs.getFilesDirFile(App.getInstance(), "MapDownload"), "alipay.mp3");
        try {
            // Errors here are only printed, so the screen still opens; a missing parent directory
            // would make the later download fail.
            outputFile.getParentFile().mkdirs();
            outputFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        nameInput = findViewById(R.id.input_name);

        saveButton = findViewById(R.id.save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This exists check is the only proof that generation has succeeded. A download
                // that is still running or has failed also ends here, because generateMp3 deletes
                // the file first.
                if (!outputFile.exists()) {
                    ToastHelper.makeText(App.getInstance(), "文件不存在，请重新生成", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (UserProxy.getInstance().isVip()) {
                    checkStoragePermission();
                } else {
                    // Non-VIP users see the trial dialog with an ad; confirming it continues on
                    // the same permission path that VIP users take.
                    LoginUtils.showTrialDialogWithAd(AliPayMusicActivity.this, this::onConfirm, "save_map_dialog");
                }
            }

            private void onConfirm() {
                checkStoragePermission();
            }
        });

        findViewById(R.id.generate_btn).setOnClickListener(this::onGenerateClick);

        setupToolbar();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.alipay_gen);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_back);

        AppUtils.setLightStatusBar(true, getWindow());
    }

    /**
     * Reset puts the reused player back into the idle state so that setDataSource can be called
     * again. prepareAsync returns at once and startPlayback runs when preparation finishes. An
     * exception from setDataSource leads to the error toast.
     */
    private void preparePlayback() {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(outputFile.getAbsolutePath());
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this::startPlayback);
            mediaPlayer.setOnCompletionListener(AliPayMusicActivity::onPlaybackCompleted);
        } catch (Exception e) {
            ToastHelper.makeText(App.getInstance(), R.string.handle_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parameter and the field are the same player, since only one is ever created.
     */
    private void startPlayback(MediaPlayer mediaPlayer) {
        this.mediaPlayer.start();
    }

    /**
     * Completion needs no action; the player keeps its prepared file until the next reset.
     */
    private static void onPlaybackCompleted(MediaPlayer mediaPlayer) {
    }
}
