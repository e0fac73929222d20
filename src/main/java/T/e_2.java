/*
 * Registers j_2 factories by model and data class, grouped in named buckets whose priority is the
 * order of the name list a. Lookups walk buckets in that order and the entries of each bucket in
 * insertion order, so results are sorted by bucket first and then by registration. e() reorders
 * buckets: the given names come first in the given order, followed by any earlier names not in
 * that list, keeping their old order.
 */
package T;

import B.j_2;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class e_2 {
    private final List<String> a = new ArrayList<>();
    private final Map<String, List<a_2<?, ?>>> b = new HashMap<>();

    @NonNull
    private synchronized List<a_2<?, ?>> c(@NonNull String bucket) {
        // Keep track of the order in which buckets are supplied when they are added
        if (!a.contains(bucket)) {
            a.add(bucket);
        }

        // Creates the entry list on first use; callers add to the returned list directly, so it
        // has to be the one stored in the map.
        List<a_2<?, ?>> entries = b.get(bucket);
        if (entries == null) {
            entries = new ArrayList<>();
            b.put(bucket, entries);
        }
        return entries;
    }

    public synchronized <T, R> void a(@NonNull String bucket, @NonNull j_2<T, R> factory, @NonNull Class<T> modelClass, @NonNull Class<R> dataClass) {
        List<a_2<?, ?>> factoryEntrieList = c(bucket);
        a_2<T, R> entry = new a_2<>(modelClass, dataClass, factory);
        factoryEntrieList.add(entry);
    }

    @NonNull
    public synchronized <T, R> List<j_2<T, R>> b(@NonNull Class<T> modelClass, @NonNull Class<R> dataClass) {
        List<j_2<T, R>> result = new ArrayList<>();

        // Order is preserved between buckets and within a bucket with newer entries added at the end
        for (String bucket : a) {
            List<a_2<?, ?>> entries = b.get(bucket);
            // A name set through e() may have no entries yet, so it is skipped.
            if (entries == null) {
                continue;
            }
            for (a_2<?, ?> entry : entries) {
                if (entry.a(modelClass, dataClass)) {
                    @SuppressWarnings("unchecked")
                    j_2<T, R> factory = (j_2<T, R>) entry.c;
                    result.add(factory);
                }
            }
        }
        return result;
    }

    @NonNull
    public synchronized <T, R> List<Class<R>> d(@NonNull Class<T> modelClass, @NonNull Class<R> resourceClass) {
        List<Class<R>> result = new ArrayList<>();

        for (String bucket : a) {
            List<a_2<?, ?>> entries = b.get(bucket);
            if (entries == null) {
                continue;
            }
            for (a_2<?, ?> entry : entries) {
                // Collects the distinct data classes of matching entries in bucket order; e.g. two
                // factories producing the same class add it only once.
                if (entry.a(modelClass, resourceClass) && !result.contains(entry.b)) {
                    @SuppressWarnings("unchecked")
                    Class<R> dataClass = (Class<R>) entry.b;
                    result.add(dataClass);
                }
            }
        }
        return result;
    }

    public synchronized void e(@NonNull List<String> bucket) {
        List<String> currentBucketNames = new ArrayList<>(a);
        a.clear();
        for (String bucketName : bucket) {
            a.add(bucketName);
        }
        for (String bucketName : currentBucketNames) {
            // Old names missing from the new list keep their relative order after it; e.g. old
            // [a,b,c] with new [c,x] gives [c,x,a,b].
            if (!bucket.contains(bucketName)) {
                a.add(bucketName);
            }
        }
    }

    private static class a_2<T, R> {
        private final Class<T> a;
        final Class<R> b;
        final j_2<T, R> c;

        public a_2(@NonNull Class<T> modelClass, @NonNull Class<R> dataClass, j_2<T, R> factory) {
            this.a = modelClass;
            this.b = dataClass;
            this.c = factory;
        }

        public boolean a(@NonNull Class<?> modelClass, @NonNull Class<?> dataClass) {
            // Matches when the query model is the registered model class or a subtype, and the
            // registered data class is the query data class or a subtype; e.g. an entry (Object,
            // String) matches a query (Integer, CharSequence).
            return this.a.isAssignableFrom(modelClass) && dataClass.isAssignableFrom(this.b);
        }
    }
}
