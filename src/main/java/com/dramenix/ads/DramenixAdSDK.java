/*
 * Loads ad settings from a JSON string and serves ads by placement id. init builds one AdPlatform
 * per supported name. For each placement it then sorts the units by priority and keeps the AbsAd
 * objects the platforms produce. A show call walks that list for the first ready ad; if none is
 * ready, it starts requests on the ads and returns false, so the caller must ask again later. The
 * singleton also keeps a soft reference to an activity, which the interstitial and reward ads read
 * when they build their SDK objects.
 */
package com.dramenix.ads;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.dramenix.ads.core.model.config.AdConfig;
import com.dramenix.ads.core.model.config.AdPlacement;
import com.dramenix.ads.core.model.config.AdUnit;
import com.dramenix.ads.core.model.listener.SimpleAdListener;
import com.dramenix.ads.core.model.listener.SimpleAdListenerProxy;
import com.dramenix.ads.core.platform.AbsAd;
import com.dramenix.ads.platform.common.AdPlatform;
import com.google.gson.Gson;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DramenixAdSDK {
    private static DramenixAdSDK inst;

    private SoftReference<Activity> mSoftReference;

    private Map<String, AdPlatform> mPlatformList = new HashMap<>();
    /**
     * Ads per placement id, highest priority first; a placement that produced no ads has no entry
     * here.
     */
    private Map<String, List<AbsAd>> mAdList = new HashMap<>();

    private boolean mInitFinished;

    public void init(Application app, String adConfig) {
        // Later calls are ignored, even when they pass a different config.
        if (mInitFinished) return;

        AdConfig config = new Gson().fromJson(adConfig, AdConfig.class);
        for (String platform : AdPlatform.SUPPORT_PLATFORM) {
            AdPlatform p = AdPlatform.createFrom(app, platform, config.getPlatformParams());
            if (p != null) {
                mPlatformList.put(platform, p);
            }
        }

        for (AdPlacement placement : config.getPlacements()) {
            List<AbsAd> listAd = new ArrayList<>();
            // Sorts the placement's own list in place, highest priority first: priorities 1, 5, 3
            // become 5, 3, 1.
            Collections.sort(placement.getIdList(), new Comparator<AdUnit>() {
                @Override
                public int compare(AdUnit o1, AdUnit o2) {
                    return o2.getPriority() - o1.getPriority();
                }
            });
            for (AdUnit adUnit : placement.getIdList()) {
                AdPlatform p = mPlatformList.get(adUnit.getPlatform());
                // Units naming a platform whose adapter could not be created are skipped.
                if (p == null) {
                    continue;
                }
                AbsAd ad = p.createAbsAd(placement, adUnit);
                if (ad != null) {
                    listAd.add(ad);
                }
            }
            if (listAd.size() > 0) {
                mAdList.put(placement.getPlacementId(), listAd);
            }
        }
        mInitFinished = true;
    }

    //有广告就加载并展示 返回false则只加载
    public boolean showOrRequest(String placementId, Activity activity, SimpleAdListener listener) {
        AbsAd ad = findCanShowAdBy(placementId, listener);
        if (ad != null) {
            ad.show(activity);
            return true;
        }
        return false;
    }

    public boolean showOrRequest(String placementId, ViewGroup container, SimpleAdListener listener) {
        AbsAd ad = findCanShowAdBy(placementId, listener);
        if (ad != null) {
            ad.show(container);
            return true;
        }
        return false;
    }

    private AbsAd findCanShowAdBy(String placementId, SimpleAdListener listener) {
        List<AbsAd> listAd = mAdList.get(placementId);

        if (listAd != null) {
            // Checks readiness in priority order, so the highest-priority loaded ad wins, and only
            // that ad gets the caller's listener.
            for (AbsAd ad : listAd) {
                if (ad.isReady()) {
                    ad.setAdListener(listener);
                    return ad;
                }
            }
            // All ads in the list share one proxy, so the caller's onAdLoaded fires only for the
            // first ad to load: with three ads of which two load, it gets one call. Other
            // callbacks, such as failures, pass through once for each ad.
            SimpleAdListenerProxy listenerProxy = new SimpleAdListenerProxy(listener) {
                int loadedCount;

                @Override
                public void onAdLoaded() {
                    if (loadedCount == 0) {
                        super.onAdLoaded();
                    }
                    loadedCount++;
                }
            };
            for (AbsAd ad : listAd) {
                ad.setAdListener(listenerProxy);
                // Ads already loading are not asked again, but they still get the new proxy.
                if (!ad.isRequesting()) {
                    ad.doRequest();
                }
            }
        }
        // Returns null even after starting requests; a later call picks up whichever ad has loaded
        // by then.
        return null;
    }

    public boolean isLoaded(String placementId) {
        // Runs the same lookup as a show, so it starts loads when nothing is ready, and it
        // replaces a ready ad's listener with null.
        AbsAd adUnit = findCanShowAdBy(placementId, null);
        return adUnit != null;
    }

    public void preload(String placementId) {
        findCanShowAdBy(placementId, null);
    }

    public void clearPlacement(String placementId) {
        List<AbsAd> listAd = mAdList.get(placementId);
        if (listAd != null && listAd.size() > 0) {
            // Listeners are detached before destroying each ad. The list stays in the map, so
            // later calls reuse these same objects.
            for (AbsAd ad : listAd) {
                ad.setAdListener(null);
                ad.onDestroy();
            }
        }
    }


    private DramenixAdSDK() {

    }

    public void setActivity(Activity activity) {
        mSoftReference = new SoftReference<>(activity);
    }

    public Activity getActivity() {
        // Returns null when setActivity was never called or the activity has been garbage
        // collected.
        if (mSoftReference == null) return null;
        return mSoftReference.get();
    }


    public static DramenixAdSDK getInstance() {
        if (inst == null) {
            synchronized (DramenixAdSDK.class) {
                if (inst == null) {
                    inst = new DramenixAdSDK();
                }
            }
        }
        return inst;
    }

}
