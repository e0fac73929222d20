package com.dramenix.dragonmap.common.ads;

import android.content.Context;

/**
 * Carries one request to grant coins after a video: the entry point, the amount, whether the
 * amount is doubled, the caller's Context and a callback to run afterwards. The constructor stores
 * all five values as given. The FROM_* constants are values for from.
 */
public class ShowVideoEvent {
    public static final String FROM_LIMIT_BUCKET = "limit_bucket";
    public static final String FROM_GOODS_BUCKET = "bucket_0";
    public static final String FROM_GOODS_TIP = "tips_0";
    public static final String FROM_FILL_FINISH = "fill_finish";

    public static final String FROM_LIMIT_TIP = "limit_tip";
    public static final String FROM_CREATE = "import_0";
    public static final String FROM_VIDEO_UNLOCK = "lock_pic";//视频解锁
    /**
     * 增加金币的入口
     */
    public String from;
    /**
     * 增加金币数量
     */
    public int coin;
    /**
     * 是否双倍领取
     */
    public boolean isDouble;
    /**
     * 增加金币后的回调
     */
    public Runnable callback;
    /**
     * Kept as passed in; the event holds this reference for its whole lifetime.
     */
    public Context context;

    public ShowVideoEvent(Context context, String from, int coin, boolean isDouble, Runnable callback) {
        this.context = context;
        this.from = from;
        this.coin = coin;
        this.isDouble = isDouble;
        this.callback = callback;
    }
}
