/*
 * Collects ImageHeaderParser instances in registration order under the instance lock; b() returns
 * the stored list itself, not a copy.
 */
package T;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.ImageHeaderParser;

import java.util.ArrayList;
import java.util.List;

public final class b_2 {
    private final List<ImageHeaderParser> a = new ArrayList<>();

    public synchronized void a(@NonNull ImageHeaderParser parser) {
        this.a.add(parser);
    }

    @NonNull
    public synchronized List<ImageHeaderParser> b() {
        return a;
    }
}
