/*
 * Wraps the Android LocationManager for one Context. It checks whether GPS or network location is
 * enabled, asks the user to open location settings when neither is, and reads cached fixes.
 * getLastKnownLocation briefly registers the shared LyLocationListener on each enabled provider
 * and copies each provider's cached fix into the updateLocation field, GPS after network. It then
 * unregisters the listener, and sendLocationToServer passes the result to LocationService.
 * listenToLocationChange leaves the listener on GPS; each callback logs coordinates, logs the age
 * of the stored fix and looks up the city. updateLocation persists between calls, so a call that
 * finds no cached fix returns an earlier one.
 */
package com.garnero.consumer.library;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.garnero.consumer.R;
import com.garnero.consumer.service.LocationService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class lyLocationManager {

    public static final String SERVICE_CONFIRMED = "service-confirmed";
    public static final String SERVICE_STARTED = "service-started";
    public static final String SERVICE_COMPLETED = "service-completed";
    public static final String SERVICE_IN_PROGRESS = "service-in-progress";
    public static final String GENERAL = "general";

    private LocationManager locationManager;
    private Context context;
    /**
     * Latest fix copied in by getGPSTime or getLastKnownLocation; it is never cleared, so it
     * survives between calls and the listener reads it to log its age.
     */
    private Location updateLocation;
    /**
     * One listener instance serves every requestLocationUpdates call here, so a single
     * removeUpdates(locationListener) cancels its registrations on all providers at once.
     */
    private LocationListener locationListener = new LyLocationListener();

    public lyLocationManager(Context context) {

        this.context = context;
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * method to check whether network or gps is enabled user's settings
     *
     * @return true if the GPS or the network provider is enabled
     */
    public boolean checkLocationEnabled() {
        // Each provider is checked in its own try, so an exception on one is swallowed and leaves
        // that flag false without skipping the other check.
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // For example, GPS off and network on gives true; both off, or both checks throwing, gives
        // false.
        if (gps_enabled || network_enabled) {
            return true;
        }

        return false;
    }

    /**
     * Asks the user to enable location in the settings if neither GPS nor network is enabled
     */
    public void startLocationService() {
        // getting GPS status
        if (!checkLocationEnabled()) {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setMessage(context.getResources().getString(R.string.alert_gps_network_not_enabled));

            builder.setPositiveButton(context.getResources().getString(R.string.alert_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The result of the settings screen is not observed here;
                            // checkLocationEnabled must be called again to learn whether the user
                            // turned a provider on.
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            context.startActivity(intent);
                        }
                    });

            // Cancel only closes the dialog, and no location is requested.
            builder.setNegativeButton(context.getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // cancel the dialog box
                }
            });

            // The dialog appears only when both providers are off; when either is on, this method
            // does nothing at all.
            builder.show();
        }
    }

    /**
     * SystemClock.elapsedRealtimeNanos and Location.getElapsedRealtimeNanos exist only from API
     * 17, and this annotation adds no runtime guard for older devices.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void getGPSTime() {

        // Returns silently only when neither fine nor coarse permission is granted; either one is
        // enough to continue.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Asks for GPS updates every 1 ms or 1 m; the listener is removed below only when a cached
        // fix exists, otherwise it stays registered.
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 1, 1, locationListener);
        Log.d("GPS", "GPS Enabled");
        if (locationManager != null) {
            Location location = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (location != null) {

                updateLocation = location;

                locationManager.removeUpdates(locationListener);

                // The nanosecond age is divided by 1000 and only logged; a fix 2,000,000,000 ns
                // old logs as 2000000.00.
                float elapsedSecond = (SystemClock.elapsedRealtimeNanos() - updateLocation
                        .getElapsedRealtimeNanos()) / 1000;

                Log.d("Elapsed", "Elapsed: " + String.format("%.2f", elapsedSecond) + " s" + "     "
                        + SystemClock.elapsedRealtimeNanos() + " " + updateLocation.getElapsedRealtimeNanos());
            }
        }
    }

    /**
     * method to get the last known location from the network and GPS providers
     *
     * @return the last known location, or null if none is known
     */
    public Location getLastKnownLocation() {
        boolean gps_enabled = false;
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        boolean network_enabled = false;

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // Network is read first and GPS second, so when both have a cached fix the GPS one
        // overwrites the network one in updateLocation.
        if (network_enabled) {
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 1, 1, locationListener);
            Log.d("Network", "Network Enabled");
            if (locationManager != null) {
                Location location = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                // A null cache leaves updateLocation unchanged, possibly holding a fix from an
                // earlier call.
                if (location != null) {
                    updateLocation = location;
                }
            }
        }

        if (gps_enabled) {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 1, 1, locationListener);
            Log.d("GPS", "GPS Enabled");
            if (locationManager != null) {
                Location location = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (location != null) {
                    updateLocation = location;
                }
            }
        }

        // One call drops both the network and GPS registrations, because they share the same
        // listener instance.
        locationManager.removeUpdates(locationListener);
        if (updateLocation != null) {
            // The long division by 1,000,000,000 happens before conversion to float, so a fix
            // 2,700,000,000 ns old logs as 2.00 s.
            float elapsedSecond = (SystemClock.elapsedRealtimeNanos() - updateLocation.getElapsedRealtimeNanos()) / 1000000000;

            // Formats the fix's wall-clock time with the default time zone, for the log only.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date resultdate = new Date(updateLocation.getTime());

            Log.d("Elapsed", "Elapsed: " + String.format("%.2f", elapsedSecond) + " s" + "     "
                    + SystemClock.elapsedRealtimeNanos() + " " + updateLocation.getElapsedRealtimeNanos() + " " + sdf.format(resultdate));
        }

        // Null only when no fix has been found in this call or any earlier call on this instance.
        return updateLocation;
    }

    /**
     * Send location to server
     */
    public void sendLocationToServer(String type, String description, String address) {

        // checking for valid location by calling function
        Location location = getLastKnownLocation();

        // Both callbacks are empty, so the outcome of the send is discarded.
        LocationService locationService = new LocationService(context);
        locationService.setLocationServiceCallBackListener(new LocationService.LocationServiceCallBackListener() {
            @Override
            public void onSuccess(String message) {
            }

            @Override
            public void onFailed(int errorCode, String message) {
            }
        });
        // With no fix, nothing is sent and the caller gets no signal.
        if (location != null) {
            locationService.sendLocation(type, description, address, location);
        }
    }

    /**
     * Unlike getLastKnownLocation, this leaves the GPS listener registered; updates continue until
     * getGPSTime or getLastKnownLocation calls removeUpdates on the same listener.
     */
    public void listenToLocationChange() {
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 1, 1, locationListener);
        Log.d("GPS", "GPS Enabled");
    }

    /**
     * Runs on each update delivered to the shared listener; the age it logs belongs to the stored
     * updateLocation, not to the incoming loc.
     */
    private class LyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            String longitude = "Longitude: " + loc.getLongitude();
            Log.v("Long", longitude);
            String latitude = "Latitude: " + loc.getLatitude();
            Log.v("Lat", latitude);

            // The SDK check guards the API 17 clocks, and the block is skipped until some method
            // has stored a fix.
            if (Build.VERSION.SDK_INT >= 17 && updateLocation != null) {
                long elapsedSecond = (SystemClock.elapsedRealtimeNanos() - updateLocation
                        .getElapsedRealtimeNanos()) / 1000000000;

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                Date resultdate = new Date(updateLocation.getTime());

                Log.d("Elapsed", "Elapsed: " + String.format("%.2f", (float) elapsedSecond) + " s" + "     "
                        + SystemClock.elapsedRealtimeNanos() + " " + updateLocation.getElapsedRealtimeNanos() + " " + sdf.format(resultdate));
            }

            // to get City-Name from coordinates
            String cityName = null;
            Geocoder gcd = new Geocoder(context, Locale.getDefault());
            List<Address> addresses;
            try {
                // Asks for at most one address; an IOException is printed and leaves cityName
                // null.
                addresses = gcd.getFromLocation(loc.getLatitude(),
                        loc.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0)
                    cityName = addresses.get(0).getLocality();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String s = longitude + "\n" + latitude
                    + "\n\nMy Current City is: "
                    + cityName;
        }

        /**
         * Provider enable, disable and status events are ignored.
         */
        @Override
        public void onProviderDisabled(String provider) {
        }


        @Override
        public void onProviderEnabled(String provider) {
        }


        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
