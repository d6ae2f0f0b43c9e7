/*
 * Gets the push registration id, reusing the one stored with the current version code and
 * otherwise registering on a background task whose result is stored and passed to the listener on
 * the main thread. startGCM is the entry point; getRegistrationId stays empty until it finds a
 * stored id or the task succeeds. The static notification helpers share one NotificationManager
 * and the last posted id, so closeNotification can cancel what sendLocalNotification last posted.
 */
package com.garnero.consumer.service;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.garnero.consumer.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Gets this device's push registration id and posts local notifications. The id is kept per app
 * version, so an update registers again.
 */
public class GCMService {

    private static final String TAG = "GCMService";
    private static final String PREF_GCM = "gcm preference";
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "app_version";
    private static final String CHANNEL_ID = "orders";

    /**
     * Kept by sendLocalNotification, so closeNotification can remove the last notification
     * without a context.
     */
    private static NotificationManager notificationManager;
    /**
     * Id of the most recent sendLocalNotification call; each later post overwrites it, so only the
     * newest notification can be closed.
     */
    private static int lastNotificationId;

    private Activity activity;
    private String senderId;
    private GCMServiceListener listener;
    private String registrationId = "";

    public enum GCMState {
        AVAILABLE, REGISTERING
    }

    public GCMService(Activity activity, String senderId, GCMServiceListener listener) {
        this.activity = activity;
        this.senderId = senderId;
        this.listener = listener;
    }

    /**
     * Returns AVAILABLE when an id stored by this app version exists; otherwise registers in the
     * background, returns REGISTERING and later reports the new id to the listener on the main
     * thread.
     */
    public GCMState startGCM() {
        SharedPreferences prefs = activity.getSharedPreferences(PREF_GCM, Context.MODE_PRIVATE);
        String storedId = prefs.getString(PROPERTY_REG_ID, "");
        // MIN_VALUE as the default makes an id stored without a version count as coming from
        // another app version, so it is registered again.
        int storedVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // True only when an id exists: stored version 7 with current version 8 gives true and
        // re-registers, while an empty stored id gives false, so a first registration reports
        // isAppUpdated false.
        boolean isAppUpdated = !storedId.isEmpty() && storedVersion != getAppVersion();

        if (!storedId.isEmpty() && !isAppUpdated) {
            registrationId = storedId;
            return GCMState.AVAILABLE;
        }
        registerInBackground(isAppUpdated);
        return GCMState.REGISTERING;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    private void registerInBackground(final boolean isAppUpdated) {
        // The application context outlives the activity, so the task can still store the id after
        // the activity has gone.
        final Context context = activity.getApplicationContext();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // register makes a blocking network call, so it runs here off the main thread;
                    // an IOException becomes a null result.
                    return GoogleCloudMessaging.getInstance(context).register(senderId);
                } catch (IOException e) {
                    Log.d(TAG, "register failed " + e.toString());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String regId) {
                // A failed registration reports nothing; the next start tries again.
                if (regId == null || regId.isEmpty()) {
                    return;
                }
                registrationId = regId;
                SharedPreferences.Editor editor = context.getSharedPreferences(PREF_GCM, Context.MODE_PRIVATE).edit();
                editor.putString(PROPERTY_REG_ID, regId);
                // Storing the current version code makes the next startGCM return AVAILABLE until
                // the version code changes.
                editor.putInt(PROPERTY_APP_VERSION, getAppVersion());
                editor.commit();

                // The returned flag is only logged; gcmRegistered follows whether or not the
                // listener sent the id.
                boolean sendLater = listener.gcmSendRegistrationIdToAppServer(regId);
                Log.d(TAG, "registered, send later " + sendLater);
                listener.gcmRegistered(isAppUpdated, regId);
            }
        }.execute();
    }

    private int getAppVersion() {
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, e.toString());
            // A missing package yields version 0, which is stored and compared like any other
            // version code.
            return 0;
        }
    }

    /**
     * Posts a notification on the app's channel, replacing any earlier one with the same id.
     */
    public static void sendLocalNotification(Context context, int notificationId, int smallIcon, String title,
                                             String message, String ticker, boolean autoCancel,
                                             PendingIntent contentIntent) {
        notificationManager = (NotificationManager) context.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O and later need a channel before notify; it is created once with high
        // importance and found again on later calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setTicker(ticker)
                .setAutoCancel(autoCancel)
                .setContentIntent(contentIntent);
        notificationManager.notify(notificationId, builder.build());
        lastNotificationId = notificationId;
    }

    /**
     * Removes the last notification posted by sendLocalNotification; does nothing before the first.
     */
    public static void closeNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(lastNotificationId);
        }
    }

    /**
     * Both methods are called on the main thread after a successful registration, the send method
     * first, then gcmRegistered; neither is called when registration fails.
     */
    public interface GCMServiceListener {
        void gcmRegistered(boolean isAppUpdated, String regID);

        boolean gcmSendRegistrationIdToAppServer(String regID);
    }
}
