/*
 * Drives an order from booking to rating under Robolectric: a guest or signed-in user gets a
 * quotation and an order through the app's own services, the test moves the order's status on the
 * stub backend as the partner would, and it sends pushes to GcmBroadcastReceiver to see which
 * screen, alert or notification follows. Screens are opened only through open and next, which act
 * like an Android task: the resumed screen pauses, a clear-task intent destroys the others, and
 * the new controller becomes top. The orderId that confirm sets is shared by partner, order and
 * push, so most tests call confirm or completed first.
 */
package com.garnero.consumer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garnero.consumer.helper.FormatHelper;
import com.garnero.consumer.helper.UserAgentHelper;
import com.garnero.consumer.library.lyRouter;
import com.garnero.consumer.receiver.GcmBroadcastReceiver;
import com.garnero.consumer.service.OrderService;
import com.garnero.consumer.service.QuotationService;
import com.garnero.consumer.service.TrackerService;
import com.garnero.consumer.vo.ExtraItemVo;
import com.garnero.consumer.vo.PickSummaryVo;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An order's progress (J21-J24, J35-J41, J44): a guest's order, the partner's status calls and pushes. */
@RunWith(RobolectricTestRunner.class)
public class OrderProgressTest {

    private Application app;
    private SharedPreferences userInfo;
    /**
     * Set by confirm from the backend's order answer; it stays 0 until then, so partner, order and
     * push called earlier address order 0.
     */
    private int orderId;
    /** The screens of the task, as Android keeps them; top is the resumed one, if any. */
    private final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    /**
     * The controller of the resumed screen, or null once background has paused it; open pauses
     * only this one before it adds a screen.
     */
    private ActivityController<? extends Activity> top;

    @Before
    public void setUp() {
        app = Phone.setUp();
        // Replaces the IMEI that Phone.setUp set with one made from "36" and the current nanoTime,
        // so each test shows the backend a different device.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("36" + System.nanoTime());
        userInfo = Phone.prefs();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void j21HomeResumesTheOpenOrder() {
        // Registers a new user and stores its access token, so this order is made by a signed-in
        // user rather than a guest.
        Phone.signIn();
        // Waits for the PickServiceActivity start that follows sign-in, then books from that home.
        OrderConfirmActivity confirm = confirm(next(PickServiceActivity.class));
        // The app keeps its open order under "order id", and it must match the id the backend
        // returned.
        assertEquals(orderId, userInfo.getInt("order id", 0));
        Phone.waitUntil(() -> Phone.texts(root(confirm)).contains("Pending"));
        // While the order is still pending, the confirm screen hides cancel; j38 shows it
        // appearing only after a push.
        assertEquals(View.GONE, confirm.findViewById(R.id.btnCancelBooking).getVisibility());

        // partner changes only the server's status, so resumed, which opens a fresh home and
        // follows where it routes, is what checks each status's screen.
        partner("accepted");
        assertEquals(WaitingDriverActivity.class, resumed().getClass());
        partner("arriving");
        partner("arrived");
        partner("in-progress");
        assertEquals(TravelingActivity.class, resumed().getClass());

        // Home no longer resumes the completed order: the app, left on the bill and then on the rating, opens on them.
        partner("completed");
        // Action "19" for the completed order makes the app start the bill.
        push("19", orderId, "");
        next(BillingActivity.class);
        // Home is opened with a plain intent that carries no clear-task flag, and next then
        // expects the app to start the bill again instead of a new booking.
        open(LandingActivity.class, new Intent(app, LandingActivity.class));
        // Confirming the bill moves on to the rating screen, which home must now reopen in the
        // same way.
        next(BillingActivity.class).onConfirm(null);
        next(EndTravelActivity.class);
        open(LandingActivity.class, new Intent(app, LandingActivity.class));
        next(EndTravelActivity.class);
    }

    @Test
    public void j37PartnerAcceptsArrivesAndAsksToStart() {
        OrderConfirmActivity confirm = confirm();
        partner("accepted");
        // Action "3" after acceptance is the push that leads from the confirm screen to
        // WaitingDriverActivity.
        push("3", orderId, "Your order has driver!");
        WaitingDriverActivity waiting = next(WaitingDriverActivity.class);
        Phone.waitUntil(() -> Phone.texts(root(waiting)).contains("Accepted"));
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.btnCancelBooking).getVisibility());

