package com.dramenix.dragonmap.model.nav;

import com.amap.api.navi.model.AMapCarInfo;

/**
 * A car the user saved for driving navigation: a small car (plate only) or a big car (truck) with
 * its type, weights (t), size (m) and axle count, which truck routing needs.
 */
public class NavCarInfo {
    /** Big-car types chosen in the editor: 1 truck, 2 other, 3 trailer, 4 dangerous goods. */
    private static final String[] BIG_CAR_TYPES = {"", "货车", "其他", "挂车", "危险品车"};

    private String carNumber;
    private boolean bigCar;
    private int carType;
    private double totalWeight;
    private double ratedLoad;
    private double length;
    private double width;
    private double height;
    private int axleCount;

    public static NavCarInfo createForSmallCar(String carNumber) {
        NavCarInfo info = new NavCarInfo();
        info.carNumber = carNumber;
        return info;
    }

    public static NavCarInfo createForBigCar(String carNumber, int carType, double totalWeight, double ratedLoad,
                                             double length, double width, double height, int axleCount) {
        NavCarInfo info = new NavCarInfo();
        info.carNumber = carNumber;
        info.bigCar = true;
        info.carType = carType;
        info.totalWeight = totalWeight;
        info.ratedLoad = ratedLoad;
        info.length = length;
        info.width = width;
        info.height = height;
        info.axleCount = axleCount;
        return info;
    }

    public String getCarNumber() {
        return carNumber;
    }

    /**
     * "小车", or "大车·" followed by the big-car type.
     */
    public String getCarTypeFormat() {
        if (!bigCar) {
            return "小车";
        }
        String type = carType > 0 && carType < BIG_CAR_TYPES.length ? BIG_CAR_TYPES[carType] : BIG_CAR_TYPES[2];
        return "大车·" + type;
    }

    /**
     * The navigation SDK's car description: "0" car or "1" truck with its weights and size, and
     * plate restrictions applied.
     */
    public AMapCarInfo convert2AMapCarInfo() {
        AMapCarInfo info = new AMapCarInfo();
        info.setCarNumber(carNumber);
        info.setRestriction(true);
        if (bigCar) {
            info.setCarType("1");
            info.setVehicleWeight(String.valueOf(totalWeight));
            info.setVehicleLoad(String.valueOf(ratedLoad));
            info.setVehicleLength(String.valueOf(length));
            info.setVehicleWidth(String.valueOf(width));
            info.setVehicleHeight(String.valueOf(height));
            info.setVehicleAxis(String.valueOf(axleCount));
        } else {
            info.setCarType("0");
        }
        return info;
    }
}
