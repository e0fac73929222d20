// Stand-in for Mapbox Maps SDK v10 (com.mapbox.maps.ResourceOptions): keeps the access token.
package com.mapbox.maps;

public class ResourceOptions {
    private final String accessToken;

    public ResourceOptions(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
