/*
 * Keeps an ordered registry of encoders keyed by data class, guarded by the instance lock.
 * Registration appends an entry, and lookup returns the encoder of the first entry whose class is
 * the requested class or one of its supertypes, so earlier registrations win.
 */
package T;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    private final List<a_3<?>> a = new ArrayList<>();

    public synchronized <T> void a(@NonNull Class<T> dataClass, @NonNull B.d_2<T> encoder) {
        a.add(new a_3<>(dataClass, encoder));
    }

    @Nullable
    public synchronized <T> B.d_2<T> b(@NonNull Class<T> dataClass) {
        // Scans in registration order and returns null when no entry matches.
        for (a_3<?> entry : a) {
            if (entry.a(dataClass)) {
                @SuppressWarnings("unchecked")
                B.d_2<T> result = (B.d_2<T>) entry.b;
                return result;
            }
        }
        return null;
    }

    private static final class a_3<T> {
        private final Class<T> a;
        final B.d_2<T> b;

        a_3(@NonNull Class<T> dataClass, @NonNull B.d_2<T> encoder) {
            this.a = dataClass;
            this.b = encoder;
        }

        boolean a(@NonNull Class<?> dataClass) {
            // True when the registered class is the requested class or a supertype or interface of
            // it; e.g. an entry for Object matches String.
            return this.a.isAssignableFrom(dataClass);
        }
    }
}
