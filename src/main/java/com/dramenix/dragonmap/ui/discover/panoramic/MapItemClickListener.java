/*
 * One shared, stateless listener turns a tapped row into a details page. It serializes the row's
 * tag to JSON under the "map" argument, then replaces the contents of fragment_container with a
 * new PanoramicDetailsFragment and adds the change to the back stack.
 */
package com.dramenix.dragonmap.ui.discover.panoramic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.panoramic.PanoramicMap;
import com.dramenix.dragonmap.util.base.GsonUtil;

import app.support.AppUtils;

/**
 * A tapped map (the row's tag) opens its details page in the screen that hosts the list; back
 * returns to the list.
 */
public class MapItemClickListener implements View.OnClickListener {
    public static final MapItemClickListener INSTANCE = new MapItemClickListener();

    @Override
    public void onClick(View v) {
        Activity activity = AppUtils.getActivityFromView(v);
        // Taps are ignored if the view is not hosted by a FragmentActivity or its tag is not a
        // PanoramicMap.
        if (!(activity instanceof FragmentActivity) || !(v.getTag() instanceof PanoramicMap)) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("map", GsonUtil.toJson(v.getTag()));
        PanoramicDetailsFragment details = new PanoramicDetailsFragment();
        details.setArguments(args);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, details)
                .addToBackStack(null)
                .commit();
    }
}
