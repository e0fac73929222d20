/*
 * Settings screen that switches between the Mapbox source and user-defined other sources, and sets
 * the Mapbox style, label language, rotation and earth options. Each choice is written through
 * PrefsUtils under a KEY_ constant and then announced with an EventBus event; the public static
 * getters read the same keys back with defaults, so other code can query settings without this
 * fragment. The fragment registers with EventBus in onCreate and unregisters in onDestroy. While
 * registered, it refreshes its other-source list on OtherMapSourceHolder events and turns QR scan
 * results into saved sources. onCreateView inflates the layout into rootView, then each init
 * method wires its section from it.
 */
package com.dramenix.dragonmap.ui.home.map;

import app.collect.CollectManager;
import event.MapboxEarthChangedEvent;
import app.event.LanguageChangedEvent;
import event.MapSourceChangedEvent;
import app.event.MapStyleChangedEvent;
import app.event.OtherMapSourceHolder;
import app.event.RotateChangedEvent;
import app.event.OtherRotateChangedEvent;
import event.ScanResultEvent;
import app.map.ToastHelper;
import app.support.AppUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.online.OtherMapSource;
import com.dramenix.dragonmap.ui.home.source.OtherSourceManager;
import com.dramenix.dragonmap.util.base.PrefsUtils;

import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

public class MapSettingsFragment extends BaseFragment {

    /**
     * Preference keys; changing any of these strings leaves values already stored under the old
     * key unread.
     */
    private static final String KEY_MAP_BOX_EARTH = "key_map_box_earth";
    private static final String KEY_MAP_BOX_ROTATE = "key_map_box_rotate";
    private static final String KEY_MAP_BOX_LANGUAGE2 = "key_map_box_language2";
    private static final String KEY_MAP_SOURCE_TYPE7 = "key_map_source_type7";
    private static final String KEY_MAP_BOX_STYLE = "key_map_box_style";
    private static final String KEY_MAP_BOX_ROTATE_OTHER = "key_map_box_rotate_other";

    /**
     * Mapbox style URIs are stored verbatim under KEY_MAP_BOX_STYLE and matched with string
     * equality in initMapSettings.
     */
    private static final String MAP_STYLE_STANDARD = "mapbox://styles/mapbox/streets-v11";
    private static final String MAP_STYLE_OUTDOORS = "mapbox://styles/mapbox/outdoors-v11";
    private static final String MAP_STYLE_SATELLITE = "mapbox://styles/mapbox/satellite-streets-v11";
    private static final String MAP_STYLE_SATELLITE_PURE = "mapbox://styles/mapbox/satellite-v9";
    /**
     * Used only for migration: getMapStyle rewrites a stored value equal to this into
     * MAP_STYLE_SATELLITE.
     */
    private static final String MAP_STYLE_DEFAULT = "mapbox://styles/mapbox/traffic-day-v2";

    /**
     * Values stored under KEY_MAP_SOURCE_TYPE7. getSourceType defaults to 1001, which is
     * SOURCE_MAP_BOX.
     */
    private static final int SOURCE_MAP_BOX = 1001;
    private static final int SOURCE_OTHER = 1003;

    /**
     * Created in onCreateView and null before then, which the EventBus handler checks.
     */
    private OtherSourceListAdapter adapter;
    private ViewGroup rootView;

    public static Fragment newInstance() {
        return new MapSettingsFragment();
    }

    private static void saveEarthEnabled(boolean enable) {
        PrefsUtils.putBoolean2(App.getInstance(), KEY_MAP_BOX_EARTH, enable);
    }

    private static void saveRotateEnabled(boolean enable) {
        PrefsUtils.putBoolean2(App.getInstance(), KEY_MAP_BOX_ROTATE, enable);
    }

    /**
     * Encodes the locale as 1 to 4, comparing by reference against the same constants getLanguage
     * returns. For example, Locale.JAPANESE stores 3, and getLanguage maps 3 back to
     * Locale.JAPANESE; any other locale stores 1 and reads back as simplified Chinese.
     */
    private static void saveLanguage(Locale locale) {
        int language;
        if (locale == Locale.SIMPLIFIED_CHINESE) {
            language = 1;
        } else if (locale == Locale.ENGLISH) {
            language = 2;
        } else if (locale == Locale.JAPANESE) {
            language = 3;
        } else if (locale == Locale.KOREAN) {
            language = 4;
        } else {
            language = 1;
        }
        PrefsUtils.putLong2(App.getInstance(), KEY_MAP_BOX_LANGUAGE2, language);
    }

