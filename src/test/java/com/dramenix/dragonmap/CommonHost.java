package com.dramenix.dragonmap;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dramenix.dragonmap.common.ui.CommonActivity;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test host for the older pages that cast their activity to CommonActivity and that no tag of it
 * names: a CommonActivity, toolbar hidden, holding the fragment given to host().
 */
public class CommonHost extends CommonActivity {
    public static Fragment next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment(Intent intent, String fragmentTag) {
        return next;
    }

    public static CommonHost host(Fragment fragment) {
        next = fragment;
        Intent intent = new Intent().putExtra("fragment_tag", "test_host").putExtra("params_hide_toolbar", true);
        CommonHost host = Robolectric.buildActivity(CommonHost.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return host;
    }
}
