package app.attractions;

import android.util.Base64;

import app.event.AttractionsDataHolder;
import app.util.file.AssetFileReader;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.earth.AttractionsData;
import com.dramenix.dragonmap.util.base.GsonUtils;

import app.reactive.GuideRequest;

import app.mainthread.MainSchedulers;

import app.eventbus.EventBus;

import app.background.IoSchedulers;

public class AttractionsLoader {
    private AttractionsData attractions;

    public AttractionsLoader() {
        GuideRequest.just("")
                .subscribeOn(IoSchedulers.io())
                .map(AttractionsLoader::decodeAttractions)
                .observeOn(MainSchedulers.mainThread())
                .subscribe(new SimpleObserver<AttractionsData>() {
                    @Override
                    public void onNext(AttractionsData data) {
                        attractions = data;
                        EventBus.getDefault().post(new AttractionsDataHolder(attractions));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private static AttractionsData decodeAttractions(String fileName) throws Exception {
        String encoded = AssetFileReader.readAsset(App.getInstance(), fileName);
        AttractionsData data;
        try {
            String decoded = new String(Base64.decode(encoded, Base64.DEFAULT), "UTF-8");
            data = GsonUtils.fromJson(decoded, AttractionsData.class);
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }
}
