package com.garnero.consumer;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import com.garnero.consumer.library.lyBaseActionBarActivity;

public class PickLocationActivity extends lyBaseActionBarActivity {

    /**
     * Asks for the fine location permission; the answer comes back with requestCode.
     */
    public void checkPermission(int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
    }
}
