package com.dramenix.dragonmap;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;

/**
 * Test host for the older screens' fragments that no tag of CommonActivity names: a bare
 * activity with the fragment container the app's hosts have.
 */
public class FragmentHostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
    }

    public static FragmentHostActivity host(Fragment fragment) {
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitNow();
        return activity;
    }
}
