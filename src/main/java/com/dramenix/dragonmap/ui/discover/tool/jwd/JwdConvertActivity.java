/*
 * Converts one longitude and latitude pair, typed as decimal degrees or as degrees, minutes and
 * seconds, and shows it in both notations along with four coordinate-system conversions.
 * onConvertClick reads both fields through parseDegrees, checks the ranges and writes the result
 * text into resultView. Tapping that text copies it to the clipboard.
 */
package com.dramenix.dragonmap.ui.discover.tool.jwd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.LocationHelper;
import app.map.CoordinateConverter;
import app.map.ToastHelper;
import app.support.AppUtils;

/**
 * 经纬度转换：输入经度和纬度（十进制度，或 度°分'秒" 形式），得到两种写法，以及 WGS-84、GCJ-02、BD-09
 * 之间的换算。
 */
public class JwdConvertActivity extends BaseActivity {
    /**
     * Degrees with ° or 度 are required; minutes (′, ' or 分) and seconds (″, " or 秒, may be
     * decimal) are optional, and matches() needs the whole text to fit. For example, 116°23'27.6"
     * gives the groups 116, 23 and 27.6.
     */
    private static final Pattern DMS = Pattern.compile("\\s*(-?\\d+)\\s*[°度]\\s*(?:(\\d+)\\s*['′分]\\s*)?(?:(\\d+(?:\\.\\d+)?)\\s*[\"″秒]\\s*)?");

    private EditText longitudeInput;
    private EditText latitudeInput;
    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jwd_convert);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tool_tname_4104);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppUtils.setLightStatusBar(true, getWindow());

        longitudeInput = findViewById(R.id.input_longitude);
        latitudeInput = findViewById(R.id.input_latitude);
        resultView = findViewById(R.id.result_view);
        findViewById(R.id.button_convert).setOnClickListener(this::onConvertClick);
        resultView.setOnClickListener(this::onResultClick);
    }

    /**
     * Reads "116.391" or "116°23'27.6\"" as decimal degrees; null if it is neither.
     */
    static Double parseDegrees(String text) {
        text = text.trim();
        Matcher matcher = DMS.matcher(text);
        if (matcher.matches()) {
            int d = Integer.parseInt(matcher.group(1));
            int m = matcher.group(2) == null ? 0 : Integer.parseInt(matcher.group(2));
            double s = matcher.group(3) == null ? 0 : Double.parseDouble(matcher.group(3));
            // A minute or second count of 60 or more is rejected rather than carried over, so
            // 10°60' returns null instead of 11°.
            if (m >= 60 || s >= 60) {
                return null;
            }
            // The magnitude is converted and the sign is taken from the text, because "-0°30'"
            // parses its degrees as int 0 and would otherwise lose the minus.
            double value = LocationHelper.toDecimal(Math.abs(d), m, s);
            return text.startsWith("-") ? -value : value;
        }
        // Text that is not in the degree notation falls back to a plain decimal number.
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void onConvertClick(View v) {
        String lngText = longitudeInput.getText().toString();
        String latText = latitudeInput.getText().toString();
        // Blank fields get their own message, which is separate from the format error below.
        if (TextUtils.isEmpty(lngText.trim()) || TextUtils.isEmpty(latText.trim())) {
            ToastHelper.makeText(App.getInstance(), "请输入经度和纬度", Toast.LENGTH_SHORT).show();
            return;
        }
        Double lng = parseDegrees(lngText);
        Double lat = parseDegrees(latText);
        if (lng == null || lat == null) {
            ToastHelper.makeText(App.getInstance(), "经纬度格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        // The range is checked on the parsed value, so 200 or 181°0' is rejected here even though
        // it parsed.
        if (Math.abs(lng) > 180 || Math.abs(lat) > 90) {
            ToastHelper.makeText(App.getInstance(), "经度应在-180~180，纬度应在-90~90", Toast.LENGTH_SHORT).show();
            return;
        }
        // The same typed pair goes into each converter as if it were already in that converter's
        // source system, so each result line is one possible reading of the input.
        double[] gcj02 = CoordinateConverter.wgs84ToGcj02(lng, lat);
        double[] wgs84 = CoordinateConverter.gcj02ToWgs84(lng, lat);
        double[] bdToGcj = CoordinateConverter.bd09ToGcj02(lng, lat);
        double[] bdToWgs = CoordinateConverter.bd09ToWgs84(lng, lat);
        StringBuilder builder = new StringBuilder();
        builder.append("十进制：").append(format(lng)).append(", ").append(format(lat)).append("\n")
                .append("度分秒：").append(LocationHelper.formatDms(lng)).append(", ").append(LocationHelper.formatDms(lat)).append("\n\n")
                .append("WGS-84 转 GCJ-02：").append(format(gcj02[0])).append(", ").append(format(gcj02[1])).append("\n")
                .append("GCJ-02 转 WGS-84：").append(format(wgs84[0])).append(", ").append(format(wgs84[1])).append("\n")
                .append("BD-09 转 GCJ-02：").append(format(bdToGcj[0])).append(", ").append(format(bdToGcj[1])).append("\n")
                .append("BD-09 转 WGS-84：").append(format(bdToWgs[0])).append(", ").append(format(bdToWgs[1]));
        resultView.setText(builder);
    }

    private static String format(double value) {
        // Locale.US keeps a dot as the decimal separator on every device; values are cut to six
        // places, e.g. 116.3910000 becomes "116.391000".
        return String.format(Locale.US, "%.6f", value);
    }

    private void onResultClick(View v) {
        // Before the first conversion there is nothing to copy.
        if (TextUtils.isEmpty(resultView.getText())) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", resultView.getText().toString()));
        ToastHelper.makeText(App.getInstance(), "已复制到剪切板", Toast.LENGTH_SHORT).show();
    }
}
