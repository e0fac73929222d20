/*
 * Shows a guide PDF stored at a file path passed in the arguments and lets the user export it
 * through a share flow. onCreate reads the path and title, and onCreateView renders the file with
 * PDFView, shows an interstitial ad and wires the VIP button. A click on that button either ends
 * at a VIP-only dialog or opens a trial dialog whose confirm step checks storage permission. Every
 * path that gets permission ends in savePdf: an immediate grant, the EasyPermissions grant
 * callback, or an activity result with code 16061.
 */
package com.dramenix.dragonmap.ui.discover.ly;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ads.AdManager;

import app.util.file.FileSaver;
import app.settings.ContentType;
import app.map.SafeAnalytics;
import app.map.ToastHelper;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.LoginUtils;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 攻略详情
 */
public class LyGuideDetailsFragment extends BaseFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Local path of the PDF, read from the "filePath" argument; rendering and saving both build a
     * File from it, so it must be set before onCreateView runs.
     */
    private String filePath;
    private ViewGroup rootView;
    /**
     * Title from the "title" argument, used as the base name of the exported file.
     */
    private String pdfTitle;

    public static LyGuideDetailsFragment newInstance(Bundle bundle) {
        LyGuideDetailsFragment fragment = new LyGuideDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * On API 23 and above both storage permissions are checked at runtime. If both are held,
     * saving starts at once; otherwise a request with code 10 is sent and the answer comes back
     * through onRequestPermissionsResult. Older versions grant them at install, so saving starts
     * directly.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(App.getInstance(), perms)) {
                savePdf();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.save_ly_guide), 10, perms);
            }
        } else {
            savePdf();
        }
    }

    /**
     * Hands the file to FileSaver's share launcher with the PDF content type. The "" + prefix
     * makes the name a string concatenation, so a null title gives "null.pdf" rather than an
     * exception.
     */
    private void savePdf() {
        File file = new File(filePath);
        FileSaver.ShareLauncher.share(requireActivity(),
                file,
                ContentType.PDF,
                "" + pdfTitle + ".pdf", null);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A toast appears only when at least one permission was denied permanently; a plain denial
        // does nothing, so the next tap asks again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            ToastHelper.makeText(App.getInstance(), "", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Runs for any request code, since requestStoragePermission is the only permission request
        // this class makes.
        savePdf();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is only passed to the superclass.
        if (requestCode == 16061) {
            savePdf();
        }
    }

    @Override
    public void onClick(View v) {
        // VIP users always pass this check. Non-VIP users are stopped only when AdManager reports
        // the frequency as not allowed; those who pass see the trial dialog.
        if (!UserProxy.getInstance().isVip()
                && !AdManager.isFrequencyAllowed()) {
            LoginUtils.showVipOnlyDialog(requireActivity(), "pdf_save");
            return;
        }

        String videoCountHint = "<font color='#fd9003'>观看一段视频广告</font>";
        String msg = getString(R.string.ly_vip_to_save_guide, videoCountHint, "");
        CharSequence msgStr = Html.fromHtml(msg);
        // VIP users get a fixed message in place of the formatted ad hint, but they go through the
        // same dialog and permission path.
        if (UserProxy.getInstance().isVip()) {
            msgStr = "您是VIP用户，可以免费保存此攻略";
        }
        LoginUtils.showTrialDialog(getActivity(),
                "", msgStr, new Runnable() {
                    @Override
                    public void run() {
                        // Saving starts only after the user confirms the trial dialog, and then
                        // only after the permission check.
                        requestStoragePermission();
                    }
                }, "save_ly_guide");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //读取参数
        if (getArguments() != null) {
            filePath = getArguments().getString("filePath");
            pdfTitle = getArguments().getString("title");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.ly_fragment_guide_details, container, false);

        PDFView mPdfView = rootView.findViewById(R.id.pdf_view);

        // Pages scroll vertically from the first page, with double-tap zoom and antialiasing, no
        // annotations, no scroll handle and no password.
        mPdfView.fromFile(new File(filePath))
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true)
                .load();
        AdManager.showInter(getActivity(), AdManager.getInterPlacement());
        SafeAnalytics.onEvent("e_guide_details_show");

        View vipBtn = rootView.findViewById(R.id.btn_vip);
        vipBtn.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the raw result to EasyPermissions routes it to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
