/*
 * Shows typed text as a scrolling marquee on the full screen, and keeps the display awake while
 * the activity is open. onStartClick swaps the input panel for the marquee and enters full screen.
 * onLedClick reverses each of those steps.
 */
package com.dramenix.dragonmap.ui.discover.tool.led;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;

import app.map.SafeAnalytics;
import app.map.ToastHelper;

/**
 * LED字幕：输入文字后全屏滚动显示，点一下屏幕回到输入。
 */
public class LEDActivity extends BaseActivity {
    private View inputPanel;
    private EditText inputText;
    private TextView ledText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on for the whole time the activity is shown, not only while the text
        // scrolls.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_led);
        inputPanel = findViewById(R.id.led_input_panel);
        inputText = findViewById(R.id.led_input);
        ledText = findViewById(R.id.led_text);
        findViewById(R.id.led_start).setOnClickListener(this::onStartClick);
        findViewById(R.id.led_back).setOnClickListener(v -> finish());
        ledText.setOnClickListener(this::onLedClick);
        SafeAnalytics.onEvent("e_led_show");
    }

    private void onStartClick(View v) {
        // The text is trimmed, so input of only spaces counts as empty.
        String text = inputText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastHelper.makeText(App.getInstance(), "请输入字幕内容", Toast.LENGTH_SHORT).show();
            return;
        }
        ledText.setText(text);
        inputPanel.setVisibility(View.GONE);
        ledText.setVisibility(View.VISIBLE);
        // The marquee only runs while the view is selected.
        ledText.setSelected(true);
        // Full screen applies only while the text scrolls; onLedClick clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void onLedClick(View v) {
        // Deselecting stops the marquee before the view is hidden, and pairs with
        // setSelected(true) in onStartClick.
        ledText.setSelected(false);
        ledText.setVisibility(View.GONE);
        inputPanel.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
