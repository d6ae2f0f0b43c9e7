/*
 * Screen shown while the accepted partner comes to the pickup. It reuses the base order screen for
 * loading and routing, and adds a Start button that either an intent extra or two stored flags
 * reveal. It shows an arrival alert once per stored flag, and sends the in-progress status when
 * Start is tapped.
 */
package com.garnero.consumer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.garnero.consumer.constant.CommonConstants;
import com.garnero.consumer.library.lyBaseOrderActivity;
import com.garnero.consumer.library.lyRouter;
import com.garnero.consumer.service.OrderService;

import org.json.JSONObject;

import java.util.Date;

/**
 * The partner has the order and is on the way (page 3). It tells when the partner has arrived,
 * and shows Start when the partner asks the consumer to start the trip.
 */
public class WaitingDriverActivity extends lyBaseOrderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_driver);
        // Must follow setContentView, because the base showOrder later looks up views of this
        // layout; the page tells the base which statuses keep this screen open.
        initOrder(CommonConstants.PAGE_WAITING);
    }

    @Override
    protected void showOrder(JSONObject order, Date serverDate) {
        super.showOrder(order, serverDate);
        SharedPreferences userInfo = getSharedPreferences("user information preference", MODE_PRIVATE);
        boolean startRequired = getIntent().getBooleanExtra("showStartButton", false)
                || (userInfo.getBoolean("start_required", false) && userInfo.getBoolean("pick_up_requested", false));
        findViewById(R.id.btnStartTrip).setVisibility(startRequired ? View.VISIBLE : View.GONE);
        // The arrival alert shows once per push.
        if (userInfo.getBoolean("partner arrived alert", false)) {
            SharedPreferences.Editor editor = userInfo.edit();
            // Removed and committed before the alert because this write fires the base preference
            // listener and reloads the order; with the flag already gone, that second showOrder
            // shows no alert.
            editor.remove("partner arrived alert");
            editor.commit();
            showAlert(this, getResources().getString(R.string.gcm_title_driver_arrived));
        }
    }

    public void onStartTrip(View view) {
        OrderService orderService = new OrderService(this);
        orderService.setOrderServiceCallBackListener(new OrderService.OrderServiceCallBackListener() {
            @Override
            public void onSuccess(String response, Date serverDate) {
                new lyRouter(WaitingDriverActivity.this).routeByStatus(CommonConstants.PAGE_TRAVELING);
            }

            @Override
            public void onFailed(int statusCode, String message) {
                showAlert(WaitingDriverActivity.this, getResources().getString(R.string.alert_offline_title),
                        getResources().getString(R.string.alert_offline_text));
            }
        });
        // A success opens the trip page at once instead of waiting for the next reload; any
        // failure only shows the offline alert and leaves this screen open.
        orderService.sendStatus("in-progress", orderId);
        logUADByActivityAction(getClass().getName(), "start_trip");
    }
}
