package onlinemap;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.storage.OnlineMapDao;
import app.text.TextConstants;
import app.util.file.StorageDirs;
import app.util.file.StreamUtils;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.common.abtest.OPManager;
import com.dramenix.dragonmap.model.online.OnlineMap;
import com.dramenix.dragonmap.model.online.OnlineMapDBData;
import com.dramenix.dragonmap.model.online.OnlineMapData;
import com.dramenix.dragonmap.util.base.JsonUtil;
import com.dramenix.dragonmap.util.base.PrefsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import event.OnlineMapLoadedEvent;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the online map library: the categories and their maps from the server's
 * "map/online_map.json" (cached in a file and fetched again when the online params' map
 * version changes), joined with the local update and watch times kept in OnlineMapDao. Each
 * load replaces the data and posts OnlineMapLoadedEvent. The first load starts when the
 * manager is first used.
 */
public class OnlineMapManager {

    /**
     * Number of maps (not folders) in the library last loaded.
     */
    public static int baseCount;

    private static volatile OnlineMapManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    private OnlineMapData mapData;

    private OnlineMapManager() {
        reload();
    }

    public static OnlineMapManager getInstance() {
        if (instance == null) {
            synchronized (OnlineMapManager.class) {
                if (instance == null) {
                    instance = new OnlineMapManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null until the first load has finished.
     */
    public OnlineMapData getMapData() {
        return mapData;
    }

    /**
     * Loads the library off the main thread. On success the data is replaced on the main thread
     * and OnlineMapLoadedEvent is posted; on failure the current data stays.
     */
    public void reload() {
        executor.execute(() -> {
            OnlineMapData data = loadData();
            if (data == null || data.getFileList() == null) {
                return;
            }
            int count = joinLocalData(data);
            mainHandler.post(() -> {
                mapData = data;
                baseCount = count;
                EventBus.getDefault().post(new OnlineMapLoadedEvent());
            });
        });
    }

    /**
     * Runs the task on the manager's background thread.
     */
    public void runInBackground(Runnable task) {
        executor.execute(task);
    }

    /**
     * Finds a category, folder or map by id anywhere in the library; null when not found or not
     * loaded.
     */
    public OnlineMap getMapById(String id) {
        if (mapData == null || id == null) {
            return null;
        }
        return findById(mapData.getFileList(), id);
    }

    /**
     * Maps (not folders) whose title contains the keyword, in library order.
     */
    public List<OnlineMap> search(String keyword) {
        List<OnlineMap> result = new ArrayList<>();
        if (mapData != null && !TextUtils.isEmpty(keyword)) {
            collectMatches(mapData.getFileList(), keyword, result);
        }
        return result;
    }

    private OnlineMap findById(List<OnlineMap> maps, String id) {
        if (maps == null) {
            return null;
        }
        for (OnlineMap map : maps) {
            if (id.equals(map.getId())) {
                return map;
            }
            OnlineMap found = findById(map.getFileList(), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void collectMatches(List<OnlineMap> maps, String keyword, List<OnlineMap> result) {
        if (maps == null) {
            return;
        }
        for (OnlineMap map : maps) {
            if (map.getFileList() != null && map.getFileList().size() > 0) {
                collectMatches(map.getFileList(), keyword, result);
            } else if (!map.isDir() && map.getTitle().contains(keyword)) {
                result.add(map);
            }
        }
    }

    /**
     * Sets each map's local times from OnlineMapDao and rebuilds the recently watched list from
     * them. Returns the number of maps.
     */
    private int joinLocalData(OnlineMapData data) {
        Map<String, OnlineMapDBData> local = OnlineMapDao.getInstance(App.getInstance()).loadMaps();
        List<OnlineMap> watched = new ArrayList<>();
        int count = 0;
        List<OnlineMap> pending = new ArrayList<>(data.getFileList());
        while (!pending.isEmpty()) {
            OnlineMap map = pending.remove(pending.size() - 1);
            if (map.getFileList() != null) {
                pending.addAll(map.getFileList());
            }
            OnlineMapDBData dbData = local.get(map.getId());
            if (dbData != null) {
                map.setLocalUpdateTime(dbData.getLocalUpdateTime());
                map.setLocalWatchTime(dbData.getLocalWatchTime());
                if (dbData.getLocalWatchTime() > 0) {
                    watched.add(map);
                }
            }
            if (!map.isDir() && (map.getFileList() == null || map.getFileList().isEmpty())) {
                count++;
            }
        }
        data.setLastWatchList(watched);
        return count;
    }

    /**
     * The cached file when it was fetched for the current map version, else the server's list
     * (then cached); falls back to the cached file when the server can't be reached.
     */
    private OnlineMapData loadData() {
        File cacheFile = new File(StorageDirs.getFilesDirFile(App.getInstance(), "online"), "online_map.json");
        long version = OPManager.getInstance().getOnlineMapVersionCode();
        if (version == 0) {
            version = PrefsUtils.getLong2(App.getInstance(), "onlineMapVersionCode", 0);
        }
        long cachedVersion = PrefsUtils.getLong2(App.getInstance(), "key_online_map_cache_version", -1);
        String json = null;
        if (cachedVersion != version || !cacheFile.exists()) {
            json = fetch(version);
            if (json != null) {
                try {
                    StreamUtils.writeString(json, new FileOutputStream(cacheFile));
                    PrefsUtils.putLong2(App.getInstance(), "key_online_map_cache_version", version);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (json == null && cacheFile.exists()) {
            try {
                json = StreamUtils.readString(new FileInputStream(cacheFile), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (json == null) {
            return null;
        }
        try {
            return JsonUtil.fromJson(json, OnlineMapData.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String fetch(long version) {
        Request request = new Request.Builder()
                .url(TextConstants.baseUrl + "map/online_map.json?v=" + version)
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (response.code() == 200 && response.body() != null) {
                return response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
