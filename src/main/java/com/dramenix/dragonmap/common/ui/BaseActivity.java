package com.dramenix.dragonmap.common.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dramenix.dragonmap.R;

/**
 * Activity基类。单Fragment容器（CommonActivity、FullScreenActivity）通过 "fragment_tag" 选择要显示的Fragment。
 */
public class BaseActivity extends AppCompatActivity {

    public static final String EXTRA_FRAGMENT_TAG = "fragment_tag";

    /**
     * Maps a fragment tag to a new fragment. Hosts override it; the default knows no tag.
     */
    protected Fragment createFragment(Intent intent, String tag) {
        return null;
    }

    /**
     * Adds the fragment named by the "fragment_tag" extra into R.id.fragment_container of the
     * layout already set. After a restore the fragment manager has re-added it, so nothing is
     * added twice. An unknown tag closes the screen.
     */
    protected void initFragment(Bundle savedInstanceState, Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        String tag = intent.getStringExtra(EXTRA_FRAGMENT_TAG);
        if (tag == null) {
            finish();
            return;
        }
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentByTag(tag) != null) {
            return;
        }
        Fragment fragment = createFragment(intent, tag);
        if (fragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .commit();
    }
}
