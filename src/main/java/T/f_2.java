/*
 * Holds k_2 encoders per resource class in registration order under the instance lock; b() returns
 * the encoder of the first entry whose class is the requested class or one of its supertypes, or
 * null when none matches.
 */
package T;

import B.k_2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class f_2 {

    private final List<a_2<?>> a = new ArrayList<>();

    public synchronized <Z> void a(@NonNull Class<Z> resourceClass, @NonNull k_2<Z> encoder) {
        a.add(new a_2<>(resourceClass, encoder));
    }


    @SuppressWarnings("unchecked")
    @Nullable
    public synchronized <Z> k_2<Z> b(@NonNull Class<Z> resourceClass) {
        // The first match wins, so a broad entry registered early shadows narrower entries added
        // after it.
        int size = a.size();
        for (int i = 0; i < size; i++) {
            a_2<?> entry = a.get(i);
            if (entry.a(resourceClass)) {
                return (k_2<Z>) entry.b;
            }
        }

        return null;
    }

    private static final class a_2<T> {
        private final Class<T> a;
        final k_2<T> b;

        a_2(@NonNull Class<T> resourceClass, @NonNull k_2<T> encoder) {
            this.a = resourceClass;
            this.b = encoder;
        }

        boolean a(@NonNull Class<?> resourceClass) {
            return this.a.isAssignableFrom(resourceClass);
        }
    }
}
