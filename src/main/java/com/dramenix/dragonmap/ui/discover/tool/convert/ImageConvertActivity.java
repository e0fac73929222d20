/*
 * Lets the user pick one image, transform it, and share the result as a PNG. The param_type launch
 * extra picks the mode: 1 turns near-white pixels transparent in this class, 2 hands the decoded
 * image to a Glide transformation. The picked image goes from onActivityResult into the bitmap
 * field or the ImageView. The convert button reads it back, runs the ad-frequency and VIP checks,
 * then saves it on a worker thread and opens a share sheet. Storage access goes through
 * runWithStoragePermission, and the EasyPermissions callbacks only show the outcome.
 */
package com.dramenix.dragonmap.ui.discover.tool.convert;

import app.settings.ContentType;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import ads.AdManager;
import app.dialog2.LoadingDialog;
import app.map.ToastHelper;
import app.support.AppUtils;
import app.util.file.FileSaver;
import app.util.file.MediaPathResolver;
import transform.ConvertTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.BitmapUtils;
import com.dramenix.dragonmap.util.base.LoginUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import pub.devrel.easypermissions.EasyPermissions;

public class ImageConvertActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Mode from the launch extra, defaulting to 1. Value 1 means transparency and 2 means the
     * Glide transform. Any other value gets the second toolbar title, and a picked image is then
     * shown with no conversion.
     */
    private int paramType;
    /**
     * Image that will be saved. Mode 1 sets it to the converted bitmap. Mode 2 clears it, so
     * onConvertClicked takes the image from the ImageView instead.
     */
    private Bitmap bitmap;
    private ViewGroup container;
    private ImageView imageView;

    /**
     * Matched in onActivityResult to recognise picker results. Permission requests use code 10
     * instead.
     */
    public final int requestCode = 101;
    private Disposable disposable;

    /**
     * Shows the loading dialog and writes the PNG off the main thread. The dialog is dismissed and
     * sharing starts only after the write returns.
     */
    private void saveBitmapToFile() {
        LoadingDialog.showLoading(this);
        new Thread() {
            @Override
            public void run() {
                // App-internal files directory, created if it is absent, so no storage permission
                // is involved in the write itself.
                File path = new File(getFilesDir().getPath());
                if (!path.exists()) {
                    path.mkdirs();
                }
                // Named from the current epoch milliseconds, giving names like <millis>.png.
                File file = new File(path, System.currentTimeMillis() + ".png");
                BitmapUtils.saveAsPng(bitmap, file);
                // Dismissing the dialog and launching the share both touch the UI, so they are
                // posted back to the main thread.
                runOnUiThread(() -> onImageSaved(file));
            }

            private void onImageSaved(File file) {
                LoadingDialog.dismissLoading();
                FileSaver.ShareLauncher.share(ImageConvertActivity.this, file, ContentType.IMAGE, null, null);
            }
        }.start();
    }

    /**
     * Callers pass 1 or 2 as the mode that onCreate reads back.
     */
    public static void start3(Context context, int type) {
        Intent intent = new Intent(context, ImageConvertActivity.class);
        intent.putExtra("param_type", type);
        context.startActivity(intent);
    }

    private void initViews() {
        container = findViewById(R.id.convert_cl);
        imageView = findViewById(R.id.image);

        // A single picker intent is built once and reused on every tap of the library button.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*"); //选择图片
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false); //是否支持多选图片选择(true：支持、false：不支持)

        findViewById(R.id.library).setOnClickListener(v -> pickImageWithPermission(intent, v));
        findViewById(R.id.action_convert).setOnClickListener(v -> onConvertClicked(v));
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(paramType == 1 ? R.string.s_tool_image_transparent : R.string.s_tool_image_to_svg);
        toolbar.setNavigationOnClickListener(v -> onNavigateUpClicked(v));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp);
        AppUtils.setLightStatusBar(true, getWindow());
    }

    private void launchPicker(Intent intent) {
        startActivityForResult(intent, requestCode);
    }

    private void pickImageWithPermission(Intent intent, View view) {
        runWithStoragePermission(() -> launchPicker(intent));
    }

    private void onConvertClicked(View v) {
        // In mode 2 the field is null and Glide has put the transformed image into the view, so
        // the bitmap is taken from its drawable.
        if (bitmap == null && imageView.getDrawable() != null) {
            bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        }
        if (bitmap != null) {
            convertImage();
        } else {
            ToastHelper.makeText(App.getInstance(), "请先选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    private void onNavigateUpClicked(View view) {
        onBackPressed();
    }

    private void saveImageAsVip() {
        saveBitmapToFile();
    }

    private void saveImage() {
        saveBitmapToFile();
    }


    /**
     * Callback run by the trial dialog. It saves through the same permission gate as the VIP path.
     */
    private void onLoginSuccess() {
        runWithStoragePermission(() -> saveImage());
    }

    /**
     * With ad frequency allowed, VIP users save directly and others see the trial dialog with an
     * ad first. Otherwise only the VIP-only dialog is shown and nothing is saved.
     */
    private void convertImage() {
        if (AdManager.isFrequencyAllowed()) {
            if (UserProxy.getInstance().isVip()) {
                runWithStoragePermission(() -> saveImageAsVip());
            } else {
                LoginUtils.showTrialDialogWithAd(this, () -> onLoginSuccess(), "img_convert");
            }
        } else {
            LoginUtils.showVipOnlyDialog(this, "img_convert");
        }
    }

    /**
     * Runs the action only when both storage permissions are already held. Otherwise it requests
     * them with code 10 and drops the action, so after a grant the user has to trigger it again.
     * Below API 23 permissions are granted at install, and from API 29 the manifest no longer
     * grants WRITE_EXTERNAL_STORAGE (maxSdkVersion 28), so the action runs at once.
     */
    private void runWithStoragePermission(Runnable runnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(App.getInstance(), perms)) {
                runnable.run();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.storage_permission_hint), 10, perms);
            }
        } else {
            runnable.run();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            ToastHelper.makeText(App.getInstance(), "由于您拒绝了读取存储卡权限，保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Only a toast is shown. The action that asked for permission is not resumed, so the user
        // taps again.
        ToastHelper.makeText(App.getInstance(), "授权成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the picker or with any other code are ignored unless they match the branch
        // below.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            List<String> filePaths = new ArrayList<>();
            if (data != null) {
                // Multi-select pickers return items in ClipData, while single picks return one URI
                // in getData. Either way only the first path is used below.
                if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        ClipData.Item item = data.getClipData().getItemAt(i);
                        filePaths.add(MediaPathResolver.getPath(getApplicationContext(), item.getUri()));
                    }
                } else {
                    filePaths.add(MediaPathResolver.getPath(getApplicationContext(), data.getData()));
                }

                // Animates the ImageView becoming visible inside the container.
                AutoTransition transition = new AutoTransition();
                TransitionManager.beginDelayedTransition(container, transition);

                imageView.setVisibility(View.VISIBLE);
                // Decodes the first path with a requested size of 1024 by 1024, limiting memory
                // for large photos.
                Bitmap bitmap = MediaPathResolver.decodeSampledBitmap(filePaths.get(0), 1024, 1024);
                // If decoding fails, the view stays visible and the bitmap field keeps its
                // previous value.
                if (bitmap == null) {
                    return;
                }
                switch (paramType) {
                    case 1: {
                        bitmap = convertBitmap(bitmap);
                        imageView.setImageBitmap(bitmap);
                        this.bitmap = bitmap;
                        break;
                    }
                    case 2:
                        this.bitmap = null;
                        Glide.with(this)
                                .asBitmap()
                                .load(bitmap)
                                .apply(RequestOptions.bitmapTransform(new ConvertTransformation()))
                                .into(imageView);
                        break;
                }
            }
        } else if (requestCode == 16061) {
            saveBitmapToFile();
        }
    }

    /**
     * 图片透明化：白色和接近白色的像素变为透明，其余像素不变。
     */
    private static Bitmap convertBitmap(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Red, green and blue must each exceed 220, and alpha is not checked. Opaque
            // 0xFFF0F0F0 (240,240,240) becomes 0, fully transparent. 0xFFDCFFFF survives because
            // red is exactly 220.
            if (((p >> 16) & 0xFF) > 220 && ((p >> 8) & 0xFF) > 220 && (p & 0xFF) > 220) {
                pixels[i] = 0;
            }
        }
        // A fresh ARGB_8888 bitmap keeps the zeroed alpha whatever the source's config.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_convert);
        if (getIntent() != null) {
            // A missing extra falls back to mode 1, transparency.
            paramType = getIntent().getIntExtra("param_type", 1);
        }
        setupToolbar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Disposed and nulled only when set. Any exception during disposal is printed rather
            // than thrown.
            if (disposable != null) {
                disposable.dispose();
                disposable = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
