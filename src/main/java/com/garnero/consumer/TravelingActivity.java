package com.garnero.consumer;

import android.content.Intent;
import android.os.Bundle;

import com.garnero.consumer.constant.CommonConstants;
import com.garnero.consumer.library.lyBaseOrderActivity;
import com.garnero.consumer.library.lyLocationManager;
import com.garnero.consumer.service.TrackerService;

import org.json.JSONObject;

import java.util.Date;

/**
 * The trip (page 4). The tracker sends the location while it lasts; when the partner finishes
 * it, the tracker stops and the bill follows.
 */
public class TravelingActivity extends lyBaseOrderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traveling);
        // This must come before the check below, which relies on the order state it sets up.
        initOrder(CommonConstants.PAGE_TRAVELING);
        // A restored screen finds the tracker already running.
        if (savedInstanceState == null) {
            startService(new Intent(this, TrackerService.class).setAction(TrackerService.ACTION_START_SERVICE));
            // Sent once, only on a fresh start, alongside starting the tracker.
            new lyLocationManager(this).sendLocationToServer(lyLocationManager.SERVICE_STARTED, "", "");
        }
    }

    @Override
    protected void showOrder(JSONObject order, Date serverDate) {
        super.showOrder(order, serverDate);
        // The flag is checked on every shown order, so the bill opens on the first update after
        // the trip ends.
        if (getSharedPreferences("user information preference", MODE_PRIVATE).getBoolean("trip_finished", false)) {
            goOn(CommonConstants.PAGE_BILL);
        }
    }

    @Override
    protected void onLeave(int orderPage) {
        // Stopping also goes through startService, carrying the stop action. The completion is
        // then reported once.
        startService(new Intent(this, TrackerService.class).setAction(TrackerService.ACTION_STOP));
        new lyLocationManager(this).sendLocationToServer(lyLocationManager.SERVICE_COMPLETED, "", "");
    }
}
