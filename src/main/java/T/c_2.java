/*
 * Caches one t_2 per triple of data, resource and transcode classes. When no path exists it stores
 * a shared placeholder, so callers use c() to tell a cached absence from a triple never stored,
 * which a() reports as null. Map access locks on the map, and one reusable key object is parked in
 * an AtomicReference so most lookups need no new key.
 */
package T;

import E.i_2;
import E.t_2;

import Q.g_2;

import Y.h_2;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class c_2 {
    // Stored in place of a missing path so that lookups can tell "no path" from "not cached"
    private final static t_2<?, ?, ?> c = new t_2(Object.class, Object.class, Object.class, Collections.singletonList(new i_2(
            Object.class, Object.class, Object.class, Collections.emptyList(), new g_2(), null
    )), null);
    private final ArrayMap<h_2, t_2<?, ?, ?>> a = new ArrayMap<>();
    private final AtomicReference<h_2> b = new AtomicReference<>();

    @Nullable
    public <Data, TResource, Transcode> t_2<Data, TResource, Transcode> a(Class<Data> dataClass, Class<TResource> resourceClass, Class<Transcode> transcodeClass) {
        t_2<Data, TResource, Transcode> result;
        h_2 key = b(dataClass, resourceClass, transcodeClass);
        synchronized (a) {
            result = (t_2<Data, TResource, Transcode>) this.a.get(key);
        }
        // Parks the key for the next lookup only after the map read has finished with it.
        b.set(key);
        return result;
    }

    public boolean c(@Nullable t_2<?, ?, ?> path) {
        return c.equals(path);
    }

    private h_2 b(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        // getAndSet(null) claims the parked key so two threads never refill the same instance; a
        // new key is made when none is parked.
        h_2 key = this.b.getAndSet(null);
        if (key == null) {
            key = new h_2();
        }
        key.a(dataClass, resourceClass, transcodeClass);
        return key;
    }

    public void d(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass, @Nullable t_2<?, ?, ?> path) {
        synchronized (a) {
            // Stores a fresh key rather than the reusable one, because later lookups refill the
            // reusable key and would change it while it sits in the map.
            this.a.put(new h_2(dataClass, resourceClass, transcodeClass),
                    path == null ? c : path);
        }
    }
}
