/*
 * Describes one downloadable map entry and derives its local file, its canonical URL and its
 * purchase state from the url field. The local file is named after the last path segment of url
 * and sits in the "map" storage directory. Purchase records are keyed by getOriginalUrl, so isBuy
 * and markBuy both depend on the same URL rewriting.
 */
package com.dramenix.dragonmap.model.map;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.common.AbsMap;

import app.storage.BuyRecordDao;
import app.text.TextConstants;
import app.util.file.StorageDirs;

import java.io.File;

public class MapItem extends AbsMap {
    public static final int MAP_PRICE = 20;

    private String title;
    private String url;
    private long size;
    private boolean isFree;
    private boolean disableSave;
    private int price;
    private boolean videoUnlock;
    private String summary;
    private String updateDate;
    private String webUrl;
    private boolean chinaZQ;

    public File getLocalStorageFile() {
        // For ".../maps/world.pdf" this gives "world.pdf". With no '/', lastIndexOf returns -1 and
        // the whole url is used.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        return new File(StorageDirs.getFilesDirFile(App.getInstance(), "map"), fileName);
    }

    public String getOriginalUrl() {
        return TextConstants.baseUrl + url.replace("https://maps-cdn.example/", "");
    }

    public int getPrice() {
        return price;
    }

    public boolean isVideoUnlock() {
        return videoUnlock;
    }

    public long getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public boolean isBuy() {
        // Queries the record store on every call; the result is not cached.
        return BuyRecordDao.getInstance(App.getInstance()).hasRecord(getOriginalUrl());
    }

    public boolean isDisableSave() {
        return disableSave;
    }

    public boolean isDownloaded() {
        // Only checks that the file exists, not that it is complete.
        return getLocalStorageFile().exists();
    }

    public boolean isFree() {
        return isFree;
    }

    public boolean isPdf() {
        // The suffix check is case-sensitive, so ".PDF" returns false.
        return url.endsWith(".pdf");
    }

    public void markBuy() {
        BuyRecordDao.getInstance(App.getInstance()).addRecord(getOriginalUrl(), "map");
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public boolean isChinaZQ() {
        return chinaZQ;
    }
}
