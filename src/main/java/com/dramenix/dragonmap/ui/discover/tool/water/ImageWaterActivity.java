/*
 * Lets the user pick one image, overlay a tiled text watermark, and then save and share the
 * result. The watermark's color, size, margin, opacity and position come from the on-screen
 * controls. Every control change goes through updatePreview, which rebuilds the composed image
 * from sourceBitmap into imageView, so the view holds the latest rendering. Saving passes several
 * gates in order: an input check, then the frequency and VIP check, then a storage permission
 * check that applies only from API 23 to 28. The PNG is then read back from imageView, written on
 * a background thread and shared from the UI thread.
 */
package com.dramenix.dragonmap.ui.discover.tool.water;

import app.settings.ContentType;

import ads.AdManager;

import android.Manifest;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import app.util.file.MediaPathResolver;
import app.util.file.FileSaver;
import app.watermark.ImageComposerBuilder;
import app.dialog2.LoadingDialog;
import app.support.AppUtils;
import app.map.ToastHelper;
import picker.ColorDialogBuilder;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.BitmapUtils;
import com.dramenix.dragonmap.util.base.LoginUtils;
import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.watermark.model.Sticker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The activity is its own seek bar, text and click listener, so one set of callbacks serves all
 * three seek bars, the text field and the color card.
 */
