/*
 * Holds response JSON text plus an isFromLocal flag, both public fields set by the constructor.
 */
package com.dramenix.dragonmap.common.http;

public class HttpResult {

    public boolean isFromLocal;

    public String json;

    public HttpResult(boolean isFromLocal, String json) {
        this.isFromLocal = isFromLocal;
        this.json = json;
    }

}
