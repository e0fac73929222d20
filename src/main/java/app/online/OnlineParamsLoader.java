/*
 * Loads remote OnlineParams JSON. load builds a Gson and runs fetchParams on an RxJava io thread.
 * fetchParams GETs <imageHost>json/<type>.json through HttpUtil and parses the reply. The result
 * reaches a ParamsCallback on the Android main thread. A thrown exception, a null HTTP result or
 * unparseable JSON each end in onParamsError.
 */
package app.online;

import com.dramenix.bi.params.OnlineParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.HashMap;

import app.text.TextConstants;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class OnlineParamsLoader {

    /**
     * Writes whole doubles as integers: 3.0 becomes 3, while 3.5 stays 3.5.
     */
    private static JsonElement serializeDouble(Double src, Type typeOfSrc, JsonSerializationContext context) {
        if (src.doubleValue() == src.longValue()) {
            return new JsonPrimitive(src.longValue());
        } else {
            return new JsonPrimitive(src);
        }
    }

    private static OnlineParams fetchParams(String type, Gson gson, String input) throws Exception {
        String url = TextConstants.imageHost + "json/" + type + ".json";
        // The empty map makes HttpUtil request the URL with a bare '?' appended.
        String response = HttpUtil.getWithParams(url, new HashMap<String, String>());
        OnlineParams onlineParams = null;
        try {
            // Gson returns null for a null body, and parse errors are caught below, so both cases
            // yield null.
            onlineParams = gson.fromJson(response, OnlineParams.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return onlineParams;
    }

    /**
     * 从服务器加载线上的控制参数（json版），callback 获得结果回调的接口
     */
    public static void load(final String type, final ParamsCallback callback) {
        GsonBuilder mGsonBuilder = new GsonBuilder();
        mGsonBuilder.registerTypeAdapter(Double.class, new JsonSerializer<Double>() {

            @Override
            public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                return serializeDouble(src, typeOfSrc, context);
            }
        });

        final Gson gson = mGsonBuilder.create();

        // Observable.just emits one dummy value only to start the chain; subscribeOn moves the
        // network work off the caller's thread.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(input -> new OnlineParams[]{fetchParams(type, gson, input)})
                .observeOn(AndroidSchedulers.mainThread())
                // actual subscription
                .subscribe(new Observer<OnlineParams[]>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(OnlineParams[] result) {
                        // Unwraps the array; null here means no usable params.
                        OnlineParams p = result[0];
                        if (callback != null) {
                            if (p == null) {
                                callback.onParamsError("return null");
                            } else {
                                callback.onParams(p);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Exceptions thrown by the fetch arrive here on the main thread. A null
                        // callback silently drops both results and errors.
                        if (callback != null) {
                            callback.onParamsError(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

}
