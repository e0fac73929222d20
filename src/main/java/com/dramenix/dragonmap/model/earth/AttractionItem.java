/*
 * Point of interest with title, country and coordinates kept as strings and parsed to doubles on
 * each read.
 */
package com.dramenix.dragonmap.model.earth;

public class AttractionItem {

    private String title;

    private String longitude;
    private String latitude;

    private String country;

    public String getCountry() {
        return country;
    }

    /**
     * Parses longitude on every call; on any failure, including a null string, it prints the stack
     * trace and returns a fixed fallback value.
     */
    public double getJD() {//经度
        try {
            return Double.parseDouble(longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 116.40395;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Works like getJD for latitude, with its own fixed fallback.
     */
    public double getWD() {//纬度
        try {
            return Double.parseDouble(latitude);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 39.91507;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
