/*
 * Fetches a JSON file named by the caller from TextConstants.imageHost, parses it into
 * OnlineParams with Gson, and reports the outcome through OnlineParamsCallback. Download and
 * parsing run on an RxJava io thread, and the callback runs on the Android main thread. Any
 * failure, including a non-200 reply or an unparsable body, reaches onRequestError.
 */
package com.dramenix.bi.params;

import com.dramenix.bi.util.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import app.text.TextConstants;

/**
 * 活动参数管理
 */
public class OnlineParamsManager {


    public static void loadOnlineParams(String fileName, OnlineParamsCallback callback) {

        Gson gson = new GsonBuilder()
            .registerTypeAdapter(Double.class, (JsonSerializer<Double>) (src, typeOfSrc, context) -> {
                if (src == src.longValue())
                    return new JsonPrimitive(src.longValue());
                return new JsonPrimitive(src);
            }).create();

        Observable.just("")
            .subscribeOn(Schedulers.io())
            .map(s -> {
                // Example: fileName "config" gives imageHost + "json/config.json", and doGet with
                // the empty map then appends "?" with no parameters.
                String reqUrl = TextConstants.imageHost + "json/" + fileName + ".json";
                OnlineParams onlineParams = null;

                // doGet returns null on a non-200 status or a network error, and Gson returns null
                // for null input, so both cases end in the exception below.
                String json = HttpUtil.doGet(reqUrl, new HashMap<>());
                try {
                    onlineParams = gson.fromJson(json, OnlineParams.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (onlineParams == null) {
                    // Throwing inside map sends the failure to onError, which passes the message
                    // "return null" to onRequestError.
                    throw new IllegalStateException("return null");
                }
                return onlineParams;
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<OnlineParams>() {

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(OnlineParams onlineParams) {
                    if (callback != null) {
                        if (onlineParams == null) {
                            callback.onRequestError("return null");
                        } else {
                            callback.onRequestFinish(onlineParams);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (callback != null) {
                        // The callback is optional; when it is null, results and errors are
                        // dropped.
                        callback.onRequestError(e.getMessage());
                    }
                }

                @Override
                public void onComplete() {

                }
            });
    }
}
