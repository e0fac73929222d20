/*
 * Wraps the pblv object produced by a pblv.pgla builder so it can be passed to
 * SdkFacade.initialize. Each Builder method forwards its argument to the superclass and returns
 * this for chaining. build wraps the object returned by b() in a new SdkConfig.
 */
package app.sdk;

import ms.bz.bd.c.Pgl.pblv;

public final class SdkConfig extends pblv {
    public final pblv config;

    private SdkConfig(pblv.pgla builder) {
        config = builder;
    }

    /**
     * Package-private, and read by SdkFacade.initialize.
     */
    final pblv getConfig() {
        return config;
    }

    public static class Builder extends pblv.pgla<Builder> {
        public Builder(String host, String path, String apiKey, int version) {
            super(host, path, apiKey, version);
        }

        public Builder withPair(String key, String value) {
            c(key, value);
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig(b());
        }

        public Builder withCode(int code) {
            e(code);
            return this;
        }

        public Builder withHost(String host) {
            f(host);
            return this;
        }

        public Builder withPath(String path) {
            g(path);
            return this;
        }
    }
}
