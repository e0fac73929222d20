package com.dramenix.dragonmap.ui.home.online.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dramenix.ads.core.model.listener.SimpleAdListener;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.core.MapTypeSettings;
import ads.AdManager;
import com.dramenix.dragonmap.core.event.BdStyleChangedEvent;
import com.dramenix.dragonmap.core.event.BdTrafficChangedEvent;
import app.event.LanguageChangedEvent;
import app.event.RotateChangedEvent;
import event.MapSourceChangedEvent;
import app.event.MapStyleChangedEvent;
import com.dramenix.dragonmap.core.event.PlanetTypeEvent;
import app.support.AppUtils;
import com.dramenix.dragonmap.util.base.PrefsUtils;
import app.map.ToastHelper;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.widget.GetMoneyDialog;
import com.dramenix.dragonmap.model.user.UserProxy;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MapSettingsFragment extends BaseFragment {
    /**
     * Static, so it outlives this fragment and forces HD on the next initVipOptions. It is never
     * persisted.
     */
    public static boolean vipTrialUnlocked;

    private ViewGroup rootView;
    /** 记录最初选中的按钮，点击的时候未解锁则弹窗，不会选中新按钮，而是仍旧选中原来的按钮 */
    private RadioButton rbWithVip;

    public static Fragment newInstance() {
        return new MapSettingsFragment();
    }

    private static void saveBdTraffic(boolean bdTraffic) {
        PrefsUtils.putBoolean2(App.getInstance(), "key_bdmap_traffic", bdTraffic);
    }

    public static boolean isBdTrafficEnabled() {
        return PrefsUtils.getBoolean2(App.getInstance(), "key_bdmap_traffic", false);
    }

    public static boolean isMapBoxRotateEnabled() {
        return PrefsUtils.getBoolean2(App.getInstance(), "key_map_box_rotate",
                false);
    }

    private static void saveMapBoxRotate(boolean rotate) {
        PrefsUtils.putBoolean2(App.getInstance(), "key_map_box_rotate", rotate);
    }

    /**
     * The default 2 matches rb_satellite2 below. The value is stored as a long, so saveBdMapStyle
     * must keep using putLong.
     */
    public static int getBdMapStyle() {
        return (int) PrefsUtils.getLong2(App.getInstance(), "key_bd_map_style_v2",
                2L);
    }

    /** 保存百度地图风格：标准地图/地球仪/卫星地图 */
    private static void saveBdMapStyle(int style) {
        PrefsUtils.putLong2(App.getInstance(), "key_bd_map_style_v2", style);
    }

    public static String getMapBoxStyle() {
        String style = PrefsUtils.getString3(App.getInstance(), "key_map_box_style",
                "mapbox://styles/mapbox/satellite-streets-v11");

        /* 已保存的 traffic-day 样式替换为卫星地图样式 */
        if ("mapbox://styles/mapbox/traffic-day-v2".equals(style)) {
            style = "mapbox://styles/mapbox/satellite-streets-v11";

            // Written back so the stored value is migrated once and later reads skip the check.
            saveMapBoxStyle(style);
        }

        return style;
    }

    /** 保存 MapBox 地图样式 */
    private static void saveMapBoxStyle(String style) {
        PrefsUtils.putString2(App.getInstance(), "key_map_box_style", style);
    }

    public static String getMapBoxLanguage() {
        return PrefsUtils.getString3(App.getInstance(), "key_map_box_language",
                "name_zh-Hans");
    }

    /** 保存 MapBox 语言 */
    private static void saveMapBoxLanguage(String language) {
        PrefsUtils.putString2(App.getInstance(), "key_map_box_language", language);
    }

    /**
     * 1001 is MapBox, 1002 the 3D globe and 1003 Baidu, as used by initMapSourceOptions; the
     * default is MapBox. Stored as a long.
     */
    public static int getMapSourceType() {
        return (int) PrefsUtils.getLong2(App.getInstance(), "key_map_source_type3",
                1001L);
    }

    public static void saveMapSourceType(int mapSourceType) {
        PrefsUtils.putLong2(App.getInstance(), "key_map_source_type3", mapSourceType);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notchtools.geek.com.notchtools.NotchTools.getFullScreenTools().fullScreenUseStatus(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment framework adds the returned view to container.
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_online_map_settings,
                container, false);

        // initVipOptions must run before any click reaches onMapSourceChecked, since it sets
        // rbWithVip.
        initToolbar();
        initMapSourceOptions();
        initMapBoxStyleOptions();
        initLanguageOptions();
        initSwitches();
        initVipOptions();
        initMapStyleOptions();

        return rootView;
    }

    private void initToolbar() {
        // The host Activity must be a CommonActivity, or this cast fails.
        CommonActivity homepageActivity = (CommonActivity) getActivity();
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);

        toolbar.setTitle("地图设置");
        homepageActivity.setSupportActionBar(toolbar);
        homepageActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        /* 将 ActionBar 左侧默认返回按钮替换成白色 */
        homepageActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);
    }

    private void initMapSourceOptions() {
        TextView sourceTitle = rootView.findViewById(R.id.text_source_title);
        final ViewGroup boxLayout = rootView.findViewById(R.id.layout_box);
        final ViewGroup globeLayout = rootView.findViewById(R.id.layout_globe);
        final ViewGroup baiduLayout = rootView.findViewById(R.id.layout_baidu);
        // 0 号视图是 MapBox 卡片
        final MapSourceView[] mapSourceViews = new MapSourceView[]{
                rootView.findViewById(R.id.map_source_view_box),
                rootView.findViewById(R.id.map_source_view_globe),
                rootView.findViewById(R.id.map_source_view_baidu)
        };
        // sourceNames and sourceIcons are indexed in step with mapSourceViews, so keep the three
        // arrays in the same order.
        String[] sourceNames = new String[]{
                "MapBox",
                "3D星球",
                "百度地图"
        };
        final int[] sourceIcons = new int[]{
                R.drawable.ic_map_source_box,
                R.drawable.ic_map_source_globe,
                R.drawable.ic_map_source_baidu
        };

        View.OnClickListener onClickListener;
        final int defaultCheckId;
        // Any stored value other than 1001 or 1003 shows the globe card, but the stored value
        // itself is left as it is.
        switch (getMapSourceType()) {
            case 1001:
                defaultCheckId = R.id.map_source_view_box;
                boxLayout.setVisibility(View.VISIBLE);
                globeLayout.setVisibility(View.GONE);
                baiduLayout.setVisibility(View.GONE);
                sourceTitle.setText(R.string.map_settings_map_source_type_mapbox);
                break;
            case 1003:
                defaultCheckId = R.id.map_source_view_baidu;
                boxLayout.setVisibility(View.GONE);
                globeLayout.setVisibility(View.GONE);
                baiduLayout.setVisibility(View.VISIBLE);
                sourceTitle.setText(R.string.map_settings_map_source_type_baidu);
                break;
            case 1002:
            default:
                defaultCheckId = R.id.map_source_view_globe;
                boxLayout.setVisibility(View.GONE);
                globeLayout.setVisibility(View.VISIBLE);
                baiduLayout.setVisibility(View.GONE);
                sourceTitle.setText(R.string.map_settings_map_source_type_globe);
                break;
        }

        // The setActive indices assume the array order box, globe, baidu. Unlisted ids fall
        // through to the globe branch and save 1002.
        onClickListener = v -> {
            int sourceType;
            switch (v.getId()) {
                case R.id.map_source_view_box:
                    sourceType = 1001;
                    boxLayout.setVisibility(View.VISIBLE);
                    globeLayout.setVisibility(View.GONE);
                    baiduLayout.setVisibility(View.GONE);
                    mapSourceViews[0].setActive(true);
                    mapSourceViews[1].setActive(false);
                    mapSourceViews[2].setActive(false);
                    sourceTitle.setText(R.string.map_settings_map_source_type_mapbox);
                    ToastHelper.makeText(App.getInstance(), "已切换为“MapBox”图源", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.map_source_view_baidu:
                    sourceType = 1003;
                    boxLayout.setVisibility(View.GONE);
                    globeLayout.setVisibility(View.GONE);
                    baiduLayout.setVisibility(View.VISIBLE);
                    mapSourceViews[0].setActive(false);
                    mapSourceViews[1].setActive(false);
                    mapSourceViews[2].setActive(true);
                    sourceTitle.setText(R.string.map_settings_map_source_type_baidu);
                    ToastHelper.makeText(App.getInstance(), "已切换为“百度地图”图源", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.map_source_view_globe:
                default:
                    sourceType = 1002;
                    boxLayout.setVisibility(View.GONE);
                    globeLayout.setVisibility(View.VISIBLE);
                    baiduLayout.setVisibility(View.GONE);
                    mapSourceViews[0].setActive(false);
                    mapSourceViews[1].setActive(true);
                    mapSourceViews[2].setActive(false);
                    ToastHelper.makeText(App.getInstance(), "已切换为“3D星球”图源", Toast.LENGTH_SHORT).show();
                    sourceTitle.setText(R.string.map_settings_map_source_type_globe);
                    break;
            }

            // Saved after the UI update, so the stored value is already the new one when
            // MapSourceChangedEvent is built.
            saveMapSourceType(sourceType);
            EventBus.getDefault().post(new MapSourceChangedEvent());
        };

        for (int i = 0; i < mapSourceViews.length; i++) {
            MapSourceView mapSourceView = mapSourceViews[i];
            mapSourceView.setSourceName(sourceNames[i]);
            // The active state comes from the stored type rather than a click, so no toast or save
            // happens here.
            mapSourceView.setActive(mapSourceView.getId() == defaultCheckId);
            mapSourceView.setTag(i);
            mapSourceView.setOnClickListener(onClickListener);

            Glide.with(App.getInstance())
                    .load(sourceIcons[i])
                    .placeholder(R.drawable.ic_map_source_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mapSourceView);
        }
    }

    private void initMapBoxStyleOptions() {
        RadioGroup radioGroup = rootView.findViewById(R.id.radio_group_map_style);
        RadioButton rbStreets = rootView.findViewById(R.id.rb_streets);
        RadioButton rbSatellite = rootView.findViewById(R.id.rb_satellite);
        RadioButton rbTerrain = rootView.findViewById(R.id.rb_terrain);
        RadioButton rbBlob = rootView.findViewById(R.id.rb_blob);

        // Buttons are checked before the listener below is set, so restoring the stored style
        // neither saves nor toasts. A stored style outside these four leaves nothing checked.
        String style = getMapBoxStyle();
        switch (style) {
            case "mapbox://styles/mapbox/streets-v11":
                rbStreets.setChecked(true);
                break;
            case "mapbox://styles/mapbox/satellite-streets-v11":
                rbSatellite.setChecked(true);
                break;
            case "mapbox://styles/mapbox/satellite-v9":
                rbBlob.setChecked(true);
                break;
            case "mapbox://styles/mapbox/outdoors-v11":
                rbTerrain.setChecked(true);
                break;
        }

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            /* 默认选中卫星地图 */
            String newStyle = "mapbox://styles/mapbox/satellite-streets-v11";
            switch (checkedId) {
                case R.id.rb_streets:
                    ToastHelper.makeText(App.getInstance(), "已切换为“标准地图”", Toast.LENGTH_SHORT).show();
                    newStyle = "mapbox://styles/mapbox/streets-v11";
                    break;
                case R.id.rb_terrain:
                    ToastHelper.makeText(App.getInstance(), "已切换为“户外地图”", Toast.LENGTH_SHORT).show();
                    newStyle = "mapbox://styles/mapbox/outdoors-v11";
                    break;
                case R.id.rb_blob:
                    ToastHelper.makeText(App.getInstance(), "已切换为“卫星(无路网)地图”", Toast.LENGTH_SHORT).show();
                    newStyle = "mapbox://styles/mapbox/satellite-v9";
                    break;
                case R.id.rb_satellite:
                    newStyle = "mapbox://styles/mapbox/satellite-streets-v11";
                    ToastHelper.makeText(App.getInstance(), "已切换为“卫星地图”", Toast.LENGTH_SHORT).show();
                    break;
            }

            saveMapBoxStyle(newStyle);
            EventBus.getDefault().post(new MapStyleChangedEvent());
        });
    }

    private void initLanguageOptions() {
        RadioGroup radioGroup = rootView.findViewById(R.id.radio_group_language);
        RadioButton rbZh = rootView.findViewById(R.id.rb_zh);
        RadioButton rbEn = rootView.findViewById(R.id.rb_en);
        RadioButton rbJa = rootView.findViewById(R.id.rb_ja);
        RadioButton rbKo = rootView.findViewById(R.id.rb_ko);

        // Checked before the listener is set, as for the styles; an unknown stored value leaves
        // nothing checked.
        String language = getMapBoxLanguage();
        switch (language) {
            case "name_zh-Hans":
                rbZh.setChecked(true);
                break;
            case "name_en":
                rbEn.setChecked(true);
                break;
            case "name_ja":
                rbJa.setChecked(true);
                break;
            case "name_ko":
                rbKo.setChecked(true);
                break;
        }

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            String newLanguage;
            switch (checkedId) {
                case R.id.rb_zh:
                    ToastHelper.makeText(App.getInstance(), "已切换为“汉语”", Toast.LENGTH_SHORT).show();
                    newLanguage = "name_zh-Hans";
                    break;
                case R.id.rb_en:
                    ToastHelper.makeText(App.getInstance(), "已切换为“英语”", Toast.LENGTH_SHORT).show();
                    newLanguage = "name_en";
                    break;
                case R.id.rb_ja:
                    ToastHelper.makeText(App.getInstance(), "已切换为“日语”", Toast.LENGTH_SHORT).show();
                    newLanguage = "name_ja";
                    break;
                // Korean is also what gets saved for any id not listed, including -1.
                case R.id.rb_ko:
                default:
                    ToastHelper.makeText(App.getInstance(), "已切换为“韩语”", Toast.LENGTH_SHORT).show();
                    newLanguage = "name_ko";
                    break;
            }

            saveMapBoxLanguage(newLanguage);
            EventBus.getDefault().post(new LanguageChangedEvent());
        });
    }

    private void initSwitches() {
        CheckBox rotateCheckBox = rootView.findViewById(R.id.checkbox_rotate);
        RelativeLayout rotateView = rootView.findViewById(R.id.layout_rotate);
        rotateCheckBox.setChecked(isMapBoxRotateEnabled());
        rotateView.setOnClickListener(v -> {
            // The whole row toggles the box; the new state is read back after the toggle and then
            // saved.
            rotateCheckBox.setChecked(!rotateCheckBox.isChecked());

            saveMapBoxRotate(rotateCheckBox.isChecked());
            EventBus.getDefault().post(new RotateChangedEvent());
        });

        CheckBox trafficCheckBox = rootView.findViewById(R.id.checkbox_traffic);
        final RelativeLayout trafficView = rootView.findViewById(R.id.layout_traffic);
        trafficCheckBox.setChecked(isBdTrafficEnabled());
        trafficView.setOnClickListener(v -> {
            trafficCheckBox.setChecked(!trafficCheckBox.isChecked());

            saveBdTraffic(trafficCheckBox.isChecked());
            // Only the traffic event carries the new state. The rotate event is built with no
            // argument, so its state is only available from isMapBoxRotateEnabled.
            EventBus.getDefault().post(new BdTrafficChangedEvent(trafficCheckBox.isChecked()));
        });
    }

    /**
     *
     * @param uidVipTypeMap 含有所有切换地图样式的 RadioButton 和其对应的枚举的 Map
     * @param radioGroup    地图样式切换的 RadioGroup
     * @param view          RadioButton
     */
    private void onMapSourceChecked(Map<Integer, Integer> uidVipTypeMap, RadioGroup radioGroup, View view) {
        // The same rule applies here: an id missing from the map throws when unboxed.
        int checkedVipType = uidVipTypeMap.get(view.getId());
        if (checkedVipType == 2002 && (!UserProxy.getInstance().isVip())) {
            // The click has already checked the locked button, so the check goes back to the last
            // allowed one.
            rbWithVip.setChecked(true);

            Context context = getContext();
            // With ads off, only buying VIP is offered. With ads on, the dialog also offers a
            // one-time trial by reward video.
            if (!AdManager.canShowAd(AdManager.getRewardVideoPlacement())) {
                /* 仅提示购买会员 */
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                builder.theme(Theme.LIGHT);
                builder.title("VIP高清");
                builder.content(Html.fromHtml("此功能仅对VIP用户开放。"));
                builder.neutralText("购买会员");
                builder.positiveText("好的");
                builder.onNeutral((dialog, which) ->
                        new GetMoneyDialog().show(context, "earth", true));

                // Rounded white background with 7dp corners, set on the window before show.
                MaterialDialog mdDialog = builder.build();
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(AppUtils.dp2px(context, 7));
                drawable.setColor(Color.WHITE);
                mdDialog.getWindow().setBackgroundDrawable(drawable);
                mdDialog.show();
            } else {
                /* 可观看视频广告试用 */
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                builder.theme(Theme.LIGHT);
                builder.title("功能试用");
                builder.content(Html.fromHtml("此功能仅对VIP用户开放，您是否要" +
                        "<font color='#fd9003'>观看一段视频广告</font>来试用" +
                        "<font color='#fd9003'>一次</font>" +
                        "此功能？"));
                builder.neutralText("购买会员");
                builder.positiveText("好的");
                builder.negativeText("取消");
                builder.onNeutral((dialog, which) -> new GetMoneyDialog().show(context, "earth", true));
                // This callback runs the reward-video unlock with the dialog and the action that
                // was pressed.
                builder.onPositive((dialog, which) -> unlockWithRewardVideo(context, radioGroup, dialog, which));

                MaterialDialog mdDialog = builder.build();
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(AppUtils.dp2px(context, 7));
                drawable.setColor(Color.WHITE);
                mdDialog.getWindow().setBackgroundDrawable(drawable);
                mdDialog.show();
            }
        } else {
            // Any permitted pick ends a running trial.
            vipTrialUnlocked = false;
            MapTypeSettings.saveMapType(checkedVipType);
            EventBus.getDefault().post(new PlanetTypeEvent(checkedVipType));
            // Remember this button as the one to fall back to on the next locked click.
            rbWithVip = (RadioButton) radioGroup.findViewById(
                    radioGroup.getCheckedRadioButtonId()
            );
            ToastHelper.makeText(App.getInstance(), "已切换为“" + rbWithVip.getText() + "”",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 用激励视频广告解锁“VIP高清”地图
     *
     * @param context      Activity
     * @param radioGroup   地图样式切换的 RadioGroup
     * @param dialog       弹窗
     * @param dialogAction 点击弹窗的哪个按钮（肯定是非购买按钮）
     */
    private void unlockWithRewardVideo(Context context, RadioGroup radioGroup, MaterialDialog dialog,
                                       DialogAction dialogAction) {
        try {
            if (AdManager.isAdLoaded("rewardVideo")) {
                // context comes from getContext(), so the cast requires the fragment to be
                // attached to an Activity.
                boolean adShow = AdManager.showRewardAd((Activity) context, "rewardVideo",
                        new SimpleAdListener() {
                            @Override
                            public void onReward() {
                                ToastHelper.makeText(App.getInstance(), "已切换为“VIP高清”",
                                        Toast.LENGTH_SHORT).show();
                                // The flag is held only in memory and HD is not written to
                                // MapTypeSettings, so the trial lasts until the process ends or
                                // another type is picked. rbWithVip is not moved to HD, so a later
                                // locked click falls back to the earlier button.
                                vipTrialUnlocked = true;

                                ((RadioButton) radioGroup.findViewById(R.id.rb_hd_map))
                                        .setChecked(true);
                                EventBus.getDefault().post(new PlanetTypeEvent(2002));
                            }
                        });
                // The ad could not be shown, so request a new one and ask the user to tap again.
                if (!adShow) {
                    AdManager.reloadAd("rewardVideo");

                    Toast.makeText(App.getInstance(), R.string.ad_loading_please_wait_a_moment_and_click_again,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(App.getInstance(), R.string.ad_loading_please_wait_a_moment_and_click_again,
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initVipOptions() {
        RadioGroup radioGroup = rootView.findViewById(R.id.rg_map_style_with_vip);
        /* RadioButton ID 到 vipType 的映射 */
        Map<Integer, Integer> uidVipTypeMap = new HashMap<>();
        uidVipTypeMap.put(R.id.rb_standard_map, 2001);
        // 2002 is the only type that onMapSourceChecked keeps behind VIP.
        uidVipTypeMap.put(R.id.rb_hd_map, 2002);
        uidVipTypeMap.put(R.id.rb_landform_map, 2003);
        uidVipTypeMap.put(R.id.rb_dayandnight_map, 2004);

        View.OnClickListener onClickListener = v ->
                onMapSourceChecked(uidVipTypeMap, radioGroup, v);

        int checkedVipType = MapTypeSettings.getMapType();
        if (vipTrialUnlocked) {
            // 手动解锁的VIP高清地图取消选中状态，暂时只好使用变量强制选中VIP高清
            checkedVipType = 2002;
        }

        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
            // Every child must be a RadioButton whose id is a key of uidVipTypeMap, or else the
            // cast or the unboxing throws.
            int checkedVipTypeTemp = uidVipTypeMap.get(rb.getId());

            if (checkedVipTypeTemp == checkedVipType) {
                rb.setChecked(true);
                rbWithVip = rb;
            }

            // These are click listeners, not a checked-change listener. The setChecked calls above
            // and in onReward never reach onMapSourceChecked, so restoring or forcing a selection
            // never saves, toasts or reverts.
            rb.setOnClickListener(onClickListener);
        }
    }

    private void initMapStyleOptions() {
        RadioGroup radioGroup = rootView.findViewById(R.id.rg_map_style);
        RadioButton standardButton = rootView.findViewById(R.id.rb_standard);
        RadioButton satelliteButton = rootView.findViewById(R.id.rb_satellite2);
        RadioButton globeButton = rootView.findViewById(R.id.rb_globe);

        // Restored before the listener is set; values other than 1, 2 or 3 leave nothing checked.
        int mapStyle = getBdMapStyle();
        switch (mapStyle) {
            case 1:
                standardButton.setChecked(true);
                break;
            case 2:
                satelliteButton.setChecked(true);
                break;
            case 3:
                globeButton.setChecked(true);
                break;
        }

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // 3 is the globe value: the rb_globe case leaves it unchanged, and so does any
            // unlisted id, including -1.
            int checkedMapStyle = 3;
            switch (checkedId) {
                case R.id.rb_standard:
                    checkedMapStyle = 1;
                    ToastHelper.makeText(App.getInstance(), "已切换为“标准地图”",
                            Toast.LENGTH_SHORT).show();
                    break;
                case R.id.rb_satellite2:
                    checkedMapStyle = 2;
                    ToastHelper.makeText(App.getInstance(), "已切换为“卫星地图”",
                            Toast.LENGTH_SHORT).show();
                    break;
                case R.id.rb_globe:
                    ToastHelper.makeText(App.getInstance(), "已切换为“地球仪”",
                            Toast.LENGTH_SHORT).show();
                    break;
            }

            saveBdMapStyle(checkedMapStyle);
            EventBus.getDefault().post(new BdStyleChangedEvent());
        });
    }
}
