/*
 * Receives cloud messages pushed to the app and turns regular messages into order state, local
 * notifications, vibration and sound, according to a numeric action code in the
 * "gcm.notification.action" extra. Send-error and deleted messages are only logged. For most order
 * actions it first asks ActivityStatusVo.isVisible(). When the app is hidden, it writes flags to
 * the "user information preference" SharedPreferences file and posts a GCMService notification
 * whose PendingIntent opens the matching screen. When the app is shown, it writes only the flags,
 * which the screens read from that same file. Sign-out and partner cancellation are delegated to
 * SignInHelper.
 */
package com.garnero.consumer.receiver;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.garnero.consumer.NotificationActivity;
import com.garnero.consumer.OrderConfirmActivity;
import com.garnero.consumer.R;
import com.garnero.consumer.WaitingDriverActivity;
import com.garnero.consumer.helper.SignInHelper;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.library.lyRouter;
import com.garnero.consumer.service.GCMService;
import com.garnero.consumer.vo.ActivityStatusVo;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * All handling happens synchronously inside onReceive. Any state that must outlive one broadcast
 * is kept in SharedPreferences, not in fields.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    /**
     * Passed as the notification id to every GCMService.sendLocalNotification call in this
     * receiver. Order, confirmation and pending-order alerts therefore all share one id.
     */
    public static final int NOTIFICATION_ID = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        // Classifies the intent as a send error, a deleted-messages report or a regular message.
        // The branches below compare the result against those constants.
        String messageType = gcm.getMessageType(intent);
        // Used below to map the raw title and body strings of a message before they are shown in a
        // notification.
        TranslationHelper translationHelper = new TranslationHelper(context);

        // An empty bundle skips all handling and goes straight to setResultCode at the end.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type; unknown types are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                Log.i(getClass() + " GCM ERROR", extras.toString());
            }
            /**
             * Returned when messages were deleted on the GCM server before
             * they could be delivered.
             */
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                Log.i(getClass() + " GCM DELETE", extras.toString());
            }
            /**
             * Regular message; its data is in the Bundle.
             */
            else {
                // Only MESSAGE_TYPE_MESSAGE is dispatched. Any other type falls through with
                // nothing done but the result code.
                if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                        .equals(messageType)) {

                    Log.i(getClass() + " GCM MESSAGE", extras.toString());

                    //order progress: notify when the app is in background, otherwise update state and route
                    if ("3".equals(extras.getString("gcm.notification.action"))
                            || "6".equals(extras.getString("gcm.notification.action"))
                            || "5".equals(extras.getString("gcm.notification.action"))
                            || "10".equals(extras.getString("gcm.notification.action"))
                            || "11".equals(extras.getString("gcm.notification.action"))) {

                        // Hidden app: state for the waiting screen is saved and a notification is
                        // posted that opens it. The else branch saves related flags for a screen
                        // that is already on show and posts nothing unless a different order is
                        // pending.
                        if (!ActivityStatusVo.isVisible()) {

                            Intent waitingIntent = new Intent(context, WaitingDriverActivity.class);
                            // Activities above an existing WaitingDriverActivity in the task are
                            // cleared instead of a new copy being stacked on top of them.
                            waitingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            // Stays 0 when the id extra is missing or not an integer, because
                            // parseInt throws and the exception is swallowed. For example, "42"
                            // gives 42, while "abc" or null gives 0.
                            int  saleOrderId  = 0;
                            try {
                                saleOrderId = Integer.parseInt(extras.getString("gcm.notification.sales_order_id"));
                            }catch (Exception e){

                            }

                            // Actions 5 and 11 both mean the partner has arrived. Action 11 also
                            // records a pick-up request and whether a start is required.
                            if ("5".equals(extras.getString("gcm.notification.action"))
                                    || "11".equals(extras.getString("gcm.notification.action"))) {
                                SharedPreferences prefs = context.getSharedPreferences("user information preference", Context.MODE_PRIVATE);
                                SharedPreferences.Editor prefsEditor = prefs.edit();
                                prefsEditor.putBoolean("partner arrived", true);
                                if ("11".equals(extras.getString("gcm.notification.action"))) {
                                    prefsEditor.putBoolean("pick_up_requested", true);
                                    boolean startRequired = false;
                                    // Only the exact string "true" counts. "True", "yes" or a
                                    // missing extra leave startRequired false, and that false is
                                    // still written below.
                                    if (extras.getString("gcm.notification.is_start_required") != null && !extras.getString("gcm.notification.is_start_required").isEmpty() && extras.getString("gcm.notification.is_start_required").equals("true")) {
                                        startRequired = true;
                                        Vibrator vibration = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                        // A 500 ms vibration plus the default notification sound
                                        // alert the user that a start is required.
                                        vibration.vibrate(500);

                                        // Any failure in looking up or playing the default
                                        // ringtone is printed and ignored, so the preference
                                        // writes still run.
                                        try {
                                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                            Ringtone r = RingtoneManager.getRingtone(context, notification);
                                            r.play();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    prefsEditor.putBoolean("start_required", startRequired);
                                }

                                // commit writes synchronously. The arrival flags are therefore
                                // stored before the second editor below starts.
                                prefsEditor.commit();
                            }

                            waitingIntent.putExtra("sales_order_id", saleOrderId);
                            // The intent extra is true only for action 6, while the
                            // "showcancelbtn" preference below is set true for every action in
                            // this group.
                            waitingIntent.putExtra("showCancelButton", "6".equals(extras.getString("gcm.notification.action")));
                            SharedPreferences prefs = context.getSharedPreferences("user information preference", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            prefsEditor.putBoolean("showcancelbtn", true);
                            prefsEditor.putInt("idallowcancel", saleOrderId);

                            //remember which order action is to be proceeded
                            switch (extras.getString("gcm.notification.action")) {

                                // The switch is reached only when the action is one of 3, 5, 6, 10
                                // or 11, so its string is never null here. Action 6 has no case
                                // and lands in default, which stores an empty GCM_ORDER_PROCEED.
                                case "3":
                                    prefsEditor.putString("GCM_ORDER_PROCEED", "3");
                                    break;

                                case "5":
                                    prefsEditor.putString("GCM_ORDER_PROCEED", "5");
                                    break;

                                case "10":
                                    prefsEditor.putString("GCM_ORDER_PROCEED", "10");
                                    break;

                                case "11":
                                    prefsEditor.putString("GCM_ORDER_PROCEED", "11");
                                    break;

                                default:
                                    prefsEditor.putString("GCM_ORDER_PROCEED", "");
                                    break;

                            }

                            // Committed synchronously before the notification is posted, so
                            // WaitingDriverActivity opened from it can read the new values.
                            prefsEditor.commit();

                            // Request code 0 with FLAG_CANCEL_CURRENT cancels any existing
                            // matching PendingIntent. The launched intent therefore carries this
                            // message's sales_order_id and showCancelButton rather than older
                            // extras.
                            GCMService.sendLocalNotification(context,
                                    NOTIFICATION_ID,
                                    R.drawable.ic_stat_notification,
                                    translationHelper.getName(extras.getString("gcm.notification.title")),
                                    translationHelper.getName(extras.getString("gcm.notification.body")),
                                    context.getResources().getString(R.string.app_name),
                                    true, PendingIntent.getActivity(context, 0, waitingIntent, PendingIntent.FLAG_CANCEL_CURRENT));

                        }
                        else {

                            // Visible app: flags are written for the screen already shown, and no
                            // waiting-screen notification is posted.
                            SharedPreferences prefs = context.getSharedPreferences("user information preference", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            // Action 5 sets both flags true. Action 11 sets only "partner
                            // arrived". Actions 3, 6 and 10 reset both to false.
                            prefsEditor.putBoolean("partner arrived alert", "5".equals(extras.getString("gcm.notification.action")));
                            prefsEditor.putBoolean("partner arrived", ("5".equals(extras.getString("gcm.notification.action")) || "11".equals(extras.getString("gcm.notification.action"))));
                            boolean startRequired = false;
                            if(extras.getString("gcm.notification.is_start_required") != null && !extras.getString("gcm.notification.is_start_required").isEmpty() && extras.getString("gcm.notification.is_start_required").equals("true")){
                                startRequired = true;
                                Vibrator vibration = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                                vibration.vibrate(500);

                                try {
                                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    Ringtone r = RingtoneManager.getRingtone(context, notification);
                                    r.play();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Written for every action in this group, so a message without
                            // is_start_required clears an earlier true.
                            prefsEditor.putBoolean("start_required", startRequired);

                            if("11".equals(extras.getString("gcm.notification.action"))){
                                prefsEditor.putBoolean("pick_up_requested", true);
                            }
                            int  saleOrderId  = 0;
                            try {
                                saleOrderId = Integer.parseInt(extras.getString("gcm.notification.sales_order_id"));
                            }catch (Exception e){
                            }

                            // Tracks the current order. With a stored 0 and an incoming 42, 42 is
                            // stored. With a stored 42 and an incoming 57, pending_order is set.
                            // With a stored 42 and an incoming 42, nothing changes. An unparseable
                            // id (0) against a stored 42 also counts as different.
                            if(prefs.getInt("order id", 0) == 0){
                                prefsEditor.putInt("order id", saleOrderId);
                            }else{
                                if(prefs.getInt("order id", 0) != saleOrderId){
                                    prefsEditor.putBoolean("pending_order", true);

                                    // Visibility is asked again before posting a pending-order
                                    // alert. That alert opens NotificationActivity, not the
                                    // waiting screen.
                                    if (!ActivityStatusVo.isVisible()) {
                                        GCMService.sendLocalNotification(context,
                                                NOTIFICATION_ID,
                                                R.drawable.ic_stat_notification,
                                                context.getResources().getString(R.string.app_name),
                                                context.getResources().getString(R.string.alert_pending_order),
                                                context.getResources().getString(R.string.app_name),
                                                true, PendingIntent.getActivity(context, 0, new Intent(context, NotificationActivity.class), PendingIntent.FLAG_CANCEL_CURRENT));
                                    }
                                }
                            }

                            // Same cancel-button state as in the hidden-app branch. It is keyed by
                            // the order id of this message, even when that order is only pending.
                            prefsEditor.putBoolean("showcancelbtn", true);
                            prefsEditor.putInt("idallowcancel", saleOrderId);

                            //remember which order action is to be proceeded
                            switch (extras.getString("gcm.notification.action")) {

                                // Same action-to-GCM_ORDER_PROCEED mapping as the hidden-app
                                // branch. Action 6 again stores an empty string.
                                case "3":
                                    prefsEditor.putString("GCM_ORDER_PROCEED", "3");
                                    break;

                                case "5":
                                    prefsEditor.putString("GCM_ORDER_PROCEED", "5");
                                    break;

                                case "10":
                                    prefsEditor.putString("GCM_ORDER_PROCEED", "10");
                                    break;

                                case "11":
                                    prefsEditor.putString("GCM_ORDER_PROCEED", "11");
                                    break;

                                default:
                                    prefsEditor.putString("GCM_ORDER_PROCEED", "");
                                    break;

                            }

                            // This commit also covers the pending_order flag. In this branch that
                            // happens after the pending-order notification has already been
                            // posted.
                            prefsEditor.commit();

                            // Only the received Bundle is changed here. No preference or intent
                            // carries this value.
                            extras.putBoolean("showCancelButton", "6".equals(extras.getString("gcm.notification.action")));

                            lyRouter mlyrouter = new lyRouter(context);
                            Log.d("route", "waiting");

                            // Action 3 always vibrates and plays the sound when the app is
                            // visible. With is_start_required "true" it does so twice, once above
                            // and once here.
                            if("3".equals(extras.getString("gcm.notification.action"))){
                                Vibrator vibration = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                                vibration.vibrate(500);

                                try {
                                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    Ringtone r = RingtoneManager.getRingtone(context, notification);
                                    r.play();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                        }

                    }else if ("1".equals(extras.getString("gcm.notification.action"))
                            || "4".equals(extras.getString("gcm.notification.action"))){

                        // Actions 1 and 4 lead to order confirmation. Both branches below store
                        // the same cancel-button preferences.
                        SharedPreferences prefs = context.getSharedPreferences("user information preference", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        int  saleOrderId  = 0;
                        try {
                            saleOrderId = Integer.parseInt(extras.getString("gcm.notification.sales_order_id"));
                        }catch (Exception e){

                        }

                        if (!ActivityStatusVo.isVisible()) {
                            Intent confirmIntent = new Intent(context, OrderConfirmActivity.class);
                            // NEW_TASK with CLEAR_TASK makes OrderConfirmActivity the root of a
                            // fresh task when it is launched from the notification, and any
                            // activities already in that task are discarded.
                            confirmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            confirmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            confirmIntent.putExtra("showCancelButton", true);
                            prefsEditor.putBoolean("showcancelbtn", true);
                            prefsEditor.putInt("idallowcancel", saleOrderId);
                            // Committed before the notification is posted, so the confirmation
                            // screen finds "showcancelbtn" and "idallowcancel" already stored.
                            prefsEditor.commit();
                            confirmIntent.putExtra("sales_order_id", saleOrderId);

                            GCMService.sendLocalNotification(context,
                                    NOTIFICATION_ID,
                                    R.drawable.ic_stat_notification,
                                    translationHelper.getName(extras.getString("gcm.notification.title")),
                                    translationHelper.getName(extras.getString("gcm.notification.body")),
                                    context.getResources().getString(R.string.app_name),
                                    true, PendingIntent.getActivity(context, 0, confirmIntent, PendingIntent.FLAG_CANCEL_CURRENT));
                        }else{
                            // Visible app: no notification is posted. Only the Bundle flag and the
                            // cancel-button preferences are updated.
                            extras.putBoolean("showCancelButton", true);
                            prefsEditor.putBoolean("showcancelbtn", true);
                            prefsEditor.putInt("idallowcancel", saleOrderId);
                            prefsEditor.commit();
                            lyRouter mlyrouter = new lyRouter(context);
                        }

                    }else if ("9".equals(extras.getString("gcm.notification.action"))){

                        // Action 9 reads no further extras and leaves all handling of a partner's
                        // cancellation to SignInHelper.
                        SignInHelper signInHelper = new SignInHelper(context);
                        signInHelper.cancelOrderByPartner();

                    }else if ("13".equals(extras.getString("gcm.notification.action"))){

                        int  saleOrderId  = 0;
                        try {
                            saleOrderId = Integer.parseInt(extras.getString("gcm.notification.sales_order_id"));
                        }catch (Exception e){

                        }
                        SharedPreferences prefs = context.getSharedPreferences("user information preference", Context.MODE_PRIVATE);
                        int orderId = prefs.getInt("order id", 0);

                        // A pending order is flagged only for a positive id that differs from the
                        // stored one. For example, a stored 0 and an incoming 42 sets
                        // pending_order. Unlike the order-progress branch, this one never stores
                        // the incoming id as "order id".
                        if(saleOrderId > 0 && saleOrderId != orderId){

                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            prefsEditor.putBoolean("pending_order", true);
                            prefsEditor.commit();

                            // The pending-order alert is posted only when the app is hidden. A
                            // visible app relies on the stored pending_order flag instead.
                            if (!ActivityStatusVo.isVisible()) {
                                GCMService.sendLocalNotification(context,
                                        NOTIFICATION_ID,
                                        R.drawable.ic_stat_notification,
                                        context.getResources().getString(R.string.app_name),
                                        context.getResources().getString(R.string.alert_pending_order),
                                        context.getResources().getString(R.string.app_name),
                                        true, PendingIntent.getActivity(context, 0, new Intent(context, NotificationActivity.class), PendingIntent.FLAG_CANCEL_CURRENT));
                            }
                        }

                    }else if ("19".equals(extras.getString("gcm.notification.action"))){

                        SharedPreferences prefs = context.getSharedPreferences("user information preference", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = prefs.edit();

                        int  saleOrderId  = 0;
                        try {
                            saleOrderId = Integer.parseInt(extras.getString("gcm.notification.sales_order_id"));
                        }catch (Exception e){

                        }

                        // Finishes only the tracked trip. With a stored 42, an incoming 42 sets
                        // trip_finished, while 57 or an unparseable id (0) is ignored.
                        if(saleOrderId > 0 && prefs.getInt("order id", 0) == saleOrderId){
                            prefsEditor.putBoolean("trip_finished", true);
                            prefsEditor.commit();
                        }

                    }else if ("20".equals(extras.getString("gcm.notification.action"))){

                        // Action 20 signs the user out through SignInHelper, passing true.
                        SignInHelper signInHelper =  new SignInHelper(context);
                        signInHelper.signOut(true);

                    }
                }
            }
        }
        // Reached on every path that does not throw, including empty extras, logged error types
        // and unknown action codes.
        setResultCode(Activity.RESULT_OK);
    }
}
