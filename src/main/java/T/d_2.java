/*
 * Caches a list of classes per data, resource and transcode triple, locking on the map. a() claims
 * a parked key from the AtomicReference or makes one, refills it, reads under the lock and parks
 * it again; b() stores under a newly built key so the stored key never changes.
 */
package T;

import Y.h_2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class d_2 {
    private final AtomicReference<h_2> a = new AtomicReference<>();
    private final ArrayMap<h_2, List<Class<?>>> b = new ArrayMap<>();

    @Nullable
    public List<Class<?>> a(@NonNull Class<?> dataClass, @NonNull Class<?> resourceClass, @NonNull Class<?> transcodeClass) {
        List<Class<?>> result;
        h_2 key = this.a.getAndSet(null);
        if (key == null) {
            key = new h_2(dataClass, resourceClass, transcodeClass);
        } else {
            key.a(dataClass, resourceClass, transcodeClass);
        }
        synchronized (b) {
            result = this.b.get(key);
        }
        // The key goes back for reuse; a null result means nothing was stored for this triple.
        this.a.set(key);
        return result;
    }

    public void b(@NonNull Class<?> dataClass, @NonNull Class<?> resourceClass, @NonNull Class<?> transcodeClass, @NonNull List<Class<?>> path) {
        synchronized (b) {
            this.b.put(new h_2(dataClass, resourceClass, transcodeClass), path);
        }
    }
}
