/*
 * Maps a numeric sales-order status to a screen and starts it as a fresh task, clearing the
 * existing back stack. Statuses at or below 1 open service selection, statuses 2 through 7 each
 * open one screen, and any status above 7 starts nothing. For statuses 2 and 3, an optional
 * notification Bundle supplies button flags and an order id, which are passed on as intent extras.
 */
package com.garnero.consumer.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garnero.consumer.BillingActivity;
import com.garnero.consumer.EndTravelActivity;
import com.garnero.consumer.OrderConfirmActivity;
import com.garnero.consumer.PickServiceActivity;
import com.garnero.consumer.RegisterActivity;
import com.garnero.consumer.TravelingActivity;
import com.garnero.consumer.WaitingDriverActivity;

public class lyRouter {
    /**
     * Activities are started from this context with FLAG_ACTIVITY_NEW_TASK, which lets the call
     * work even when it is not an Activity.
     */
    Context context;

    public lyRouter(Context context) {
        this.context = context;

    }

    public void routeByStatus(int sales_order_status){
        // Routes with no notification data, so statuses 2 and 3 open their screens without extras.
        routeByStatus(sales_order_status, null);
    }

    public void routeByStatus(int sales_order_status, Bundle notif) {
        // Step 1 - Select Service Page
        if (sales_order_status <= 1) {
            Intent setServiceIntent = new Intent(context, PickServiceActivity.class);
            setServiceIntent.putExtra("service", 1);
            setServiceIntent.putExtra("status", sales_order_status);
            // NEW_TASK together with CLEAR_TASK finishes every activity in the task before the
            // target starts, so Back cannot return to the previous screen.
            setServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(setServiceIntent);
        } else if (sales_order_status == 2) {
            Intent orderConfirmIntent = new Intent(context, OrderConfirmActivity.class);
            orderConfirmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (notif != null) {
                // Bundle.getBoolean returns false for a missing key, so absent flags reach the
                // screen as false.
                orderConfirmIntent.putExtra("showKeepWaitButton", notif.getBoolean("showKeepWaitButton"));
                orderConfirmIntent.putExtra("showCancelButton", notif.getBoolean("showCancelButton"));
                int id = 0;
                try {
                    // The id arrives as a string; a missing or non-numeric value makes parseInt
                    // throw, and 0 is sent instead, e.g. "42" gives 42 and "abc" gives 0.
                    id = Integer.parseInt(notif.getString("gcm.notification.sales_order_id"));
                } catch (Exception e) {

                }
                orderConfirmIntent.putExtra("sales_order_id",id);
            }
            // Without a Bundle, no extras are added and the screen receives no sales_order_id.
            context.startActivity(orderConfirmIntent);
        } else if (sales_order_status == 3) {
            Intent tripIntent = new Intent(context, WaitingDriverActivity.class);
            tripIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (notif != null) {
                int id = 0;
                try {
                    id = Integer.parseInt(notif.getString("gcm.notification.sales_order_id"));
                } catch (Exception e) {

                }
                tripIntent.putExtra("sales_order_id",id);
                tripIntent.putExtra("showCancelButton", notif.getBoolean("showCancelButton"));
                tripIntent.putExtra("showStartButton", notif.getBoolean("showStartButton"));
            }
            Log.d("route", "start waiting");
            context.startActivity(tripIntent);
        } else if (sales_order_status == 4) {
            // Statuses 4, 5 and 6 start their screens with no extras, even when a Bundle is
            // passed.
            Intent tripIntent = new Intent(context, TravelingActivity.class);
            tripIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(tripIntent);
        } else if (sales_order_status == 5) {
            Intent billIntent = new Intent(context, BillingActivity.class);
            billIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(billIntent);
        } else if (sales_order_status == 6) {
            Intent endTravelIntent = new Intent(context, EndTravelActivity.class);
            endTravelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(endTravelIntent);
        } else if (sales_order_status == 7) {
            // Open intent
            Intent banIntent = new Intent(context, RegisterActivity.class);
            // Status 7 leads to the registration screen with the whole task cleared.
            banIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(banIntent);
        }
    }

}
