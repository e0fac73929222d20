/*
 * Keeps the two download lists in one shared instance. loadLocalDownloads runs listDownloads on an
 * IO thread, which builds fresh lists and swaps them into mapList and lyGuideList, then posts the
 * event from the main thread. When the map library has not loaded yet, the first listing has no
 * maps, so the manager also waits for OnlineMapLoadedEvent and lists everything once more.
 * getMapList and getLyGuideList return the lists of the latest listing; a later listing replaces
 * them rather than changing them.
 */
package data;

import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.ly.LyGuideItem;
import com.dramenix.dragonmap.model.online.OnlineMap;
import com.dramenix.dragonmap.model.online.OnlineMapData;
import com.dramenix.dragonmap.ui.discover.ly.LyGuideFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import event.LocalDownloadLoadEvent;
import event.OnlineMapLoadedEvent;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import onlinemap.OnlineMapManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The maps and travel guides downloaded on this device: the entries of the map library and of
 * the guide catalogue whose local file exists. loadLocalDownloads lists them off the main thread
 * and posts LocalDownloadLoadEvent (false when listing failed).
 */
public class LocalDownloadManager {

    private static volatile LocalDownloadManager instance;

    private List<OnlineMap> mapList = new ArrayList<>();
    private List<LyGuideItem> lyGuideList = new ArrayList<>();

    public static LocalDownloadManager getInstance() {
        if (instance == null) {
            synchronized (LocalDownloadManager.class) {
                if (instance == null) {
                    instance = new LocalDownloadManager();
                }
            }
        }
        return instance;
    }

    public List<OnlineMap> getMapList() {
        return mapList;
    }

    public List<LyGuideItem> getLyGuideList() {
        return lyGuideList;
    }

    /**
     * Lists the downloads now. While the map library is still loading, the list is made again
     * once it has loaded.
     */
    public void loadLocalDownloads() {
        // Registers only while the library is missing and the manager is not already registered,
        // since EventBus throws when the same subscriber registers twice.
        if (OnlineMapManager.getInstance().getMapData() == null
                && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The emitted item is ignored; it only starts the chain so listDownloads runs on
        // Schedulers.io().
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(s -> listDownloads())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean success) {
                        EventBus.getDefault().post(new LocalDownloadLoadEvent(success));
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOnlineMapLoadedEvent(OnlineMapLoadedEvent event) {
        // Unregistering first means later library reloads do not trigger another listing. The data
        // is already set when the event arrives, so the repeated call does not register again.
        EventBus.getDefault().unregister(this);
        loadLocalDownloads();
    }

    private Boolean listDownloads() {
        try {
            List<OnlineMap> maps = new ArrayList<>();
            OnlineMapData mapData = OnlineMapManager.getInstance().getMapData();
            if (mapData != null) {
                collectMaps(mapData.getFileList(), maps, new HashSet<String>());
            }
            List<LyGuideItem> guides = new ArrayList<>();
            LyGuideItem guideRoot = LyGuideFragment.loadLocalGuideItem();
            if (guideRoot != null) {
                collectGuides(guideRoot.getFileList(), guides, new HashSet<String>());
            }
            // Both fields change only after both lists were built, so a failure leaves the
            // previous lists in place.
            mapList = maps;
            lyGuideList = guides;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A map listed in several categories shares one local file, so it is listed once.
     */
    private static void collectMaps(List<OnlineMap> maps, List<OnlineMap> out, Set<String> paths) {
        if (maps == null) {
            return;
        }
        // An entry with children is walked into. A leaf is listed only if it is a downloaded file
        // and Set.add returns true for its path, meaning the path has not been seen yet. For
        // example, with one map under two categories, the second visit finds its path already in
        // the set and is skipped.
        for (OnlineMap map : maps) {
            if (map.getFileList() != null && map.getFileList().size() > 0) {
                collectMaps(map.getFileList(), out, paths);
            } else if (!map.isDir() && map.isDownloaded()
                    && paths.add(map.getLocalStorageFile().getAbsolutePath())) {
                out.add(map);
            }
        }
    }

    private static void collectGuides(List<LyGuideItem> guides, List<LyGuideItem> out, Set<String> paths) {
        if (guides == null) {
            return;
        }
        for (LyGuideItem guide : guides) {
            // Unlike collectMaps, guides are walked into by isDir, not by having children.
            if (guide.isDir()) {
                collectGuides(guide.getFileList(), out, paths);
            } else if (guide.isDownloaded()
                    && paths.add(guide.getLocalStorageFile().getAbsolutePath())) {
                out.add(guide);
            }
        }
    }
}
