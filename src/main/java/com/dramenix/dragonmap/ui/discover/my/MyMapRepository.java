/*
 * Process-wide singleton that holds the user's map entries in memory and saves them as JSON in a
 * file under MapDownload. The entries form a tree by path string. Top-level entries have the root
 * path constant. Entries inside a folder have the root, a slash and the folder title. loadMaps
 * must fill the list first: before that, maps is null, lookups return empty lists and createDir
 * cannot add. Each change checks for title collisions in the target path, edits entries in memory,
 * then saveAsync writes the whole list on an io thread and reports the result on the main thread.
 * currentPath records the folder being browsed.
 */
package com.dramenix.dragonmap.ui.discover.my;

import android.graphics.Bitmap;

import app.util.file.StorageDirs;
import app.util.file.StreamUtils;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.my.MyMap;
import com.dramenix.dragonmap.util.base.BitmapUtils;
import com.dramenix.dragonmap.util.base.JsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MyMapRepository {

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile MyMapRepository instance;
    /**
     * Null until loadMaps or replaceMaps sets it.
     */
    private List<MyMap> maps;
    /**
     * Either the root constant or the root plus one folder name, because enterDir always builds
     * from the root.
     */
    private String currentPath;

    private MyMapRepository() {
        currentPath = "\u6211\u7684\u5730\u56fe";
    }

    /**
     * saveMapsToFile and loadMapsFromFile both use this file. Its parent directory is created if
     * it is missing.
     */
    public static File getLocalMapsFile() {
        File file = new File(StorageDirs.getFilesDirFile(App.getInstance(), "MapDownload"), "mymap_inner");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    public static MyMapRepository getInstance() {
        if (instance == null) {
            synchronized (MyMapRepository.class) {
                if (instance == null) {
                    instance = new MyMapRepository();
                }
            }
        }
        return instance;
    }

    public static File getOnlineMapsFile() {
        File file = new File(StorageDirs.getFilesDirFile(App.getInstance(), "MapDownload"), "mymap_online");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * Copies the source file to the map's local file, then writes a PNG thumbnail decoded from the
     * same source at a sampled size of about 300 by 300. Any exception is logged and turns into
     * false.
     */
    private static Boolean copyMapFile(File sourceFile, MyMap map, String emmit) throws Exception {
        Boolean success = false;
        try {
            FileInputStream input = new FileInputStream(sourceFile);
            FileOutputStream output = new FileOutputStream(map.getLocalStorageFile());
            StreamUtils.copyStream(input, output);

            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(sourceFile.getAbsolutePath(), 300, 300);
            BitmapUtils.saveAsPng(bitmap, map.getThumbLocalStorageFile());
            success = true;
        } catch (Exception err) {
            err.printStackTrace();
        }
        return success;
    }

    /**
     * Serializes the whole in-memory list and overwrites the file, so each save replaces earlier
     * contents.
     */
    private Boolean saveMapsToFile(String emmit) throws Exception {
        Boolean success = false;
        try {
            String json = JsonUtil.toJson(maps);
            FileOutputStream output = new FileOutputStream(getLocalMapsFile());
            StreamUtils.writeString(json, output);
            success = true;
        } catch (Exception err) {
            err.printStackTrace();
        }
        return success;
    }

    private List<MyMap> loadMapsFromFile(String emmit) throws Exception {
        // A missing or unreadable file throws here, and the error reaches onError in loadMaps,
        // which falls back to an empty list.
        String json = StreamUtils.readString(new FileInputStream(getLocalMapsFile()), "UTF-8");
        return (List) JsonUtil.fromJsonType(json, new MyMapListType().getType());
    }

    public void moveMaps(List<MyMap> mapList, String selectedDirName, BooleanCallback callback) {
        String path = selectedDirName;
        // Passing the root constant as the folder name moves the maps to the top level.
        if (!"\u6211\u7684\u5730\u56fe".equals(path)) {
            path = "\u6211\u7684\u5730\u56fe/" + selectedDirName;
        }

        List<MyMap> existingMaps = getMapsInPath(path);
        List<String> existingNames = new ArrayList<>();
        for (MyMap map : existingMaps) {
            if (!map.isDir()) {
                existingNames.add(map.getTitle());
            }
        }

        // One name collision rejects the whole batch before any path changes, so a move is never
        // partly applied. Only map names are compared, not folder names.
        for (MyMap map : mapList) {
            if (existingNames.contains(map.getTitle())) {
                callback.onResult(false);
                return;
            }
        }

        // Only setPath is called here, so the change is saved only for entries that are the same
        // objects held in maps.
        for (MyMap map : mapList) {
            map.setPath(path);
        }
        saveAsync(callback);
    }

    public void resetPath() {
        this.currentPath = "\u6211\u7684\u5730\u56fe";
    }

    public void replaceMaps(List<MyMap> maps, BooleanCallback callback) {
        // The given list itself becomes the in-memory list and is written as is.
        this.maps = maps;
        saveAsync(callback);
    }

    public void createDir(String dirName, BooleanCallback callback) {
        String path = "\u6211\u7684\u5730\u56fe";
        // Folders can only be created at the root level
        if (!"\u6211\u7684\u5730\u56fe".equals(currentPath)) {
            callback.onResult(false);
            return;
        }

        List<MyMap> existingMaps = getMapsInPath(path);
        for (MyMap map : existingMaps) {
            if (map.isDir() && map.getTitle().equals(dirName)) {
                callback.onResult(false);
                return;
            }
        }
        MyMap map = MyMap.createForDir(dirName);
        // The new folder is appended at the end of the whole list.
        this.maps.add(map);
        saveAsync(callback);
    }

    public void importMap(String title, String filePath, BooleanCallback callback) {
        // Title collisions are checked among maps in the folder being browsed, before any file is
        // copied.
        List<MyMap> existingMaps = getMapsInPath(currentPath);
        for (MyMap map : existingMaps) {
            if (!map.isDir() && map.getTitle().equals(title)) {
                callback.onResult(false);
                return;
            }
        }

        File sourceFile = new File(filePath);
        long size = sourceFile.length();
        final MyMap newMap = MyMap.createForMap(currentPath, title, size);

        // The copy runs on an io thread. The entry is added and saved on the main thread only if
        // the copy worked, and otherwise the callback gets false.
        Observable.just("").subscribeOn(Schedulers.io())
                .map(s -> copyMapFile(sourceFile, newMap, s))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean success) {
                        if (success) {
                            maps.add(newMap);
                            saveAsync(callback);
                        } else {
                            if (callback != null) {
                                callback.onResult(success);
                            }
                        }
                    }
                });
    }

    public void renameDir(MyMap dirMap, String newName, BooleanCallback callback) {
        // A new folder name must not match any folder at the root.
        List<MyMap> existingMaps = getMapsInPath("\u6211\u7684\u5730\u56fe");
        for (MyMap existing : existingMaps) {
            if (existing.isDir() && existing.getTitle().equals(newName)) {
                callback.onResult(false);
                return;
            }
        }

        // Children are found by the old folder title, so they must be moved before setTitle
        // changes it.
        List<MyMap> insideMaps = getMapsInPath("\u6211\u7684\u5730\u56fe/" + dirMap.getTitle());
        for (MyMap inside : insideMaps) {
            inside.setPath("\u6211\u7684\u5730\u56fe/" + newName);
        }
        dirMap.setTitle(newName);
        saveAsync(callback);
    }

    public void renameMap(MyMap mapEntity, String title, BooleanCallback callback) {
        // The map itself is in this list, so renaming it to its current title counts as a
        // collision and fails.
        List<MyMap> dirMaps = getMapsInPath(mapEntity.getPath());
        for (MyMap map : dirMaps) {
            if (!map.isDir() && map.getTitle().equals(title)) {
                callback.onResult(false);
                return;
            }
        }

        mapEntity.setTitle(title);
        saveAsync(callback);
    }

    /**
     * The set holds entry ids. Map entries lose their stored file and thumbnail. Folder entries
     * are removed only from the list, and entries inside them stay unless their ids are also in
     * the set.
     */
    public void deleteMaps(Set<String> maps, BooleanCallback callback) {
        if (this.maps == null) {
            callback.onResult(false);
            return;
        }

        List<MyMap> newMaps = new ArrayList<>();
        for (MyMap map : this.maps) {
            if (!maps.contains(map.getId())) {
                newMaps.add(map);
            } else {
                if (!map.isDir()) {
                    map.getLocalStorageFile().delete();
                    map.getThumbLocalStorageFile().delete();
                }
            }
        }
        this.maps = newMaps;
        saveAsync(callback);
    }

    public List<MyMap> getCurrentMaps() {
        return getMapsInPath(currentPath);
    }

    public List<MyMap> getMapsInPath(String path) {
        List<MyMap> list = new ArrayList<>();
        if (this.maps != null) {
            for (MyMap map : this.maps) {
                if (map.getPath().equals(path)) {
                    list.add(map);
                }
            }
        }
        return list;
    }

    public void saveAsync(BooleanCallback callback) {
        Observable.just("").subscribeOn(Schedulers.io())
                .map(this::saveMapsToFile)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean success) {
                        if (callback != null) {
                            callback.onResult(success);
                        }
                    }
                });
    }

    /**
     * Counts map entries in every path and skips folders.
     */
    public int countMaps() {
        int count = 0;
        if (this.maps != null) {
            for (MyMap map : this.maps) {
                if (!map.isDir()) {
                    count++;
                }
            }
        }
        return count;
    }

    public double getTotalSizeMb() {
        double size = 0;
        if (this.maps != null) {
            for (MyMap map : this.maps) {
                if (!map.isDir()) {
                    size += map.getSize();
                }
            }
            // The byte total is converted to megabytes and rounded half up to two decimals. For
            // example, 3,000,000 bytes gives 2.86.
            BigDecimal decimal = new BigDecimal(size / 1024 / 1024);
            size = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return size;
    }

    public String[] getPathSegments() {
        // The root gives one segment, and a folder gives the root followed by the folder name.
        return currentPath.split("/");
    }

    public void loadMaps(MapListCallback callback) {
        if (callback == null) {
            return;
        }
        // A list already loaded is handed back right away. Otherwise it is read on an io thread
        // and delivered on the main thread.
        if (this.maps != null) {
            callback.onLoaded(this.maps);
            return;
        }
        try {
            Observable.just("").subscribeOn(Schedulers.io())
                    .map(this::loadMapsFromFile)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleObserver<List<MyMap>>() {
                              @Override
                              public void onNext(List<MyMap> mapList) {
                                  if (mapList != null) {
                                      maps = mapList;
                                  } else {
                                      maps = new ArrayList<>();
                                  }
                                  callback.onLoaded(maps);
                              }

                              @Override
                              public void onError(Throwable error) {
                                  maps = new ArrayList<>();
                                  callback.onLoaded(maps);
                              }
                          }
                    );
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public List<MyMap> getMapsOrEmpty() {
        // Before loading, this returns a new empty list, so anything added to it is not kept.
        return maps == null ? new ArrayList<>() : maps;
    }

    public void enterDir(String dirName) {
        currentPath = "\u6211\u7684\u5730\u56fe/" + dirName;
    }

    public boolean isAtRoot() {
        return "\u6211\u7684\u5730\u56fe".equals(currentPath);
    }

    public interface BooleanCallback {
        void onResult(boolean success);
    }

    public interface MapListCallback {
        void onLoaded(List<MyMap> maps);
    }
}
