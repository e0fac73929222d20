package com.dramenix.dragonmap.util.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;

import app.map.ToastHelper;

/**
 * Network state checks.
 */
public class NetworkUtils {

    private static ConnectivityManager connectivityManager;

    /**
     * Called once at start (splash): takes the connectivity service from the application context
     * for the checks that get no context.
     */
    public static void init() {
        getManager(App.getInstance());
    }

    private static ConnectivityManager getManager(Context context) {
        if (connectivityManager == null && context != null) {
            connectivityManager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = getManager(context);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * True when there is a connected network.
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the active network exists but the system blocks this app's traffic on it (for
     * example background data restricted).
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkBlocked() {
        NetworkInfo info = activeNetwork(App.getInstance());
        return info != null && info.getDetailedState() == NetworkInfo.DetailedState.BLOCKED;
    }

    /**
     * Checks the network before a request: when there is none the user is told so with a toast.
     * Returns whether a network is available.
     */
    public static boolean checkNetwork() {
        boolean available = isNetworkAvailable(App.getInstance());
        if (!available) {
            ToastHelper.makeText(App.getInstance(), R.string.error_network, Toast.LENGTH_SHORT).show();
        }
        return available;
    }
}
