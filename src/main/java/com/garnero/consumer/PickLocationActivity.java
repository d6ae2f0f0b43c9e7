package com.garnero.consumer;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;

import com.garnero.consumer.library.lyBaseActionBarActivity;

/**
 * Hosts PickLocationFragment for a new ride, courier or shopping order ("service", "new_order")
 * or for a tour ("service", "status" 8, "tourDetailVo").
 */
public class PickLocationActivity extends lyBaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_location);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // 1 when the caller gives no service.
        int service = intent.getIntExtra("service", 1);
        // Only on first creation; after recreation the fragment manager restores the fragment and
        // its arguments.
        if (savedInstanceState == null) {
            PickLocationFragment fragment = new PickLocationFragment();
            // must come before the fragment builds its view
            fragment.setServiceType(service);
            Bundle arguments = new Bundle();
            // The caller's "new_order" extra becomes the "is_new_order" argument; 0 when absent.
            arguments.putInt("is_new_order", intent.getIntExtra("new_order", 0));
            arguments.putInt("status", intent.getIntExtra("status", 0));
            arguments.putParcelable("tourDetailVo", intent.getParcelableExtra("tourDetailVo"));
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction().add(R.id.pickLocationFrame, fragment).commit();
            // read by the cancel screen for its reasons
            getSharedPreferences("user information preference", MODE_PRIVATE).edit().putInt("service type", service).commit();
        } else {
            // Recreated: the fragment keeps its saved summary, which "is_new_order" would discard.
            Fragment fragment = getFragmentManager().findFragmentById(R.id.pickLocationFrame);
            if (fragment != null && fragment.getArguments() != null) fragment.getArguments().remove("is_new_order");
        }
    }

    /**
     * Asks for the fine location permission; the answer comes back with requestCode.
     */
    public void checkPermission(int requestCode) {
        // The answer reaches this activity's onRequestPermissionsResult with the same requestCode.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
