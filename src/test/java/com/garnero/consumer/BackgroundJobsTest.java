/*
 * Exercises the usage log kept by UserAgentHelper and the boot handling of DevicePowerReceiver.
 * Broadcasts and screen lifecycle calls add rows, which the tests read back by status or by
 * action. The first test logs a boot, records actions while the network is off, and expects the
 * table to empty once the network returns. The other tests call the helper directly for status
 * changes, deletion and cursor closing. They also fix the boot time through a receiver subclass to
 * check the accumulated time stored at boot.
 */
package com.garnero.consumer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garnero.consumer.helper.UserAgentHelper;
import com.garnero.consumer.receiver.DevicePowerReceiver;
import com.garnero.consumer.vo.UserAgentVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J43: the boot and shutdown log, the offline usage log and its upload when the network comes back. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Every status a row can have, so a query with this list returns every row.
     */
    private static final List<String> ALL = Arrays.asList("open", "queued", "fail");

    private Application app;
    private UserAgentHelper log;

    @Before
    public void setUp() {
        app = Phone.setUp();
        // A helper on the current application, used to insert and read rows directly.
        log = new UserAgentHelper(app);
    }

    @Test
    public void bootAndOfflineActionsAreLoggedAndSentWhenTheNetworkComesBack() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // A boot adds two rows, asserted below as the "Boot" entry and the boot broadcast's
        // action.
        Phone.waitUntil(() -> log.getUserAgentLogsByStatus(ALL).size() == 2);

        // Signs in as a guest from the landing screen, which routes home.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LandingActivity.class, launch).setup().get().onGuest(null);
        ActivityController<PickServiceActivity> home = Robolectric.buildActivity(PickServiceActivity.class,
                Phone.nextStartedIntent(PickServiceActivity.class)).setup();
        Phone.waitUntil(() -> true);

        setNetwork(false);
        // Pausing and resuming makes home request orders again while offline, and that request is
        // logged as an open row.
        home.pause().resume();
        List<String> actions = new ArrayList<>();
        for (UserAgentVo row : log.getUserAgentLogsByStatus(Arrays.asList("open"))) {
            actions.add(row.getAction());
        }
        // Rows come back in insertion order: the two boot rows, the disconnect, then the failed
        // order request.
        assertEquals(Arrays.asList("{\"misc\":\"Boot\"}", "{\"misc\":\"" + Intent.ACTION_BOOT_COMPLETED + "\"}",
                "{\"Connectivity\":\"Disconnected\"}",
                "{\"Activity\":\"" + PickServiceActivity.class.getName() + "\",\"Action\":\"get_my_order\"}"), actions);

        setNetwork(true);
        // Once the network returns, every row is sent and removed, so the test waits for an empty
        // table.
        Phone.waitUntil(() -> log.getUserAgentLogsByStatus(ALL).isEmpty());
    }

    @Test
    public void onlySentEntriesLeaveAndOnlyOpenOnesMatchAnAction() {
        for (int i = 0; i < 3; i++) {
            // Three identical rows. Below, the second becomes queued and the third fail, with each
            // row selected by its uuid.
            log.insertUserAgentsDetails(log.createUserAgent("Connectivity@Connected"));
        }
        List<UserAgentVo> rows = log.getUserAgentLogsByStatus(ALL);
        log.updateBatchUserAgentsDetailsStatus(Arrays.asList(rows.get(1).getUuid()), "queued");
        log.updateBatchUserAgentsDetailsStatus(Arrays.asList(rows.get(2).getUuid()), "fail");

        assertEquals(2, log.getUserAgentLogsByStatus(Arrays.asList("open", "queued")).size());
        // Only the row still open matches the action lookup.
        assertEquals(1, log.getUserAgentLogsByAction("Connectivity@Connected").size());
        // Deleting the first two rows leaves only the failed one.
        log.deleteBatchUserAgentsDetails(Arrays.asList(rows.get(0).getUuid(), rows.get(1).getUuid()));
        assertEquals(1, log.getUserAgentLogsByStatus(ALL).size());
        assertEquals(1, log.getUserAgentLogsByStatus(Arrays.asList("fail")).size());
        // The lookups close their cursors.
        int open = ShadowCloseGuard.getErrors().size();
        log.getUserAgentLogsByAction("Connectivity@Connected");
        log.getUserAgentLogsByStatus(ALL);
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }

    @Test
    public void bootStoresTheTimeOffSinceTheLastShutdownPlusItsUptime() {
        Date shutdown = new Date(1700000000000L);
        // Power-off row 9000 ms before shutdown with uptime 1000, then a shutdown row with uptime
        // 5000.
        log.insertUserAgentsDetails(log.createUserAgent(DevicePowerReceiver.actionPowerOff, new Date(shutdown.getTime() - 9000), 1000));
        log.insertUserAgentsDetails(log.createUserAgent(Intent.ACTION_SHUTDOWN, shutdown, 5000));

        bootAt(new Date(shutdown.getTime() + 60000));

        // 60000 ms off plus the shutdown row's 5000 ms uptime gives 65000. When a shutdown row
        // exists, the power-off row does not count.
        assertEquals(65000, Phone.prefs().getLong("LOG_ACC_ELAPSED_TIME", -1));
        UserAgentVo boot = log.getUserAgentLogsByAction("Boot").get(0);
        // The boot row's time is the fixed boot time formatted in UTC. Its own elapsed time is 0,
        // and the accumulated time is 65000.
        assertEquals("2023-11-14 22:14:20", boot.getLogTime());
        assertEquals(0, boot.getElapsedTime());
        assertEquals(65000, boot.getAccElapsedTime());
    }

    @Test
    public void withoutAShutdownLogTheQuickBootPowerOffCounts() {
        Date powerOff = new Date(1700000000000L);
        log.insertUserAgentsDetails(log.createUserAgent(DevicePowerReceiver.actionPowerOff, powerOff, 2000));

        bootAt(new Date(powerOff.getTime() + 30000));

        // 30000 ms off plus the power-off row's 2000 ms uptime gives 32000.
        assertEquals(32000, Phone.prefs().getLong("LOG_ACC_ELAPSED_TIME", -1));
    }

    private void bootAt(final Date bootTime) {
        // Overriding findBootTime fixes the boot time, so the time off since the last logged row
        // is exact.
        new DevicePowerReceiver() {
            @Override
            protected Date findBootTime() {
                return bootTime;
            }
        }.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    /** Takes the network away or gives it back, and tells the app as the system does. */
    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the shadow's active network to Wi-Fi, connected or not. The broadcast below then
        // tells the app, as the system does.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Phone.waitUntil(() -> true);
    }
}
