/*
 * Shows the stored cars in a vertical list, with buttons to add and delete cars. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy, so a CarChangedEvent reloads
 * the list from NavCarManager on the main thread. Adding opens CarCreateActivity. Deleting passes
 * the adapter's selected position to NavCarManager and reloads the list when the callback reports
 * success.
 */
package com.dramenix.dragonmap.ui.discover.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.model.nav.NavCarInfo;

import app.support.AppUtils;

import app.map.ToastHelper;

import java.util.List;

import app.dialog2.LoadingDialog;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CarListActivity extends BaseActivity implements View.OnClickListener {

    private NavigationCarListAdapter carAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with the unregister in onDestroy, so EventBus holds no
        // reference to the activity after it is destroyed.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_navigation_car_list);
        initToolbar();
        initCarList();
        //添加车辆
        findViewById(R.id.button1).setOnClickListener(this);
        //删除车辆
        findViewById(R.id.button2).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initCarList() {
        RecyclerView carList = findViewById(R.id.rcvCarList);
        carAdapter = new NavigationCarListAdapter();
        carList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        carList.setAdapter(carAdapter);
        // The adapter is attached while empty and is filled when loadCars calls back with the
        // stored cars.
        NavCarManager.getInstance().loadCars(this::loadCarList);
    }

    private void loadCarList(List<NavCarInfo> carList) {
        carAdapter.setCars(carList);
    }

    private void refreshCarList(List<NavCarInfo> carList) {
        carAdapter.setCars(carList);
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        Toolbar navigationToolbar = findViewById(R.id.toolbar);
        navigationToolbar.setTitle("管理车辆");
        setSupportActionBar(navigationToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_ic_back);
        AppUtils.setLightStatusBar(true, getWindow());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button1:
                //添加车辆
                CarCreateActivity.launch(this);
                break;
            case R.id.button2:
                //删除车辆
                if (carAdapter.getCars().size() == 0) {
                    ToastHelper.makeText(App.getInstance(), "没有可供删除的车辆", Toast.LENGTH_SHORT).show();
                    return;
                }
                LoadingDialog.showLoading(this);
                // Failure can show up two ways: a false return from deleteCars, or a false success
                // in the callback. Both show the same toast and dismiss the loading dialog.
                boolean result = NavCarManager.getInstance().deleteCars(carAdapter.getSelectedPosition(), new NavCarManager.CarResultCallback() {
                    @Override
                    public void onDeleteComplete(boolean success) {
                        LoadingDialog.dismissLoading();
                        if (success) {
                            // Calls the event handler directly with null to reuse its reload. The
                            // handler never reads the event, so null is harmless.
                            onCarInfoChangedEvent(null);
                        } else {
                            ToastHelper.makeText(App.getInstance(), "未知异常，删除失败，请重启App", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                if (!result) {
                    ToastHelper.makeText(App.getInstance(), "未知异常，删除失败，请重启App", Toast.LENGTH_SHORT).show();
                    LoadingDialog.dismissLoading();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCarInfoChangedEvent(CarChangedEvent event) {
        // Reloads from NavCarManager instead of using event data, so every trigger shows the
        // current stored list.
        NavCarManager.getInstance().loadCars(this :: refreshCarList);
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, CarListActivity.class));
    }
}
