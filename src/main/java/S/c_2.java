/*
 * Abstract base whose single hook a does nothing unless a subclass overrides it.
 */
package S;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.g_2;

public abstract class c_2 {
    public void a(@NonNull Context context, @NonNull com.bumptech.glide.b_2 glide, @NonNull g_2 components) {
    }
}
