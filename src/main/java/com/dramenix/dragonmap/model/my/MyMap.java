/*
 * User map record that is either a folder or an uploaded map file, stored locally in the "mymap2"
 * files directory and remotely under a per-user path. The id, set by the two factories or setId,
 * names the local file, and getThumbName appends "_tb" to it for the thumbnail file. makeUrlImg
 * and makeThumbImg fill url and thumbnail from the current user's uid and these names, and getUrl
 * and getThumbnail prefix them with TextConstants.imageHost and "user/".
 */
package com.dramenix.dragonmap.model.my;

import android.text.TextUtils;

import app.text.TextConstants;
import app.util.file.StorageDirs;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.Md5Util;

import java.io.File;

public class MyMap {

    private String id;
    private String title;
    private long size;
    private String path;
    private long updateDate;
    private boolean isDir;
    private String url;
    private String thumbnail;

    /**
     * The id is the md5 of the current time in milliseconds, so it depends only on when the call
     * runs; path is a fixed folder name and size stays 0.
     */
    public static MyMap createForDir(String title) {
        MyMap myMap = new MyMap();
        myMap.id = Md5Util.md5(String.valueOf(System.currentTimeMillis()));
        myMap.title = title;
        myMap.isDir = true;
        myMap.path = "我的地图";
        myMap.updateDate = System.currentTimeMillis();
        return myMap;
    }

    public static MyMap createForMap(String path, String title, long size) {
        MyMap myMap = new MyMap();
        myMap.id = Md5Util.md5(String.valueOf(System.currentTimeMillis()));
        myMap.title = title;
        myMap.size = size;
        myMap.updateDate = System.currentTimeMillis();
        myMap.path = path;
        return myMap;
    }

    /**
     * The boolean results of File.delete are ignored, so a missing or undeletable file goes
     * unreported.
     */
    public void deleteLocalFile() {
        getLocalStorageFile().delete();
        getThumbLocalStorageFile().delete();
    }

    public String getId() {
        return id;
    }

    public File getLocalStorageFile() {
        return new File(StorageDirs.getFilesDirFile(App.getInstance(), "mymap2"), id);
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public File getThumbLocalStorageFile() {
        return new File(StorageDirs.getFilesDirFile(App.getInstance(), "mymap2"), getThumbName());
    }

    public String getThumbName() {
        return getId() + "_tb";
    }

    public String getThumbnail() {
        // Returns an empty string rather than a bare host when no thumbnail was set.
        if (!TextUtils.isEmpty(thumbnail)) {
            return TextConstants.imageHost + "user/" + thumbnail;
        }
        return "";
    }

    public String getTitle() {
        return title;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public String getUrl() {
        if (!TextUtils.isEmpty(url)) {
            return TextConstants.imageHost + "user/" + url;
        }
        return "";
    }

    public boolean isDir() {
        return isDir;
    }

    /**
     * Example: uid 42 and id abc give "42/abc_tb", which getThumbnail turns into imageHost +
     * "user/42/abc_tb".
     */
    public void makeThumbImg() {
        thumbnail = UserProxy.getInstance().getUser().getUid() + "/" + getThumbName();
    }

    public void makeUrlImg() {
        url = UserProxy.getInstance().getUser().getUid() + "/" + getId();
    }

    public void setDir(boolean dir) {
        isDir = dir;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
