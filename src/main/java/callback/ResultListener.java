/*
 * Declares a single-method listener that is handed the non-null refresh layout.
 */
package callback;

import refresh.RefreshLayout;

import androidx.annotation.NonNull;

public interface ResultListener {
    void onDataReceived(@NonNull RefreshLayout layout);
}
