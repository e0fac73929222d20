/*
 * Pairs an OnlineMap id with the local update and watch times that OnlineMap holds only in
 * transient fields.
 */
package com.dramenix.dragonmap.model.online;

public class OnlineMapDBData {

    private String id;

    private long localUpdateTime;
    private long localWatchTime;

    public String getId() {
        return id;
    }

    public long getLocalUpdateTime() {
        return localUpdateTime;
    }

    public long getLocalWatchTime() {
        return localWatchTime;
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

    /**
     * Leaves id null and both times at 0.
     */
    public OnlineMapDBData() {
    }

    public OnlineMapDBData(String id, long localUpdateTime, long localWatchTime) {
        this.id = id;
        this.localUpdateTime = localUpdateTime;
        this.localWatchTime = localWatchTime;
    }
}