        partner("arriving");
        push("10", orderId, "Your order has driver!");
        Phone.waitUntil(() -> Phone.texts(root(waiting)).contains("Driver on the way"));
        partner("arrived");
        push("5", orderId, "The driver has arrived!");
        // In the foreground, "arrived" shows as an alert; it is dismissed so it does not hide the
        // alerts that later tests read.
        Phone.alert(app.getString(R.string.gcm_title_driver_arrived)).dismiss();

        // In the background, "the driver is late" and "pick-up" come as notifications.
        background();
        // The trailing pair replaces the body that push set from the title, because putExtra
        // overwrites an existing key.
        push("6", orderId, "The driver is late!", "gcm.notification.body", "Click to view orders.");
        assertEquals(app.getString(R.string.gcm_title_driver_late), shadowOf(notification()).getContentTitle().toString());
        assertEquals(app.getString(R.string.txt_click_to_view_orders), shadowOf(notification()).getContentText().toString());
        // The saved intent is what the notification opens when tapped; for "late" it must point at
        // the waiting screen with cancel shown.
        Intent late = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(WaitingDriverActivity.class.getName(), late.getComponent().getClassName());
        assertTrue(late.getBooleanExtra("showCancelButton", false));
        push("11", orderId, "The driver has arrived!", "gcm.notification.is_start_required", "true");
        // notification reads one fixed id, so this is the "11" notification, which has replaced
        // the "late" one.
        WaitingDriverActivity again = open(WaitingDriverActivity.class, shadowOf(notification().contentIntent).getSavedIntent());
        // The start button shows only after the screen has loaded, so the loop runs the looper
        // until it does.
        Phone.waitUntil(() -> again.findViewById(R.id.btnStartTrip).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.btnStartTrip).performClick();
        next(TravelingActivity.class);
        // Start trip moves the server's order to in-progress, and the app then starts the trip
        // screen.
        assertEquals("in-progress", order().optString("status"));
    }

    @Test
    public void j38NoPartnerFoundOffersCancel() {
        OrderConfirmActivity waiting = confirm();
        // Action "4" in the foreground should reveal cancel on the open confirm screen.
        push("4", orderId, "Your order is not accepted!");
        Phone.waitUntil(() -> waiting.findViewById(R.id.btnCancelBooking).getVisibility() == View.VISIBLE);

        background();
        push("1", orderId, "No driver is available!");
        assertEquals(app.getString(R.string.gcm_title_no_driver), shadowOf(notification()).getContentTitle().toString());
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        // The notification's intent carries the order id as an int extra, so the confirm screen it
        // opens knows the order.
        assertEquals(orderId, open.getIntExtra("sales_order_id", 0));
        OrderConfirmActivity confirm = open(OrderConfirmActivity.class, open);
        Phone.waitUntil(() -> confirm.findViewById(R.id.btnCancelBooking).getVisibility() == View.VISIBLE);
    }

    @Test
    public void j22CancelNeedsAReason() {
        OrderConfirmActivity confirm = confirm();
        push("1", orderId, "No driver is available!");
        Phone.waitUntil(() -> confirm.findViewById(R.id.btnCancelBooking).getVisibility() == View.VISIBLE);
        confirm.findViewById(R.id.btnCancelBooking).performClick();
        CancelBookingActivity cancel = next(CancelBookingActivity.class);
        Phone.waitUntil(() -> Phone.texts(root(cancel)).contains(app.getString(R.string.cancel_reason)));

        // Cancel with no reason selected must stop at an alert and change nothing on the server.
        cancel.cancelClick(null);
        assertEquals(app.getString(R.string.alert_select_reason), Phone.alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        cancel.findViewById(R.id.reasonSection).performClick();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) reasons.findViewById(R.id.numberPicker1)).setValue(1);
        ok(reasons);
        cancel.cancelClick(null);
        // The second OK answers the cancel confirmation, after which the server shows
        // consumer-canceled and the stored order is gone.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        next(LandingActivity.class);
        assertEquals("consumer-canceled", order().optString("status"));
        assertFalse(userInfo.contains("order id"));
    }

    @Test
    public void j39PartnerCancelsAndHomeSaysSo() {
        confirm();
        partner("accepted");
        // Only the server changes here; the push that follows tells the app.
        partner("partner-canceled");
        push("9", orderId, "");
        OrderConfirmActivity confirm = next(OrderConfirmActivity.class);
        // The default -1 would come back if the extra were missing, so 0 shows the extra is
        // present with value 0 and holds no order.
        assertEquals(0, confirm.getIntent().getIntExtra("sales_order_id", -1));
        // The confirm screen without an order sends the user home, where the canceled alert shows
        // and both stored keys have been removed.
        next(PickServiceActivity.class);
        assertEquals(app.getString(R.string.gcm_title_order_canceled), Phone.alertMessage());
        assertFalse(userInfo.contains("order id"));
        assertFalse(userInfo.contains("cancel by partner"));
    }

    @Test
    public void j40AnotherPendingOrderIsToldAtOnce() {
        confirm();
        // An order id that differs from the stored one by 1000 stands for another order; in the
        // foreground the app alerts at once.
        push("13", orderId + 1000, "Click to view orders.");
        assertEquals(app.getString(R.string.alert_pending_order), Phone.alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        background();
        push("13", orderId + 1000, "Click to view orders.");
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        // From the background, the alert comes only once NotificationActivity opens, and its OK
        // leads home.
        open(NotificationActivity.class, open);
        assertEquals(app.getString(R.string.alert_pending_order), Phone.alertMessage());
        ok(ShadowAlertDialog.getLatestAlertDialog());
        next(PickServiceActivity.class);
    }

    @Test
    public void j41j44TripRunsTheTrackerUntilTheBill() {
        confirm();
        partner("accepted");
        partner("arrived");
        partner("in-progress");
        // The trip screen that resumed opens starts TrackerService, and getNextStartedService
        // gives the start intent it sent.
        resumed();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(TrackerService.ACTION_START_SERVICE, start.getAction());
        // Robolectric does not run the service by itself; the test builds it from that intent,
        // with start id 1.
        TrackerService tracker = Robolectric.buildService(TrackerService.class, start).create().startCommand(0, 1).get();
        // The first wake lock is kept so that its release can be checked after the service may
        // have taken a second one.
        PowerManager.WakeLock firstLock = ShadowPowerManager.getLatestWakeLock();
        Intent trip = shadowOf(shadowOf(tracker).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(TravelingActivity.class.getName(), trip.getComponent().getClassName());
        // The trip screen opened again from the tracker's notification starts the tracker again.
        open(TravelingActivity.class, trip);
        // Reopening the trip screen sends another start, which is passed to the same service
        // instance with start id 2.
        tracker.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);

        partner("completed");
        push("19", orderId, "");
        next(BillingActivity.class);
        // Opening the bill stops tracking by sending ACTION_STOP to the service.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(TrackerService.ACTION_STOP, stop.getAction());
        tracker.onStartCommand(stop, 0, 3);
        // Both the first lock and the latest one must be released once the stop has run.
        assertFalse(firstLock.isHeld() || ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void j23BillShowsTheTotalAndGoesOnToRating() {
        completed();
        // Per the router table, status 5 is the bill.
        new lyRouter(app).routeByStatus(5);
        BillingActivity bill = next(BillingActivity.class);
        // The total is formatted with the app's own FormatHelper, so the string matches what the
        // bill shows.
        String total = new FormatHelper().formatCurrencyforDoubleRp(order().optDouble("total_due"));
        // The text list is turned into one string, so the total is found even inside a longer
        // label.
        Phone.waitUntil(() -> Phone.texts(root(bill)).toString().contains(total));
        bill.onConfirm(null);
        next(EndTravelActivity.class);
    }

    @Test
    public void j24RatingNeedsStarsOrTextThenClosesTheOrder() {
        completed();
        // Status 6 routes to the rating screen.
        new lyRouter(app).routeByStatus(6);
        EndTravelActivity end = next(EndTravelActivity.class);
        Phone.waitUntil(() -> end.findViewById(R.id.rating) != null);
        // Submitting with neither stars nor a comment must only raise an alert.
        end.onSubmit(null);
        assertEquals(app.getString(R.string.alert_enter_comment), Phone.alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((RatingBar) end.findViewById(R.id.rating)).setRating(4);
        end.onSubmit(null);
        next(LandingActivity.class);
        // The four stars reach the server as rating 4.0, and the stored order is removed.
        assertEquals(4.0, order().optDouble("rating"), 0);
        assertFalse(userInfo.contains("order id"));
    }

    @Test
    public void j35j36FriendScreenFromTheMenu() {
        confirm();
        for (String status : new String[]{"accepted", "arrived", "in-progress"}) {
            partner(status);
        }
        // Any trip screen of the TourOrderActivity kind offers the friend view in its menu.
        TourOrderActivity any = open(TourOrderActivity.class, new Intent(app, TourOrderActivity.class));
        any.onOptionsItemSelected(new RoboMenuItem(R.id.action_view_friend));
        FriendActivity friend = next(FriendActivity.class);
        // fromDetails shows "Monas", the pick-up name confirm set.
        Phone.waitUntil(() -> ((TextView) friend.findViewById(R.id.fromDetails)).getText().toString().contains("Monas"));
        // The map shows the destination and the partner of the user's own trip, where the server has it.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) friend.getFragmentManager().findFragmentById(R.id.id_content)).getMapAsync(ready -> map[0] = ready);
        // Two markers are expected: the destination and the partner.
        Phone.waitUntil(() -> map[0] != null && map[0].getMarkers().size() == 2);
        JSONObject partner = json(Phone.http("GET", "/api/v1/sales-orders/" + orderId + "/partner-location", Phone.token(), null));
        // Marker 1 must be the partner, at the latitude the server reports, within 0.001.
        assertEquals(partner.optDouble("lat"), map[0].getMarkers().get(1).getPosition().latitude, 0.001);
        // Turned, the screen marks its restored map again.
        FriendActivity turned = (FriendActivity) top.recreate().get();
        GoogleMap[] restored = new GoogleMap[1];
        ((MapFragment) turned.getFragmentManager().findFragmentById(R.id.id_content)).getMapAsync(ready -> restored[0] = ready);
        Phone.waitUntil(() -> restored[0] != null && restored[0].getMarkers().size() == 2);
        turned.showFriendList(null);
        // The friend list must show 20 rows.
        assertEquals(20, ((android.widget.ListView) turned.findViewById(R.id.friendList)).getCount());

        // End trip ends the order, so the bill and the rating go through.
        turned.onEndTravel(null);
        // End trip asks for confirmation first; the OK completes the order and starts the bill.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        BillingActivity bill = next(BillingActivity.class);
        Phone.waitUntil(() -> "completed".equals(order().optString("status")));
        bill.onConfirm(null);
        EndTravelActivity end = next(EndTravelActivity.class);
        Phone.waitUntil(() -> end.findViewById(R.id.rating) != null);
        ((RatingBar) end.findViewById(R.id.rating)).setRating(5);
        end.onSubmit(null);
        next(LandingActivity.class);
        assertEquals(5.0, order().optDouble("rating"), 0);
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void confirmedDriverGoesOnToTheWaitingScreen() {
        Robolectric.buildActivity(ConfirmDriverActivity.class).setup().get().onConfirm(null);
        // nextStartedIntent fails if any other screen starts first, so the waiting screen must be
        // the very next one and carry the driver details.
        assertTrue(Phone.nextStartedIntent(WaitingDriverActivity.class).getParcelableExtra("driverDetailVo") != null);
    }

    @Test
    public void routerOpensThePageOfEachStatus() {
        // The array is indexed by status, from 0 to 7.
        Class<?>[] pages = {PickServiceActivity.class, PickServiceActivity.class, OrderConfirmActivity.class,
                WaitingDriverActivity.class, TravelingActivity.class, BillingActivity.class, EndTravelActivity.class,
                RegisterActivity.class};
        for (int status = 0; status < pages.length; status++) {
            new lyRouter(app).routeByStatus(status);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(pages[status].getName(), intent.getComponent().getClassName());
            // Every routed screen replaces the whole task, so the flags must be exactly these two.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        }
        // 8 is past the table, and nothing is started.
        new lyRouter(app).routeByStatus(8);
        assertNull(shadowOf(app).getNextStartedActivity());

        Bundle notif = new Bundle();
        // The order id comes as a string, as in a push, and the router passes it on as the int
        // extra 42.
        notif.putString("gcm.notification.sales_order_id", "42");
        notif.putBoolean("showCancelButton", true);
        new lyRouter(app).routeByStatus(3, notif);
        Intent waiting = shadowOf(app).getNextStartedActivity();
        assertEquals(42, waiting.getIntExtra("sales_order_id", 0));
        assertTrue(waiting.getBooleanExtra("showCancelButton", false));
    }

    @Test
    public void receiverKeepsTheStoredOrderForAnotherOrdersPush() {
        confirm();
        // A push for another order keeps the stored id and raises the pending-order alert instead.
        push("3", orderId + 1000, "Your order has driver!");
        assertEquals(orderId, userInfo.getInt("order id", 0));
        assertEquals(app.getString(R.string.alert_pending_order), Phone.alertMessage());
        push("11", orderId + 1000, "The driver has arrived!", "gcm.notification.is_start_required", "true");
        // Even for another order, the pick-up and start-required flags are still stored.
        assertTrue(userInfo.getBoolean("pick_up_requested", false) && userInfo.getBoolean("start_required", false));

        push("19", orderId + 1000, "");
        // A completion push for another order must not mark the trip finished.
        assertFalse(userInfo.getBoolean("trip_finished", false));

        // With no stored order, the pushed one is adopted.
        userInfo.edit().remove("order id").commit();
        push("3", orderId, "Your order has driver!");
        assertEquals(orderId, userInfo.getInt("order id", 0));
    }

    @Test
    public void skipSendsTheUsageLogAndClosesTheOrder() {
        completed();
        UserAgentHelper log = new UserAgentHelper(app);
        log.insertUserAgentsDetails(log.createUserAgent("Connectivity@Disconnected"));
        EndTravelActivity end = open(EndTravelActivity.class, new Intent(app, EndTravelActivity.class));
        end.onSkip(null);
        next(LandingActivity.class);
        Phone.waitUntil(() -> log.getUserAgentLogsByStatus(java.util.Arrays.asList("open", "queued")).isEmpty());
    }

    // ------------------------------------------------------------------ the way there

    /** A guest's order made as the booking screens make it, then home resumes it. */
    private OrderConfirmActivity confirm() {
        LandingActivity landing = open(LandingActivity.class, new Intent(app, LandingActivity.class));
        landing.findViewById(R.id.btnLandingGuest).performClick();
        return confirm(next(PickServiceActivity.class));
    }

    /** The order made from this home, then home resumes it. */
    private OrderConfirmActivity confirm(PickServiceActivity home) {

        // The booking is built as the booking screens build it; the pick-up point is the location
        // Phone.setUp simulates.
        PickSummaryVo pick = new PickSummaryVo();
        pick.setServiceType(1);
        pick.setFromLocationName("Monas");
        pick.setFromLocationLatLng(new LatLng(-6.1754, 106.8272));
        pick.setToLocationName("Blok M");
        pick.setToLocationLatLng(new LatLng(-6.2444, 106.8006));
        // A failed call stores "{}", so the wait ends and optInt gives 0, which fails the check on
        // the order id.
        String[] answer = new String[1];
        QuotationService quotation = new QuotationService(home);
        quotation.setQuotationServiceCallBackListener(new QuotationService.QuotationServiceCallBackListener() {
            public void onSuccess(String response) { answer[0] = response; }
            public void onFailed(int statusCode, String response) { answer[0] = "{}"; }
        });
        quotation.createQuotation(pick, 1);
        Phone.waitUntil(() -> answer[0] != null);
        pick.setQuotationId(json(answer[0]).optInt("quotation_id"));
        pick.setPayById(1);
        ExtraItemVo tips = new ExtraItemVo();
        tips.setCost(2000.0);
        // Cleared before the second request, or the wait would pass at once on the quotation
        // answer.
        answer[0] = null;
        OrderService orders = new OrderService(home);
        orders.setOrderServiceCallBackListener(new OrderService.OrderServiceCallBackListener() {
            public void onSuccess(String response, Date date) { answer[0] = response; }
            public void onFailed(int statusCode, String response) { answer[0] = "{}"; }
        });
        ExtraItemVo porterage = new ExtraItemVo();
        porterage.setId(12);
        porterage.setType(2);
        List<ExtraItemVo> extras = new ArrayList<>();
        extras.add(porterage);
        orders.createOrder(pick, extras, tips);
        Phone.waitUntil(() -> answer[0] != null);
        orderId = json(answer[0]).optInt("sales_order_id");
        assertTrue(orderId > 0);

        // Pausing and resuming home makes it find the stored order and start OrderConfirmActivity.
        top.pause().resume();
        OrderConfirmActivity confirm = next(OrderConfirmActivity.class);
        assertEquals(orderId, confirm.getIntent().getIntExtra("sales_order_id", 0));
        return confirm;
    }

    private void completed() {
        confirm();
        // This path skips arriving; the server accepts arrived straight after accepted.
        for (String status : new String[]{"accepted", "arrived", "in-progress", "completed"}) {
            partner(status);
        }
    }

    /** The partner's move: the status call with the order owner's token, then the app's current screen reloads. */
    private void partner(String status) {
        // Phone.http fails the test on any code of 300 or above, and the answer must echo the new
        // status.
        String body = Phone.http("PUT", "/api/v1/sales-orders/" + orderId + "/status", Phone.token(), "status=" + status);
        assertEquals(status, json(body).optString("status"));
    }

    private JSONObject order() {
        return json(Phone.http("GET", "/api/v1/sales-orders/" + orderId, Phone.token(), null));
    }

    /** The push the real service sends (extras: more key, value pairs), delivered to the receiver. */
    private void push(String action, int id, String title, String... extras) {
        // The component is set so the broadcast reaches GcmBroadcastReceiver directly.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setComponent(new ComponentName(app, GcmBroadcastReceiver.class))
                .putExtra("gcm.notification.action", action)
                .putExtra("gcm.notification.sales_order_id", String.valueOf(id))
                .putExtra("gcm.notification.title", title)
                .putExtra("gcm.notification.body", title);
        // extras are read as key, value pairs, so an odd count would throw on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendOrderedBroadcast(intent, null);
        // A condition that is already true runs the main looper once, which is what delivers the
        // broadcast to the receiver.
        Phone.waitUntil(() -> true);
    }

    /** The activity that a status call leads to, seen from a fresh home resuming the order. */
    private Activity resumed() {
        // Home is opened with a plain intent; whatever it routes to arrives as the next started
        // screen.
        open(PickServiceActivity.class, new Intent(app, PickServiceActivity.class));
        Intent[] found = new Intent[1];
        // Earlier PickServiceActivity starts are passed over until some other screen is started.
        Phone.waitUntil(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null
                && !found[0].getComponent().getClassName().equals(PickServiceActivity.class.getName()));
        try {
            // The found screen opens with its own intent, so its clear-task flag empties the task.
            return open(Class.forName(found[0].getComponent().getClassName()).asSubclass(Activity.class), found[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the next screen of that kind the app started. */
    private <T extends Activity> T next(Class<T> screen) {
        // startedIntent skips screens started before this one.
        return open(screen, Phone.startedIntent(screen));
    }

    /** As Android does: the top screen pauses, a new task ends the old screens, the new one resumes. */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The resumed screen pauses before any other is stopped or created, as on a device.
        background();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> screenInTask : task) {
                // Each screen is stopped and destroyed before the new one exists; top was already
                // paused by background.
                screenInTask.stop().destroy();
            }
            task.clear();
        }
        // setup takes the new screen through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        task.add(controller);
        top = controller;
        return controller.get();
    }

    /** The app goes to the background. */
    private void background() {
        if (top != null) {
            top.pause();
            top = null;
        }
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the latest notification under the receiver's fixed id is found, since a new one
        // replaces the old.
        return shadowOf(manager).getNotification(GcmBroadcastReceiver.NOTIFICATION_ID);
    }

    /** Taps OK; the dialog hands the tap on through the main looper. */
    private static void ok(AlertDialog dialog) {
        // The looper runs before the tap so the shown dialog is ready, and again after it so the
        // button's handler runs.
        Phone.waitUntil(() -> true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.waitUntil(() -> true);
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            // A body that is not JSON fails the test with the text attached.
            throw new AssertionError(text, e);
        }
    }
}