public class ImageWaterActivity extends BaseActivity implements DiscreteSeekBar.OnProgressChangeListener, TextWatcher, View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Request code for the image picker; onActivityResult matches it to tell picker results apart
     * from other activity results.
     */
    public final int pickRequestCode = 101;
    private ViewGroup rootLayout;
    private TextView placeholderText;
    private MaterialCardView colorCard;
    private MaterialCardView colorPreviewCard;
    private ImageView imageView;
    private MaterialButtonToggleGroup positionToggleGroup;
    private TextInputLayout textInputLayout;
    private TextInputEditText textInput;
    private DiscreteSeekBar textSizeSeekBar;
    private DiscreteSeekBar marginSeekBar;
    private DiscreteSeekBar alphaSeekBar;
    private Sticker watermark;
    /**
     * The picker intent is built once here, and its MIME filter and single-selection extra are
     * added in initListeners, which runs before any click can launch it.
     */
    private Intent pickImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
    private Disposable disposable;
    /**
     * Original decoded image, requested at 1024 by 1024; it is null until a pick succeeds, and
     * both updatePreview and onSaveClick treat null as nothing to do.
     */
    private Bitmap sourceBitmap = null;
    /**
     * Watermark text color; it starts as white and changes only when the color dialog is
     * confirmed.
     */
    private int selectedColor = Color.WHITE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_water);
        initToolbar();
        // bindViews must run before initListeners, which uses placeholderText; bindViews also
        // attaches the seek bar, text and toggle listeners.
        bindViews();
        initListeners();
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

    private void bindViews() {
        rootLayout = findViewById(R.id.root_linear_layout);
        placeholderText = findViewById(R.id.text_placeholder);
        colorCard = findViewById(R.id.color_card);
        colorPreviewCard = findViewById(R.id.color_card_preview);
        imageView = findViewById(R.id.image);
        positionToggleGroup = findViewById(R.id.water_position_toggle);
        textInputLayout = findViewById(R.id.water_input_layout);
        textInput = findViewById(R.id.water_input);
        textSizeSeekBar = findViewById(R.id.water_text_size_seek_bar);
        marginSeekBar = findViewById(R.id.water_text_margin_seek_bar);
        alphaSeekBar = findViewById(R.id.water_text_alpha_seek_bar);
        // init listeners
        textSizeSeekBar.setOnProgressChangeListener(this);
        marginSeekBar.setOnProgressChangeListener(this);
        alphaSeekBar.setOnProgressChangeListener(this);
        textInput.addTextChangedListener(this);
        // Unchecked events are ignored, so a position switch rebuilds the preview only for the
        // button that becomes checked.
        positionToggleGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (isChecked) {
                updatePreview();
            }
        });
        // The color card is the only view that uses this activity as its click listener, so
        // onClick needs no id check.
        colorCard.setOnClickListener(this);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.item_water_image);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_ab_back_mtrl_am_alpha);
        AppUtils.setLightStatusBar(true, getWindow());
    }

    private void initListeners() {
        pickImageIntent.setType("image/*");
        pickImageIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        placeholderText.setOnClickListener(this::onPlaceholderClick);
        findViewById(R.id.button_choose_image).setOnClickListener(this::onChooseImageClick);
        findViewById(R.id.button_save_image).setOnClickListener(this::onSaveClick);
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    private void onPlaceholderClick(View view) {
        startActivityForResult(pickImageIntent, pickRequestCode);
    }

    private void onChooseImageClick(View view) {
        startActivityForResult(pickImageIntent, pickRequestCode);
    }

    private void onSaveClick(View view) {
        // Saving needs both a picked image and non-empty watermark text; otherwise a toast is
        // shown and none of the later checks run.
        if (sourceBitmap == null || TextUtils.isEmpty(textInput.getText().toString())) {
            ToastHelper.makeText(App.getInstance(), "请先选择图片并添加水印", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 检查登录和VIP状态后依次执行存储权限和保存
        checkLoginAndVip();
    }
    
    /**
     * 检查登录和VIP状态
     */
    private void checkLoginAndVip() {
        // There are three outcomes. Allowed and VIP goes straight to the permission check. Allowed
        // but not VIP shows the trial dialog, which continues through proceedAfterVipCheck as its
        // callback. Not allowed shows the VIP-only dialog, and the save flow stops here.
        if (AdManager.isFrequencyAllowed()) {
            if (UserProxy.getInstance().isVip()) {
                checkStoragePermission();
            } else {
                LoginUtils.showTrialDialogWithAd(this, this::proceedAfterVipCheck, "img_water");
            }
        } else {
            LoginUtils.showVipOnlyDialog(this, "img_water");
        }
    }
    
    /**
     * VIP检查通过后继续存储权限检查
     */
    private void proceedAfterVipCheck() {
        checkStoragePermission();
    }
    
    private void checkStoragePermission() {
        // Legacy runtime storage permissions apply only from API 23 through 28 (the manifest
        // gives WRITE_EXTERNAL_STORAGE maxSdkVersion 28), so other versions save directly. The
        // callbacks below never read request code 10.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String[] perms = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
            if (EasyPermissions.hasPermissions(App.getInstance(), perms)) {
                saveAndShareImage();
            } else {
                // When the user grants, EasyPermissions reports through onPermissionsGranted,
                // which continues with saveAndShareImage.
                EasyPermissions.requestPermissions(this, getString(R.string.long_storage_rational), 10, perms);
            }
        } else {
            saveAndShareImage();
        }
    }

    private void saveAndShareImage() {
        LoadingDialog.showLoading(this);
        // Reads the rendered preview from imageView rather than sourceBitmap, so the saved file
        // matches what is on screen; the bitmap is taken on the UI thread before the worker
        // starts.
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        new Thread() {
            @Override
            public void run() {
                // Writes into the app's private files directory, naming each file by the current
                // time in milliseconds plus .png.
                File dir = new File(getFilesDir().getPath());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, System.currentTimeMillis() + ".png");
                BitmapUtils.saveAsPng(bitmap, file);
                // Writing the file stays off the main thread, while dismissing the loading dialog
                // and starting the share must happen on the UI thread, hence runOnUiThread.
                runOnUiThread(() -> onImageSaved(file));
            }
            private void onImageSaved(File file) {
                LoadingDialog.dismissLoading();
                FileSaver.ShareLauncher.share(ImageWaterActivity.this, file, ContentType.IMAGE, null, null);
            }
        }.start();
    }

    private void updatePreview() {
        if (sourceBitmap == null) {
            return;
        }
        // Resets the view to the plain source first, so if the text is empty the old watermark
        // disappears and only the error is shown.
        imageView.setImageBitmap(sourceBitmap);
        String text = textInput.getText().toString();
        if (TextUtils.isEmpty(text)) {
            textInputLayout.setError("请输入水印内容");
            textInputLayout.setErrorEnabled(true);
            return;
        }
        StringBuilder finalText = new StringBuilder();
        finalText.append(text);
        // Position reaches the sticker only as trailing newlines in its text: top adds one, center
        // adds two, and any other choice adds none. For example, "abc" with center becomes
        // "abc\n\n".
        if (positionToggleGroup.getCheckedButtonId() == R.id.water_position_top) {
            finalText.append("\n");
        } else if (positionToggleGroup.getCheckedButtonId() == R.id.water_position_center) {
            finalText.append("\n\n");
        }
        // Seek bar progress values are passed unchanged as alpha, margin and text size, so their
        // ranges are whatever the seek bars are configured with.
        watermark = new Sticker(finalText.toString())
                .setTextColor(selectedColor)
                .setAlpha(alphaSeekBar.getProgress())
                .setMargin(marginSeekBar.getProgress())
                .setTextSize(textSizeSeekBar.getProgress());
        // Composes the sticker over the source with tiling enabled and places the result into
        // imageView, replacing the plain bitmap set above.
        ImageComposerBuilder.create(this, sourceBitmap)
                .setTiled(true)
                .setSticker(watermark)
                .build().setInto(imageView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a null data intent changes nothing. Clip data is read even though
        // single selection was requested, but only the first resolved path is decoded.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK) {
            List<String> paths = new ArrayList<>();
            if (data != null) {
                if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        ClipData.Item item = data.getClipData().getItemAt(i);
                        paths.add(MediaPathResolver.getPath(getApplicationContext(), item.getUri()));
                    }
                } else {
                    paths.add(MediaPathResolver.getPath(getApplicationContext(), data.getData()));
                }
                // Animates the swap from the placeholder text to the image view.
                TransitionManager.beginDelayedTransition(rootLayout, new AutoTransition());
                placeholderText.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                sourceBitmap = MediaPathResolver.decodeSampledBitmap(paths.get(0), 1024, 1024);
                updatePreview();
            }
        } else if (requestCode == 16061) { // 未授权后又重新授权了
            saveAndShareImage();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial produces a message; after an ordinary denial the screen stays
        // silent and the user can press save again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            ToastHelper.makeText(this, "由于您拒绝了读取存储卡权限，保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Saves on any granted callback, whatever the request code.
        saveAndShareImage(); // 已授权后，直接保存并分享图片
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Every progress change, including ones not made by the user, re-renders the full preview.
        updatePreview();
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Clears the error before each edit; onTextChanged then calls updatePreview, which sets
        // the error again if the text ends up empty.
        textInputLayout.setErrorEnabled(false);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Re-renders the watermark on every keystroke.
        updatePreview();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View view) {
        ColorDialogBuilder.with(this)
                .setTitle("水印颜色")
                .initialColor(selectedColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(ImageWaterActivity::onColorSelectionChanged)
                .setPositiveButton("确定", this::onColorPicked)
                .setNegativeButton("取消", ImageWaterActivity::onColorPickCancelled)
                .showColorEdit(true)
                .showAlphaSlider(false)
                .setColorEditTextColor(getResources().getColor(R.color.primary_text_default_material_dark))
                .build()
                .show();
    }

    private static void onColorSelectionChanged(int selectedColor) {
        ;
    }

    /**
     * On confirm, stores the color, tints the preview card and rebuilds the watermark; live
     * selection changes and cancel have empty handlers.
     */
    private void onColorPicked(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        this.selectedColor = selectedColor;
        colorPreviewCard.setCardBackgroundColor(selectedColor);
        updatePreview();
    }

    private static void onColorPickCancelled(DialogInterface dialog, int which) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to EasyPermissions, which dispatches them to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
