/*
 * Online map catalogue entry, either a folder holding nested OnlineMap entries in fileList or a
 * single map file, implementing AbsMap. Server fields come from parsing, while localUpdateTime and
 * localWatchTime are transient and set at runtime, carrying the same values as OnlineMapDBData.
 * The last path segment of url names the local file in the "map" files directory, and
 * getOriginalUrl keys purchase records through BuyRecordDao.
 */
package com.dramenix.dragonmap.model.online;

import app.text.TextConstants;
import app.util.file.StorageDirs;
import app.storage.BuyRecordDao;

import android.text.Html;
import android.text.TextUtils;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.common.AbsMap;
import com.dramenix.dragonmap.util.base.Md5Util;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.util.List;

public class OnlineMap extends AbsMap {

    @Expose
    private transient int orderInGroup;

    private String thumbnail;
    private int tagType;
    private String summary;

    private String id;
    private List<OnlineMap> fileList;
    private long size;
    private long updateDate;
    private String url;
    private String title;
    private boolean isFree;//是否免费

    private boolean disableSave;

    private boolean isDir;

    private transient long localUpdateTime;
    private transient long localWatchTime;

    /**
     * Shallow copy: fileList is the same list object, and disableSave and orderInGroup stay at
     * false and 0.
     */
    public OnlineMap copy() {
        OnlineMap copy = new OnlineMap();
        copy.id = id;
        copy.title = title;
        copy.url = url;
        copy.size = size;
        copy.updateDate = updateDate;
        copy.thumbnail = thumbnail;
        copy.tagType = tagType;
        copy.summary = summary;
        copy.isFree = isFree;
        copy.isDir = isDir;
        copy.fileList = fileList;

        copy.localUpdateTime = localUpdateTime;
        copy.localWatchTime = localWatchTime;

        return copy;
    }

    public List<OnlineMap> getFileList() {
        return fileList;
    }

    public String getId() {
        return id;
    }

    @Override
    public File getLocalStorageFile() {
        return new File(StorageDirs.getFilesDirFile(App.getInstance(), "map"), getMd5Name());
    }

    public long getLocalUpdateTime() {
        return localUpdateTime;
    }

    public long getLocalWatchTime() {
        return localWatchTime;
    }

    public String getMd5Name() {
        // Only the segment after the last slash is hashed, behind a fixed prefix, so urls ending
        // in the same file name share one local file; an empty or null url gives the constant
        // "errorName".
        if (!TextUtils.isEmpty(url)) {
            return Md5Util.md5("https://cdn.example/image/"
                    + url.substring(url.lastIndexOf("/") + 1));
        }
        return "errorName";
    }

    public int getOrderInGroup() {
        return orderInGroup;
    }

    @Override
    public String getOriginalUrl() {
        return TextConstants.baseUrl + url;
    }

    public String getRealTitle() {
        return title;
    }

    @Override
    public long getSize() {
        return size;
    }

    public CharSequence getSummary() {
        String items;
        // The regex matches a literal backslash followed by n, so text "a\nb" written with a real
        // backslash becomes "a<br/>b" and renders as two lines.
        if (TextUtils.isEmpty(summary)) {
            return "";
        } else {
            items = summary.replaceAll("\\\\n", "<br/>");
        }

        return Html.fromHtml(items);
    }

    public int getTagType() {
        return tagType;
    }

    public String getThumbnail() {
        // Prefixes baseUrl even when thumbnail is null or empty; isHaveThumbnail tells the cases
        // apart.
        return TextConstants.baseUrl + thumbnail;
    }

    @Override
    public String getTitle() {
        // Removes every space for display; getRealTitle returns the title unchanged.
        return title.replaceAll(" ", "");
    }

    public long getUpdateDate() {
        return updateDate;
    }

    @Override
    public boolean isBuy() {
        return BuyRecordDao.getInstance(App.getInstance()).hasRecord(getOriginalUrl());
    }

    public boolean isDir() {
        return isDir;
    }

    public boolean isDisableSave() {
        return disableSave;
    }

    @Override
    public boolean isDownloaded() {
        return getLocalStorageFile().exists();
    }

    @Override
    public boolean isFree() {
        return isFree;
    }

    public boolean isHaveThumbnail() {
        return thumbnail != null && thumbnail.length() > 0;
    }

    public boolean isHaveUpdate() {
        // A localUpdateTime of 0 always reports no update; otherwise any difference counts, e.g.
        // local 100 against server 200 gives true.
        return localUpdateTime != 0 && updateDate != localUpdateTime;
    }

    @Override
    public boolean isPdf() {
        return false;
    }

    @Override
    public void markBuy() {
        BuyRecordDao.getInstance(App.getInstance()).addRecord(getOriginalUrl(), "map");
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocalUpdateTime(long localUpdateTime) {
        this.localUpdateTime = localUpdateTime;
    }

    public void setLocalWatchTime(long localWatchTime) {
        this.localWatchTime = localWatchTime;
    }

    public void setOrderInGroup(int orderInGroup) {
        this.orderInGroup = orderInGroup;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
