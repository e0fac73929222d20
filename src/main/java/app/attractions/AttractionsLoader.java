/*
 * Loads the attractions data once, as soon as an instance is built. The asset is read,
 * Base64-decoded and parsed from JSON on an IO thread. The result is then stored and announced on
 * the main thread as an AttractionsDataHolder event on the default EventBus. The data arrives some
 * time after the constructor returns, so consumers should take it from that event rather than
 * expect the field to be filled straight away.
 */
package app.attractions;

import android.util.Base64;

import app.event.AttractionsDataHolder;
import app.util.file.AssetFileReader;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.earth.AttractionsData;
import com.dramenix.dragonmap.util.base.GsonUtil;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.schedulers.Schedulers;

public class AttractionsLoader {
    private AttractionsData attractions;

    /**
     * The pipeline starts here, so building a second loader reads and parses the asset a second
     * time.
     */
    public AttractionsLoader() {
        Observable.just("attractions.txt")
                .subscribeOn(Schedulers.io())
                .map(AttractionsLoader::decodeAttractions)
                .observeOn(AndroidSchedulers.mainThread())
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

    /**
     * Decodes the text as Base64 with the DEFAULT flags and parses the UTF-8 result into
     * AttractionsData. Any decode or parse exception is printed and gives a null result.
     */
    private static AttractionsData decodeAttractions(String fileName) throws Exception {
        // The asset read is outside the try block, so a failure to read the file is thrown out of
        // map and reaches the observer's onError.
        String encoded = AssetFileReader.readAsset(App.getInstance(), fileName);
        AttractionsData data;
        try {
            String decoded = new String(Base64.decode(encoded, Base64.DEFAULT), "UTF-8");
            data = GsonUtil.fromJson(decoded, AttractionsData.class);
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }
}
