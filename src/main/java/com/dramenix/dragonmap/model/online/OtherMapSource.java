package com.dramenix.dragonmap.model.online;

import app.text.TextConstants;

import com.dramenix.dragonmap.util.base.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OtherMapSource {

    private String id;
    private String title;
    private String url;
    private String roadNetwork;
    private int maxZoom = 18;

    private static final String DEFAULT_SKY_MAP = "sky_map";
    private static final String DEFAULT_GOOGLE = "google";

    /**
     * Gives each new source a random UUID id, which can never equal either default id checked by
     * isDefault.
     */
    public OtherMapSource(String title, String url, String roadNetwork, int maxZoom) {
        this.title = title;
        this.url = url;
        this.id = UUID.randomUUID().toString();
        this.roadNetwork = roadNetwork;
        this.maxZoom = maxZoom;
    }

    public static List<OtherMapSource> createDefaultMapSource() {
        List<OtherMapSource> list = new ArrayList<>();

        // The null argument can only match the four-String constructor, so "sky_map" becomes the
        // id and the second string the title; roadNetwork is null and maxZoom is then set from
        // TextConstants.
        OtherMapSource otherMapSource = new OtherMapSource("sky_map", "天地图",
                TextConstants.skyMapRoadUrl, null);
        otherMapSource.setMaxZoom(TextConstants.skyMapMaxZoom);
        list.add(otherMapSource);

        return list;
    }

    public static OtherMapSource createFromQRCode(String qrCode) {
        String maps = "mapsource://";

        // replace removes every occurrence of the prefix, not only the leading one; input without
        // the prefix returns null.
        if (qrCode.startsWith(maps)) {
            return JsonUtil.fromJson(qrCode.replace(maps, ""), OtherMapSource.class);
        }

        return null;
    }

    /**
     * Copies all fields except id, so the target keeps its identity.
     */
    public void copyFrom(OtherMapSource otherMapSource) {
        this.title = otherMapSource.title;
        this.url = otherMapSource.url;
        this.roadNetwork = otherMapSource.roadNetwork;
        this.maxZoom = otherMapSource.maxZoom;
    }

    public String getId() {
        return id;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public String getRoadNetwork() {
        return roadNetwork;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDefault() {
        return DEFAULT_GOOGLE.equals(id) || DEFAULT_SKY_MAP.equals(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setRoadNetwork(String roadNetwork) {
        this.roadNetwork = roadNetwork;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Leaves maxZoom at its initializer value of 18.
     */
    public OtherMapSource(String id, String title, String url, String roadNetwork) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.roadNetwork = roadNetwork;
    }

    public String toStringForQRCode() {
        return "mapsource://" + JsonUtil.toJson(this);
    }
}