    /**
     * Public so other code can set the source type directly; unlike switchSourceType, this posts
     * no event.
     */
    public static void saveSourceType(int type) {
        PrefsUtils.putLong2(App.getInstance(), KEY_MAP_SOURCE_TYPE7, type);
    }

    private static void saveMapStyle(String style) {
        PrefsUtils.putString2(App.getInstance(), KEY_MAP_BOX_STYLE, style);
    }

    private static void saveRotateOtherEnabled(boolean enable) {
        PrefsUtils.putBoolean2(App.getInstance(), KEY_MAP_BOX_ROTATE_OTHER, enable);
    }

    public static boolean isEarthEnabled() {
        return PrefsUtils.getBoolean2(App.getInstance(), KEY_MAP_BOX_EARTH, true);
    }

    /**
     * Reading can also write: a stored MAP_STYLE_DEFAULT is replaced by MAP_STYLE_SATELLITE in
     * prefs, so later reads return that directly. A missing key also yields MAP_STYLE_SATELLITE.
     */
    public static String getMapStyle() {
        String style = PrefsUtils.getString3(App.getInstance(), KEY_MAP_BOX_STYLE, MAP_STYLE_SATELLITE);
        if (MAP_STYLE_DEFAULT.equals(style)) {
            style = MAP_STYLE_SATELLITE;
            saveMapStyle(MAP_STYLE_SATELLITE);
        }
        return style;
    }

    public static boolean isRotateEnabled() {
        return PrefsUtils.getBoolean2(App.getInstance(), KEY_MAP_BOX_ROTATE, true);
    }

    /**
     * Any stored code outside 1 to 4 falls back to simplified Chinese.
     */
    public static Locale getLanguage() {
        int language = (int) PrefsUtils.getLong2(App.getInstance(), KEY_MAP_BOX_LANGUAGE2, 1);
        switch (language) {
            case 1:
                return Locale.SIMPLIFIED_CHINESE;
            case 2:
                return Locale.ENGLISH;
            case 3:
                return Locale.JAPANESE;
            case 4:
                return Locale.KOREAN;
            default:
                return Locale.SIMPLIFIED_CHINESE;
        }
    }

    public static int getSourceType() {
        return (int) PrefsUtils.getLong2(App.getInstance(), KEY_MAP_SOURCE_TYPE7, 1001);
    }

    /**
     * Defaults to false, while the Mapbox rotate flag defaults to true.
     */
    public static boolean isRotateOtherEnabled() {
        return PrefsUtils.getBoolean2(App.getInstance(), KEY_MAP_BOX_ROTATE_OTHER, false);
    }

    /**
     * A click on any view other than img__map_box selects the other-sources tab, and qqLayout is
     * hidden in both branches. sourceViews index 0 is Mapbox and index 1 is other sources,
     * matching initSourceTabs.
     */
    private static void switchSourceType(ViewGroup mapBoxLayout, ViewGroup qqLayout,
                                         ViewGroup otherSourcesLayout, MapSourceView[] sourceViews,
                                         TextView tvRefresh, View clickedView) {
        int sourceType;
        if (clickedView.getId() == R.id.img__map_box) {
            mapBoxLayout.setVisibility(View.VISIBLE);
            qqLayout.setVisibility(View.GONE);
            otherSourcesLayout.setVisibility(View.GONE);
            sourceViews[0].setHighlighted(true);
            sourceViews[1].setHighlighted(false);
            tvRefresh.setText(R.string.refresh_map);
            sourceType = SOURCE_MAP_BOX;
            ToastHelper.makeText(App.getInstance(), "已切换为“MapBox”图源",
                    Toast.LENGTH_SHORT).show();

        } else {
            mapBoxLayout.setVisibility(View.GONE);
            qqLayout.setVisibility(View.GONE);
            otherSourcesLayout.setVisibility(View.VISIBLE);
            sourceViews[0].setHighlighted(false);
            sourceViews[1].setHighlighted(true);
            ToastHelper.makeText(App.getInstance(), "已切换为“其它地图”图源",
                    Toast.LENGTH_SHORT).show();
            tvRefresh.setText(R.string.add_rest_map);
            sourceType = SOURCE_OTHER;
        }
        // The type is persisted before the event is posted, so subscribers that call getSourceType
        // see the new value.
        saveSourceType(sourceType);
        EventBus.getDefault().post(new MapSourceChangedEvent());
        // Sets the current category to its own current value.
        CollectManager.getInstance().setCurrentCategory(
                CollectManager.getInstance().getCurrentCategory());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager.preloadIfAllowed(AdManager.getRewardVideoPlacement());
        // Paired with the unregister call in onDestroy. Registration happens here, before the views
        // exist.
        EventBus.getDefault().register(this);
    }

