// Stand-in for the Baidu Navi SDK's BNRouteDetail (not served): one step of a planned car route.
package com.baidu.navisdk.adapter.struct;

import android.os.Parcel;
import android.os.Parcelable;

public class BNRouteDetail implements Parcelable {
    public BNRouteDetail() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BNRouteDetail> CREATOR = new Creator<BNRouteDetail>() {
        @Override
        public BNRouteDetail createFromParcel(Parcel in) {
            return new BNRouteDetail();
        }

        @Override
        public BNRouteDetail[] newArray(int size) {
            return new BNRouteDetail[size];
        }
    };
}
