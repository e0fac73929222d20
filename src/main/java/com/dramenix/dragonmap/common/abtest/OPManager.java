/*
 * Holds the latest online parameter set as a lazily created singleton and converts its values to
 * text and numbers. init starts a load through OnlineParamsLoader. A successful load replaces the
 * current set, writes two derived values to preferences and informs an optional caller callback.
 * Until then the getters read the OnlineParams made in the constructor, and they fall back to 0
 * when a value is missing or not numeric.
 */
package com.dramenix.dragonmap.common.abtest;

import app.online.OnlineParamsLoader;
import app.online.ParamsCallback;

import android.content.Context;

import com.dramenix.bi.params.OnlineParams;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.util.base.PrefsUtils;

public class OPManager {
    private static OPManager sInstance;
    /**
     * Replaced as a whole by each successful load, and the getters read whichever set is current.
     */
    private OnlineParams curOnlineParams;

    private OPManager() {
        curOnlineParams = new OnlineParams();
    }

    public static OPManager getInstance() {
        if(sInstance == null) {
            synchronized (OPManager.class) {
                // Checked again inside the lock, so two threads that race on first use create only
                // one instance.
                if(sInstance == null) {
                    sInstance = new OPManager();
                }
            }
        }

        return sInstance;
    }

    // 华为版本
    public int getHwAdVersionCode() {
        // Stays 0 when the key is missing or the text is not an int, because parseInt throws on
        // null and on non-numeric text.
        int val = 0;

        try {
            val = Integer.parseInt(getParamsValue("hwAdVersionCode"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return val;
    }

    // 插屏广告间隔（毫秒），未配置时为0
    public int getInterAdGapTime() {
        int val = 0;

        try {
            val = Integer.parseInt(getParamsValue("interAdGapTime"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return val;
    }

    // 在线code
    public long getOnlineMapVersionCode() {
        long val = 0;
        try {
            // Parsed as an int and then widened to long, so a number outside the int range fails
            // parsing and gives 0.
            val = Integer.parseInt(getParamsValue("onlineMapVersionCode"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return val;
    }

    public String getParamsValue(String key) {
        // 添加一个数值类型解析
        String value = null;
        try {
            try {
                // Numeric values are expected as Double and truncated to int before becoming text:
                // 3.0 gives "3" and 2.9 gives "2". A value of another type makes the cast throw,
                // and a missing key makes the unboxing throw.
                Double dVal = (Double)curOnlineParams.getData().get(key);
                value = String.valueOf((int) (double) dVal);
            } catch (Exception ex) {
                value = null;
                ex.printStackTrace();
            }

            // 字符串而非double解析
            if (value == null) {
                // Values that are not Double fall back to toString. A missing key throws here as
                // well, and the outer catch leaves value null.
                value = curOnlineParams.getData().get(key).toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return value;
    }

    public void init(Context context) {
        loadOnlineParams(context, null);
    }

    public void loadOnlineParams(Context context, ParamsCallback callback) {
        // Both outcomes are passed on to the optional caller callback. On error the current
        // parameter set is kept.
        OnlineParamsLoader.load("com.dramenix.dragonmap", new ParamsCallback() {
            @Override
            public void onParams(OnlineParams op) {
                curOnlineParams = op;

                // 更新缓存值
                try {
                    // Both values are cached through the getters, so a missing or non-numeric
                    // entry is stored as 0.
                    PrefsUtils.putLong2(App.getInstance(), "hwAdVersionCode", OPManager.this.getHwAdVersionCode());
                    PrefsUtils.putLong2(App.getInstance(), "onlineMapVersionCode", OPManager.this.getOnlineMapVersionCode());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (callback != null)
                    callback.onParams(op);
            }

            @Override
            public void onParamsError(String error) {
                if (callback != null)
                    callback.onParamsError(error);
            }
        });
    }

}
