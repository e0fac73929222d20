// Stand-in for AMap's search SDK: input tips (places whose name holds the typed text, nearest
// first when a location is given) over the places PlaceStore keeps; answers on the main thread.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceStore;
import com.amap.api.services.core.PoiItemV2;
import com.amap.api.services.core.ServiceSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers input tips from the places PlaceStore keeps, with no call to AMap's servers; the query's
 * city and city limit are never read, so tips are not held to one city as AMap's service holds
 * them when the limit is set.
 */
public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }

    private final InputtipsQuery query;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) throws AMapException {
        ServiceSettings.checkPrivacy();
        PlaceStore.loadBuiltIn(context);
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        List<Tip> tips = new ArrayList<>();
        for (PoiItemV2 place : PlaceStore.find(query.getKeyword(), query.getType(), query.getLocation())) {
            if (place.getTitle() == null || !place.getTitle().contains(query.getKeyword().trim())) {
                continue;
            }
            StringBuilder district = new StringBuilder();
            for (String part : new String[]{place.getProvinceName(), place.getCityName(), place.getAdName()}) {
                if (part != null) {
                    district.append(part);
                }
            }
            tips.add(new Tip(place.getPoiId(), place.getTitle(), place.getLatLonPoint(), place.getSnippet(),
                    district.toString()));
        }
        InputtipsListener l = listener;
        if (l != null) {
            handler.post(() -> l.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS));
        }
    }
}
