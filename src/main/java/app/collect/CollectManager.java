/*
 * Keeps the app's collected map markers and their user categories in one process-wide instance.
 * When getInstance first builds it, markers load from MarkDao and categories from SettingsStore.
 * Each change updates the in-memory lists or marker objects before persisting them. Database
 * writes for move, delete and clear run on an RxJava io thread and then run the caller's callback
 * on the main thread; addMarker and the category methods write on the calling thread. The current
 * category decides what the map shows: setCurrentCategory filters the markers and posts a
 * MapMarkerListHolder on EventBus. shareMarker converts a marker's position and sends it as a
 * plain-text share intent.
 */
package app.collect;

import app.settings.SettingsStore;

import app.storage.MarkDao;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import app.event.MapMarkerListHolder;

import app.util.file.StorageDirs;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.online.MapMarker;
import com.dramenix.dragonmap.util.base.PrefsUtils;

import app.map.CoordinateConverter;

import app.map.ToastHelper;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dialog2.LoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

public class CollectManager {

    private static volatile CollectManager instance;

    /**
     * Starts as the sentinel that makes isCategoryVisible false, so nothing is visible until
     * setCurrentCategory runs. The value written under key_cur_visible_category is never read back
     * here, so each new instance starts hidden.
     */
    private String currentCategory = "都不显示";

    private final String categoryKey = "key_collect_category_list";

    /**
     * Insertion-ordered and free of duplicates through addCategory and addCategories. It is
     * persisted whole under categoryKey after each change.
     */
    private List<String> categories;

    /**
     * The list MarkDao.loadMarkers returned. getMarkers hands out this same instance, so callers
     * and the manager see each other's changes.
     */
    private List<MapMarker> markers;

    /**
     * An absent or empty saved list is replaced by one holding just the show-all category, so the
     * list starts with at least one entry.
     */
    private CollectManager() {
        this.markers = MarkDao.getInstance(App.getInstance()).loadMarkers();
        this.categories = SettingsStore.getStringList(categoryKey);
        if (this.categories == null) {
            this.categories = new ArrayList<>();
        }
        if (this.categories.size() == 0) {
            this.categories.add("全部");
        }
    }

