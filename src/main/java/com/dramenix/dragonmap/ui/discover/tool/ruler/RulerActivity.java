/*
 * Shows a full-screen ruler whose unit and direction are read from RulerPreferences at creation.
 * Those values are written into the shared RulerConfig before the layout is inflated. The unit and
 * direction buttons each flip the stored value and recreate the activity, so every change goes
 * through onCreate again.
 */
package com.dramenix.dragonmap.ui.discover.tool.ruler;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;

/**
 * 尺子：全屏横向的标尺（MainSurfaceView）。单位（cm/inch）和方向保存在 RulerPreferences 中，
 * RulerConfig 必须在创建视图之前按屏幕的物理像素密度设好。
 */
public class RulerActivity extends BaseActivity {
    /**
     * Preference keys for the stored unit ("cm" or "inch") and direction.
     */
    public static final String KEY_UNIT = "ruler_unit";
    public static final String KEY_DIRECTION = "ruler_direction";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RulerPreferences preferences = RulerPreferences.getInstance(this);
        // The defaults are centimetres and the right direction when nothing is stored yet.
        String unit = (String) preferences.getValue(KEY_UNIT, "cm");
        String direction = (String) preferences.getValue(KEY_DIRECTION, "ruler_direction_right");
        // initConfig runs before setContentView, because the ruler view is built there and reads
        // RulerConfig.
        initConfig(unit, direction);
        setContentView(R.layout.activity_ruler);

        TextView unitButton = findViewById(R.id.ruler_unit);
        unitButton.setText("cm".equals(unit) ? "cm" : "inch");
        // The lambdas capture the unit and direction read at creation; this works because each
        // click recreates the activity, which reads them again.
        unitButton.setOnClickListener(v -> onUnitClick(preferences, unit, v));
        findViewById(R.id.ruler_direction).setOnClickListener(v -> onDirectionClick(preferences, direction, v));
        findViewById(R.id.ruler_back).setOnClickListener(v -> finish());
    }

    /**
     * The ruler lies along the long side of the screen. One cm tick is 1 mm (xdpi / 25.4 px), one
     * inch tick 1/16 inch (two steps of xdpi / 32 px).
     */
    private void initConfig(String unit, String direction) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The long side becomes the width whatever the orientation is; for example, 1080×2340 px
        // gives width 2340 and height 1080.
        float width = Math.max(metrics.widthPixels, metrics.heightPixels);
        float height = Math.min(metrics.widthPixels, metrics.heightPixels);
        // Only xdpi is used for both scales; with xdpi 406, mm is about 15.98 px and inch32 about
        // 12.69 px.
        float mm = metrics.xdpi / 25.4f;
        float inch32 = metrics.xdpi / 32f;
        RulerConfig.getInstance()
                .setUnit(unit)
                .setDirection(direction)
                .setWidth(width)
                .setHeight(height)
                .setMargin(0)
                .setCmScale(mm)
                .setStart(mm)
                .setInchScale(inch32)
                .setTickSpacing(2 * inch32);
    }

    private void onUnitClick(RulerPreferences preferences, String unit, View v) {
        // Any stored value other than "cm" is treated as inch, so the toggle always writes one of
        // the two.
        preferences.setValue(KEY_UNIT, "cm".equals(unit) ? "inch" : "cm");
        recreate();
    }

    private void onDirectionClick(RulerPreferences preferences, String direction, View v) {
        // Any value other than the left direction counts as right, so a click always sets left or
        // right.
        preferences.setValue(KEY_DIRECTION, "ruler_direction_left".equals(direction) ? "ruler_direction_right" : "ruler_direction_left");
        recreate();
    }
}
