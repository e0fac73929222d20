/*
 * Runs a camera QR-code scanner inside a fragment. The PARAMS_TYPE argument picks the texts: 1001
 * shows the scan-login title and a copyable PC web address, and any other value shows the
 * add-map-source title. onCreateView builds the scanner view and asks for the camera permission
 * through EasyPermissions. The camera is started in onStart and stopped in onStop, and it is
 * started again from onPermissionsGranted once the permission is granted. A decoded result is
 * posted on the default EventBus as a ScanResultEvent, and the host activity is then finished.
 */
package com.dramenix.dragonmap.ui.me;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import event.ScanResultEvent;

import app.map.ToastHelper;

import app.support.AppUtils;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import org.greenrobot.eventbus.EventBus;

/**
 * 系统相机扫码
 */
public class SYSFragment extends BaseFragment implements QRCodeView.Delegate
        , EasyPermissions.PermissionCallbacks {

    /**
     * Screen variant read from the arguments in onCreate. 1001 selects the scan-login texts and
     * every other value the map-source texts. If there are no arguments at all it stays 0, so the
     * map-source texts are used.
     */
    private int paramsType; // 传递的类别
    private ZXingView scanView;

    public final int cameraRequestCode = 101;

    /**
     * Only asks on API 23 and above, where runtime permissions exist. Nothing is requested if the
     * camera permission is already held. The request code 18 must match the check in
     * onPermissionsGranted.
     */
    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查权限
            String[] camera = new String[]{Manifest.permission.CAMERA};
            if (!EasyPermissions.hasPermissions(App.getInstance(), camera)) { // 请求权限
                EasyPermissions.requestPermissions(this, "需要您授予相机权限后才可以进行拍照",
                        18, camera);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // onStart may already have tried to start the camera before the grant arrived, so it is
        // started again here. A failure is only printed.
        if (requestCode == 18) {
            try {
                scanView.startCamera();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // An ordinary denial stays silent. Only a permanent denial, after which the system dialog
        // no longer appears, shows a toast.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            ToastHelper.makeText(App.getInstance(), "权限被拒绝", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // 1001 is the fallback when the bundle has no PARAMS_TYPE key.
            paramsType = getArguments().getInt("PARAMS_TYPE", 1001);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_zxing_scan, container, false);

        // init scanner
        scanView = rootView.findViewById(R.id.zxingview);
        scanView.setDelegate(this);

        // init title
        final TextView titleView = rootView.findViewById(R.id.title);
        if (paramsType == 1001) {
            titleView.setText("扫描登录");
            scanView.getScanBoxView().setTipText("扫网页中的二维码");

            final TextView tipsView = rootView.findViewById(R.id.tv_tips);
            tipsView.setText("电脑端网页地址：" + PCFragment.webUrl);
            // Tapping the tip copies the same webUrl that the tip displays.
            tipsView.setOnClickListener(SYSFragment::copyPcAddress);
        } else {
            titleView.setText("添加图源");
            scanView.getScanBoxView().setTipText("扫描二维码图源");
        }

        // close current fragment activity
        rootView.findViewById(R.id.back_action).setOnClickListener(this::closeFragmentActivity);

        // Requested only after scanView is set, because the grant callback uses it.
        requestCameraPermission();
        return rootView;
    }

    private static void copyPcAddress(View view) {
        AppUtils.copyToClipboard(PCFragment.webUrl);
    }

    private void closeFragmentActivity(View view) {
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Use this factory so the type goes into the arguments that onCreate reads; fragment arguments
     * are kept when the fragment is recreated.
     */
    public static SYSFragment newInstance(int type) {
        final SYSFragment fragment = new SYSFragment();
        final Bundle args = new Bundle();
        args.putInt("PARAMS_TYPE", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Subscribers to ScanResultEvent receive the raw decoded text, and the scanning screen is
        // then closed.
        EventBus.getDefault().post(new ScanResultEvent(result));
        getActivity().finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    @Override
    public void onDestroy() {
        // Releases the scanner view before the base class tears the fragment down.
        scanView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // These calls run on every onStart and are paired with scanView.stopCamera() in onStop.
        scanView.startCamera();
        scanView.startSpotAndShowRect();
    }

    @Override
    public void onStop() {
        scanView.stopCamera();
        super.onStop();
    }
}
