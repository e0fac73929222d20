package com.dramenix.dragonmap.ui.discover.panoramic;

import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.panoramic.PanoramicMapData;

import app.support.AppUtils;

/**
 * Hands the loaded maps to both lists, unless the fragment is gone; on an error they stay as
 * they are.
 */
public class PanoramicMapLoadCallback extends SimpleObserver<PanoramicMapData> {
    private final PanoramicFragment fragment;

    public PanoramicMapLoadCallback(PanoramicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(PanoramicMapData data) {
        if (!AppUtils.isFragmentAlive(fragment)) {
            return;
        }
        fragment.rightAdapter.setData(data);
        fragment.rightAdapter.notifyDataSetChanged();
        fragment.leftAdapter.setData(data);
        fragment.leftAdapter.notifyDataSetChanged();
    }
}
