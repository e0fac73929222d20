/*
 * Shows one map image from a file path in a zoomable, pannable view, with a back button and a save
 * button. The bundle given to newInstance supplies the path and a flag that blocks saving, and
 * onCreate reads both before onCreateView loads the image. A save click goes through a dialog that
 * depends on VIP status or ad frequency, then a storage-permission check, then the file saver. The
 * permission callbacks and the activity result all lead back into that same save step. Zooming in
 * past a threshold slides the bottom bar away, and zooming back out restores it.
 */
package com.dramenix.dragonmap.ui.discover.map;

import ads.AdManager;

import android.Manifest;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.map.SafeAnalytics;

import app.map.ToastHelper;

import app.settings.ContentType;

import app.util.file.FileSaver;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.LoginUtils;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MapDetailsFragment extends BaseFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Shared by all instances; when true, the next onCreateView skips the delayed interstitial ad,
     * and it is reset to false on every view creation, so one setting affects one view only.
     */
    public static boolean skipEntryAnimation;
    /**
     * Assigned in onCreateView and recycled in onDestroy.
     */
    private SubsamplingScaleImageView mapView;
    /**
     * Read from the "mapPath" argument; used both as the image URI and as the file handed to the
     * saver.
     */
    private String mapPath;
    /**
     * Read from the "disableSave" argument; when true, the save button only shows an explanatory
     * dialog.
     */
    private boolean saveDisabled;

    /**
     * Shows an interstitial ad at the placement AdManager returns; runs 200 ms after view creation
     * unless skipEntryAnimation was set.
     */
    private void launchMapViewer() {
        AdManager.showInter(getActivity(), AdManager.getInterPlacement());
    }

    /**
     * The bundle should carry "mapPath" and may carry "disableSave"; onCreate reads both.
     */
    public static MapDetailsFragment newInstance(Bundle bundle) {
        MapDetailsFragment benchmarkFragment = new MapDetailsFragment();
        benchmarkFragment.setArguments(bundle);
        return benchmarkFragment;
    }

    /**
     * From API 23 on, storage access needs runtime permission; if both are held it saves at once,
     * otherwise it requests them with code 10 and the answer returns through
     * onRequestPermissionsResult to the callbacks below. Older versions save directly.
     */
    private void checkStoragePermissionAndSave() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(App.getInstance(), perms)) {
                saveMapToGallery();
            } else {
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(this,
                        getString(R.string.rationale_external_storage),
                        10, perms);
            }
        } else {
            saveMapToGallery();
        }
    }

    private void saveMapToGallery() {
        // Passes the file at mapPath to FileSaver as image content; requireContext throws if the
        // fragment is detached.
        FileSaver.ShareLauncher.save(requireContext(), new File(mapPath), ContentType.IMAGE, null, null);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The toast appears only when a permission is permanently denied; an ordinary denial ends
        // silently. It tells the user the save failed because storage permission was refused.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            ToastHelper.makeText(App.getInstance(), "由于您拒绝了读取存储卡权限，保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Reached through EasyPermissions after the request made in checkStoragePermissionAndSave
        // succeeds.
        saveMapToGallery();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 16061 retries the save directly, without checking permissions
        // again.
        if (requestCode == 16061) {
            saveMapToGallery();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the back and save buttons are registered here, so every other click is a save.
        if (id == R.id.btnBackTop) {
            getActivity().finish();
        } else {
            if (saveDisabled) {
                new MaterialDialog.Builder(getActivity())
                        .theme(Theme.LIGHT)
                        .title(R.string.tip)
                        .content(R.string.save_failure_message)
                        .positiveText(R.string.got_it)
                        .build()
                        .show();
            } else if (UserProxy.getInstance().isVip() || AdManager.isFrequencyAllowed()) {
                // VIP users and users still within the ad frequency allowance get a confirmation;
                // the default message is HTML with an orange "watch a video ad" phrase and a note
                // that VIPs save without limit.
                CharSequence message = Html.fromHtml(
                        getString(R.string.save_map_tip,
                                "<font color='#fd9003'>观看一段视频广告</font>",
                                "<br/><br/>提示：VIP用户无限次数免费保存!")
                );
                // VIP users see a plain note that they save for free instead of the ad prompt.
                if (UserProxy.getInstance().isVip()) {
                    message = "您是VIP用户，可以免费保存此地图";
                }
                // Confirming the dialog runs the permission check and save; "save_map" is passed
                // along with it.
                LoginUtils.showTrialDialog(getActivity(), getString(R.string.tip),
                        message,
                        new Runnable() {
                            @Override
                            public void run() {
                                checkStoragePermissionAndSave();
                            }
                        }, "save_map");
            } else {
                // Users who are neither VIP nor allowed another ad only get the VIP offer dialog.
                LoginUtils.showVipOnlyDialog(requireActivity(), "map_save");
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mapPath stays null and saveDisabled stays false.
        if (getArguments() != null) {
            mapPath = getArguments().getString("mapPath");
            saveDisabled = getArguments().getBoolean("disableSave");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_map_details, container, false);
        RelativeLayout bottomBar = rootView.findViewById(R.id.bottomBar);
        mapView = rootView.findViewById(R.id.mapView);
        mapView.setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_CENTER);
        mapView.setImage(ImageSource.uri(mapPath));
        // Hides or shows the bottom bar according to zoom relative to the first scale reported.
        mapView.setOnStateChangedListener(new SubsamplingScaleImageView.OnStateChangedListener() {
            // -1 means no scale seen yet; the first onScaleChanged stores its scale as the
            // baseline.
            float initialScale = -1;
            boolean panelHidden;
            boolean panelShown;
            float previousScale;
            boolean zoomingIn;

            @Override
            public void onCenterChanged(PointF newCenter, int origin) {
            }

            @Override
            public void onScaleChanged(float newScale, int origin) {
                if (initialScale == -1f) {
                    initialScale = newScale;
                }
                // Example: baseline 1.0, zoom to 1.5 is zooming in and 0.5 >= 0.4, so the bar
                // slides up by its own height; back to 1.3 is zooming out and 0.3 < 0.4, so it
                // slides back. The two flags stop each animation restarting on every scale event.
                if (newScale != previousScale) {
                    zoomingIn = newScale - previousScale > 0f;
                    if (zoomingIn && newScale - initialScale >= 0.4f && !panelHidden) {
                        panelHidden = true;
                        panelShown = false;
                        bottomBar.animate().translationY(-bottomBar.getHeight()).setDuration(300).start();
                    } else if (!zoomingIn && newScale - initialScale < 0.4f && !panelShown) {
                        panelHidden = false;
                        panelShown = true;
                        bottomBar.animate().translationY(0).setDuration(300).start();
                    }
                }
                // previousScale starts at 0, so the first event counts as zooming in.
                previousScale = newScale;
            }
        });
        SafeAnalytics.onEvent("e_map_details_show");
        rootView.findViewById(R.id.btnBackTop).setOnClickListener(this);
        rootView.findViewById(R.id.btnSave).setOnClickListener(this);

        // The delayed ad runs only when the flag was not set, and the flag is cleared right after
        // for the next view.
        if (!skipEntryAnimation) {
            rootView.postDelayed(() -> launchMapViewer(), 200);
        }
        skipEntryAnimation = false;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.recycle();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
