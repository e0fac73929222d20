/*
 * Hosts one fragment chosen by a string tag, with or without a toolbar. Each static open helper
 * builds an intent for this activity carrying "fragment_tag", often "params_hide_toolbar", and the
 * extras the target needs. createFragment maps the tag to a fragment and passes the intent's
 * extras on where the fragment takes them. onCreate picks the layout from the toolbar flag, then
 * hands the intent to the inherited initFragment. Key presses and the toolbar home button are
 * offered to the hosted BaseFragments before the activity's own handling.
 */
package com.dramenix.dragonmap.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.map.ToastHelper;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.book.Book;
import com.dramenix.dragonmap.model.ly.LyGuideItem;
import com.dramenix.dragonmap.ui.book.TopicDetailsFragment;
import com.dramenix.dragonmap.model.orbit.OrbitItem;
import com.dramenix.dragonmap.ui.discover.city.CitySearchFragment;
import com.dramenix.dragonmap.ui.discover.jj.QqjjFragment;
import com.dramenix.dragonmap.ui.discover.ly.LyGuideSummaryFragment;
import com.dramenix.dragonmap.ui.discover.map.MapSummaryFragment;
import com.dramenix.dragonmap.ui.discover.my.MyMapFragment;
import com.dramenix.dragonmap.ui.discover.question.QuestionWorldFragment;
import com.dramenix.dragonmap.ui.home.map.MapSettingsFragment;
import com.dramenix.dragonmap.ui.home.online.orbit.OrbitPreviewFragment;
import com.dramenix.dragonmap.ui.home.online.orbit.OrbitRecordFragment;
import com.dramenix.dragonmap.ui.me.PCFragment;
import com.dramenix.dragonmap.ui.me.setting.AboutFragment;
import com.dramenix.dragonmap.ui.me.setting.WebFragment;
import com.dramenix.dragonmap.ui.setting.SettingFragment;
import com.dramenix.dragonmap.ui.setting.TestFragment;
import com.dramenix.dragonmap.util.base.JsonUtil;

import java.util.List;

/**
 * Fragment容器Activity
 */
public class CommonActivity extends BaseActivity {

    /**
     * Stays null when the intent asks to hide the toolbar.
     */
    private Toolbar toolbar;