    /**
     * Double-checked locking; volatile ensures another thread never sees a reference to a
     * half-built instance.
     */
    public static CollectManager getInstance() {
        if (instance == null) {
            synchronized (CollectManager.class) {
                if (instance == null) {
                    instance = new CollectManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only the parent folder is created when missing. The kml file itself is not created here.
     */
    public static File getKmlFile() {
        File file = new File(StorageDirs.getFilesDirFile(App.getInstance(), "MapDownload"), "map_collect.kml");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * The unused input parameter only lets the method fit the map lambda over Observable.just("").
     * Returning TRUE makes onNext fire once the deletes finish.
     */
    private static Boolean deleteMarkersFromDb(List markers, String input) throws Exception {
        for (MapMarker mapMarker : ((List<MapMarker>) markers)) {
            MarkDao.getInstance(App.getInstance()).deleteMarker(mapMarker.getId());
        }
        return Boolean.TRUE;
    }

    private static Boolean clearDb(String input) throws Exception {
        MarkDao.getInstance(App.getInstance()).clearMarkers();
        return Boolean.TRUE;
    }

    /**
     * Converts the stored position, taken as GPS (WGS-84) coordinates, to the GCJ-02 ones AMap's
     * links use, with the app's CoordinateConverter, in the JSON shape shareMarker parses.
     */
    private static String convertToGps(MapMarker mapMarker, String input) throws Exception {
        // Both the argument order and the result order are longitude then latitude. For example, a
        // result of {116.4, 39.9} becomes {"locations":"116.4,39.9"}.
        double[] gcj02 = CoordinateConverter.wgs84ToGcj02(mapMarker.getLongitude(), mapMarker.getLatitude());
        return new JSONObject().put("locations", gcj02[0] + "," + gcj02[1]).toString();
    }

    private static Boolean saveMarkersToDb(List markers, String input) throws Exception {
        for (MapMarker mapMarker : ((List<MapMarker>) markers)) {
            MarkDao.getInstance(App.getInstance()).saveMarker(mapMarker);
        }
        return Boolean.TRUE;
    }

    /**
     * Categories are set on the marker objects themselves, so the shared list reflects the move at
     * once; only the saves are deferred. If a save throws, onError is empty and onDone does not
     * run.
     */
    public void moveMarkers(List<MapMarker> markerList, String category, Runnable onDone) {
        for (MapMarker collectPoint : markerList) {
            collectPoint.setCategory(category);
        }
        Observable.just("").subscribeOn(Schedulers.io()).map(input -> saveMarkersToDb(markerList, input)).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                if (onDone != null) {
                    onDone.run();
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Uses equals to detect duplicates; on a duplicate it returns false and writes nothing.
     */
    public boolean addCategory(String name) {
        if (this.categories.contains(name)) {
            return false;
        }
        this.categories.add(name);
        SettingsStore.saveStringList(this.categories, categoryKey);
        return true;
    }

    /**
     * Null or empty input is a no-op. A name repeated within names is added once, because it is
     * already in categories when met again. The list is saved once, even if nothing was new.
     */
    public void addCategories(List<String> names) {
        if (names == null || names.size() == 0) {
            return;
        }
        for (String name : names) {
            if (this.categories.contains(name)) {
                continue;
            }
            this.categories.add(name);
        }
        SettingsStore.saveStringList(this.categories, categoryKey);
    }

    /**
     * With a real category selected, the new marker joins it. When hidden, the marker keeps its
     * own category. The database save runs on the calling thread. Switching to the marker's
     * category afterwards reposts the visible list, so the new marker shows up. For example,
     * current "Home" gives the marker category Home and posts every Home marker.
     */
    public void addMarker(MapMarker mapMarker) {
        if (isCategoryVisible()) {
            mapMarker.setCategory(this.currentCategory);
        }
        this.getMarkers().add(mapMarker);
        MarkDao.getInstance(App.getInstance()).saveMarker(mapMarker);
        ToastHelper.makeText(App.getInstance(), 2131820628,
                Toast.LENGTH_LONG).show();
        setCurrentCategory(mapMarker.getCategory());
    }

    /**
     * With delete true, markers leave memory by id and are deleted from the database in the
     * background. With delete false, nothing is removed; the markers are moved back to the
     * show-all category instead.
     */
    public void removeMarkers(boolean delete, List<MapMarker> markerList, Runnable onComplete) {
        if (delete) {
            for (MapMarker mp : markerList) {
                int index = -1;
                // The scan keeps the last matching position, so one entry is removed per passed
                // marker. A marker absent from memory is still deleted from the database.
                for (int i = 0; i < markers.size(); i++) {
                    MapMarker sub = markers.get(i);
                    if (mp.getId().equals(sub.getId())) {
                        index = i;
                    }
                }
                if (index >= 0) {
                    this.markers.remove(index);
                }
            }
            Observable.just("").subscribeOn(Schedulers.io()).map(input -> deleteMarkersFromDb(markerList, input)).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<Boolean>() {
                @Override
                public void onNext(Boolean result) {
                    if (onComplete != null) {
                        onComplete.run();
                    }
                }

                @Override
                public void onError(Throwable e) {
                }
            });
        } else {
            moveMarkers(markerList, "全部", onComplete);
        }
    }

    /**
     * Resets the categories to the single show-all entry and empties the database in the
     * background. currentCategory is unchanged and no marker list is posted, so callers refresh in
     * onComplete.
     */
    public void clearAll(Runnable onComplete) {
        this.markers.clear();
        this.categories.clear();
        this.categories.add("全部");
        SettingsStore.saveStringList(this.categories, categoryKey);
        Observable.just("").subscribeOn(Schedulers.io()).map(input -> clearDb(input)).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                if (onComplete != null) {
                    onComplete.run();
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    public List<String> getCategories() {
        return this.categories;
    }

    /**
     * Builds "name(count)" labels. The show-all entry counts every marker, and the others count
     * exact category matches. For example, with 3 markers of which 1 is in Home, the labels are
     * "全部(3)" and "Home(1)".
     */
    public List<String> getCategoryLabels() {
        List<String> categories = CollectManager.getInstance().getCategories();
        List<String> labels = new ArrayList<>();
        for (String c : categories) {
            int count = 0;
            if ("全部".equals(c)) {
                count = markers.size();
            } else {
                count = getMarkersByCategory(c).size();
            }
            labels.add(c + "(" + count + ")");
        }
        return labels;
    }

    public String getCurrentCategory() {
        return currentCategory;
    }

    /**
     * Both the hidden sentinel and show-all map to 0. Any other category gives its position in the
     * list, or -1 if it has since been removed.
     */
    public int getCurrentCategoryIndex() {
        if ("都不显示".equals(this.currentCategory) || "全部".equals(this.currentCategory)) {
            return 0;
        }
        return getCategories().indexOf(this.currentCategory);
    }

    public List<MapMarker> getMarkers() {
        return markers;
    }

    /**
     * Case-sensitive substring match on the title; an empty query returns every marker.
     */
    public List<MapMarker> searchMarkers(String query) {
        List<MapMarker> results = new ArrayList<>();
        for (MapMarker item : markers) {
            if (item.getTitle().contains(query)) {
                results.add(item);
            }
        }
        return results;
    }

    /**
     * The name must not be null, since equals is called on it. Markers with a null category never
     * match.
     */
    public List<MapMarker> getMarkersByCategory(String name) {
        List<MapMarker> results = new ArrayList<>();
        for (MapMarker item : markers) {
            if (name.equals(item.getCategory())) {
                results.add(item);
            }
        }
        return results;
    }

    public boolean isCategoryVisible() {
        return !"都不显示".equals(this.currentCategory);
    }

    /**
     * Removes only the first occurrence and saves only when something was removed. Markers still
     * carrying that category keep it, and currentCategory is left as is.
     */
    public void removeCategory(String category) {
        int index = categories.indexOf(category);
        if (index >= 0) {
            categories.remove(index);
            SettingsStore.saveStringList(this.categories, categoryKey);
        }
    }

    /**
     * The hidden sentinel posts an empty list, and show-all posts every marker. Any other value
     * posts the exact category matches.
     */
    public void setCurrentCategory(String currentCategory) {
        this.currentCategory = currentCategory;
        PrefsUtils.putString2(App.getInstance(), "key_cur_visible_category", this.currentCategory);
        List<MapMarker> visibleList = new ArrayList<>();
        if (isCategoryVisible()) {
            boolean showAll = "全部".equals(this.currentCategory);
            for (int i = 0; i < this.getMarkers().size(); i++) {
                MapMarker mapMarker = this.getMarkers().get(i);
                if (showAll || currentCategory.equals(mapMarker.getCategory())) {
                    visibleList.add(mapMarker);
                }
            }
        }
        EventBus.getDefault().post(new MapMarkerListHolder(visibleList));
    }

    /**
     * The loading dialog shown here is dismissed on both the success and error paths. Conversion
     * runs off the main thread; the intent is built and started on the main thread.
     */
    public void shareMarker(Activity context, MapMarker mapMarker) {
        LoadingDialog.showLoading(context);
        Observable.just("").subscribeOn(Schedulers.io()).map(input -> convertToGps(mapMarker, input)).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<String>() {
            @Override
            public void onNext(String response) {
                LoadingDialog.dismissLoading();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);

                StringBuilder sb = new StringBuilder();
                sb.append("这是我收藏的地址，分享给你了哦~" + "\n\n");
                // If parsing or URL encoding throws, the share text keeps only the greeting line
                // and is still sent.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String locations = jsonObject.getString("locations");
                        // Splits the "longitude,latitude" string built by convertToGps. For
                        // example, "116.4,39.9" gives longitude 116.4 and latitude 39.9.
                        double longitude = Double.parseDouble(locations.split(",")[0]);
                        double latitude = Double.parseDouble(locations.split(",")[1]);
                        String url = "https://uri.amap.com/marker?" + "position=" + longitude + "," + latitude;
                        sb.append("高德地图访问链接：").append(url + "&name=" + URLEncoder.encode(mapMarker.getTitle(), "UTF-8") + "&src=" + URLEncoder.encode("中国地图App", "UTF-8") + "&callnative=1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                intent.setType("text/plain");
                context.startActivity(intent);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LoadingDialog.dismissLoading();
                ToastHelper.makeText(App.getInstance(), 2131820650, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
