package location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * One-shot location over Android's LocationManager: a last known fix of the last two minutes is
 * given at once; otherwise the enabled providers (GPS, network) are asked and the first fix wins.
 * With no provider enabled, or no fix within the timeout, the listener hears a failure. Results
 * arrive on the main thread. The caller checks the location permission first.
 */
public class LocationClient {

    /** How old a last known fix may be to be given at once. */
    public static final long MAX_LAST_FIX_AGE_MILLIS = 2 * 60 * 1000L;
    /** How long to wait for a new fix. */
    public static final long TIMEOUT_MILLIS = 15 * 1000L;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    LocationClient(Context context) {
        this.context = context;
    }

    @SuppressLint("MissingPermission")
    public void requestLocation(final LocationListener<LocationResult> listener) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            post(listener, null, new IllegalStateException("no location service"));
            return;
        }
        try {
            List<String> providers = new ArrayList<>();
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    providers.add(provider);
                }
            }
            Location last = null;
            for (String provider : providers) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            if (last != null && System.currentTimeMillis() - last.getTime() <= MAX_LAST_FIX_AGE_MILLIS) {
                post(listener, last, null);
                return;
            }
            if (providers.isEmpty()) {
                post(listener, null, new IllegalStateException("location is off"));
                return;
            }
            final boolean[] done = {false};
            final android.location.LocationListener[] updates = new android.location.LocationListener[1];
            final Runnable timeout = () -> {
                if (!done[0]) {
                    done[0] = true;
                    manager.removeUpdates(updates[0]);
                    listener.onFailure(new IllegalStateException("no location fix"));
                }
            };
            updates[0] = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (done[0]) {
                        return;
                    }
                    done[0] = true;
                    handler.removeCallbacks(timeout);
                    manager.removeUpdates(this);
                    listener.onSuccess(new LocationResult(location));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, 0L, 0f, updates[0], Looper.getMainLooper());
            }
            handler.postDelayed(timeout, TIMEOUT_MILLIS);
        } catch (SecurityException e) {
            post(listener, null, e);
        }
    }

    private void post(final LocationListener<LocationResult> listener, final Location location, final Exception error) {
        handler.post(() -> {
            if (location != null) {
                listener.onSuccess(new LocationResult(location));
            } else {
                listener.onFailure(error);
            }
        });
    }
}
