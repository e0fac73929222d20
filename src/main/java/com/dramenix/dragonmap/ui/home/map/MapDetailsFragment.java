/*
 * Shows one map image, read from a file path passed in the fragment arguments, in a zoomable view
 * with close and save buttons. A scale listener slides the header out of view once the zoom rises
 * 0.4 above the first reported scale and slides it back when the zoom falls below that. Saving
 * starts at the save button's dialog: VIP users go straight to the storage permission check,
 * others must first earn the reward of a rewarded video ad, and both paths end in saveMapToFile.
 * EasyPermissions receives the permission results from onRequestPermissionsResult and calls back
 * into onPermissionsGranted or onPermissionsDenied. A static flag lets the caller suppress the
 * interstitial ad that is otherwise shown shortly after the view is created.
 */
package com.dramenix.dragonmap.ui.home.map;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.dramenix.ads.core.model.listener.SimpleAdListener;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.ads.helper.AdHelper;
import com.dramenix.dragonmap.utils.io.IoUtils;
import com.dramenix.dragonmap.utils.tools.EventTracker;
import com.dramenix.dragonmap.utils.tools.ToastUtils;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.widget.PreferenceHelper;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import support.toast.compat.widget.ToastCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MapDetailsFragment extends BaseFragment implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks {
    /**
     * Static so it can be set before this fragment exists; onCreateView reads it to decide whether
     * to skip the delayed interstitial and then resets it to false, so it affects only the next
     * view creation.
     */
    public static boolean skipNextAutoDialog;
    /**
     * Comes from the "mapPath" argument in onCreate; it is both the image source of the zoom view
     * and the source file that saveMapToFile copies.
     */
    private String mapPath; // file path of the map image
    private SubsamplingScaleImageView mapImageView;
    /**
     * Comes from the "disableSave" argument; when true, the save button opens a dialog without the
     * button callback, so none of its buttons leads to a save.
     */
    private boolean saveDisabled;

    /**
     * Positive runs the save flow, either directly for VIP users or behind a reward ad whose
     * onReward calls the same permission check. Neutral stores a true flag under "save_map_dialog"
     * through PreferenceHelper. Negative only dismisses.
     */
    private void handleDialogButton(MaterialDialog dialog, DialogAction which) {
        if (which == DialogAction.POSITIVE) {
            if (UserProxy.getInstance().isVip()) {
                checkStoragePermissionAndSave();
            } else {
                showRewardVideo();
            }
        } else if (which == DialogAction.NEUTRAL) {
            new PreferenceHelper().saveFlag(dialog.getContext(), "save_map_dialog", true);
        } else if (which == DialogAction.NEGATIVE) {
            dialog.dismiss();
        }
    }

    private void showInterstitialAd() {
        AdHelper.showInterstitial(getActivity(), "inter");
    }

    public static MapDetailsFragment newInstance(Bundle extras) {
        MapDetailsFragment fragment = new MapDetailsFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * On API 23 and above both storage permissions must be granted at runtime: if they are already
     * held the save starts now, otherwise EasyPermissions asks with request code 10 and the
     * outcome arrives in onPermissionsGranted or onPermissionsDenied. Below API 23 the save runs
     * directly.
     */
    private void checkStoragePermissionAndSave() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(App.getInstance(), perms)) {
                saveMapToFile();
            } else {
                EasyPermissions.requestPermissions(this, getString(2131755405),
                        10, perms);
            }
        } else {
            saveMapToFile();
        }
    }

    private void saveMapToFile() {
        // A plain background thread, because the copy is blocking file I/O that must stay off the
        // main thread.
        new Thread() {
            @Override
            public void run() {
                String savedDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                        "中国地图";

                File savedDir = new File(savedDirPath);
                if (!savedDir.exists()) {
                    // The result of mkdirs is not checked; if the directory still does not exist,
                    // opening the output stream below throws and the catch returns.
                    savedDir.mkdirs();
                }
                // The name is the current time in milliseconds plus ".png", so each save writes a
                // new file rather than overwriting an earlier one.
                final File savedFile = new File(savedDir, System.currentTimeMillis() + ".png");

                // A failed copy is logged, and the scan and toast below are skipped.
                try (FileInputStream in = new FileInputStream(mapPath);
                     FileOutputStream out = new FileOutputStream(savedFile)) {
                    IoUtils.copy(in, out);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Posting to the image view runs the broadcast and the toast on the main thread,
                // after the copy has finished.
                mapImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The media scanner broadcast makes the new file visible to apps that
                        // browse shared media.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scanIntent.setData(Uri.fromFile(savedFile));
                        App.getInstance().sendBroadcast(scanIntent);

                        ToastCompat.makeText(App.getInstance(), 2131755369, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A toast appears only when a permission is permanently denied; an ordinary denial is
        // silent, and tapping save again asks again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            ToastUtils.makeText(getContext(), "由于您拒绝了读取存储卡权限，保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // EasyPermissions calls this after the dialog that checkStoragePermissionAndSave started,
        // so the save resumes from there.
        saveMapToFile();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            // A result with request code 16061 retries the save whatever its resultCode is; other
            // request codes do nothing here.
            case 16061:
                saveMapToFile();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                getActivity().finish();
                break;
            case R.id.btn_save:
                // No SingleButtonCallback is registered on this builder, so its buttons never
                // reach handleDialogButton.
                if (saveDisabled) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                    builder.theme(Theme.LIGHT);
                    builder.M(2131755370);
                    builder.f(2131755368);
                    builder.G(2131755312);
                    builder.b().show();
                } else {
                    // One callback is registered for all three buttons below; handleDialogButton
                    // tells them apart by DialogAction.
                    MaterialDialog.SingleButtonCallback callback = new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            handleDialogButton(dialog, which);
                        }
                    };

                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                    builder.theme(Theme.LIGHT);
                    builder.M(2131755370);
                    // The formatted string resource receives two HTML fragments, an
                    // orange-coloured phrase and a hint preceded by two line breaks, which
                    // Html.fromHtml renders as styled text.
                    builder.h(Html.fromHtml(getString(2131755367,
                            "<font color='#fd9003'>观看一段视频广告</font>",
                            "<br/><br/>提示：VIP用户无限次数免费保存!")));
                    builder.G(2131755312);
                    builder.A(2131755388);
                    builder.y(2131755075);
                    builder.D(callback);
                    builder.F(callback);
                    builder.E(callback);
                    builder.b().show();
                }

                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mapPath = getArguments().getString("mapPath");
            saveDisabled = getArguments().getBoolean("disableSave");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) inflater.inflate(2131492949, container, false);

        final RelativeLayout header = view.findViewById(R.id.header);

        mapImageView = view.findViewById(2131296617);
        // Limits panning with the library's center limit so the image cannot be dragged
        // arbitrarily far off screen.
        mapImageView.setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_CENTER);
        mapImageView.setImage(ImageSource.uri(mapPath));

        mapImageView.setOnStateChangedListener(new SubsamplingScaleImageView.OnStateChangedListener() {
            // -1 means not yet recorded; the first reported scale becomes the baseline that the
            // 0.4 threshold is measured from.
            float initialScale = -1f;
            // Starts at 0, so the first callback counts as zooming in, but its difference from the
            // baseline is 0 and so it changes nothing.
            float previousScale;
            boolean zoomingIn;
            boolean headerHidden;
            boolean headerShown;

            @Override
            public void onScaleChanged(float newScale, int origin) {
                if (initialScale == -1f) {
                    initialScale = newScale;
                }
                if (newScale == previousScale) {
                    return;
                }

                // Example with a baseline of 1.0: growing to 1.5 gives 0.5 ≥ 0.4 and the header
                // slides up by its own height; shrinking to 1.3 gives 0.3 < 0.4 and it slides
                // back. The two flags stop each animation from restarting on every small scale
                // step.
                zoomingIn = newScale - previousScale > 0;
                if (zoomingIn && newScale - initialScale >= 0.4f && !headerHidden) {
                    headerHidden = true;
                    headerShown = false;
                    header.animate().translationY(-header.getHeight()).setDuration(300).start();
                } else if (!zoomingIn && newScale - initialScale < 0.4f && !headerShown) {
                    headerHidden = false;
                    headerShown = true;
                    header.animate().translationY(0f).setDuration(300).start();
                }

                previousScale = newScale;
            }

            @Override
            public void onCenterChanged(PointF newCenter, int origin) {
            }
        });

        EventTracker.logEvent("e_map_details_show");

        view.findViewById(R.id.btn_close).setOnClickListener(this);
        view.findViewById(R.id.btn_save).setOnClickListener(this);
        // Hidden when AdHelper reports ads disabled, since the save path for non-VIP users needs a
        // rewarded ad.
        if (!AdHelper.isAdEnabled()) {
            view.findViewById(R.id.btn_save).setVisibility(View.GONE);
        }

        if (!skipNextAutoDialog) {
            // The 200 ms delay lets the new view be posted before the interstitial is requested.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInterstitialAd();
                }
            }, 200);
        }

        // Reset unconditionally, so one setting of the flag skips at most one interstitial.
        skipNextAutoDialog = false;

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the resources the zoom view holds for the decoded image once the fragment is
        // gone.
        mapImageView.recycle();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Saving happens only through the listener's onReward. If no ad is loaded, a toast appears; if
     * showAd returns false, the cached ad is cleared and the same toast appears. Any exception is
     * printed and swallowed, so the dialog closes with no save.
     */
    public void showRewardVideo() {
        try {
            if (!AdHelper.isAdLoaded("rewardVideo")) {
                Toast.makeText(App.getInstance(), 2131755408, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!AdHelper.showAd(getActivity(), "rewardVideo",
                    new SimpleAdListener() {
                        @Override
                        public void onReward() {
                            checkStoragePermissionAndSave();
                        }
                    })) {
                AdHelper.clearAd("rewardVideo");
                Toast.makeText(App.getInstance(), 2131755408, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
