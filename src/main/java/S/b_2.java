/*
 * Deprecated two-hook contract: a takes a context and options, while b takes a context, a glide
 * b_2 and g_2 components.
 */
package S;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.g_2;

@Deprecated
public interface b_2 {
    void a(@NonNull Context context, @NonNull com.bumptech.glide.c_2 options);

    void b(@NonNull Context context, @NonNull com.bumptech.glide.b_2 glide, @NonNull g_2 components);
}
