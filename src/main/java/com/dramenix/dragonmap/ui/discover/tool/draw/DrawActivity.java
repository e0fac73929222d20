/*
 * A drawing screen built around PaletteView. Bottom cards switch between draw and eraser mode and
 * trigger undo, redo and clear. Toolbar menu items set pen width through a seek-bar dialog, set
 * pen colour through a colour-wheel dialog, and share the drawing. Sharing captures the bitmap
 * into pendingBitmap first and then checks storage permission on API 23–28. Once access is
 * available, whether at once, through the EasyPermissions grant callback or on return from the
 * settings screen, saveDrawing writes a PNG on a background thread and opens the share sheet on
 * the UI thread. penColor and penWidth keep the last confirmed values so each dialog reopens with
 * them.
 */
package com.dramenix.dragonmap.ui.discover.tool.draw;

import app.settings.ContentType;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.dialog2.LoadingDialog;
import app.map.ToastHelper;
import io.reactivex.disposables.Disposable;
import app.support.AppUtils;
import app.util.file.FileSaver;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.util.base.BitmapUtils;
import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.List;

import picker.ColorDialogBuilder;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class DrawActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private Disposable disposable;
    /**
     * Snapshot taken when share is tapped. It is kept across the asynchronous permission request
     * so saveDrawing can write it after a later grant.
     */
    private Bitmap pendingBitmap;
    /**
     * Last confirmed pen colour as a hex string. It is parsed with Color.parseColor to seed the
     * colour dialog.
     */
    private String penColor = "#FFFFFFFF";
    /**
     * Last confirmed seek-bar value. It seeds the width dialog and is passed unchanged to
     * PaletteView.setDrawWidth, which uses it as the stroke width in pixels.
     */
    private int penWidth = 6;
    private PaletteView paletteView;
    private MaterialCardView undoCard;
    private MaterialCardView redoCard;
    private MaterialCardView drawModeCard;
    private MaterialCardView eraserModeCard;
    private MaterialCardView clearCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);
        setupToolbar();
        // Must run after setContentView, because it looks up the views from the inflated layout.
        bindViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_draw, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (disposable != null) {
                disposable.dispose();
                disposable = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.item_share: {
                try {
                    // The bitmap is exported before the permission check so the drawing is
                    // captured as it is at the moment share is tapped.
                    pendingBitmap = paletteView.exportBitmap();
                    checkStoragePermission();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.item_width: {
                // The buttons get null listeners here. Their real listeners are attached in
                // bindWidthDialog once the dialog is shown, because getButton returns the buttons
                // only after show().
                AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                        .setPositiveButton("确定", null)
                        .setNegativeButton("取消", null)
                        .create();

                dialog.setTitle("画笔粗细");
                View view = getLayoutInflater().inflate(R.layout.dialog_width, null);
                dialog.setView(view);
                DiscreteSeekBar discreteSeekBar = view.findViewById(R.id.seekbar);
                // Starts the slider at the last confirmed width.
                discreteSeekBar.setProgress(penWidth);

                // 设置监听器
                dialog.setOnShowListener(dialogInterf -> this.bindWidthDialog(dialog, discreteSeekBar, dialogInterf));
                dialog.show();
                // 修改宽度
                Window window = dialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = getResources().getDisplayMetrics().widthPixels / 10 * 9;
                dialog.getWindow().setAttributes(params);
                break;
            }
            case R.id.item_color: {
                // Seeded with the current pen colour. The preview and cancel callbacks do nothing,
                // so only the positive button changes the pen.
                ColorDialogBuilder.with(this)
                        .setTitle("画笔颜色")
                        .initialColor(Color.parseColor(penColor))
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)
                        .setOnColorChangedListener(DrawActivity::onColorPreview)
                        .setPositiveButton("确定", this::onColorSelected)
                        .setNegativeButton("取消", DrawActivity::onColorCancelled)
                        .showColorEdit(true)
                        .showAlphaSlider(false) //hide
                        .setColorEditTextColor(getResources().getColor(R.color.colorPrimary))
                        .build()
                        .show();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void onClearClicked(View view) {
        // The toast shows even when PaletteView.clear returns early because nothing has been drawn
        // yet.
        ToastHelper.makeText(App.getInstance(), "已清空所有内容", Toast.LENGTH_SHORT).show();
        paletteView.clear();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onColorSelected(DialogInterface dialogInterface, int colorInt, Integer[] allColors) {
        // 选择好颜色
        penColor = "#" + Integer.toHexString(colorInt);
        paletteView.setColor(colorInt);
    }

    private static void onColorCancelled(DialogInterface dialogInterface, int integer) {
        // 取消选色
    }

    private void onWidthConfirmed(AlertDialog dialog, DiscreteSeekBar discreteSeekBar, View v) {
        // Dismissed explicitly: replacing the button's click listener after show() removes the
        // dialog's automatic dismiss on click.
        dialog.dismiss();
        // The width is read only on confirm, so slider moves followed by cancel leave the pen
        // unchanged.
        penWidth = discreteSeekBar.getProgress();
        paletteView.setDrawWidth(penWidth);
    }

    private static void onWidthCancelled(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Runs from the show listener, the first point at which getButton returns the real buttons.
     */
    private void bindWidthDialog(AlertDialog dialog, DiscreteSeekBar discreteSeekBar, DialogInterface dialogInterf) {
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        positiveButton.setOnClickListener(view -> onWidthConfirmed(dialog, discreteSeekBar, view));
        negativeButton.setOnClickListener(view -> onWidthCancelled(dialog, view));
    }

    private static void onColorPreview(int integer) {
        // 预览画笔颜色
    }

    private void onUndoClicked(View view) {
        paletteView.undo();
    }

    private void onRedoClicked(View view) {
        paletteView.redo();
    }

    private void onDrawModeClicked(View view) {
        // The active mode card gets red_f43 and the other gets red_fbe. onEraserModeClicked swaps
        // the same two colours the other way.
        ToastHelper.makeText(App.getInstance(), "进入绘画模式", Toast.LENGTH_SHORT).show();
        drawModeCard.setCardBackgroundColor(getResources().getColor(R.color.red_f43));
        eraserModeCard.setCardBackgroundColor(getResources().getColor(R.color.red_fbe));
        paletteView.setMode(PaletteView.PaintMode.DRAW);
    }

    private void onEraserModeClicked(View view) {
        ToastHelper.makeText(App.getInstance(), "进入橡皮擦模式", Toast.LENGTH_SHORT).show();
        eraserModeCard.setCardBackgroundColor(getResources().getColor(R.color.red_f43));
        drawModeCard.setCardBackgroundColor(getResources().getColor(R.color.red_fbe));
        paletteView.setMode(PaletteView.PaintMode.ERASER);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.draw);
        // The toolbar navigation icon acts as the back button.
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        AppUtils.setLightStatusBar(true, getWindow());
    }

    private void checkStoragePermission() {
        // Runtime permissions exist only from API 23. Below that they are granted at install, and
        // from API 29 the manifest no longer grants WRITE_EXTERNAL_STORAGE (maxSdkVersion 28).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Request code 10. The result reaches EasyPermissions through
            // onRequestPermissionsResult, which then calls onPermissionsGranted or
            // onPermissionsDenied.
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(App.getInstance(), perms)) {
                // 已授权
                saveDrawing();
            } else {
                // 未授权，请求权限
                EasyPermissions.requestPermissions(this, getString(R.string.storage_permission_rationale), 10, perms);
            }
        } else {
            // 不需要请求权限
            saveDrawing();
        }
    }

    private void saveDrawing() {
        // The loading dialog stays up until shareSavedFile dismisses it on the UI thread.
        LoadingDialog.showLoading(this);
        new Thread() {
            @Override
            public void run() {
                // Writes into the app's internal files directory and creates it if it is missing.
                File fileRoot = new File(getFilesDir().getPath());
                if (!fileRoot.exists()) {
                    fileRoot.mkdirs();
                }
                // The name is the current time in milliseconds, so successive saves do not
                // overwrite each other.
                File file = new File(fileRoot, System.currentTimeMillis() + ".png");
                // 保存到文件
                BitmapUtils.saveAsPng(pendingBitmap, file);
                // Dismissing the dialog and starting the share must happen on the main thread, so
                // the work is posted back.
                runOnUiThread(() -> shareSavedFile(file));
            }

            private void shareSavedFile(File imageFile) {
                LoadingDialog.dismissLoading();
                FileSaver.ShareLauncher.share(DrawActivity.this, imageFile, ContentType.IMAGE, null, null);
            }

        }.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can dispatch it to the grant and denial callbacks
        // below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanent denial shows a toast. An ordinary denial ends silently, and nothing is
        // saved in either case.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // 用户永久拒绝了存储权限，显示提醒
            ToastHelper.makeText(this, "由于您拒绝了读取存储卡权限，保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Saves the bitmap captured when share was tapped.
        saveDrawing();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return carrying EasyPermissions' settings request code triggers a save of
        // pendingBitmap.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // 从设置页返回后保存
            saveDrawing();
        }
    }

    private void bindViews() {
        paletteView = findViewById(R.id.palette_view);
        undoCard = findViewById(R.id.card_undo);
        redoCard = findViewById(R.id.card_redo);
        drawModeCard = findViewById(R.id.card_draw);
        eraserModeCard = findViewById(R.id.card_eraser);
        clearCard = findViewById(R.id.card_clear);
        // The draw card starts highlighted to match PaletteView's initial DRAW mode.
        drawModeCard.setCardBackgroundColor(getResources().getColor(R.color.red_f43));
        undoCard.setOnClickListener(this::onUndoClicked);
        redoCard.setOnClickListener(this::onRedoClicked);
        drawModeCard.setOnClickListener(this::onDrawModeClicked);
        eraserModeCard.setOnClickListener(this::onEraserModeClicked);
        clearCard.setOnClickListener(this::onClearClicked);
    }
}
