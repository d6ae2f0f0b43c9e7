/*
 * Runs as a foreground service that holds a partial wake lock and sends each location fix to
 * LocationService as a "general" location. onStartCommand reads the intent action. A stop action
 * releases the lock, leaves the foreground and removes location updates. The two start actions
 * choose a 10-second or a 5-minute interval. A start posts an ongoing notification that opens
 * TravelingActivity, replaces the wake lock, and then registers the shared listener. Updates come
 * from the network provider when it is enabled and from GPS otherwise, and are requested only when
 * at least one of the two is enabled.
 */
package com.garnero.consumer.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.garnero.consumer.R;
import com.garnero.consumer.TravelingActivity;

public class TrackerService extends Service {

    public static final String ACTION_STOP = "stop";
    public static final String ACTION_START_SERVICE = "startService";
    public static final String ACTION_START_GENERAL = "startGeneral";
    protected PowerManager.WakeLock mWakeLock;
    /**
     * Both intervals are in milliseconds: 10 000 ms while in service and 300 000 ms otherwise.
     * They are passed as the minimum time between updates.
     */
    public static final int TRACK_IN_SERVICE = 1000 * 10;
    public static final int TRACK_NORMAL = 1000 * 60 * 5;
    private LocationManager locationManager;
    /**
     * One listener instance serves the whole service, so removeUpdates in stopForegroundService
     * removes the same listener that startLocationTracking registered.
     */
    private LocationListener locationListener = new LyLocationListener();


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips every action and returns START_STICKY_COMPATIBILITY. An action that
        // matches none of the three constants does the same.
        if (intent != null) {
            if (intent.getAction().equals(ACTION_STOP)) {
                stopForegroundService();
                return START_NOT_STICKY;
            } else if (intent.getAction().equals(ACTION_START_GENERAL)) {
                startForegroundService(TRACK_NORMAL);
            } else if (intent.getAction().equals(ACTION_START_SERVICE)) {
                startForegroundService(TRACK_IN_SERVICE);
            }
        }
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Each start call makes a new wake lock and requests updates again; a second start releases
     * the old lock before the mWakeLock reference is replaced.
     */
    public void startForegroundService(int timeInterval) {
        Intent notificationIntent = new Intent(this, TravelingActivity.class);

        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle("Bajaj Partner")
                .setContentText("On the Road")
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentIntent(pendingIntent)
                .setOngoing(true).build();

        // Notification id 1 is used for the foreground notification, and stopForeground(true)
        // later removes it.
        startForeground(1, notification);

        PowerManager mgr = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (this.mWakeLock != null && this.mWakeLock.isHeld()) {
            this.mWakeLock.release();
        }
        this.mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "pWakeLock");
        this.mWakeLock.acquire();

        Log.d("TS Tag", "WL Acquired");

        startForegroundTracking(timeInterval);
    }

    /**
     * All three steps share one try block. An exception from release, for example when mWakeLock
     * is still null because no start ran, therefore skips stopForeground and removeUpdates.
     */
    public void stopForegroundService() {

        LocationManager manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        try{
            mWakeLock.release();
            Log.d("TS Tag", "WL released");

            stopForeground(true);
            Log.d("TS tag", "tracking stop");

            manager.removeUpdates(locationListener);
        }catch (Exception e){
            Log.d("Stop service", e.toString());
        }
    }



    /**
     * A provider check that throws is treated as disabled. If both checks end up false, no updates
     * are requested, but the foreground notification and the wake lock from startForegroundService
     * stay in place.
     */
    public void startForegroundTracking(final int timeInterval) {

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        boolean gpsIsEnabled = false;
        boolean networkIsEnabled = false;
        try {
            gpsIsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            networkIsEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        if (gpsIsEnabled || networkIsEnabled) {
            startLocationTracking(locationManager, timeInterval, gpsIsEnabled, networkIsEnabled);
        }
    }


    /**
     * Only one provider is registered, and network wins when both are enabled. The minimum
     * distance of 1 metre plus the interval as minimum time limits how often fixes arrive.
     */
    private void startLocationTracking(LocationManager manager, int timeInterval, boolean gpsIsEnabled, boolean networkIsEnabled) {
        if (networkIsEnabled) {
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    timeInterval, 1, locationListener);
        } else {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    timeInterval, 1, locationListener);
        }

    }



    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through start intents.
        return null;
    }


    private class LyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {

            Log.v("Long", "Longitude: " + location.getLongitude());
            Log.v("Lat", "Latitude: " + location.getLatitude());

            // Each fix creates a new LocationService with callbacks that do nothing, so the result
            // of sending the location is ignored.
            LocationService locationService = new LocationService(getBaseContext());
            locationService.setLocationServiceCallBackListener(new LocationService.LocationServiceCallBackListener() {
                @Override
                public void onSuccess(String jsonString) {

                }

                @Override
                public void onFailed(int errorCode, String responseString) {

                }
            });
            if(location != null) {
                locationService.sendLocation("general", "", "", location);
             }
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
    }

}
