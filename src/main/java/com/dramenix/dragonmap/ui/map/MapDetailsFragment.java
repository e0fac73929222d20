/*
 * Displays one map image from its local file in a zoomable view and lets the user save a copy to
 * external storage. Saving costs 80 gold and is free for VIP users. onCreate parses the Map from
 * the JSON argument, and onCreateView depends on it. Saving runs onClick, then the confirm dialog,
 * then requestPermission, then saveImage on a worker thread. A block posted back to the main
 * thread then triggers the media scan, shows a toast and deducts the gold. Permission outcomes
 * arrive through the EasyPermissions callbacks and, after the system settings screen, through
 * onActivityResult. The static disableOnceInterAd flag skips the interstitial for the next created
 * view only.
 */
package com.dramenix.dragonmap.ui.map;

import android.Manifest;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ads.AdsManager;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.widget.GetMoneyDialog;
import com.dramenix.dragonmap.model.map.Map;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.GsonUtil;
import com.dramenix.dragonmap.util.io.IOUtil;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MapDetailsFragment extends BaseFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    public static final String PARAM_MAP = "map";
    /**
     * This request code is passed to EasyPermissions and comes back in its callbacks.
     */
    private static final int REQUEST_CODE_SAVE_IMG = 10;

    private Map map;
    private SubsamplingScaleImageView mImageView;

    /**
     * Static, so it is shared by every instance. onCreateView reads it and then always resets it
     * to false.
     */
    public static boolean disableOnceInterAd = false;

    public static MapDetailsFragment newInstance(Bundle bundle) {
        MapDetailsFragment f = new MapDetailsFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments map stays null, and onCreateView calls methods on it right away,
            // so an argument under PARAM_MAP is a precondition.
            map = GsonUtil.fromJson(getArguments().getString(PARAM_MAP), Map.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_map_details, container, false);
        RelativeLayout toolbar = (RelativeLayout) root.findViewById(R.id.toolbar);
        mImageView = (SubsamplingScaleImageView) root.findViewById(R.id.imageView);
        mImageView.setPanLimit(3);
        mImageView.setImage(ImageSource.uri(map.getLocalStorageFile().getAbsolutePath()));
        mImageView.setOnStateChangedListener(new SubsamplingScaleImageView.OnStateChangedListener() {
            // firstScale uses -1 as an "unset" marker, so the first reported scale becomes the
            // baseline for the 0.4 threshold.
            float preScale;
            float firstScale = -1;
            boolean hided, showed, isZoomIn;

            @Override
            public void onScaleChanged(float newScale, int origin) {
                if (firstScale == -1) {
                    firstScale = newScale;
                }
                // preScale starts at 0, so the first callback always counts as a zoom-in.
                if (newScale != preScale) {
                    isZoomIn = (newScale - preScale) > 0;
                    // With a baseline of 1.0, zooming in to 1.5 (a gap of 0.5, at least 0.4)
                    // slides the toolbar up by its height over 300ms. Zooming back out to 1.3 (a
                    // gap of 0.3) slides it back down. The hided and showed flags stop the same
                    // animation from restarting on every scale step.
                    if (isZoomIn && newScale - firstScale >= 0.4f && !hided) {
                        hided = true;
                        showed = false;
                        toolbar.animate().translationY(-toolbar.getHeight()).setDuration(300).start();
                    } else if (!isZoomIn && newScale - firstScale < 0.4f && !showed) {
                        hided = false;
                        showed = true;
                        toolbar.animate().translationY(0).setDuration(300).start();
                    }
                }
                preScale = newScale;
            }

            @Override
            public void onCenterChanged(PointF newCenter, int origin) {

            }
        });
        root.findViewById(R.id.back).setOnClickListener(this);
        root.findViewById(R.id.save).setOnClickListener(this);
        // The interstitial is posted 200ms after the view is built, unless the static flag asked
        // to skip it once.
        if (!disableOnceInterAd) {
            root.postDelayed(() -> AdsManager.showInterstitial(getActivity(), "inter"), 200);
        }
        disableOnceInterAd = false;
        AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_MAP_WORLD_DETAILS, AnalyzeUtil.KEY_ACTION, "show");
        // A second event records the map's source file name under the "show" key.
        AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_MAP_WORLD_DETAILS, "show", map.getOriginalUrlFileName());
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // recycle() releases the image view's resources.
        mImageView.recycle();
    }

    @Override
    public void onClick(View v) {
        // Only back and save have this listener, so every view other than back starts the save
        // flow.
        if (v.getId() != R.id.back) {
            if (map.isDisableSave()) {
                new MaterialDialog.Builder(getActivity())
                        .theme(Theme.LIGHT)
                        .title(R.string.save_title)
                        .content(R.string.save_content2)
                        .positiveText(R.string.ok)
                        .build()
                        .show();
            } else {
                MaterialDialog.SingleButtonCallback callback = (dialog, which) -> {
                    switch (which) {
                        case NEGATIVE:
                            dialog.dismiss();
                            break;
                        case POSITIVE:
                            AnalyzeUtil.sendEvent(AnalyzeUtil.DIALOG_MAP_DOWNLOAD, AnalyzeUtil.KEY_ACTION, "save");
                            // Gold is only checked here, and the 80 is deducted later in saveImage
                            // after the file copy succeeds.
                            if (UserProxy.getInstance().isVip() || UserProxy.getInstance().getUser().getGold() >= 80) {
                                requestPermission();
                            } else {
                                Toast.makeText(App.getInstance(), R.string.tip_download_no_gold, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case NEUTRAL:
                            new GetMoneyDialog().show(dialog.getContext(), "save_map_dialog");
                            break;
                    }
                };
                // The content fills the string's two placeholders with an orange "80 gold" label
                // and a line saying VIP users save for free.
                new MaterialDialog.Builder(getActivity())
                        .theme(Theme.LIGHT)
                        .title(R.string.save_title)
                        .content(Html.fromHtml(getString(R.string.save_content, "<font color='#fd9003'>80金币</font>", "<br/><br/>提示：VIP用户无限次数免费保存!")))
                        .positiveText(R.string.ok)
                        .neutralText(R.string.get_money)
                        .negativeText(R.string.cancel)
                        .onNegative(callback)
                        .onPositive(callback)
                        .onNeutral(callback)
                        .build()
                        .show();
            }
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void requestPermission() {
        // Below API 23 storage permissions are granted at install time, so the image is saved
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(App.getInstance(), perms)) {
                saveImage();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.tip_no_permission), REQUEST_CODE_SAVE_IMG, perms);
            }
        } else {
            saveImage();
        }
    }

    private void saveImage() {
        new Thread() {
            @Override
            public void run() {
                // The target folder sits at the root of external storage and is created if it is
                // missing.
                String pathImage = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "中国地图";
                File appDir = new File(pathImage);
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }
                // Naming the file by the current millisecond gives each save a new file rather
                // than overwriting an earlier one.
                File imagePath = new File(appDir, System.currentTimeMillis() + ".png");

                try (FileInputStream in = new FileInputStream(map.getLocalStorageFile());
                     FileOutputStream out = new FileOutputStream(imagePath)) {
                    // A copy failure is logged, and the posted block below is skipped.
                    IOUtil.inputStream2OutputStream(in, out);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Posted to the view's thread because the toast and the gold update run on the
                // main thread. The scan broadcast makes the new file visible to media apps.
                mImageView.post(() -> {
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.setData(Uri.fromFile(imagePath));
                    App.getInstance().sendBroadcast(scanIntent);
                    ToastCompat.makeText(App.getInstance(), R.string.save_finish, Toast.LENGTH_SHORT).show();
                    UserProxy.getInstance().decrementGold(80);
                });
            }
        }.start();

    }

    /* permission callback start */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Some permissions have been granted
        saveImage();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Some permissions have been denied
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // When a permission is permanently denied, the user is sent to the app's system
            // settings. Returning from there lands in onActivityResult.
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
    /* permission callback end */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the settings screen calls saveImage directly.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            saveImage();
        }
    }
}