    /**
     * Unknown tags fall through to default and return null, and a null tag throws
     * NullPointerException because a string switch hashes it. Tags that use extras forward the
     * whole bundle; for example "fragment_orbit_detail" receives the "params_data" JSON put there
     * by openOrbitDetail.
     */
    @Override
    protected Fragment createFragment(Intent intent, String fragmentTag) {
        Fragment fragment = null;
        switch (fragmentTag) {

            case "fragment_online_map_details":
                fragment = MapSummaryFragment.newInstance(intent.getExtras());
                break;
            case "fragment_my_map":
                fragment = MyMapFragment.newInstance(intent.getExtras());
                break;
            case "fragment_browser":
                fragment = WebFragment.newInstance(intent.getExtras());
                break;
            case "fragment_setting":
                fragment = SettingFragment.newInstance();
                break;
            case "fragment_map_setting":
                fragment = MapSettingsFragment.newInstance();
                break;
            case "fragment_about":
                fragment = AboutFragment.newInstance();
                break;

            case "fragment_qqjj":
                fragment = QqjjFragment.newInstance(intent.getExtras());
                break;

            case "fragment_city_search":
                fragment = CitySearchFragment.newInstance(intent.getExtras());
                break;

            case "fragment_test":
                fragment = TestFragment.newInstance();
                break;

            case "fragment_map_grid_item_summary":
                fragment = LyGuideSummaryFragment.newInstance(intent.getExtras());
                break;
            case "fragment_bk_knowledge_world":
                fragment = QuestionWorldFragment.newInstance();
                break;

            case "fragment_pc":
                fragment = PCFragment.newInstance();
                break;
            case "fragment_topic_details":
                fragment = TopicDetailsFragment.newInstance(intent.getExtras());
                break;
            case "fragment_orbit_record":
                fragment = OrbitRecordFragment.newInstance();
                break;
            case "fragment_orbit_detail":
                fragment = OrbitPreviewFragment.newInstance(intent.getExtras());
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing intent or a missing extra both mean the toolbar is shown: activity_common_navi
        // is used and its action_bar toolbar is installed as the support action bar.
        if (getIntent() != null && getIntent().getBooleanExtra("params_hide_toolbar", false)) {
            setContentView(R.layout.activity_common);
        } else {
            setContentView(R.layout.activity_common_navi);
            toolbar = findViewById(R.id.action_bar);
            setSupportActionBar(toolbar);
        }
        // Runs after setContentView, so the chosen layout is in place when the fragment is set up.
        initFragment(savedInstanceState, getIntent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every BaseFragment sees the key. The key counts as handled if any fragment handled it,
        // falling back to the activity.
        boolean handled = false;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment) {
                    // The fragment is called first and the result is OR-ed in after, so an earlier
                    // true never short-circuits later fragments; with two fragments returning true
                    // then false, both run and handled stays true.
                    handled = ((BaseFragment) fragment).onKeyDown(keyCode, event) || handled;
                }
            }
        }
        // super.onKeyDown runs only when no fragment handled the key.
        return handled || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Only the home (up) item is offered to fragments; any other item goes straight to super.
        if (item.getItemId() == android.R.id.home) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof BaseFragment) {
                        handled = ((BaseFragment) fragment).onOptionsItemSelected(item);
                        // Unlike onKeyDown, dispatch stops at the first fragment that returns
                        // true.
                        if (handled) {
                            break;
                        }
                    }
                }
            }
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Opens map settings without a toolbar and with no extras.
     */
    public static void openMapSettings(Context context) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("params_hide_toolbar", true);
        intent.putExtra("fragment_tag", "fragment_map_setting");
        context.startActivity(intent);
    }

    /**
     * The guide item travels as a JSON string under "map" and reaches LyGuideSummaryFragment
     * inside the forwarded extras bundle.
     */
    public static void openGuideSummary(Context context, LyGuideItem map) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("fragment_tag", "fragment_map_grid_item_summary");
        intent.putExtra("params_hide_toolbar", true);
        intent.putExtra("map", JsonUtil.toJson(map));
        context.startActivity(intent);
    }

    /**
     * The city code travels under "params_city_code".
     */
    public static void openCitySearch(Context context, String cityCode) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("fragment_tag", "fragment_city_search");
        intent.putExtra("params_hide_toolbar", true);
        intent.putExtra("params_city_code", cityCode);
        context.startActivity(intent);
    }

    /**
     * No hide flag is set, so the about page shows the toolbar; openSetting and openTest do the
     * same.
     */
    public static void openAbout(Context context) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("fragment_tag", "fragment_about");
        context.startActivity(intent);
    }

    public static void openQqjj(Context context) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("fragment_tag", "fragment_qqjj");
        intent.putExtra("params_hide_toolbar", true);
        context.startActivity(intent);
    }


    /**
     * Opens the in-app WebFragment through "fragment_browser", with "url" and a localized "title"
     * extra.
     */
    public static void openMapWebsite(Context context) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("fragment_tag", "fragment_browser");
        intent.putExtra("params_hide_toolbar", true);
        intent.putExtra("url", "http://www.mapsite.example/chinamap/index.html");
        intent.putExtra("title", context.getString(R.string.title_maps_network_resources));
        context.startActivity(intent);
    }

    /**
     * Unlike openMapWebsite, this and openUserAgreement leave the app and use whichever external
     * handler resolves the URL.
     */
    public static void openPrivacyPolicy(Activity context) {
        openUrl(context, "http://www.mapsite.example/dtdq_ystk_hw.html");
    }

    public static void openUserAgreement(Activity context) {
        openUrl(context, "http://www.mapsite.example/yhxy.html");
    }

    /**
     * Starts an ACTION_VIEW intent for the parsed URI; if no installed app handles it,
     * startActivity throws ActivityNotFoundException.
     */
    public static void openUrl(Activity context, String url) {
        Uri uri = Uri.parse(url);
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void openTest(Context context) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("fragment_tag", "fragment_test");
        context.startActivity(intent);
    }

    /**
     * This and openOrbitRecord open their fragments without a toolbar and without extras.
     */
    public static void openMyMap(Context context) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("fragment_tag", "fragment_my_map");
        intent.putExtra("params_hide_toolbar", true);
        context.startActivity(intent);
    }

    public static void openOrbitRecord(Context context) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("fragment_tag", "fragment_orbit_record");
        intent.putExtra("params_hide_toolbar", true);
        context.startActivity(intent);
    }

    /**
     * The trip travels as a JSON string under "params_data".
     */
    public static void openOrbitDetail(Context context, OrbitItem item) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("fragment_tag", "fragment_orbit_detail");
        intent.putExtra("params_hide_toolbar", true);
        intent.putExtra("params_data", JsonUtil.toJson(item));
        context.startActivity(intent);
    }

    /**
     * The map id is passed under "mapId".
     */
    public static void openOnlineMapDetails(Context context, String mapId) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("fragment_tag", "fragment_online_map_details");
        intent.putExtra("params_hide_toolbar", true);
        intent.putExtra("mapId", mapId);
        context.startActivity(intent);
    }

    public static void openPc(Context context) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("params_hide_toolbar", true);
        intent.putExtra("fragment_tag", "fragment_pc");
        context.startActivity(intent);
    }

    public static void openSetting(Context context) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("fragment_tag", "fragment_setting");
        context.startActivity(intent);
    }

    public static void openFeedback(Context context) {
        // When the App instance reports isHuawei, only a long toast with contact details is shown
        // and nothing opens; otherwise the feedback page loads in the in-app browser, titled with
        // the feedback string.
        if (App.getInstance().isHuawei()) {
            ToastHelper.makeText(context, "请加Q群或\n发送邮件至feedback@mapsite.example", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(context, CommonActivity.class);
            intent.putExtra("fragment_tag", "fragment_browser");
            intent.putExtra("params_hide_toolbar", true);
            intent.putExtra("url", "https://support.qq.com/product/YOUR_PRODUCT_ID");
            intent.putExtra("title", context.getString(R.string.feedback));
            context.startActivity(intent);
        }
    }

    /**
     * Opens the question world page without a toolbar and with no extras.
     */
    public static void openQuestionWorld(Context context) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("fragment_tag", "fragment_bk_knowledge_world");
        intent.putExtra("params_hide_toolbar", true);
        context.startActivity(intent);
    }

    /**
     * The book travels as a JSON string under "book".
     */
    public static void openTopicDetails(Context context, Book book) {
        // The JSON reaches TopicDetailsFragment inside the extras bundle that createFragment
        // forwards.
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("fragment_tag", "fragment_topic_details");
        intent.putExtra("params_hide_toolbar", true);
        intent.putExtra("book", JsonUtil.toJson(book));
        context.startActivity(intent);
    }

}
