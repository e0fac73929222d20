/*
 * Screen that switches the device torch on and off. On API 23 and later it uses CameraManager
 * torch mode; before that it uses the legacy Camera with torch flash mode and a running preview.
 * flashOn records the state the user chose, and turnOnFlash sets flashFailed so that callers can
 * refuse to show the lit icon. onPause switches the hardware off, and onResume relights it while
 * flashOn is still set, resetting the icon if that fails. Close and back first turn a lit torch
 * off, and only a later press leaves the screen.
 */
package com.dramenix.dragonmap.ui.discover.tool.flashlight;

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

import ads.AdManager;
import com.dramenix.ads.core.DramenixAdSDK;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;

import app.map.SafeAnalytics;
import app.map.ToastHelper;

public class FlashlightActivity extends BaseActivity {
    /**
     * State the user chose; it stays true across a pause so that onResume can relight the torch.
     */
    private boolean flashOn;
    /**
     * Outcome of the latest turnOnFlash call, set to true only when that call threw.
     */
    private boolean flashFailed;
    private Camera camera;
    private CameraManager cameraManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DramenixAdSDK.getInstance().setActivity(this);
        AdManager.preloadIfAllowed(AdManager.getInterPlacement());
        setContentView(R.layout.activity_flashlight);
        findViewById(R.id.ic_close).setOnClickListener(v -> onCloseClick(v));
        // Without a flash unit the flash button gets no click listener, so it does nothing; the
        // interstitial and the analytics event still fire.
        if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            ToastHelper.makeText(this, "您的手机不支持此功能!", Toast.LENGTH_SHORT).show();
        } else {
            ImageView flashBtn = findViewById(R.id.button_flash);
            flashBtn.setOnClickListener(v -> toggleFlash(flashBtn, v));
        }
        AdManager.showInter(this,AdManager.getInterPlacement());
        SafeAnalytics.onEvent("e_flashlight_show");
    }

    private void onCloseClick(View view) {
        boolean flashStatus = turnOffFlashIfOn();
        // A lit torch is switched off and the screen stays open; only an unlit state finishes the
        // activity.
        if(!flashStatus){
            finish();
        }
    }

    private void toggleFlash(ImageView view, View dialog) {
        if (!flashOn) {
            turnOnFlash();
            if (flashFailed) {
                return;
            }
            view.setImageResource(R.drawable.ic_light_on);
        } else {
            turnOffFlash();
            view.setImageResource(R.drawable.ic_light_off);
        }
        // flashOn flips only when turnOnFlash did not fail.
        flashOn = !flashOn;
    }

    /**
     *开启闪光灯
     */
    private void turnOnFlash() {
        // Reset first so that a failure from an earlier attempt does not block this one.
        flashFailed = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                if (cameraManager != null) {
                    cameraManager.setTorchMode("0", true);
                }
            } else {
                // On older releases the opened camera is kept in the field so that turnOffFlash
                // can stop its preview and release it.
                camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            flashFailed = true;
        }
    }

    /**
     *关闭闪光灯
     */
    private void turnOffFlash() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Null when turnOnFlash never ran on this release, so there is nothing to switch
                // off.
                if (cameraManager == null) {
                    return;
                }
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

    @Override
    protected void onPause() {
        super.onPause();
        // Only the hardware is turned off here; flashOn stays true so that onResume turns the
        // torch back on.
        if (flashOn) {
            turnOffFlash();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (flashOn) {
            turnOnFlash();
            if (flashFailed) {
                flashOn = false;
                ((ImageView) findViewById(R.id.button_flash)).setImageResource(R.drawable.ic_light_off);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the torch lit only switches it off and consumes the key; the next back press
        // gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && flashOn) {
            return turnOffFlashIfOn();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when the torch was lit and is now off, and false when nothing needed doing;
     * callers use false as the signal to leave.
     */
    private boolean turnOffFlashIfOn() {
        if (flashOn) {
            turnOffFlash();
            flashOn = false;
            return true;
        }
        return false;
    }
}
