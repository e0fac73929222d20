// Stand-in for the Baidu Map SDK's RouteNode (not served): a named point of a route.
package com.baidu.mapapi.search.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

public class RouteNode implements Parcelable {
    private String title;
    private LatLng location;

    public RouteNode() {
    }

    public RouteNode(String title, LatLng location) {
        this.title = title;
        this.location = location;
    }

    protected RouteNode(Parcel in) {
        title = in.readString();
        location = in.readParcelable(LatLng.class.getClassLoader());
    }

    public String getTitle() {
        return title;
    }

    public LatLng getLocation() {
        return location;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeParcelable(location, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RouteNode> CREATOR = new Creator<RouteNode>() {
        @Override
        public RouteNode createFromParcel(Parcel in) {
            return new RouteNode(in);
        }

        @Override
        public RouteNode[] newArray(int size) {
            return new RouteNode[size];
        }
    };
}
