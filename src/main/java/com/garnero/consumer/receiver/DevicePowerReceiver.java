/*
 * Broadcast receiver that records device power events through UserAgentHelper. On boot or
 * quick-boot power-on, it estimates the wall-clock boot time and saves a gap value in shared
 * preferences. That value is the boot time minus the last shutdown log time, plus the elapsed time
 * stored with that log. It then writes a boot entry and an event entry. Shutdown and quick
 * power-off write only the event entry, and those entries are what later gap calculations read;
 * with none stored, the gap is 0.
 */
package com.garnero.consumer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.garnero.consumer.helper.UserAgentHelper;
import com.garnero.consumer.vo.UserAgentVo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DevicePowerReceiver extends BroadcastReceiver {
    /**
     * Label for the extra boot-time entry, kept distinct from the broadcast action strings.
     */
    public static final String actionBoot = "Boot";
    public static final String actionShutdown = Intent.ACTION_SHUTDOWN;
    /**
     * A non-standard power-off action, matched alongside the platform shutdown action.
     */
    public static final String actionPowerOff = "android.intent.action.QUICKBOOT_POWEROFF";
    public static final String actionBootCompleted = Intent.ACTION_BOOT_COMPLETED;
    public static final String actionPowerOn = "android.intent.action.QUICKBOOT_POWERON";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action.equals(actionBootCompleted) || action.equals(actionPowerOn)) {
            // check elapsed time and get real time
            Date bootDate = findBootTime();
            // Log boot time
            SharedPreferences sharePref = context.getSharedPreferences(
                    "user information preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = sharePref.edit();
            // Stores the gap in milliseconds; commit() writes synchronously before the log entries
            // are inserted.
            prefEditor.putLong("LOG_ACC_ELAPSED_TIME", findGapTime(context, bootDate));
            prefEditor.commit();
            logUserAgentsDetailsBoot(context, actionBoot, bootDate);
            logUserAgentsDetails(context, action);
        }
        else if(action.equals(actionShutdown)
                || action.equals(actionPowerOff)){
            logUserAgentsDetails(context, action);
        }
        // Logs every received action, including ones that matched neither branch.
        Log.d("DEVICEPOWER", intent.getAction() + " " + SystemClock.elapsedRealtime());
    }

    protected Date findBootTime() {
        // Current wall time minus time since boot gives the boot time; for example, 10:00:00 with
        // elapsedRealtime 3,600,000 ms gives 09:00:00.
        long bootTime = new Date().getTime() - SystemClock.elapsedRealtime();
        return new Date(bootTime);
    }

    protected long findGapTime(Context context, Date bootDate) {
        long currentTime = SystemClock.elapsedRealtime();
        // format all the date into UTC timezone
        SimpleDateFormat fDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Boot and stored log times are both read in UTC with second precision, so stored log
        // times must use this same pattern to parse.
        fDate.setTimeZone(TimeZone.getTimeZone("UTC"));

        UserAgentHelper userAgentHelper = new UserAgentHelper(context);
        // look for the latest shutdown log time
        List<UserAgentVo> shutdownLogs = userAgentHelper.getUserAgentLogsByAction(Intent.ACTION_SHUTDOWN);

        // Shutdown entries are preferred; quick power-off entries are used only when there are
        // none.
        if(shutdownLogs.size() <= 0){
            shutdownLogs = userAgentHelper.getUserAgentLogsByAction(actionPowerOff);
        }

        long gapTime = 0;
        try {
            // Formatting and re-parsing drops the milliseconds, so the boot time compares at the
            // same precision as the stored log time.
            Date cuDate = fDate.parse(fDate.format(bootDate));
            if (shutdownLogs.size() > 0) {
                // Find the gap of log date now - last log date
                UserAgentVo shutdownLog = shutdownLogs.get(shutdownLogs.size() - 1);
                Date shutdownLogDate = fDate.parse(shutdownLog.getLogTime());

                // For example, a boot at 09:00:00, a shutdown logged at 08:50:00 and a stored
                // elapsed time of 120000 give 600000 + 120000 = 720000 ms.
                gapTime = cuDate.getTime() - shutdownLogDate.getTime() + shutdownLog.getElapsedTime();
                Log.d("DEVICEPOWER", fDate.format(cuDate) + " " + cuDate.getTime() + " " + fDate.format(shutdownLogDate) + " " + shutdownLogDate.getTime() + " " + shutdownLog.getElapsedTime() + " " + gapTime);

            }
        } catch (ParseException ex) {

        }
        // Also stays 0 when either date fails to parse.
        return gapTime;
    }

    protected void logUserAgentsDetailsBoot(Context context, String action, Date bootTime) {
        UserAgentHelper userAgentHelper = new UserAgentHelper(context);

        // The boot entry carries the estimated boot time and an elapsed value of 0.
        UserAgentVo userAgent = userAgentHelper.createUserAgent(action, bootTime, 0);
        userAgentHelper.insertUserAgentsDetails(userAgent);
    }

    protected void logUserAgentsDetails(Context context, String action) {
        UserAgentHelper userAgentHelper = new UserAgentHelper(context);

        // The entry for the raw broadcast action takes the remaining fields from the helper's
        // one-argument createUserAgent.
        UserAgentVo userAgent = userAgentHelper.createUserAgent(action);
        userAgentHelper.insertUserAgentsDetails(userAgent);
    }
}
