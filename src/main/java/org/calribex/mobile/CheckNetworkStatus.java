/*
 * Turns connectivity broadcasts into a callback on one static listener, and offers isConnected()
 * for code that polls instead.
 */
package org.calribex.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.exoplayer2.demo.DemoApplication;

/**
 * Registered for ConnectivityManager.CONNECTIVITY_ACTION. On every change it tells the listener
 * given to DemoApplication.setConnectivityListener the current network: "wifi", "3g", or null
 * when there is none of those.
 */
public class CheckNetworkStatus extends BroadcastReceiver {

    /**
     * One listener for all instances; DemoApplication.setConnectivityListener replaces it, and
     * broadcasts are ignored while it is null.
     */
    public static ConnectionChangeListener connectivityReceiverListener;

    public CheckNetworkStatus() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onConnectionChangeListener(getNetworkType(context));
        }
    }

    /**
     * Uses the application instance, so it needs DemoApplication.onCreate to have run.
     */
    public static boolean isConnected() {
        NetworkInfo activeNetwork = getActiveNetwork(DemoApplication.getInstance());
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private static String getNetworkType(Context context) {
        NetworkInfo activeNetwork = getActiveNetwork(context);
        // A connected network of another type, such as Ethernet, also gives null.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return "wifi";
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return "3g";
        }
        return null;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no network.
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public interface ConnectionChangeListener {
        void onConnectionChangeListener(String networkType);
    }
}
