/*
 * Estimates server time by storing the difference between a fetched server timestamp and the
 * device clock, then adding that offset to the current device time. The offset comes either
 * asynchronously through requestServerTime or by a blocking fetch in syncServerTimeFromCache, and
 * stays null until a positive timestamp has been parsed.
 */
package app.core;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.common.SimpleObserver;

import app.net.ServerTime;
import app.settings.SettingsStore;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class ServerTimeSync {

    /**
     * Server time minus device time in milliseconds; null means not yet known, and reset returns
     * to that state.
     */
    private Long offset;
    private static volatile ServerTimeSync instance = null;

    public interface TimeCallback {
        void onResult(boolean success, long serverTime);
    }

    private static String getServerTime2(String json) throws Exception {
        // The argument is replaced by the fetched response; a null response becomes an empty
        // string, which makes the caller's JSON parsing throw.
        json = ServerTime.fetchServerTime();
        return json == null ? "" : json;
    }

    private ServerTimeSync() {
    }

    public static ServerTimeSync getInstance() {
        if (instance == null) {
            synchronized (ServerTimeSync.class) {
                if (instance == null) {
                    instance = new ServerTimeSync();
                }
            }
        }
        return instance;
    }

    /*
    * @return 已知偏移时返回服务器时间，否则返回 -1 并异步请求
    * */
    public long requestServerTime(final TimeCallback trigger) {
        if (offset != null) {
            return offset + System.currentTimeMillis();
        }
        // The fetch runs on the IO scheduler and parsing on the main thread; this path always
        // returns -1, and the real time arrives only through the callback.
        Observable.just("").subscribeOn(Schedulers.io())
            .map(s -> getServerTime2(s))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SimpleObserver<String>() {
                @Override
                public void onNext(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        long time = Long.parseLong(object.getString("timestamp"));
                        setOffset(time);
                        SettingsStore.recordFirstOpenTime(App.getInstance(), time);
                        if (trigger != null) {
                            trigger.onResult(true, time);
                        }
                    } catch (Exception e) {
                        if (trigger != null) {
                            // On parse failure the callback gets false, with device time as a
                            // fallback.
                            trigger.onResult(false, System.currentTimeMillis());
                        }
                        e.printStackTrace();
                    }
                }
            });
        return -1;
    }

    /**
     * Blocks the calling thread when no offset is known. Returns the fetched server timestamp, or
     * -1 if the response could not be parsed.
     */
    public long syncServerTimeFromCache() {
        if (offset != null) {
            return offset + System.currentTimeMillis();
        }
        String response = ServerTime.fetchServerTime();
        long time = -1;
        try {
            JSONObject object = new JSONObject(response);
            time = Long.parseLong(object.getString("timestamp"));
            setOffset(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public long getServerTime() {
        return offset != null
            ? offset + System.currentTimeMillis()
            : System.currentTimeMillis();
    }

    private void setOffset(long serverTime) {
        // Non-positive timestamps are ignored. Example: server 1,000,500 and device 1,000,000 give
        // an offset of 500.
        if (serverTime > 0) {
            offset = serverTime - System.currentTimeMillis();
        }
    }

    public Long getOffset() {
        return offset;
    }

    public void reset() {
        offset = null;
    }

}
