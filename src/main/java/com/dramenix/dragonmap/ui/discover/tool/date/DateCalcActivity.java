/*
 * Computes and shows the span between two user-picked date-times. Each date row opens a picker
 * that defaults to the stored value, or to the current time when none is set. Choosing a date
 * stores epoch milliseconds in startDate or endDate, updates the row text and rebuilds the result
 * text. A value of zero or less means unset; updateResult and copyResult both check this before
 * using the difference.
 */
package com.dramenix.dragonmap.ui.discover.tool.date;

import app.support.AppUtils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.map.ToastHelper;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.util.base.DateUtils2;
import com.loper7.date_time_picker.dialog.CardDatePickerDialog;

import kotlin.Unit;

public class DateCalcActivity extends BaseActivity {

    private TextView resultView;
    /**
     * Epoch milliseconds of the chosen start. Zero, the initial value, means not yet chosen.
     */
    private long startDate;
    private long endDate;

    private void bindViews() {
        TextView startDateView = findViewById(R.id.start_date);
        TextView endDateView = findViewById(R.id.end_date);
        resultView = findViewById(R.id.result_view);

        // Each row's TextView is captured here so the picker callback can write the formatted date
        // into it.
        findViewById(R.id.start_date_wrapper).setOnClickListener(v -> showStartDatePicker(startDateView, v));
        findViewById(R.id.end_date_wrapper).setOnClickListener(v -> showEndDatePicker(endDateView, v));
        findViewById(R.id.action_copy_result).setOnClickListener(v -> copyResult(v));
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.s_tool_date_calc);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp);
        AppUtils.setLightStatusBar(true, getWindow());
    }

    /**
     * Returns Unit so it can serve as the Kotlin callback of setOnChoose. It stores the time,
     * shows it, and recomputes the result.
     */
    private Unit onStartDateSet(TextView view, Long s) {
        startDate = s;
        view.setText(DateUtils2.formatDate(startDate));
        updateResult();
        return null;
    }

    private void showStartDatePicker(TextView view, View v) {
        CardDatePickerDialog.Builder builder = new CardDatePickerDialog.Builder(this)
                .setTitle("选择日期")
                .showBackNow(false);
        long startDate = this.startDate;
        // With no start chosen yet, the picker opens at the current time instead of the epoch.
        if (startDate <= 0) {
            startDate = System.currentTimeMillis();
        }
        // The picker result arrives as a Long and is unboxed into startDate by onStartDateSet.
        builder.setDefaultTime(startDate).setOnChoose("确定", s -> onStartDateSet(view, s)).build().show();
    }

    /**
     * Mirrors onStartDateSet for the end date.
     */
    private Unit onEndDateSet(TextView view, Long s) {
        endDate = s;
        view.setText(DateUtils2.formatDate(endDate));
        updateResult();
        return null;
    }

    private void showEndDatePicker(TextView view, View v) {
        CardDatePickerDialog.Builder builder = new CardDatePickerDialog.Builder(this)
                .setTitle("选择日期");
        long endDate = this.endDate;
        if (endDate <= 0) {
            endDate = System.currentTimeMillis();
        }
        builder.setDefaultTime(endDate).showBackNow(false).setOnChoose("确定", s -> onEndDateSet(view, s)).build().show();
    }

    /**
     * Copies exactly the text shown in resultView. It refuses until both dates are set, and
     * clipboard failures are only printed.
     */
    private void copyResult(View v) {
        try {
            if (startDate > 0 && endDate > 0) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", resultView.getText().toString());
                clipboard.setPrimaryClip(clip);
                ToastHelper.makeText(App.getInstance(), "已复制到剪切板", Toast.LENGTH_SHORT).show();
            } else {
                ToastHelper.makeText(App.getInstance(), "请先设置开始/结束日期", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a prompt for the first unset date; otherwise it builds a breakdown of endDate minus
     * startDate.
     */
    private void updateResult() {
        StringBuilder builder = new StringBuilder();
        if (startDate <= 0) {
            builder.append("请设置开始日期");
        } else if (endDate <= 0) {
            builder.append("请设置结束日期");
        } else {
            // The difference can be negative when the end precedes the start. The integer
            // divisions below then truncate toward zero, giving values such as -1 day.
            long diff = endDate - startDate;
            builder.append("开始日期：")
                    .append(DateUtils2.formatDate(startDate))
                    .append("\n")
                    .append("结束日期：")
                    .append(DateUtils2.formatDate(endDate))
                    .append("\n")
                    .append("日期相差：")
                    .append(DateUtils2.formatDuration(diff))
                    .append("\n\n")
                    .append("按天相差：")
                    .append(diff / 86400000L)
                    .append("天")
                    .append("\n")
                    .append("按小时相差：")
                    .append(diff / 3600000L)
                    .append("小时")
                    .append("\n")
                    .append("按分相差：")
                    .append(diff / 60000L)
                    .append("分钟")
                    .append("\n")
                    .append("按秒相差：")
                    .append(diff / 1000L)
                    .append("秒");
        }
        resultView.setText(builder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_calc);
        setupToolbar();
        bindViews();
    }
}
