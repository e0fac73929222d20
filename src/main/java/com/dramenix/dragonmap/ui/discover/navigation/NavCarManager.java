package com.dramenix.dragonmap.ui.discover.navigation;

import android.os.Handler;
import android.os.Looper;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.nav.NavCarInfo;
import com.dramenix.dragonmap.util.base.GsonUtil;
import com.dramenix.dragonmap.util.base.PrefsUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The cars saved for driving navigation, kept as JSON in the app's preferences. Results come back
 * on the main thread after the call returns, as the screens' progress dialogs expect.
 */
public class NavCarManager {
    private static final String KEY_CARS = "key_navigation_cars";
    private static NavCarManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface CarListCallback {
        void onCarsLoaded(List<NavCarInfo> cars);
    }

    public interface CarResultCallback {
        void onDeleteComplete(boolean success);
    }

    public static synchronized NavCarManager getInstance() {
        if (instance == null) {
            instance = new NavCarManager();
        }
        return instance;
    }

    private List<NavCarInfo> readCars() {
        String json = PrefsUtils.getString3(App.getInstance(), KEY_CARS, null);
        List<NavCarInfo> cars = null;
        if (json != null) {
            try {
                cars = GsonUtil.fromJson(json, new TypeToken<List<NavCarInfo>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cars == null ? new ArrayList<>() : cars;
    }

    private void writeCars(List<NavCarInfo> cars) {
        PrefsUtils.putString2(App.getInstance(), KEY_CARS, GsonUtil.toJson(cars));
    }

    public void loadCars(CarListCallback callback) {
        List<NavCarInfo> cars = readCars();
        mainHandler.post(() -> callback.onCarsLoaded(cars));
    }

    /** Adds the car; a car with the same plate is replaced. */
    public void saveCar(NavCarInfo car, CarResultCallback callback) {
        List<NavCarInfo> cars = readCars();
        for (int i = cars.size() - 1; i >= 0; i--) {
            if (cars.get(i).getCarNumber().equals(car.getCarNumber())) {
                cars.remove(i);
            }
        }
        cars.add(car);
        writeCars(cars);
        mainHandler.post(() -> callback.onDeleteComplete(true));
    }

    /** Deletes the car at the position; false (and no callback) when there is no such car. */
    public boolean deleteCars(int position, CarResultCallback callback) {
        List<NavCarInfo> cars = readCars();
        if (position < 0 || position >= cars.size()) {
            return false;
        }
        cars.remove(position);
        writeCars(cars);
        mainHandler.post(() -> callback.onDeleteComplete(true));
        return true;
    }
}
