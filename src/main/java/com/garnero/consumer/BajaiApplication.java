package com.garnero.consumer;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.garnero.consumer.helper.ConnectivityHelper;

/**
 * The application: keeps the single instance and listens for network changes, which it hands to
 * the screen that last set itself as listener.
 */
public class BajaiApplication extends Application {

    /**
     * Set in onCreate and never cleared, so getInstance returns null only before the application
     * has been created.
     */
    private static BajaiApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        // Registered here rather than in the manifest, because manifest receivers no longer get
        // CONNECTIVITY_ACTION on API 24 and later.
        registerReceiver(new ConnectivityHelper(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized BajaiApplication getInstance() {
        return mInstance;
    }

    public void setConnectivityListener(ConnectivityHelper.ConnectivityReceiverListener listener) {
        // One static field holds the listener, so each call replaces the previous screen's
        // listener and only the latest one hears about network changes.
        ConnectivityHelper.connectivityReceiverListener = listener;
    }
}
