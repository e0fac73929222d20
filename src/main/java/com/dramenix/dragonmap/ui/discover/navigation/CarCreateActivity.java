/*
 * Collects a plate number and, for the large-vehicle option, weight, size and axle inputs, then
 * builds a NavCarInfo and hands it to NavCarManager to store. onClick checks the inputs, shows a
 * loading dialog, loads the existing cars and saves the new one inside that callback. onSaveResult
 * closes the dialog and, on success, posts CarChangedEvent so subscribers can reload. It then
 * finishes the activity whatever the outcome.
 */
package com.dramenix.dragonmap.ui.discover.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.model.nav.NavCarInfo;

import app.support.AppUtils;

import app.map.ToastHelper;

import java.util.List;

import app.dialog2.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

public class CarCreateActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup carTypeGroup;  //车辆类型选择 大车还是小车
    private EditText plateInput;
    private EditText totalWeightInput;
    private EditText ratedLoadInput;
    private EditText lengthInput;
    private EditText widthInput;
    private EditText heightInput;
    private EditText axleCountInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_car_create);
        initToolbar();
        initViews();
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        Toolbar navigationToolbar = findViewById(R.id.toolbar);
        navigationToolbar.setTitle("创建车辆");
        setSupportActionBar(navigationToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_ic_back);
        AppUtils.setLightStatusBar(true, getWindow());
    }

    private void initViews() {
        //车类型选择，大车或小车
        ViewGroup bigCarParams = findViewById(R.id.llBigCarParams);
        carTypeGroup = findViewById(R.id.rgCarType);
        // Only the large-vehicle button shows the extra inputs. Any other checked id hides them
        // with GONE, so they take no layout space.
        carTypeGroup.setOnCheckedChangeListener((radioGroup, id) -> {
            bigCarParams.setVisibility(id == R.id.rbBigCar ? View.VISIBLE : View.GONE);
        });
        //提交操作
        findViewById(R.id.btnLoadAdd).setOnClickListener(this);

        //以下是车牌号及大车输入项字段
        plateInput = findViewById(R.id.edtPlate);
        totalWeightInput = findViewById(R.id.edtTotalWeight);
        ratedLoadInput = findViewById(R.id.edtLoadWeight);
        lengthInput = findViewById(R.id.edtLength);
        widthInput = findViewById(R.id.edtWidth);
        heightInput = findViewById(R.id.edtHeight);
        axleCountInput = findViewById(R.id.edtAxisNum);
        // Each attachment image forwards to its own AttachmentPicker method, passing this
        // activity.
        findViewById(R.id.ivAttachment1).setOnClickListener(this :: onAttachmentOneClick);
        findViewById(R.id.ivAttachment2).setOnClickListener(this :: onAttachmentTwoClick);
        findViewById(R.id.ivAttachment3).setOnClickListener(this :: onAttachmentThreeClick);
    }

    /**
     * 读取数值输入项，为空、超过上限或无法解析时返回-1
     */
    private double readNumberField(EditText input, String fieldName, double maxValue) {
        // Each failure shows its own toast before returning -1, so callers only check for a
        // negative result and return without adding a message.
        String value = input.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            ToastHelper.makeText(App.getInstance(), fieldName + "不能为空", Toast.LENGTH_SHORT).show();
            return -1;
        }
        double number = -1;
        try {
            number = Double.parseDouble(value);
            // For example, "26" against a limit of 25.0 toasts the limit and returns -1, while
            // "12.5" returns 12.5.
            if (number > maxValue) {
                ToastHelper.makeText(App.getInstance(), fieldName + "不能超过" + maxValue, Toast.LENGTH_SHORT).show();
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.makeText(App.getInstance(), fieldName + "格式不正确", Toast.LENGTH_SHORT).show();
            return -1;
        }
        return number;
    }

    @Override
    public void onClick(View view) {
        String plate = plateInput.getText().toString().trim();
        // The plate is checked before any vehicle field, so an empty plate stops the click with a
        // single toast.
        if (TextUtils.isEmpty(plate)) {
            ToastHelper.makeText(App.getInstance(), "请输入车牌号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Upper-casing means a plate typed in lower case is stored the same as its upper-case
        // form.
        plate = plate.toUpperCase();
        NavCarInfo navCarInfo;
        // Any checked id other than the small-car button, including no selection, takes the
        // large-vehicle path.
        if (carTypeGroup.getCheckedRadioButtonId() == R.id.rbSmallCar) {
            navCarInfo = NavCarInfo.createForSmallCar(plate);
        } else {
            // Fields are read in a fixed order and the first invalid one ends the click, so the
            // user sees one error at a time.
            double totalWeight = readNumberField(totalWeightInput, "总重量", 6553.5);
            if (totalWeight < 0) return;
            double ratedLoad = readNumberField(ratedLoadInput, "核定载质量", 6553.5);
            if (ratedLoad < 0) return;
            double length = readNumberField(lengthInput, "车长", 25.0);
            if (length < 0) return;
            double width = readNumberField(widthInput, "车宽", 25.5);
            if (width < 0) return;
            double height = readNumberField(heightInput, "车高", 25.5);
            if (height < 0) return;
            // The cast drops the fraction, so "2.7" becomes 2 axles. A failed read stays -1 after
            // the cast and returns.
            int axleCount = (int) readNumberField(axleCountInput, "轴数", 255.0);
            if (axleCount < 0) return;
            int carType;
            RadioGroup rgCarTypeGroup = findViewById(R.id.rgCarType2);
            // Truck maps to 1, trailer to 3 and the dangerous-goods option to 4. Anything else,
            // including no selection, maps to 2.
            switch (rgCarTypeGroup.getCheckedRadioButtonId()) {
                case R.id.rbCarTypeTruck:
                    carType = 1;
                    break;
                case R.id.rbCarTypeTrailer:
                    carType = 3;
                    break;
                case R.id.rbCarTypeDangerous:
                    carType = 4;
                    break;
                default:
                    carType = 2;
                    break;
            }
            navCarInfo = NavCarInfo.createForBigCar(plate, carType, totalWeight, ratedLoad, length, width, height, axleCount);
        }
        // The loading dialog stays up until onSaveResult dismisses it, after the save has reported
        // back.
        LoadingDialog.showLoading(this);
        // Existing cars are loaded first, and the save happens only inside that callback.
        NavCarManager.getInstance().loadCars(cars -> saveCarInfo(navCarInfo, cars));
    }

    private void saveCarInfo(NavCarInfo newCar, List<NavCarInfo> cars) {
        // Hands the new car to saveCar, which reports the outcome through onSaveResult.
        NavCarManager.getInstance().saveCar(newCar, this :: onSaveResult);
    }

    /**
     * 保存完成后的结果回调
     * @param success true如果保存成功
     */
    private void onSaveResult(boolean success) {
        LoadingDialog.dismissLoading();
        if (success) {
            // CarListActivity subscribes to this event and reloads its list when it arrives.
            EventBus.getDefault().post(new CarChangedEvent());
        } else {
            ToastHelper.makeText(App.getInstance(), "未知异常，删除失败，请重启App", Toast.LENGTH_SHORT).show();
        }
        // The activity finishes after both outcomes, so a failed save shows its toast and then
        // returns the user to the previous screen.
        finish();
    }

    /**
     * 附件一点击
     */
    private void onAttachmentOneClick(View view) {
        AttachmentPicker.pickFirst(this);
    }

    private void onAttachmentTwoClick(View view) {
        AttachmentPicker.pickSecond(this);
    }

    private void onAttachmentThreeClick(View view) {
        AttachmentPicker.pickThird(this);
    }

    public static void launch(Context context) {
        // No extras are passed, so each launch starts with an empty form.
        context.startActivity(new Intent(context, CarCreateActivity.class));
    }
}
