package location;

import android.content.Context;

/**
 * Entry point of the location service: the client that gives one fix at a time.
 */
public class LocationServices {

    public static LocationClient getClient(Context context) {
        return new LocationClient(context.getApplicationContext());
    }
}
