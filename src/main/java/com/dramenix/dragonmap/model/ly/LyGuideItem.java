/*
 * Guide map entry that is either a folder of nested entries or a single downloadable file,
 * implementing AbsMap. The raw url is used two ways: getOriginalUrl rewrites it onto
 * TextConstants.baseUrl, and that result keys the BuyRecordDao purchase records read by isBuy and
 * written by markBuy, while getMd5Name hashes the unmodified url to name the local file in the
 * "map" files directory.
 */
package com.dramenix.dragonmap.model.ly;

import app.text.TextConstants;
import app.util.file.StorageDirs;
import app.storage.BuyRecordDao;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.common.AbsMap;
import com.dramenix.dragonmap.util.base.Md5Util;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.util.List;

public class LyGuideItem extends AbsMap {

    private int id;
    private String thumbnailUrl;
    private int from;
    private long size;
    private List<LyGuideItem> fileList;
    private String title;
    private String url;

    @Expose
    private transient int orderInGroup;

    public static final int MAP_PRICE = 20;

    public List<LyGuideItem> getFileList() {
        return fileList;
    }

    /**
     * Returns one fixed label when from is 1 and the other for any other value, including 0.
     */
    public String getFromString() {
        return from == 1 ? "百度旅游" : "马蜂窝";
    }

    public int getId() {
        return id;
    }

    @Override
    public File getLocalStorageFile() {
        return new File(StorageDirs.getFilesDirFile(App.getInstance(), "map"), getMd5Name());
    }

    public String getMd5Name() {
        return Md5Util.md5(url);
    }

    public int getOrderInGroup() {
        return orderInGroup;
    }

    @Override
    public String getOriginalUrl() {
        // Removes the CDN prefix wherever it appears and prepends baseUrl; a url without the
        // prefix is appended whole, and a null url throws.
        return TextConstants.baseUrl + url.replace("https://cdn.example/", "");
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return TextConstants.baseUrl + thumbnailUrl.replace("https://cdn.example/", "");
    }

    @Override
    public boolean isBuy() {
        return BuyRecordDao.getInstance(App.getInstance()).hasRecord(getOriginalUrl());
    }

    /**
     * A non-null but empty list counts as a file, not a folder.
     */
    public boolean isDir() {
        return fileList != null && fileList.size() > 0;
    }

    @Override
    public boolean isDownloaded() {
        return getLocalStorageFile().exists();
    }

    @Override
    public boolean isFree() {
        return false;
    }

    @Override
    public boolean isPdf() {
        return url.endsWith(".pdf");
    }

    @Override
    public void markBuy() {
        BuyRecordDao.getInstance(App.getInstance()).addRecord(getOriginalUrl(), "map");
    }

    public void setFileList(List<LyGuideItem> fileList) {
        this.fileList = fileList;
    }

    public void setOrderInGroup(int orderInGroup) {
        this.orderInGroup = orderInGroup;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
