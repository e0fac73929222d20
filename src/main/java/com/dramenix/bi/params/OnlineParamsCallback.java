package com.dramenix.bi.params;

/**
 * 活动参数回调
 */
public interface OnlineParamsCallback {

    /**
     * 请求完成
     *
     * @param onlineParams 活动参数
     */
    void onRequestFinish(OnlineParams onlineParams);

    /**
     * 请求异常
     *
     * @param error 异常信息
     */
    void onRequestError(String error);
}
