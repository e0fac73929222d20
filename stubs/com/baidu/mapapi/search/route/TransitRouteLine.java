// Stand-in for the Baidu Map SDK's TransitRouteLine (not served): a planned bus/subway route; it
// travels in intents as a Parcelable, like the real one.
package com.baidu.mapapi.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.ArrayList;
import java.util.List;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> implements Parcelable {

    public TransitRouteLine() {
    }

    /**
     * Only distance, duration and steps are read back, so starting and terminal come out null,
     * unlike the SDK's route line, which parcels both.
     */
    protected TransitRouteLine(Parcel in) {
        setDistance(in.readInt());
        setDuration(in.readInt());
        List<TransitStep> steps = new ArrayList<>();
        in.readTypedList(steps, TransitStep.CREATOR);
        setSteps(steps);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getDistance());
        dest.writeInt(getDuration());
        dest.writeTypedList(getAllStep());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TransitRouteLine> CREATOR = new Creator<TransitRouteLine>() {
        @Override
        public TransitRouteLine createFromParcel(Parcel in) {
            return new TransitRouteLine(in);
        }

        @Override
        public TransitRouteLine[] newArray(int size) {
            return new TransitRouteLine[size];
        }
    };

    public static class TransitStep extends RouteStep implements Parcelable {
        public enum TransitRouteStepType {BUSLINE, SUBWAY, WAKLING}

        private TransitRouteStepType stepType;
        private VehicleInfo vehicleInfo;
        private RouteNode entrance;
        private String instructions;

        public TransitStep() {
        }

        public TransitStep(TransitRouteStepType stepType, VehicleInfo vehicleInfo, RouteNode entrance, String instructions) {
            this.stepType = stepType;
            this.vehicleInfo = vehicleInfo;
            this.entrance = entrance;
            this.instructions = instructions;
        }

        /**
         * The step's distance, duration and way points are not parcelled here, so they arrive as
         * zero and empty; the SDK's step carries them.
         */
        protected TransitStep(Parcel in) {
            int type = in.readInt();
            stepType = type < 0 ? null : TransitRouteStepType.values()[type];
            vehicleInfo = in.readParcelable(VehicleInfo.class.getClassLoader());
            entrance = in.readParcelable(RouteNode.class.getClassLoader());
            instructions = in.readString();
        }

        public TransitRouteStepType getStepType() {
            return stepType;
        }

        public VehicleInfo getVehicleInfo() {
            return vehicleInfo;
        }

        public RouteNode getEntrance() {
            return entrance;
        }

        public String getInstructions() {
            return instructions;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(stepType == null ? -1 : stepType.ordinal());
            dest.writeParcelable(vehicleInfo, flags);
            dest.writeParcelable(entrance, flags);
            dest.writeString(instructions);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<TransitStep> CREATOR = new Creator<TransitStep>() {
            @Override
            public TransitStep createFromParcel(Parcel in) {
                return new TransitStep(in);
            }

            @Override
            public TransitStep[] newArray(int size) {
                return new TransitStep[size];
            }
        };
    }
}
