/*
 * Declares a callback that receives a refresh layout and two non-null Callback objects; its method
 * is restricted to library, library-group and subclass use.
 */
package callback;

import refresh.RefreshLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import app.levels.Callback;

public interface PairCallback {
    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void process(@NonNull RefreshLayout layout,@NonNull Callback firstCallback,@NonNull Callback secondCallback);
}
