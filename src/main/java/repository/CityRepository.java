package repository;

import app.util.file.AssetFileReader;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.city.CityInfo;
import com.dramenix.dragonmap.model.city.CityLocalData;
import com.dramenix.dragonmap.model.city.CitySummaryInfo;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.util.base.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Regions and their facts from the bundled asset "city.json" (a CityLocalData: the region tree
 * under "china" and the flat list "allArea" for searching by name). The asset is read once per
 * process.
 */
public class CityRepository {

    private static CityLocalData localData;
    private CityInfo cityInfo;

    /**
     * Looks up the region with the given code off the main thread, then runs the callback on the
     * main thread; getCityInfo() is null when the code is unknown.
     */
    public void loadCity(String code, Runnable callback) {
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(s -> loadLocalData())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<CityLocalData>() {
                    @Override
                    public void onNext(CityLocalData data) {
                        cityInfo = data.getChina() == null ? null : find(data.getChina(), code);
                        if (callback != null) {
                            callback.run();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        cityInfo = null;
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
    }

    public CityInfo getCityInfo() {
        return cityInfo;
    }

    /**
     * Regions whose name contains the key, in list order; empty before the data is loaded.
     */
    public List<CitySummaryInfo> search(String key) {
        List<CitySummaryInfo> result = new ArrayList<>();
        if (localData == null || localData.getAllArea() == null || key == null) {
            return result;
        }
        for (CitySummaryInfo area : localData.getAllArea()) {
            if (area.getName() != null && area.getName().contains(key)) {
                result.add(area);
            }
        }
        return result;
    }

    private static synchronized CityLocalData loadLocalData() {
        if (localData == null) {
            CityLocalData data = JsonUtil.fromJson(AssetFileReader.readAsset(App.getInstance(), "city.json"), CityLocalData.class);
            if (data == null) {
                throw new IllegalStateException("city.json can't be read");
            }
            localData = data;
        }
        return localData;
    }

    private static CityInfo find(CityInfo city, String code) {
        if (code == null || code.equals(city.getCode())) {
            return city;
        }
        if (city.getChildren() != null) {
            for (CityInfo child : city.getChildren()) {
                CityInfo found = find(child, code);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
