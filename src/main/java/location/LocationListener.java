package location;

import androidx.annotation.NonNull;

/**
 * Hears the result of one location request.
 */
public interface LocationListener<T> {
    void onSuccess(T result);

    void onFailure(@NonNull Exception e);
}
