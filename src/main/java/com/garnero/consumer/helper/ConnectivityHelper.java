package com.garnero.consumer.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Tells whether the device has a network, and, registered for CONNECTIVITY_ACTION, passes each
 * change on to the listener the application holds (the resumed screen).
 */
public class ConnectivityHelper extends BroadcastReceiver {

    /**
     * Static, so a receiver built by the system with the no-argument constructor can reach it.
     * While it is null, changes are only logged.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    private Context context;

    /**
     * Leaves context null, so only onReceive works on an instance built this way.
     */
    public ConnectivityHelper() {
        super();
    }

    public ConnectivityHelper(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Uses the broadcast's context, not the field, so this also works with the no-argument
        // constructor.
        boolean isConnected = isConnected(context);
        Log.d("ConnectivityHelper", isConnected ? "connected" : "disconnected");
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    /**
     * Needs the Context constructor. Connecting counts as connected.
     */
    public boolean isConnected() {
        return isConnected(context);
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network returns null, which counts as disconnected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
