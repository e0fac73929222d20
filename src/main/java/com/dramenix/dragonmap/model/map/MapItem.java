package com.dramenix.dragonmap.model.map;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.AppConfig;
import com.dramenix.dragonmap.data.purchase.PurchaseManager;
import com.dramenix.dragonmap.util.file.UrlFileNameUtil;
import com.dramenix.dragonmap.util.storage.DirUtil;

import java.io.File;

/**
 * cardId is only a name here.
 */
public class MapItem {
    public static final int MAP_PRICE = 20;

    private String title;
    private String url;
    private long size;
    private boolean isFree;
    private boolean disableSave;

    /**
     * The file name comes from url, stored under the "map" directory. isDownloaded checks only
     * that this file exists.
     */
    public File getLocalStorageFile() {
        String fileName = UrlFileNameUtil.getFileName(url);
        return new File(DirUtil.getDir(App.getInstance(), "map"), fileName);
    }

    public String getOriginalUrl() {
        return AppConfig.BASE_URL + url.replace("https://maps-cdn.example/", "");
    }

    public long getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Purchases are keyed by the original URL, so isBuy and markBuy always use the same key.
     */
    public boolean isBuy() {
        return PurchaseManager.getInstance(App.getInstance()).isBought(getOriginalUrl());
    }

    public boolean isDisableSave() {
        return disableSave;
    }

    public boolean isDownloaded() {
        return getLocalStorageFile().exists();
    }

    public boolean isFree() {
        return isFree;
    }

    public boolean isPdf() {
        return url.endsWith(".pdf");
    }

    public void markBuy() {
        PurchaseManager.getInstance(App.getInstance()).markBought(getOriginalUrl(), "map");
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
