/*
 * Turns the phone's camera torch on and off from a tap on the torch image. On Android 6.0 (API 23)
 * and later it uses CameraManager torch mode; before that it uses the legacy Camera with torch
 * flash mode and a running preview. The flashOn field records whether the light is lit, and
 * turnOnFlash sets it only after the platform call succeeds. The close button, the back key and
 * onDestroy all go through turnOffIfOn, so the light is switched off before the page is left. A
 * tap on close while lit only turns the light off; a second tap finishes the activity.
 */
package com.dramenix.dragonmap.ui.home.tool.flashlight;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.ad.core.AdHelper;
import com.dramenix.dragonmap.util.common.EventTracker;
import com.dramenix.dragonmap.util.common.ToastUtils;
import com.dramenix.dragonmap.common.ui.BaseActivity;

/**
 * 手电筒页面
 */
public class FlashlightActivity extends BaseActivity {

    /**
     * True only after turnOnFlash returned without an exception; it drives the icon and decides
     * whether close and back leave the page.
     */
    private boolean flashOn;

    private Camera camera;

    /**
     * Stored by turnOnFlash so turnOffFlash can reach the same service; it is null until the light
     * has been turned on once.
     */
    private CameraManager cameraManager;

    private void turnOffFlash() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (cameraManager == null) {
                    return;
                }
                // Exceptions here are only logged, and callers still clear flashOn, so the icon
                // shows off even when this call threw.
                cameraManager.setTorchMode("0", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (camera == null) {
                return;
            }
            camera.stopPreview();
            camera.release();
        }
    }

    private void onCloseClick(View view) {
        if (!turnOffIfOn()) {
            finish();
        }
    }

    private void toggleFlash(ImageView ivButton, View view) {
        if (!flashOn) {
            turnOnFlash();
            // flashOn stays false when the service was missing or the platform call threw, so the
            // icon changes only when the torch call succeeded.
            if (flashOn) {
                ivButton.setImageResource(R.drawable.ic_bright);
            }
        } else {
            turnOffFlash();
            flashOn = false;
            ivButton.setImageResource(R.drawable.ic_dark);
        }
    }

    /**
     * Returns whether there was a lit torch to turn off, which tells close and back whether they
     * used up the action.
     */
    private boolean turnOffIfOn() {
        if (flashOn) {
            turnOffFlash();
            flashOn = false;
            return true;
        } else {
            return false;
        }
    }

    private void turnOnFlash() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                if (cameraManager == null) {
                    return;
                }
                cameraManager.setTorchMode("0", true);
                flashOn = true;
            } else {
                camera = Camera.open();
                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(p);
                camera.startPreview();
                flashOn = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notchtools.geek.com.notchtools.a.d().b(this);
        setContentView(R.layout.activity_flashlight);
        findViewById(R.id.ib_close).setOnClickListener(v -> onCloseClick(v));
        //判断手机是否支持手电筒功能
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            ToastUtils.makeText(this, "您的手机不支持此功能!", Toast.LENGTH_SHORT).show();
        } else {
            ImageView ivTorch = findViewById(R.id.iv_torch);
            ivTorch.setOnClickListener(v -> toggleFlash(ivTorch, v));
        }
        AdHelper.showAd(this, "inter");

        EventTracker.onEvent("e_flashlight_show");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && flashOn) {
            return turnOffIfOn();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        turnOffIfOn();
        super.onDestroy();
    }
}
