/*
 * Lets the user create, edit or delete a custom tile map source. start() serializes an existing
 * OtherMapSource to JSON in the intent, and onCreate parses it back; a non-null source puts the
 * screen in edit mode, which prefills the inputs and shows a delete button. Saving validates the
 * form, then either updates the parsed source or builds a new one, hands it to OtherSourceManager
 * and finishes. The road-network choice is kept as a single string: null for the blank option, one
 * of two TextConstants values for the preset options, or the user's own URL for the custom option.
 */
package com.dramenix.dragonmap.ui.home.map;

import app.map.ToastHelper;
import app.support.AppUtils;
import app.text.TextConstants;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.model.online.OtherMapSource;
import com.dramenix.dragonmap.ui.home.source.OtherSourceManager;
import com.dramenix.dragonmap.util.base.GsonUtil;

public class CreateOtherSourceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key that start() writes the JSON under and onCreate reads back.
     */
    private static final String PARAMS_MAP_SOURCE = "PARAMS_MAP_SOURCE";

    private EditText titleInput;
    private EditText urlInput;
    private EditText zoomInput;
    private RadioGroup roadNetworkGroup;
    /**
     * Null in create mode and set from the intent in edit mode; onClick assigns it on a first
     * save, so it is non-null when saveSource is called.
     */
    private OtherMapSource source;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_other_source);
        //编辑时传入参数
        if (getIntent() != null) {
            // A missing extra or malformed JSON either yields null or is caught here, so in both
            // cases source stays null and the screen falls back to create mode.
            try {
                source = GsonUtil.fromJson(getIntent().getStringExtra(PARAMS_MAP_SOURCE),
                        OtherMapSource.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initToolbar();
        // Must run after source is parsed, because initViews prefills the form from it.
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn__save).setOnClickListener(this);
        titleInput = findViewById(R.id.edt__source_name);
        urlInput = findViewById(R.id.edt__source_url);
        roadNetworkGroup = findViewById(R.id.radio_group__road);
        zoomInput = findViewById(R.id.edt__max_zoom_level);
        final LinearLayout layCustomRoad = findViewById(R.id.ll__custom_road_url);
        // The custom road URL layout is visible only while the custom radio is checked. The
        // listener is attached before the prefill below, so restoring a saved custom URL also
        // reveals its field.
        roadNetworkGroup.setOnCheckedChangeListener((group, checkedId)
                -> updateRoadNetworkVisibility(layCustomRoad, group, checkedId));
        if (source != null) {
            titleInput.setText(source.getTitle());
            urlInput.setText(source.getUrl());
            zoomInput.setText(String.valueOf(source.getMaxZoom()));
            Button deleteButton = findViewById(R.id.btn__delete);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(this::deleteSource);
            RadioButton btnArray = findViewById(R.id.radio__button);
            RadioButton btnNormal = findViewById(R.id.radio_normal);
            RadioButton btnCustom = findViewById(R.id.radio_tencent);
            RadioButton btnBlank = findViewById(R.id.radio_blank);
            String roadUrl = source.getRoadNetwork();
            // Maps the saved road string back to a radio: null or empty selects blank, textThird
            // selects radio__button, secondText selects radio_normal, and any other value is
            // treated as a custom URL and copied into its text field.
            if (TextUtils.isEmpty(roadUrl)) {
                btnBlank.setChecked(true);
            } else if (roadUrl.equals(TextConstants.textThird)) {
                btnArray.setChecked(true);
            } else {
                if (roadUrl.equals(TextConstants.secondText)) {
                    btnNormal.setChecked(true);
                } else {
                    btnCustom.setChecked(true);
                    EditText edtCustom = findViewById(R.id.edt__custom_road);
                    edtCustom.setText(roadUrl);
                }
            }
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.create_other_source);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        AppUtils.setLightStatusBar(true, getWindow());
    }

    private static void updateRoadNetworkVisibility(LinearLayout layCustomRoad,
                                                    @SuppressWarnings("unused") RadioGroup group,
                                                    int checkedId) {
        if (checkedId == R.id.radio_tencent) {
            layCustomRoad.setVisibility(View.VISIBLE);
        } else {
            layCustomRoad.setVisibility(View.GONE);
        }
    }

    private void deleteSource(@SuppressWarnings("unused") View v) {
        ToastHelper.makeText(App.getInstance(), R.string.toast_delete_success, Toast.LENGTH_SHORT)
                .show();
        // Only reachable in edit mode, since the delete button is made visible only when source is
        // non-null.
        OtherSourceManager.getInstance().removeSource(source);
        finish();
    }

    public static void start(Context context, OtherMapSource source) {
        Intent starter = new Intent(context, CreateOtherSourceActivity.class);
        // With no source no extra is added, and onCreate reads that as create mode.
        if (source != null)
            starter.putExtra(PARAMS_MAP_SOURCE, GsonUtil.toJson(source));
        context.startActivity(starter);
    }

    @Override
    public void onClick(@SuppressWarnings("unused") View v) {
        final String title = titleInput.getText().toString();
        final String url = urlInput.getText().toString();
        int maxZoom;
        try {
            // Empty or non-numeric input becomes -1, which the range check below then rejects.
            maxZoom = Integer.parseInt(zoomInput.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            maxZoom = -1;
        }
        if (TextUtils.isEmpty(title)) {
            ToastHelper.makeText(this, R.string.toast_fill_title, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(url)) {
            ToastHelper.makeText(this, R.string.toast_fill_url, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!url.contains("x") || !url.contains("y") || !url.contains("z")) {
            ToastHelper.makeText(this, "瓦片地址格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        String roadNetwork = null;
        // When the blank radio is checked or none is, roadNetwork stays null.
        switch (roadNetworkGroup.getCheckedRadioButtonId()) {
            case R.id.radio_tencent:
                roadNetwork = ((EditText) findViewById(R.id.edt__custom_road)).getText()
                        .toString();
                if (!roadNetwork.contains("x") || !roadNetwork.contains("y")
                        || !roadNetwork.contains("z")) {
                    ToastHelper.makeText(this, "路网地址格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case R.id.radio__button:
                roadNetwork = TextConstants.textThird;
                break;
            case R.id.radio_normal:
                roadNetwork = TextConstants.secondText;
                break;
            default:
                break;
        }
        // Accepts 3 to 28 inclusive. This check runs after the road validation, so a bad road URL
        // is reported before a bad zoom.
        if (maxZoom < 3 || maxZoom > 28) {
            ToastHelper.makeText(this, "最大层级范围不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        // Edit mode updates the parsed object in place and create mode builds a new one; both
        // paths then share the single saveSource call.
        if (source != null) {
            //edit
            source.setTitle(title);
            source.setUrl(url);
            source.setRoadNetwork(roadNetwork);
            source.setMaxZoom(maxZoom);
            ToastHelper.makeText(this, R.string.toast_save_success, Toast.LENGTH_SHORT).show();
        } else {
            //create
            source = new OtherMapSource(title, url, roadNetwork, maxZoom);
            ToastHelper.makeText(this, R.string.toast_add_success, Toast.LENGTH_SHORT).show();
        }
        OtherSourceManager.getInstance().saveSource(source);
        finish();
    }
}
