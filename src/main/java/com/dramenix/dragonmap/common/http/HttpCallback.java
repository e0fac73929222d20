/*
 * Abstract callback with two hooks: one for a failed request and one that receives the response
 * string.
 */
package com.dramenix.dragonmap.common.http;

public abstract class HttpCallback {

    public abstract void onRequestError();

    public abstract void onRequestFinish(String res);

}