    /**
     * Reloads the list from OtherSourceManager. Registration happens in onCreate, so an event can
     * arrive before onCreateView creates the adapter; the null check covers that.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateOtherSourceFinishEvent(@SuppressWarnings("unused") OtherMapSourceHolder e) {
        if (adapter != null) {
            adapter.setSources(OtherSourceManager.getInstance().getSources());
        }
    }

    @Nullable
    @Override
    @SuppressWarnings("unused")
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // rootView must be assigned before the init methods run, since all of them look up views
        // through it.
        rootView = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_map_settings, container, false);
        initToolbar();
        initSourceTabs();
        initMapSettings();
        initOtherSourceList();
        return rootView;
    }

    private void initMapSettings() {
        RadioGroup mapStyleGroup = rootView.findViewById(R.id.radio_group__map_style);
        RadioButton btnStandard = rootView.findViewById(R.id.radio_standard);
        RadioButton btnSatelliteStreet = rootView.findViewById(R.id.radio_satellite_street);
        RadioButton btnSatellite = rootView.findViewById(R.id.radio_satellite);
        RadioButton btnOutdoors = rootView.findViewById(R.id.radio_outdoors);
        // The checked radio comes from getMapStyle, so a migrated default shows as
        // satellite-street; a stored style matching no case leaves every radio unchecked.
        switch(getMapStyle()) {
            case MAP_STYLE_STANDARD:
                btnStandard.setChecked(true);
                break;
            case MAP_STYLE_OUTDOORS:
                btnOutdoors.setChecked(true);
                break;
            case MAP_STYLE_SATELLITE:
                btnSatelliteStreet.setChecked(true);
                break;
            case MAP_STYLE_SATELLITE_PURE:
                btnSatellite.setChecked(true);
                break;
            default:
                break;
        }
        // The listener is attached after the initial check, so restoring the saved style does not
        // save again, toast or post an event.
        mapStyleGroup.setOnCheckedChangeListener(MapSettingsFragment::onMapStyleSelected);
        RadioGroup languageGroup = rootView.findViewById(R.id.radio_group__language);
        RadioButton btnChinese = rootView.findViewById(R.id.radio_chinese);
        RadioButton btnEnglish = rootView.findViewById(R.id.radio_english);
        RadioButton btnJapan = rootView.findViewById(R.id.radio_japan);
        RadioButton btnKorea = rootView.findViewById(R.id.radio_korea);
        Locale language = getLanguage();
        if (language == Locale.SIMPLIFIED_CHINESE) {
            btnChinese.setChecked(true);
        } else if (language == Locale.ENGLISH) {
            btnEnglish.setChecked(true);
        } else if (language == Locale.JAPANESE) {
            btnJapan.setChecked(true);
        } else if (language == Locale.KOREAN) {
            btnKorea.setChecked(true);
        }
        // Attached after the initial check for the same reason as the style listener.
        languageGroup.setOnCheckedChangeListener(MapSettingsFragment::onLanguageSelected);
        final CheckBox checkBox = rootView.findViewById(R.id.checkbox__rotate);
        View labRotate = rootView.findViewById(R.id.lay__rotate);
        checkBox.setChecked(isRotateEnabled());
        // The whole row is the click target; toggleRotate flips the checkbox itself.
        labRotate.setOnClickListener(v -> toggleRotate(checkBox, v));

        final CheckBox checkBoxEarth = rootView.findViewById(R.id.checkbox__earth);
        View labEarth = rootView.findViewById(R.id.lay__earth);
        checkBoxEarth.setChecked(isEarthEnabled());
        labEarth.setOnClickListener(view -> toggleEarth(checkBoxEarth, view));
    }

    /**
     * An unmatched id saves MAP_STYLE_SATELLITE without a toast. The style is saved before
     * MapStyleChangedEvent is posted, so subscribers read the new value.
     */
    private static void onMapStyleSelected(@SuppressWarnings("unused") RadioGroup group, int checkedId) {
        final String mapStyle;
        switch (checkedId) {
            case R.id.radio_standard:
                mapStyle = MAP_STYLE_STANDARD;
                ToastHelper.makeText(App.getInstance(), "已切换为“标准地图”", Toast.LENGTH_SHORT)
                        .show();
                break;
            case R.id.radio_outdoors:
                mapStyle = MAP_STYLE_OUTDOORS;
                ToastHelper.makeText(App.getInstance(), "已切换为“户外地图”", Toast.LENGTH_SHORT)
                        .show();
                break;
            case R.id.radio_satellite:
                mapStyle = MAP_STYLE_SATELLITE_PURE;
                ToastHelper.makeText(App.getInstance(), "已切换为“卫星(无路网)地图”",
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.radio_satellite_street:
                mapStyle = MAP_STYLE_SATELLITE;
                ToastHelper.makeText(App.getInstance(), "已切换为“卫星地图”",
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                mapStyle = MAP_STYLE_SATELLITE;
                break;
        }
        saveMapStyle(mapStyle);
        EventBus.getDefault().post(new MapStyleChangedEvent());
    }

    private static void onLanguageSelected(@SuppressWarnings("unused") RadioGroup group, int checkedId) {
        Locale language;
        switch (checkedId) {
            case R.id.radio_chinese:
                language = Locale.SIMPLIFIED_CHINESE;
                ToastHelper.makeText(App.getInstance(), "已切换为“汉语”",
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.radio_english:
                language = Locale.ENGLISH;
                ToastHelper.makeText(App.getInstance(), "已切换为“英语”",
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.radio_japan:
                language = Locale.JAPANESE;
                ToastHelper.makeText(App.getInstance(), "已切换为“日语”",
                        Toast.LENGTH_SHORT).show();
                break;
            // radio_korea and any unmatched id both select Korean and show the Korean toast.
            case R.id.radio_korea:
            default:
                language = Locale.KOREAN;
                ToastHelper.makeText(App.getInstance(), "已切换为“韩语”",
                        Toast.LENGTH_SHORT).show();
                break;
        }
        saveLanguage(language);
        EventBus.getDefault().post(new LanguageChangedEvent());
    }

    /**
     * Flips the box, then saves its new state, so after each click the preference matches the
     * checkbox.
     */
    private static void toggleRotate(CheckBox checkbox, @SuppressWarnings("unused") View v) {
        checkbox.setChecked(!checkbox.isChecked());
        saveRotateEnabled(checkbox.isChecked());
        EventBus.getDefault().post(new RotateChangedEvent());
    }

    private static void toggleEarth(CheckBox checkbox, @SuppressWarnings("unused") View v) {
        checkbox.setChecked(!checkbox.isChecked());
        saveEarthEnabled(checkbox.isChecked());
        EventBus.getDefault().post(new MapboxEarthChangedEvent());
    }

    /**
     * Same flip, save and post order as toggleRotate, applied to the other-source rotate flag.
     */
    private static void toggleRotateOther(CheckBox checkbox, @SuppressWarnings("unused") View v) {
        checkbox.setChecked(!checkbox.isChecked());
        saveRotateOtherEnabled(checkbox.isChecked());
        EventBus.getDefault().post(new OtherRotateChangedEvent());
    }

    private void initSourceTabs() {
        final TextView tvRefresh = rootView.findViewById(R.id.tv__add_other_source);
        final ViewGroup mapBoxLayout = rootView.findViewById(R.id.ll__mp);
        final ViewGroup qqLayout = rootView.findViewById(R.id.ll__map);
        final ViewGroup otherSourcesLayout = rootView.findViewById(R.id.ll__other_sources);
        // sourceViews, text and imageResources are parallel arrays indexed 0 for Mapbox and 1 for
        // other sources; the loop below relies on their shared length of 2.
        final MapSourceView[] sourceViews = new MapSourceView[]{rootView.findViewById(R.id.img__map_box), rootView.findViewById(R.id.btn__other_sources)};
        final String[] text = new String[]{"Mapbox", "其它图源"};
        final int[] imageResources = new int[]{R.drawable.ic_qc, R.drawable.ic_lj};
        final int currentSourceId;
        // Any stored type other than SOURCE_MAP_BOX opens on the other-sources tab.
        if (getSourceType() != SOURCE_MAP_BOX) {
            currentSourceId = R.id.btn__other_sources;
            mapBoxLayout.setVisibility(View.GONE);
            qqLayout.setVisibility(View.GONE);
            otherSourcesLayout.setVisibility(View.VISIBLE);
            tvRefresh.setText(R.string.add_rest_map);
        } else {
            currentSourceId = R.id.img__map_box;
            mapBoxLayout.setVisibility(View.VISIBLE);
            otherSourcesLayout.setVisibility(View.GONE);
            qqLayout.setVisibility(View.GONE);
            tvRefresh.setText(R.string.refresh_map);

        }
        View.OnClickListener onClickListener = clickedView -> switchSourceType(mapBoxLayout,
                qqLayout, otherSourcesLayout, sourceViews, tvRefresh, clickedView);
        for (int i = 0; i < 2; i++) {
            MapSourceView carouselItemView = sourceViews[i];
            carouselItemView.setLabel(text[i]);
            // Highlights the view whose id matches the stored source, and tags each view with its
            // array index.
            carouselItemView.setHighlighted(carouselItemView.getId() == currentSourceId);
            carouselItemView.setTag(i);
            carouselItemView.setOnClickListener(onClickListener);
            // Loads a local drawable through Glide with a placeholder and with disk caching turned
            // off.
            Glide.with(App.getInstance()).load(imageResources[i])
                    .placeholder(R.drawable.ic_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(carouselItemView);
        }
    }

    private void initOtherSourceList() {
        final RecyclerView rvOtherSources = rootView.findViewById(R.id.rv__other_sources_setting);
        // The adapter starts with the manager's current list; later changes arrive through
        // onCreateOtherSourceFinishEvent.
        adapter = new OtherSourceListAdapter(OtherSourceManager.getInstance().getSources());
        rvOtherSources.setLayoutManager(
                new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rvOtherSources.setAdapter(adapter);
        final CheckBox checkBoxRotateOther = rootView.findViewById(R.id.checkbox__rotate_other);
        final View labRotateOther = rootView.findViewById(R.id.lay__rotate_other);
        checkBoxRotateOther.setChecked(isRotateOtherEnabled());
        labRotateOther.setOnClickListener(view -> toggleRotateOther(checkBoxRotateOther, view));
    }

    private void initToolbar() {
        // Requires the host activity to be a CommonActivity; otherwise this cast throws.
        final CommonActivity activity = (CommonActivity) getActivity();
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("地图设置");
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Parses the scanned text as a source. On success it is saved and named in a toast; on null,
     * the raw text is copied to the clipboard instead.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onSYSEvent(ScanResultEvent eventHolder) {
        OtherMapSource source = OtherMapSource.createFromQRCode(eventHolder.text);
        if (source != null) {
            ToastHelper.makeText(App.getInstance(), "成功添加“" + source.getTitle() + "”",
                    Toast.LENGTH_SHORT).show();
            OtherSourceManager.getInstance().saveSource(source);
        } else {
            ToastHelper.makeText(App.getInstance(), "扫描结果已经复制到剪切板", Toast.LENGTH_SHORT).show();
            AppUtils.copyToClipboard(eventHolder.text);
        }
    }
}
