package com.garnero.consumer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tours J25-J29: from home through the tour screens, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class TourJobsTest {

    private Application app;
    private String token;
    /**
     * Controller of the screen last built by started(); a test copies it before a later started()
     * replaces it.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() {
        // Each test starts from a fresh phone, so a test can rely only on the state it sets up
        // itself.
        app = Phone.setUp();
    }

    @Test
    public void j25_guestIsAskedToSignIn_signedInUserSeesToursByRegion() {
        // A guest taps Tour, is asked to sign in, and cancels: nothing happens.
        Robolectric.buildActivity(LandingActivity.class).setup().get().findViewById(R.id.btnLandingGuest).performClick();
        PickServiceActivity guestHome = home();
        tapTour(guestHome);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.alert_sign_in_for_tour), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.waitUntil(() -> !dialog.isShowing());
        // Cancelling the sign-in alert must start no screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        signIn();
        TourListActivity tours = openTours(home());
        // Tours load asynchronously; both region titles and tour names must show.
        Phone.waitUntil(() -> shown(tours).containsAll(List.of("Bali", "Jakarta", "Ubud day trip", "Tanah Lot sunset", "Old Jakarta walk")));
    }

    @Test
    public void j26_tappingATourShowsItsDetails() {
        signIn();
        // Position 0 is Ubud day trip, tour 7.
        TourOrderActivity details = openTour(openTours(home()), 0);
        assertTrue(Phone.texts(details.getWindow().getDecorView()).contains("Ubud day trip"));
        assertTrue(shadowOf((android.webkit.WebView) details.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/tours/7.html"));
    }

    @Test
    public void j27_aTourTooSoonIsRefused_thenTheTourIsBooked() {
        signIn();
        PickLocationActivity pick = pickLocation(openTour(openTours(home()), 0));
        pickPlace(pick, "Ubud Palace");
        // Ubud day trip must be booked 24 hours ahead: ten minutes ahead is refused.
        pickTime(pick, System.currentTimeMillis() + 10 * 60000L);
        pick.findViewById(R.id.btnNext).performClick();
        assertEquals(String.format(app.getString(R.string.alert_time_before_now), "24"), Phone.alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // 2 * 86400000 ms = 48 h ahead, past the 24-hour lead.
        TourListActivity tours = bookFor(pick, System.currentTimeMillis() + 2 * 86400000L);
        // The price uses a dot as the thousands separator: 850000 shows as "Rp 850.000".
        assertTrue(shown(tours).containsAll(List.of("Ubud day trip", app.getString(R.string.status_pending), "Rp 850.000")));
    }

    @Test
    public void j28_myBookedTourShowsItsStatus() throws Exception {
        signIn();
        // Booked through the screens in j27; here straight at the server, as from another phone.
        bookTour("details[54][order_qty]=2&details[56][order_qty]=1");
        TourListActivity tours = openTours(home());
        waitForStatus(tours);
        List<String> texts = shown(tours);
        assertTrue(texts.toString(), texts.containsAll(List.of("Old Jakarta walk", app.getString(R.string.status_pending),
                "Kota Tua, Taman Sari, West Jakarta, Jakarta, Indonesia", "Rp 500.000")));
    }

    @Test
    public void j29_whenThePartnerHasArrivedTheTourOrderResumes() throws Exception {
        signIn();
        PickLocationActivity pick = pickLocation(openTour(openTours(home()), 0));
        pickPlace(pick, "Ubud Palace");
        bookFor(pick, System.currentTimeMillis() + 2 * 86400000L);
        // The tour list's controller, which bookFor left in screen.
        ActivityController<? extends Activity> controller = screen;
        // The user is new in this test, so the only open order is the one just booked.
        int orderId = new org.json.JSONArray(Phone.http("GET", "/api/v1/me/sales-orders/open", token, null)).getJSONObject(0).getInt("sales_order_id");

        // The app goes to the background; the partner comes, and the push tells so.
        controller.pause().stop();
        // The status goes to accepted, then to arrived, as the partner's side would send it.
        Phone.http("PUT", "/api/v1/sales-orders/" + orderId + "/status", token, "status=accepted");
        Phone.http("PUT", "/api/v1/sales-orders/" + orderId + "/status", token, "status=arrived");
        // Imitates an FCM push: action "5" and the order id; the app records "partner arrived" in
        // its prefs.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("gcm.notification.action", "5").putExtra("gcm.notification.sales_order_id", "" + orderId)
                .putExtra("gcm.notification.title", "The driver has arrived!").putExtra("gcm.notification.body", "The driver has arrived!"));
        Phone.waitUntil(() -> Phone.prefs().getBoolean("partner arrived", false));
        // Coming back to the foreground is what makes the app open WaitingDriverActivity.
        controller.restart().resume();
        Intent waiting = Phone.startedIntent(WaitingDriverActivity.class);
        // 0 is the default, so a missing id fails here.
        assertEquals(orderId, waiting.getIntExtra("sales_order_id", 0));
        // The tour order has no destination, so none is shown.
        WaitingDriverActivity order = Robolectric.buildActivity(WaitingDriverActivity.class, waiting).setup().get();
        Phone.waitUntil(() -> ((TextView) order.findViewById(R.id.txtOrderFrom)).getText().toString().contains("Ubud Palace"));
        assertEquals("", ((TextView) order.findViewById(R.id.txtOrderTo)).getText().toString());
    }

    /** The status view reads the chosen options out of the bill: the language's child, quantities and texts. */
    @Test
    public void tourStatusParsesTheBillsOptions() throws Exception {
        signIn();
        bookTour("details[53][order_qty]=1&details[54][order_qty]=3&details[56][order_qty]=2"
                + "&details[57][value]=Budi&details[58][value]=0812555111");
        TourListActivity tours = openTours(home());
        waitForStatus(tours);
        List<String> texts = shown(tours);
        // Language English; 3 adults, no children (not booked), 2 guides; contact and phone; 300000 + 50000 + 3 x 100000.
        assertTrue(texts.toString(), texts.containsAll(List.of("English", "3", "0", "2", "Budi", "0812555111", "Rp 650.000")));
    }

    /** The tour limits: the last bookable time is the tour's to_date (2035-12-31 23:59:59 UTC). */
    @Test
    public void aTourTimeAfterItsEndDateIsRefused() {
        signIn();
        PickLocationActivity pick = pickLocation(openTour(openTours(home()), 0));
        pickPlace(pick, "Ubud Palace");
        Calendar later = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Seconds keep the current value, so the time is 00:00:00 to 00:00:59 on 2036-01-01 UTC,
        // at least 1 s past the end.
        later.set(2036, Calendar.JANUARY, 1, 0, 0);
        pickTime(pick, later.getTimeInMillis());
        pick.findViewById(R.id.btnNext).performClick();
        assertEquals(app.getString(R.string.alert_time_after_expire), Phone.alertMessage());
    }

    /** A new intent builds the tour list again: its new pages show the tours. */
    @Test
    public void theTourListBuiltAgainShowsItsTours() {
        signIn();
        TourListActivity tours = openTours(home());
        ActivityController<? extends Activity> list = screen;
        Phone.waitUntil(() -> grid(tours) != null && grid(tours).getAdapter() != null);
        // Kept to tell the rebuilt grid from the old one.
        GridView old = grid(tours);
        list.newIntent(new Intent(app, TourListActivity.class));
        // grid != old proves the page was rebuilt, not merely reused.
        Phone.waitUntil(() -> grid(tours) != null && grid(tours) != old && grid(tours).getAdapter() != null
                && shown(tours).containsAll(List.of("Bali", "Jakarta", "Ubud day trip")));
    }

    /** The user taps a tour and leaves the list before its details come: nothing opens, nothing fails. */
    @Test
    public void aTourTappedJustBeforeLeavingOpensNothing() throws Exception {
        signIn();
        TourListActivity tours = openTours(home());
        ActivityController<? extends Activity> list = screen;
        Phone.waitUntil(() -> grid(tours) != null && grid(tours).getAdapter() != null);
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is now held in this list instead of running.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        GridView grid = grid(tours);
        // The tap sends the details request, which stays held.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Destroyed before the request finishes, so its answer comes to a screen that is gone.
        list.pause().stop().destroy();
        release(held);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The user leaves the tour list while its pages still load, and the loads then fail: no alert, no failure. */
    @Test
    public void toursFailingAfterTheUserLeftShowNothing() throws Exception {
        signIn();
        tapTour(home());
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        TourListActivity tours = started(TourListActivity.class);
        ActivityController<? extends Activity> list = screen;
        // the list screen's own requests go through until its pages ask for their tours
        Phone.waitUntil(() -> grid(tours) != null || release(held));
        list.pause().stop().destroy();
        // With no network the held loads fail once released.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        release(held);
        // A failure after leaving must show no alert.
        assertNull(Phone.alertMessage());
    }

    // --- the app's own paths ---

    /** Runs the held requests to their end, then hands their answers to the app; false, to go on waiting. */
    private boolean release(List<Runnable> held) throws InterruptedException {
        // Released tasks run on the default executor, so work they start is not caught by the
        // hold.
        ShadowPausedAsyncTask.overrideExecutor(null);
        List<Runnable> tasks = new ArrayList<>(held);
        held.clear();
        for (Runnable task : tasks) {
            // One thread each, joined: tasks finish one by one in the order held.
            Thread thread = new Thread(task);
            thread.start();
            thread.join();
        }
        // Holds any requests that arrive later.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // Delivers the finished tasks' answers to the app.
        Phone.waitUntil(() -> true);
        return false;
    }

    /** Registers, verifies the mobile and signs in through the app's services and SignInHelper, as the sign-in screen does. */
    private void signIn() {
        token = Phone.signIn();
        // The prefs flag is set once SignInHelper has finished.
        Phone.waitUntil(() -> Phone.prefs().getBoolean("already sign in", false));
    }

    /** Home as the sign-in (or guest) path routes to it, with its service list loaded. */
    private PickServiceActivity home() {
        PickServiceActivity home = started(PickServiceActivity.class);
        // A count above 0 means the service list has loaded.
        Phone.waitUntil(() -> serviceList(home) != null && serviceList(home).getCount() > 0);
        return home;
    }

    private ListView serviceList(Activity home) {
        return (ListView) home.findViewById(R.id.pickServiceList);
    }

    private void tapTour(PickServiceActivity home) {
        ListView list = serviceList(home);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are the service names themselves, so the row is found by its text.
            if (app.getString(R.string.txt_tour).equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no Tour row");
    }

    private TourListActivity openTours(PickServiceActivity home) {
        tapTour(home);
        return started(TourListActivity.class);
    }

    private TourOrderActivity openTour(TourListActivity tours, int position) {
        Phone.waitUntil(() -> grid(tours) != null && grid(tours).getAdapter() != null);
        GridView grid = grid(tours);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return started(TourOrderActivity.class);
    }

    /** The first tab's grid of tours, as the screen shows it. */
    private GridView grid(FragmentActivity tours) {
        // A copy, because the walk appends child fragments while it goes; the index loop picks up
        // the added ones.
        List<Fragment> fragments = new ArrayList<>(tours.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            // Only the visible first tab counts; other pages may hold their own grids.
            if (f instanceof TourListFragment && f.isVisible() && ((TourListFragment) f).tabNum == 1) {
                return (GridView) f.getView().findViewById(android.R.id.list);
            }
            // Only fragments that are added are walked into.
            if (f.isAdded()) fragments.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }

    /** Order on the tour's page: the location picker for the tour, with its From and Time cards. */
    private PickLocationActivity pickLocation(TourOrderActivity details) {
        Phone.byText(details, app.getString(R.string.btn_book)).performClick();
        PickLocationActivity pick = started(PickLocationActivity.class);
        // Two cards, From and Time, mean the list is built.
        Phone.waitUntil(() -> ((RecyclerView) pick.findViewById(R.id.pickLocationCardList)).getChildCount() == 2);
        return pick;
    }

    /** Picks the From place through the map's search and hands the result back. */
    private void pickPlace(PickLocationActivity pick, String place) {
        RecyclerView cards = (RecyclerView) pick.findViewById(R.id.pickLocationCardList);
        // The first card is From; tapping its address opens the map.
        cards.getChildAt(0).findViewById(R.id.lblLocationAddress).performClick();
        MapActivity map = started(MapActivity.class);
        AutoCompleteTextView search = (AutoCompleteTextView) map.findViewById(R.id.autocomplete);
        search.setText(place);
        // Enter starts the search; the choose button is enabled once a place is found.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Phone.waitUntil(() -> map.findViewById(R.id.btnChoosePlace).isEnabled());
        map.findViewById(R.id.btnChoosePlace).performClick();
        // Hands the map's result to pick, as the system would through onActivityResult.
        shadowOf(pick).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    /** Sets the tour's date and time through the pickers. */
    private void pickTime(PickLocationActivity pick, long millis) {
        // The pickers take local fields, so the instant is split in the default time zone.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(millis);
        pick.findViewById(R.id.txtPickDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick.findViewById(R.id.txtPickTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitUntil(() -> pick.findViewById(R.id.btnNext).isEnabled());
    }

    /** Books the tour for that time, paying cash with the default options, and waits for its status. */
    private TourListActivity bookFor(PickLocationActivity pick, long millis) {
        pickTime(pick, millis);
        pick.findViewById(R.id.btnNext).performClick();
        PickLocationExtraActivity extras = started(PickLocationExtraActivity.class);
        Phone.waitUntil(() -> extras.findViewById(R.id.btnExtraNext).isEnabled());
        extras.findViewById(R.id.btnExtraNext).performClick();
        SettlePaymentActivity pay = started(SettlePaymentActivity.class);
        Spinner spinner = (Spinner) pay.findViewById(R.id.spinPayBy);
        Phone.waitUntil(() -> spinner.getCount() > 1);
        // Items are plain strings; the last "Cash" row wins.
        for (int i = 0; i < spinner.getCount(); i++) if ("Cash".equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        Phone.waitUntil(() -> "Cash".equals(spinner.getSelectedItem()));
        Phone.byText(pay, app.getString(R.string.btn_confirm)).performClick();
        // The tour confirmation alert must be accepted before the order is sent.
        Phone.alert(app.getString(R.string.alert_tour_confirm)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TourListActivity tours = started(TourListActivity.class);
        waitForStatus(tours);
        return tours;
    }

    private void waitForStatus(TourListActivity tours) {
        // After booking, the status fragment fills content_frame; txtTourName shows that its view
        // is inflated.
        Phone.waitUntil(() -> tours.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TourStatusFragment
                && tours.findViewById(R.id.txtTourName) != null);
    }

    /** Waits until the app starts this screen and builds it from the app's intent. */
    private <T extends Activity> T started(Class<T> type) {
        // Waits for the app's intent, then runs create, start and resume on it.
        screen = Robolectric.buildActivity(type, Phone.startedIntent(type)).setup();
        return type.cast(screen.get());
    }

    private List<String> shown(Activity activity) {
        return Phone.texts(activity.getWindow().getDecorView());
    }

    // --- the server, as another device or the partner would reach it ---

    /** Books tour 9 (Old Jakarta walk, Jakarta, 6 h ahead at least) for two days ahead, paid cash, from Kota Tua. */
    private void bookTour(String details) throws Exception {
        // UTC, with seconds fixed at 00; spaces become '+' for the form body.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 2 * 86400000 ms = 48 h ahead, well past tour 9's 6-hour minimum.
        String body = "tour_id=9&service_date=" + utc.format(new Date(System.currentTimeMillis() + 2 * 86400000L)).replace(" ", "+")
                + "&from_location_name=Kota+Tua&from_location_address=Kota+Tua,+Taman+Sari,+West+Jakarta,+Jakarta,+Indonesia"
                + "&from_location_lat=-6.135200&from_location_lng=106.813301&tips=0.0&service_payment_method_id=1&" + details;
        Phone.http("POST", "/api/v1/tour-orders", token, body);
    }
}
