/*
 * Holds one process-wide registry of ad platforms and per-placement ad lists, built from a JSON
 * config, and serves show-or-request calls against them. init parses the config with Gson and
 * keeps each supported platform whose SDK manager starts. It then builds, for each placement, an
 * AbsAd list ordered by descending unit priority. Every show method, isLoaded and
 * requestAdBackground go through findCanShowAdBy. That method returns the first ready ad, or else
 * points all of the placement's ads at one shared listener proxy and starts loads on those not
 * already requesting. The maps stay empty until init has run.
 */
package com.dramenix.ads;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.dramenix.ads.model.AbsAd;
import com.dramenix.ads.model.AdConfig;
import com.dramenix.ads.model.AdPlacement;
import com.dramenix.ads.model.AdPlatform;
import com.dramenix.ads.model.AdUnit;
import com.dramenix.ads.model.SimpleAdListener;
import com.dramenix.ads.model.SimpleAdListenerProxy;
import com.google.gson.Gson;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TooSimpleAdsManager {

    /**
     * Lazily created by getInstance.
     */
    private static TooSimpleAdsManager inst = null;

    /**
     * Maps a platform name to its platform; only platforms whose init returned true are stored.
     */
    private Map<String, AdPlatform> mPlatformList = new HashMap<>();
    /**
     * Maps a placement id to its ads in descending priority. Placements for which no ad could be
     * created get no entry, so lookups for them return null.
     */
    private Map<String, List<AbsAd>> mAdList = new HashMap<>();
    /**
     * Holds layout resource ids keyed by placement id joined to ad type, so "home" plus "native"
     * gives the key "homenative".
     */
    private Map<String, Integer> mNativeLayouts = new HashMap<>();

    /**
     * Set at the end of init; any later init call returns at once, so the config is applied only
     * once.
     */
    private boolean mInitFinished;

    // Soft reference so the Activity can still be garbage collected
    private SoftReference<Activity> mSoftReference;

    public void init(Application app, String config) {
        if (mInitFinished) {
            return;
        }
        AdConfig adConfig = new Gson().fromJson(config, AdConfig.class);
        for (String platform : AdPlatform.SUPPORT_PLATFORM) {
            AdPlatform p = AdPlatform.createFrom(platform, adConfig);
            // A platform whose SDK manager cannot be loaded or started is dropped, and its units
            // are skipped below.
            if (p.init(app)) {
                mPlatformList.put(platform, p);
            }
        }
        for (AdPlacement placement : adConfig.getPlacements()) {
            List<AbsAd> list = new ArrayList<>();
            // Sorts the placement's own id list in place, higher priority first: priorities 5, 10,
            // 1 become 10, 5, 1, so the priority 10 unit is checked and requested first.
            Collections.sort(placement.getIdList(), new Comparator<AdUnit>() {
                @Override
                public int compare(AdUnit o1, AdUnit o2) {
                    return o2.getPriority() - o1.getPriority();
                }
            });
            for (AdUnit ad : placement.getIdList()) {
                // Units naming a platform that was not kept are skipped.
                AdPlatform p = mPlatformList.get(ad.getPlatform());
                if (p == null) {
                    continue;
                }
                AbsAd item = p.createAbsAd(placement, ad);
                if (item != null) {
                    list.add(item);
                }
            }
            if (list.size() > 0) {
                mAdList.put(placement.getPlacementId(), list);
            }
        }
        mInitFinished = true;
    }

    public void showOrRequestInterstitial(String placementId, Activity activity, SimpleAdListener adListener) {
        AbsAd absAd = findCanShowAdBy(placementId, adListener);
        if (absAd != null) {
            absAd.show(activity);
        }
    }

    /**
     * Returns true only when a ready ad was shown; false means loads were started instead, with
     * the listener attached to them.
     */
    public boolean showOrRequestRewardVideo(String placementId, Activity activity, SimpleAdListener adListener) {
        AbsAd absAd = findCanShowAdBy(placementId, adListener);
        if (absAd != null) {
            absAd.show(activity);
            return true;
        }
        return false;
    }

    public void showOrRequestBanner(String placementId, Activity activity, SimpleAdListener adListener) {
        AbsAd absAd = findCanShowAdBy(placementId, adListener);
        if (absAd != null) {
            absAd.show(activity);
        }
    }

    public void showOrRequestSplash(String placementId, Activity activity, SimpleAdListener adListener) {
        AbsAd absAd = findCanShowAdBy(placementId, adListener);
        if (absAd != null) {
            absAd.show(activity);
        }
    }

    public void showOrRequestNative(String placementId, ViewGroup parent, SimpleAdListener adListener) {
        AbsAd absAd = findCanShowAdBy(placementId, adListener);
        if (absAd != null) {
            absAd.show(parent);
        }
    }

    /**
     * Returns the first ready ad, with adListener attached. Otherwise it returns null after wiring
     * every ad to a proxy and requesting the idle ones. It returns null without requesting
     * anything for an unknown placement.
     */
    private AbsAd findCanShowAdBy(String placementId, SimpleAdListener adListener) {
        List<AbsAd> list = mAdList.get(placementId);
        if (list != null) {
            for (AbsAd ad : list) {
                if (ad.isReady()) {
                    ad.setAdListener(adListener);
                    return ad;
                }
            }
            // Forwards onAdLoaded only for the first load among the placement's ads: if three ads
            // load, the caller hears onAdLoaded once.
            SimpleAdListenerProxy proxy = new SimpleAdListenerProxy(adListener) {
                int loadedCount;

                @Override
                public void onAdLoaded() {
                    if (loadedCount == 0) {
                        super.onAdLoaded();
                    }
                    loadedCount++;
                }
            };
            // Each ad gets the proxy even if it is already requesting, so a load in flight also
            // reports through it.
            for (AbsAd ad : list) {
                ad.setAdListener(proxy);
                if (!ad.isRequesting()) {
                    ad.doRequest();
                }
            }
        }
        return null;
    }

    /**
     * Has a side effect: when nothing is ready, it replaces the ads' listeners with a proxy around
     * null and starts loads.
     */
    public boolean isLoaded(String placementId) {
        return findCanShowAdBy(placementId, null) != null;
    }

    /**
     * Runs the same lookup only for its side effect of starting loads on a placement with no ready
     * ad.
     */
    public void requestAdBackground(String placementId) {
        findCanShowAdBy(placementId, null);
    }

    public void addNativeAdLayout(String placementId, String adType, int layout) {
        mNativeLayouts.put(placementId + adType, layout);
    }

    /**
     * Returns -1 when no layout was registered for that pair.
     */
    public int getNativeAdLayout(String placementId, String adType) {
        String key = placementId + adType;
        if (mNativeLayouts.containsKey(key)) {
            return mNativeLayouts.get(key);
        }
        return -1;
    }

    /**
     * Calls onDestroy on each ad but leaves the list in mAdList.
     */
    public void clearPlacement(String placementId) {
        List<AbsAd> list = mAdList.get(placementId);
        if (list != null && list.size() > 0) {
            for (AbsAd ad : list) {
                ad.onDestroy();
            }
        }
    }

    private TooSimpleAdsManager() {
    }

    /**
     * Double-checked locking creates the single instance on the first call.
     */
    public static TooSimpleAdsManager getInstance() {
        if (inst == null) {
            synchronized (TooSimpleAdsManager.class) {
                if (inst == null) {
                    inst = new TooSimpleAdsManager();
                }
            }
        }
        return inst;
    }

    /**
     * Held softly so the manager does not keep the Activity alive; AdmobRewardVideo reads it to
     * build its ad.
     */
    public void
    setActivity(Activity activity) {
        mSoftReference = new SoftReference<>(activity);
    }

    /**
     * Returns null before setActivity is called, or once the referent has been cleared.
     */
    public Activity getActivity() {
        if (mSoftReference == null) {
            return null;
        }
        return mSoftReference.get();
    }
}
