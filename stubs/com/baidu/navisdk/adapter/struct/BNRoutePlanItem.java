// Stand-in for the Baidu Navi SDK's BNRoutePlanItem (not served): the summary of one planned
// car route (label, time, length in metres, traffic lights).
package com.baidu.navisdk.adapter.struct;

import android.os.Parcel;
import android.os.Parcelable;

public class BNRoutePlanItem implements Parcelable {
    private final String pusLabelName;
    private final String passTimeStr;
    private final double length;
    private final int lights;

    public BNRoutePlanItem(String pusLabelName, String passTimeStr, double length, int lights) {
        this.pusLabelName = pusLabelName;
        this.passTimeStr = passTimeStr;
        this.length = length;
        this.lights = lights;
    }

    protected BNRoutePlanItem(Parcel in) {
        this(in.readString(), in.readString(), in.readDouble(), in.readInt());
    }

    public String getPusLabelName() {
        return pusLabelName;
    }

    public String getPassTimeStr() {
        return passTimeStr;
    }

    public double getLength() {
        return length;
    }

    public int getLights() {
        return lights;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pusLabelName);
        dest.writeString(passTimeStr);
        dest.writeDouble(length);
        dest.writeInt(lights);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BNRoutePlanItem> CREATOR = new Creator<BNRoutePlanItem>() {
        @Override
        public BNRoutePlanItem createFromParcel(Parcel in) {
            return new BNRoutePlanItem(in);
        }

        @Override
        public BNRoutePlanItem[] newArray(int size) {
            return new BNRoutePlanItem[size];
        }
    };
}
