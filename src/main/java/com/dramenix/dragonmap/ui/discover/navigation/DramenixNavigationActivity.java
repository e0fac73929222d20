/*
 * Builds a dialog for choosing how to travel to a Poi, then starts the matching navigation.
 * showNavigationChooser inflates the layout, wires up the mode radio group, the car list, the
 * car-manager button and the confirm button, and shows the dialog. Cars come from NavCarManager
 * and the list appears only while driving is checked. On confirm, Android M and later first check
 * the location and phone-state permissions. startNavigation then opens the AMap route page with
 * the chosen mode and optional car, or hands bus trips to NavigationBusActivity.
 */
package com.dramenix.dragonmap.ui.discover.navigation;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.model.AMapCarInfo;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.model.nav.NavCarInfo;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import app.support.AppUtils;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class DramenixNavigationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_active);
    }

    public static void showNavigationChooser(final Activity activity, final Poi poi) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_navigation_list, null);
        RadioGroup radioGroup = view.findViewById(R.id.rgChoiceGroup);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.theme(Theme.LIGHT);
        builder.title("导航方式");
        // Passing false keeps the custom view from being wrapped in a scroll view.
        builder.customView(view, false);
        builder.autoDismiss(true);
        builder.backgroundColor(Color.WHITE);
        // The dialog is built before the listeners are attached, so the car-manager and confirm
        // handlers can dismiss it.
        MaterialDialog dialog = builder.build();
        Button carManager = view.findViewById(R.id.btnCarManager);
        carManager.setOnClickListener((v) -> openCarList(activity, dialog, v));
        RecyclerView carList = view.findViewById(R.id.rcvCarList);
        TextView emptyTip = view.findViewById(R.id.tvCarEmptyTip);
        // Switching to driving reloads the cars and shows the car-manager button. Any other mode
        // hides the list and the button and shows the driving-only tip.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            private void updateListVisibility(TextView emptyTip, RecyclerView carList, List<NavCarInfo> cars) {
                // With cars, the tip is hidden and the list is shown. With none, the loading-error
                // text is shown instead.
                if (cars.size() > 0) {
                    emptyTip.setVisibility(View.GONE);
                    carList.setVisibility(View.VISIBLE);
                } else {
                    emptyTip.setText(R.string.error_loading_car);
                    emptyTip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.button1) {
                    NavCarManager.getInstance().loadCars(cars -> updateListVisibility(emptyTip, carList, cars));
                    carManager.setVisibility(View.VISIBLE);
                } else {
                    carManager.setVisibility(View.GONE);
                    carList.setVisibility(View.GONE);
                    emptyTip.setText(R.string.nav_tip_for_only_car_navigation);
                    emptyTip.setVisibility(View.VISIBLE);
                }
            }
        });
        // This text covers the wait before loadCars returns, and also the case where no cars come
        // back.
        emptyTip.setText(R.string.error_loading_car);
        NavigationCarListAdapter carAdapter = new NavigationCarListAdapter();
        carList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        carList.setAdapter(carAdapter);
        // The first load fills the adapter. refreshCarPanel checks the mode when the callback
        // runs, so the list is revealed only if driving is checked at that moment.
        NavCarManager.getInstance().loadCars(cars -> refreshCarPanel(radioGroup, emptyTip, carList, carAdapter, cars));
        view.findViewById(R.id.btnGotIt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser closes before the permission check, so a permission prompt never
                // appears on top of it.
                dialog.dismiss();
                //高德地图需要手机权限，这里判断
                String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
                // Before Android M, permissions are granted at install time, so navigation starts
                // straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (EasyPermissions.hasPermissions(App.getInstance(), permissions)) {
                        //已经获取到了权限
                        startNavigation(radioGroup, activity, poi, dialog, carAdapter);
                    } else {
                        //请求手机权限
                        MaterialDialog permissionDialog = new MaterialDialog.Builder(activity)
                                .theme(Theme.LIGHT)
                                .content("导航功能由高德地图提供，需要您授予定位权限才能使用导航功能，部分手机还需要提供电话权限。")
                                .contentColor(Color.BLACK)
                                .cancelable(false)
                                .canceledOnTouchOutside(false)
                                .title("提示")
                                .negativeText("取消")
                                .positiveText(R.string.go_open)
                                .onPositive((clickedDialog, action) -> requestNavigationPermissions(activity, permissions, clickedDialog, action))
                                .build();
                        // The permission prompt gets a rounded white window background with a 6 dp
                        // radius, set after build and before show.
                        GradientDrawable permissionShape = new GradientDrawable();
                        permissionShape.setCornerRadius(AppUtils.dp2px(activity, 6.0F));
                        permissionShape.setColor(0xFFFFFFFF);
                        permissionDialog.getWindow().setBackgroundDrawable(permissionShape);
                        permissionDialog.show();
                    }
                } else {
                    startNavigation(radioGroup, activity, poi, dialog, carAdapter);
                }
            }

            /**
             * 申请权限
             */
            private void requestNavigationPermissions(Activity activity, String[] permissions, MaterialDialog dialog, DialogAction action) {
                // Request code 10 identifies this request to the activity's permission result
                // handling. Navigation is not started from this path.
                activity.requestPermissions(permissions, 10);
            }
        });
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(AppUtils.dp2px(activity, 7.0F));
        shape.setColor(0xFFFFFFFF);
        // The background is set on the dialog window before show, replacing the default window
        // background.
        dialog.getWindow().setBackgroundDrawable(shape);
        dialog.show();
    }

    private static void startNavigation(RadioGroup radioGroup, Activity activity, Poi poi, MaterialDialog dialog, NavigationCarListAdapter carAdapter) {
        NavCarInfo car = null;
        AMapCarInfo carInfo = null;
        // Driving is the default, so a checked id that matches no case still navigates by car,
        // just without car details.
        AmapNaviType naviType = AmapNaviType.DRIVER;
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.button3:
                naviType = AmapNaviType.RIDE;
                break;
            case R.id.button2:
                naviType = AmapNaviType.WALK;
                break;
            case R.id.button4:
                // Bus travel goes to a separate screen and returns before any AMap parameters are
                // built.
                NavigationBusActivity.start(activity, poi);
                dialog.dismiss();
                return;
            case R.id.button1:
                car = carAdapter.getSelectedCar();
                // With no selected car, the driving route opens without car info.
                if (car != null) {
                    carInfo = car.convert2AMapCarInfo();
                }
                break;
        }
        // The two leading nulls leave the start point and via points unset, with the Poi as the
        // destination.
        AmapNaviParams params = new AmapNaviParams(null, null, poi, naviType);
        if (carInfo != null) {
            params.setCarInfo(carInfo);
        }
        AmapNaviPage.getInstance().showRouteActivity(
                activity.getApplicationContext()
                , params
                , null);
    }

    /**
     * 打开车辆, 并且关闭导航方式界面
     */
    private static void openCarList(Activity activity, MaterialDialog dialog, View v) {
        // The car list opens and the chooser closes, so the user must reopen the chooser to see
        // any changes.
        CarListActivity.launch(activity);
        dialog.dismiss();
    }

    /**
     * 刷新车辆列表，选中驾车且车辆数量大于0时显示列表
     */
    private static void refreshCarPanel(RadioGroup radioGroup, TextView emptyTip, RecyclerView carList, NavigationCarListAdapter carAdapter, List<NavCarInfo> cars) {
        // Only driving mode changes visibility here. The adapter gets the cars in every mode,
        // because the mode listener only toggles visibility and never fills the adapter.
        if (radioGroup.getCheckedRadioButtonId() == R.id.button1) {
            if (cars.size() > 0) {
                emptyTip.setVisibility(View.GONE);
                carList.setVisibility(View.VISIBLE);
            }
        }
        carAdapter.setCars(cars);
    }
}
