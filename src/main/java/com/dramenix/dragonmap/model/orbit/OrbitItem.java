package com.dramenix.dragonmap.model.orbit;

import app.util.file.StorageDirs;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.util.base.Md5Util;

import java.io.File;

/**
 * A recorded trip. Elapsed time is kept as `second`, which holds whole seconds from finished
 * running spans. `preStartTime` marks the start of the current span, or is 0 while paused.
 */
public class OrbitItem {
    private String id;
    private String startAddress;
    private String endAddress;
    private long startTime;
    private long stopTime;
    private long createTime;
    private double distance;
    private int second;
    /**
     * Transient, so it is left out of serialization. A restored item therefore reads as paused and
     * reports only the stored seconds.
     */
    private transient long preStartTime;// 上次开始时间

    public static OrbitItem createInstance(String startAddress) {
        OrbitItem orbitItem = new OrbitItem();
        // The id is derived from the current millisecond, so two items created in the same
        // millisecond share an id, and with it their image file names.
        orbitItem.id = Md5Util.md5(String.valueOf(System.currentTimeMillis()));
        orbitItem.startAddress = startAddress;
        // Both fields get one timestamp, so a new item starts out running.
        orbitItem.startTime = orbitItem.preStartTime = System.currentTimeMillis();
        return orbitItem;
    }

    public long getCreateTime() {
        return createTime;
    }

    public double getDistance() {
        return distance;
    }

    public String getEndAddress() {
        return endAddress;
    }

    /**
     * 距离取整
     */
    public CharSequence getFormatDistanceStr() {
        double d = getDistance();
        // Below 10 the distance shows as "0"; above that it is truncated, e.g. 57.9 gives "57".
        if (d < 10) {
            return "0";
        }
        return String.valueOf((int)d);
    }

    public CharSequence getFormatSecondStr() {
        StringBuilder sb = new StringBuilder();
        // Minutes are not capped at 59, e.g. 3725 seconds gives "62:05".
        sb.append(String.format("%02d", getSecond() / 60))
                .append(":")
                .append(String.format("%02d", getSecond() % 60));
        return sb;
    }

    public String getId() {
        return id;
    }

    public File getImgLocalFile(int index) {
        // Files sit in the "orbit" folder and are named from id and index, e.g. "<id>_img_0".
        return new File(StorageDirs.getFilesDirFile(App.getInstance(), "orbit"), getId() + "_img_" + index);
    }

    public int getSecond() {
        // While running, whole seconds since the last continue are added without being stored.
        if (preStartTime > 0) {
            int interval = (int)((System.currentTimeMillis() - preStartTime) / 1000);
            return second + interval;
        } else {
            return second;
        }
    }

    public String getStartAddress() {
        return startAddress;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    /**
     * Strictly greater than 10, so exactly 10 cannot be saved.
     */
    public boolean isCanSave() {
        return distance > 10;
    }

    /**
     * Calling this again while running discards the time since the previous call.
     */
    public void onContinue() {
        preStartTime = System.currentTimeMillis();
    }

    public void onPause() {
        long interval;
        // Pausing twice adds nothing the second time. Each span is truncated to whole seconds, so
        // two 1.6 s spans add 2, not 3.
        if (preStartTime != 0) {
            interval = (System.currentTimeMillis() - preStartTime) / 1000;
            second += interval;
        }
        preStartTime = 0;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }
}
