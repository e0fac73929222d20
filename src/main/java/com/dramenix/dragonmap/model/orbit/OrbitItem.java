/*
 * Records one trip track. The factory stamps an id and a start time. Each location fix adds to a
 * point list and to a running distance, and each fix is also appended as a "lng,lat" line to a
 * per-track file in the orbit files directory. onPause and onContinue fold elapsed wall time into
 * a seconds counter, so they must be called in pairs. preStartTime is nonzero only while a segment
 * is running. loadPositionFromDisk rebuilds the in-memory point list from that file on an I/O
 * thread.
 */
package com.dramenix.dragonmap.model.orbit;

import app.util.file.StorageDirs;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.util.base.Md5Util;

import android.location.Location;

import com.mapbox.geojson.Point;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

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
     * Zero means paused. A nonzero value means a segment is running whose seconds have not yet
     * been added to second.
     */
    private transient long preStartTime;// 上次开始时间
    /**
     * The track's points (longitude, latitude), also appended to the positions file as they come.
     */
    private transient List<Point> positionList = new ArrayList<>();

    public static OrbitItem createInstance(String startAddress) {
        OrbitItem orbitItem = new OrbitItem();
        // The id comes from the creation time and is also the file-name prefix for this track's
        // image and position files.
        orbitItem.id = Md5Util.md5(String.valueOf(System.currentTimeMillis()));
        orbitItem.startAddress = startAddress;
        // Both fields get the same timestamp, so the first running segment counts from creation
        // without any call to onContinue.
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
        // Values under 10 give "0". Larger values are truncated by the cast, e.g. 1234.9 gives
        // "1234".
        if (d < 10) {
            return "0";
        }
        return String.valueOf((int)d);
    }

    public CharSequence getFormatSecondStr() {
        StringBuilder sb = new StringBuilder();
        // Minutes are not wrapped at 60. For example, 125 seconds gives "02:05" and 3725 seconds
        // gives "62:05".
        sb.append(String.format("%02d", getSecond() / 60))
                .append(":")
                .append(String.format("%02d", getSecond() % 60));
        return sb;
    }

    public String getId() {
        return id;
    }

    public File getImgLocalFile(int index) {
        // Only builds the path "<id>_img_<index>" in the orbit directory; nothing is created on
        // disk.
        return new File(StorageDirs.getFilesDirFile(App.getInstance(), "orbit"), getId() + "_img_" + index);
    }

    public int getSecond() {
        // While running, the whole seconds since preStartTime are added without changing state.
        // For example, second 30 plus 12.8 s elapsed returns 42.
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

    public boolean isCanSave() {
        // distance is a sum of Location.distanceBetween results, which are meters, so this
        // threshold is 10 meters.
        return distance > 10;
    }

    public void onContinue() {
        // Calling this without a prior onPause resets the segment start, so time since the earlier
        // start is never added to second.
        preStartTime = System.currentTimeMillis();
    }

    public void onPause() {
        long interval;
        // The guard makes a repeated onPause add nothing. Integer division drops the partial
        // second of each segment.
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

    public List<Point> getPositionList() {
        return positionList;
    }

    private File getPositionFile() {
        return new File(StorageDirs.getFilesDirFile(App.getInstance(), "orbit"), getId() + "_positions");
    }

    /**
     * Adds a fix to the track and its distance from the last one to the trip's distance; the
     * point is also appended to the positions file.
     */
    public void tryAppendLocationInfo(Location location) {
        Point point = Point.fromLngLat(location.getLongitude(), location.getLatitude());
        // The first fix has no predecessor and adds no distance.
        if (!positionList.isEmpty()) {
            Point last = positionList.get(positionList.size() - 1);
            float[] result = new float[1];
            // distanceBetween writes the meters between the last point and this one into
            // result[0].
            Location.distanceBetween(last.latitude(), last.longitude(), point.latitude(), point.longitude(), result);
            distance += result[0];
        }
        positionList.add(point);
        // Makes sure the orbit directory exists before appending; the mkdirs result is not
        // checked.
        getPositionFile().getParentFile().mkdirs();
        // Append mode writes one line per fix. If the write fails, the exception is printed and
        // the point stays in memory only.
        try (FileWriter writer = new FileWriter(getPositionFile(), true)) {
            writer.write(point.longitude() + "," + point.latitude() + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the track's points from the positions file off the main thread; the observer hears
     * true on the main thread once getPositionList() holds them.
     */
    public void loadPositionFromDisk(Observer<Boolean> observer) {
        Observable.fromCallable(() -> {
            List<Point> points = new ArrayList<>();
            // A missing file throws out of the callable, so the observer gets onError and
            // positionList is left as it was.
            try (BufferedReader reader = new BufferedReader(new FileReader(getPositionFile()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] lngLat = line.split(",");
                    // Each line must hold two comma-separated numbers. A malformed line throws and
                    // takes the same error path.
                    points.add(Point.fromLngLat(Double.parseDouble(lngLat[0]), Double.parseDouble(lngLat[1])));
                }
            }
            // The list is replaced only after the whole file is read, so a failed read never
            // leaves a partial list.
            positionList = points;
            return true;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }
}
