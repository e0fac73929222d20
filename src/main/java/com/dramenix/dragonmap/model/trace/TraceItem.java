/*
 * Holds one trace entry: place names, coordinates, a description, a creation time and the id of
 * the actor that made it. Only the description and the actor id can be set from outside.
 */
package com.dramenix.dragonmap.model.trace;

import java.util.Set;

public class TraceItem {
    private String id;
    private String country;// 国家
    private String province;// 省份
    private String city;// 城市
    private double longitude;
    private double latitude;
    private String desc;
    /**
     * Starts at the default actor, so an item whose actor was never set still reports a known one.
     */
    private String actorId = TraceActor.getDefaultActorId();
    private long createTime;

    public String getActorId() {
        Set<String> actorIds = TraceActor.getAllActorIdSet();
        // A null or unknown id fails this check because the set holds only the two known ids. The
        // field is then overwritten with the default, so a bad value is replaced on its first read
        // and later reads return the default.
        if (!actorIds.contains(actorId)) {
            actorId = TraceActor.getDefaultActorId();
        }
        return actorId;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDesc() {
        return desc;
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public void setActorId(String actorId) {
        this.actorId = actorId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
