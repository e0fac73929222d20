/*
 * Shows a live back-camera preview on a TextureView and layers a compass picture on top of it. The
 * camera opens when the surface is ready and permission is held, and again on resume. It is
 * released on pause and when the surface is destroyed. Seek bars drive the overlay's alpha and
 * scale and a line view's stroke width. Orientation callbacks counter-rotate the picture and print
 * seat and facing degrees. The picture comes from GossipManager at start and from EventBus events
 * after that.
 */
package com.dramenix.dragonmap.ui.discover.tool.lpxj;

import gossip.GossipManager;

import android.Manifest;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.event.GossipImageHolder;

import app.map.ToastHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.model.gossip.GossipImage;
import com.dramenix.dragonmap.ui.discover.tool.compass.CompassOrientationSensorManager;
import com.dramenix.dragonmap.ui.home.source.tool.gossip.GossipLineView;
import com.dramenix.dragonmap.ui.home.source.tool.gossip.GossipSwitchActivity;

import java.io.IOException;
import java.util.List;

import app.widget.SeekBarListener;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LpxjActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Request code that matches this activity's camera request in the EasyPermissions callbacks.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 4097;

    private TextureView textureView;

    /**
     * Null whenever no camera is held; openCamera treats non-null as already open, and
     * releaseCamera resets it.
     */
    private Camera camera;

    private CompassOverlayView compassOverlay;
    private org.adw.library.widgets.discreteseekbar.DiscreteSeekBar alphaSeekBar;
    private org.adw.library.widgets.discreteseekbar.DiscreteSeekBar scaleSeekBar;

    private CompassOrientationSensorManager orientationSensorManager;



    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared outside the try, so even a failed release leaves the field null and a later
            // openCamera can retry.
            camera = null;
        }
    }

    /**
     * panel1's visibility alone picks the direction for both panels. On fade-out, only panel1's
     * end action sets both to GONE, after 300 ms.
     */
    private void toggleViewsFade(View panel1, View panel2) {
        boolean isShowing = panel1.getVisibility() == View.VISIBLE;

        if (isShowing) {
            // 渐隐
            panel1.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .withEndAction(() -> hideViews(panel1, panel2))
                    .start();
            // No end action here; panel2 is hidden by panel1's end action.
            panel2.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .start();
        } else {
            // 渐显
            panel1.setVisibility(View.VISIBLE);
            // Alpha is forced to 0 before animating, so a panel that was GONE at full opacity
            // fades in instead of flashing.
            panel1.setAlpha(0f);
            panel1.animate()
                    .alpha(1f)
                    .setDuration(300)
                    .start();

            panel2.setVisibility(View.VISIBLE);
            panel2.setAlpha(0f);
            panel2.animate()
                    .alpha(1f)
                    .setDuration(300)
                    .start();
        }
    }

    /**
     * If permission is missing, the answer returns through onRequestPermissionsResult and
     * EasyPermissions to onPermissionsGranted or onPermissionsDenied.
     */
    private void requestCameraPermission() {
        String[] perms = { Manifest.permission.CAMERA };
        if (EasyPermissions.hasPermissions(this, perms)) {
            openCamera();
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    "需要相机权限才能使用罗盘相机功能",
                    REQUEST_CAMERA_PERMISSION,
                    perms
            );
        }
    }

    private void setupTextureView() {
        textureView = findViewById(R.id.textureView);
        // The camera is requested only once the surface exists, because openCamera returns early
        // while the texture is not available.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                requestCameraPermission();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // no-op
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                releaseCamera();
                // Returning true lets the TextureView release the SurfaceTexture itself once the
                // camera has let go of it.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // no-op
            }
        });
    }

    private void initViews() {
        compassOverlay = findViewById(R.id.cl_overlay);
        alphaSeekBar = findViewById(R.id.sb_alpha);
        scaleSeekBar = findViewById(R.id.sb_scale);
        org.adw.library.widgets.discreteseekbar.DiscreteSeekBar strokeSeekBar = findViewById(R.id.sb_w);
        GossipLineView lineView = findViewById(R.id.lv_line);

        View adjustmentPanel = findViewById(R.id.cl_adjustment_panel);
        View togglePanel = findViewById(R.id.ll_toggle);

        // Tapping the line view fades both panels in or out together.
        lineView.setOnClickListener(v -> onToggleClick(adjustmentPanel, togglePanel, v));
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.iv_switch).setOnClickListener(this::onSwitchClick);
        findViewById(R.id.iv_reset).setOnClickListener(v -> onResetClick(strokeSeekBar, v));

        if (alphaSeekBar != null) {
            alphaSeekBar.setOnProgressChangeListener(new SeekBarListener() {
                @Override
                public void onProgressChanged(org.adw.library.widgets.discreteseekbar.DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    if (compassOverlay != null) {
                        // Progress maps to alpha as value/100, so 50 gives 0.5; setOverlayAlpha
                        // clamps anything outside 0..1.
                        compassOverlay.setOverlayAlpha(value / 100f);
                    }
                }
            });
            // Starts at 100, which is fully opaque.
            alphaSeekBar.setProgress(100);
        }

        if (scaleSeekBar != null) {
            scaleSeekBar.setOnProgressChangeListener(new SeekBarListener() {
                @Override
                public void onProgressChanged(org.adw.library.widgets.discreteseekbar.DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    if (compassOverlay != null) {
                        // Same mapping for scale: 150 gives 1.5 on the whole frame. Nothing clamps
                        // this value, so only the seek bar's range bounds it.
                        compassOverlay.setOverlayScale(value / 100f);
                    }
                }
            });
            scaleSeekBar.setProgress(100);
        }

        if (strokeSeekBar != null) {
            strokeSeekBar.setOnProgressChangeListener(new SeekBarListener() {
                @Override
                public void onProgressChanged(org.adw.library.widgets.discreteseekbar.DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    // The raw progress value is passed on as the stroke width.
                    lineView.setStrokeWidth(value);
                }
            });
        }

        TextView tvOrientation = findViewById(R.id.tv_orientation);
        // Each azimuth the sensor manager reports goes to updateOrientationText, which both
        // rotates the overlay and updates the label.
        orientationSensorManager = new CompassOrientationSensorManager(azimuth -> {
            updateOrientationText(tvOrientation, azimuth);
        });
        // Registered as a lifecycle observer, so the sensor manager receives this activity's
        // lifecycle events.
        getLifecycle().addObserver(orientationSensorManager);

        // Applies the current picture by calling the event handler directly. This must come after
        // compassOverlay is found, or the handler returns early.
        onGossipChangedEvent(new GossipImageHolder(GossipManager.getInstance().getCurrentImage()));
    }

    private void onToggleClick(View adjustmentPanel, View togglePanel, View v) {
        toggleViewsFade(adjustmentPanel, togglePanel);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onSwitchClick(View v) {
        Intent intent = new Intent(this, GossipSwitchActivity.class);
        startActivity(intent);
    }

    /**
     * Restores the frame transform and the seek bars to their start values of 100, 100 and 5.
     * Image rotation is left alone because the sensor keeps driving it.
     */
    private void onResetClick(org.adw.library.widgets.discreteseekbar.DiscreteSeekBar strokeSeekBar, View v) {
        if (compassOverlay != null) {
            compassOverlay.resetTransform();
        }
        if (alphaSeekBar != null) {
            alphaSeekBar.setProgress(100);
        }
        if (scaleSeekBar != null) {
            scaleSeekBar.setProgress(100);
        }
        if (strokeSeekBar != null) {
            strokeSeekBar.setProgress(5);
        }
    }

    /**
     * Rotating by 360 minus the azimuth turns the picture against the heading: azimuth 30 gives
     * rotation 330. The rounded azimuth is wrapped into 0..359, so 359.6 becomes 0 and -10 becomes
     * 350. The seat is the opposite direction: facing 30 gives seat 210, and facing 200 gives seat
     * 20.
     */
    private void updateOrientationText(TextView tvOrientation, float azimuth) {
        if (compassOverlay != null) {
            compassOverlay.setOverlayRotation(360f - azimuth);
        }
        int azInt = Math.round(azimuth) % 360;
        if (azInt < 0) {
            azInt += 360;
        }
        int seat = (azInt + 180) % 360;
        if (tvOrientation != null) {
            tvOrientation.setText("坐度: " + seat + "°" + "  " + "立向: " + azInt + "°");
        }
    }

    private static void hideViews(View panel1, View panel2) {
        panel1.setVisibility(View.GONE);
        panel2.setVisibility(View.GONE);
    }

    /**
     * Both guards matter because onResume and the surface callback can each call this method.
     */
    private void openCamera() {
        if (textureView == null || !textureView.isAvailable()) {
            return;
        }
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() returns the first back-facing camera, or null if the device has none.
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            // The display orientation is a fixed 90 degrees, whatever the current screen rotation
            // is.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            if (previewSizes != null && !previewSizes.isEmpty()) {
                // The first supported size is taken as listed; it is not matched to the view's
                // size.
                Camera.Size best = previewSizes.get(0);
                parameters.setPreviewSize(best.width, best.height);
            }
            camera.setParameters(parameters);
            camera.setPreviewTexture(textureView.getSurfaceTexture());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Any failure while configuring releases the camera, so the field goes back to null.
            releaseCamera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            ToastHelper.makeText(App.getInstance(), "未授予相机权限，无法使用罗盘相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            openCamera();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so image-change events arrive for the
        // activity's whole life.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_lpxj);
        setupTextureView();
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped in a try so a failed unregister cannot break teardown.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread so it can touch the ImageView. Images that are neither a resource
     * nor local are ignored, and the previous picture stays.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGossipChangedEvent(GossipImageHolder holder) {
        if (compassOverlay == null || holder == null || holder.image == null) {
            return;
        }
        ImageView imageView = compassOverlay.getImageView();
        if (imageView == null) {
            return;
        }
        GossipImage currentImage = holder.image;
        if (currentImage.isResImg()) {
            // For resource images, the path value holds the drawable id.
            imageView.setImageResource((int) currentImage.getImagePath());
        } else if (currentImage.isLocal()) {
            // Loads without disk caching, so the local file is read again on each change.
            Glide.with(App.getInstance())
                    .load(currentImage.getImagePath().toString())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Released on every pause. Reopened in onResume, or through the surface and permission
        // paths above.
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // openCamera returns early while the surface is not yet available.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
