/*
 * Full-screen fragment host that routes by tag. Each static open helper starts this activity with
 * a "fragment_tag" and extras, createFragment turns the tag into a fragment, and onCreate picks a
 * scrolling or non-scrolling layout before calling the inherited initFragment. Unlike
 * CommonActivity, key presses are not offered to the hosted fragment here.
 */
package com.dramenix.dragonmap.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.ui.discover.ly.LyGuideDetailsFragment;
import com.dramenix.dragonmap.ui.discover.map.MapDetailsFragment;
import com.dramenix.dragonmap.ui.discover.tool.compass.CompassFragment;
import com.dramenix.dragonmap.ui.me.SYSFragment;

/**
 * 全屏显示的Fragment容器Activity
 */
public class FullScreenActivity extends BaseActivity {

    @Override
    protected Fragment createFragment(Intent intent, String fragmentTag) {
        Fragment fragment = null;
        // Unknown tags return null; a null tag throws NullPointerException in the string switch.
        switch (fragmentTag) {
            case "fragment_compass":
                fragment = CompassFragment.newInstance();
                break;

            case "fragment_map_details":
                fragment = MapDetailsFragment.newInstance(intent.getExtras());
                break;

            case "fragment_pdf_details":
                fragment = LyGuideDetailsFragment.newInstance(intent.getExtras());
                break;

            case "fragment_sys_map_source":
                // Both sys tags create SYSFragment and differ only in the integer passed: 1002
                // here, 1001 for the login tag.
                fragment = SYSFragment.newInstance(1002);
                break;

            case "fragment_sys_login":
                fragment = SYSFragment.newInstance(1001);
                break;

            default:
                break;
        }
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scrolling activity_full_screen is used whenever the intent or the "params_no_scroll"
        // extra is missing.
        if (getIntent() != null && getIntent().getBooleanExtra("params_no_scroll", false)) {
            setContentView(R.layout.activity_full_screen_no_scroll);
        } else {
            setContentView(R.layout.activity_full_screen);
        }
        initFragment(savedInstanceState, getIntent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the activity's default handling applies; hosted fragments never see the key.
        boolean handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    public static void openCompass(Context context) {
        Intent intent = new Intent(context, FullScreenActivity.class);
        intent.putExtra("fragment_tag", "fragment_compass");
        intent.putExtra("params_no_scroll", true);
        context.startActivity(intent);
    }

    /**
     * The file path goes under "filePath" and the title under "title", both in the extras bundle
     * forwarded to LyGuideDetailsFragment.
     */
    public static void openPdfDetails(Context context, String mapPath, String title) {
        Intent intent = new Intent(context, FullScreenActivity.class);
        intent.putExtra("fragment_tag", "fragment_pdf_details");
        intent.putExtra("params_no_scroll", true);
        intent.putExtra("filePath", mapPath);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * disableSave rides along as a boolean extra. This is the one helper that leaves
     * "params_no_scroll" unset, so it keeps the scrolling layout.
     */
    public static void openMapDetails(Context context, String mapPath, boolean disableSave) {
        Intent intent = new Intent(context, FullScreenActivity.class);
        intent.putExtra("fragment_tag", "fragment_map_details");
        intent.putExtra("mapPath", mapPath);
        intent.putExtra("disableSave", disableSave);
        context.startActivity(intent);
    }

    public static void openSysMapSource(Context context) {
        Intent intent = new Intent(context, FullScreenActivity.class);
        intent.putExtra("fragment_tag", "fragment_sys_map_source");
        intent.putExtra("params_no_scroll", true);
        context.startActivity(intent);
    }

    public static void openSysLogin(Context context) {
        Intent intent = new Intent(context, FullScreenActivity.class);
        intent.putExtra("fragment_tag", "fragment_sys_login");
        intent.putExtra("params_no_scroll", true);
        context.startActivity(intent);
    }
}
