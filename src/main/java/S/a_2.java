/*
 * Subclass of c_2 that adds a no-op b hook and a c that returns true.
 */
package S;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class a_2 extends c_2 {
    public void b(@NonNull Context context, @NonNull com.bumptech.glide.c_2 options) {
    }

    public boolean c() {
        return true;
    }
}
