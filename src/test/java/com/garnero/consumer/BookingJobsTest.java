/*
 * Drives the guest booking flow through the app's screens under Robolectric, from the landing
 * screen through home, location picking, map search, extras and payment to order confirmation. The
 * private helpers at the bottom chain in a fixed order: home, pickLocation, pickPlace or extras,
 * payment, then confirmOrder. Each helper builds the next activity from the intent the previous
 * one started, through started(), which also stores its controller in screen. Orders placed this
 * way are then fetched over HTTP through Phone, so the server's copy can be checked. setUp gives
 * every test a fresh device id before any screen opens.
 */
package com.garnero.consumer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.braintreepayments.api.models.PaymentMethodNonce;
import com.garnero.consumer.vo.ExtraItemVo;
import com.garnero.consumer.vo.PickSummaryVo;
import com.garnero.consumer.vo.TourDetailVo;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home and booking (J12-J20, J45), as a guest with a device of its own, through the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // all the booking cards in view
public class BookingJobsTest {

    /**
     * Row positions in home's service list, passed to pickLocation. The tests rely on travel,
     * courier and shopping sitting in this order.
     */
    private static final int TRAVEL = 0, COURIER = 1, SHOPPING = 2;
    private Application app;
    /** The screen started last. */
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() {
        // Phone.setUp runs before every test and supplies the application that the screens and
        // shadows are built against.
        app = Phone.setUp();
        // The device id is a fixed prefix followed by the current nanosecond clock, so each test
        // shows the app a device it has not seen before.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35" + System.nanoTime());
    }

    // ------------------------------------------------------------------ home

    @Test
    public void j12TermsOpenInTheBrowser() throws Exception {
        // Drawer row 1 must start a view intent for the terms page. The page is then fetched with
        // the current token to show that it is actually served.
        Intent view = drawer(home(), 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:18480/terms", view.getDataString());
        assertTrue(Phone.http("GET", view.getDataString(), Phone.token(), null).length() > 0);
    }

    @Test
    public void j13CallUsSendsAComment() {
        // The call-us screen is built from the intent that drawer row 2 started, not launched on
        // its own.
        CallUsActivity callUs = Robolectric.buildActivity(CallUsActivity.class, drawer(home(), 2)).setup().get();
        // Sending before any comment is typed must raise the enter-comment alert instead of
        // sending.
        Phone.byText(callUs, app.getString(R.string.btn_send)).performClick();
        assertEquals(app.getString(R.string.alert_enter_comment), alertMessage());
        ((EditText) callUs.findViewById(R.id.txtComment)).setText("The driver was kind.");
        Phone.byText(callUs, app.getString(R.string.btn_send)).performClick();
        // The thank-you alert is expected only on the second send, after the comment field has
        // text.
        Phone.alert(app.getString(R.string.alert_thank_you_for_opinion));
    }

    @Test
    public void j14RateOpensTheStorePage() {
        // Drawer row 3 must start a view intent for this app's own package page in the store.
        assertEquals("market://details?id=com.garnero.consumer", drawer(home(), 3).getDataString());
    }

    @Test
    public void j45HomeReportsTheVersions() {
        home();
        // Opening home is expected to write at least one log entry under the USERAGENTS tag. The
        // test waits for that entry and then checks its message.
        Phone.waitUntil(() -> !ShadowLog.getLogsForTag("USERAGENTS").isEmpty());
        assertEquals("sent", ShadowLog.getLogsForTag("USERAGENTS").get(0).msg);
    }

    // ------------------------------------------------------------------ booking

    @Test
    public void j15BookARideNeedsFromAndTo() {
        // With only the From place set, Next must stay disabled and the basic price must read 0.
        PickLocationActivity pick = pickLocation(TRAVEL);
        pickPlace(pick, 0, "Monas");
        View next = pick.findViewById(R.id.btnNext);
        Phone.waitUntil(() -> true);
        assertFalse(next.isEnabled());
        assertEquals("0", ((TextView) pick.findViewById(R.id.lblPriceBasic)).getText().toString());
        pickPlace(pick, 1, "Blok M");
        // Once To is also set, Next becomes enabled and the basic price must have moved off 0.
        Phone.waitUntil(next::isEnabled);
        assertFalse("0".equals(((TextView) pick.findViewById(R.id.lblPriceBasic)).getText().toString()));
        next.performClick();
        // A passengers entry on the extras screen shows that the travel flow reached it.
        PickLocationExtraActivity extras = started(PickLocationExtraActivity.class);
        assertTrue(Phone.texts(extras.getWindow().getDecorView()).contains(app.getString(R.string.passengers)));
    }

    @Test
    public void j16SendAParcel() throws Exception {
        // The courier row adds an items field to the location screen. Its text must reach the
        // stored order unchanged.
        PickLocationActivity pick = pickLocation(COURIER);
        assertTrue(Phone.texts(pick.getWindow().getDecorView()).contains(app.getString(R.string.items)));
        ((EditText) pick.findViewById(R.id.txtItem)).setText("Two boxes of books");
        PickLocationExtraActivity extras = extras(pick);
        // The extras screen receives a PickSummaryVo whose service type must be 20 for the courier
        // row.
        assertEquals(20, extras.getIntent().<PickSummaryVo>getParcelableExtra("pickSummaryVo").getServiceType());
        // Paid in cash, the order on the server keeps the item text typed on the first screen.
        assertEquals("Two boxes of books", confirmOrder(payment(extras), "Cash").getString("item"));
    }

    @Test
    public void j17OrderShopping() throws Exception {
        // The shopping row labels the two places shop-from and deliver-to, and adds a cost field
        // alongside the item field.
        PickLocationActivity pick = pickLocation(SHOPPING);
        List<String> texts = Phone.texts(pick.getWindow().getDecorView());
        assertTrue(texts.contains(app.getString(R.string.shopFrom)) && texts.contains(app.getString(R.string.deliverTo)));
        ((EditText) pick.findViewById(R.id.txtItem)).setText("Rice, eggs");
        ((EditText) pick.findViewById(R.id.txtShoppingCost)).setText("150000");
        PickLocationExtraActivity extras = extras(pick);
        // Shopping must arrive at extras with service type 30.
        assertEquals(30, extras.getIntent().<PickSummaryVo>getParcelableExtra("pickSummaryVo").getServiceType());
        JSONObject order = confirmOrder(payment(extras), "Cash");
        assertEquals("Rice, eggs", order.getString("item"));
        // The typed cost 150000 comes back as the order's cost, compared with no tolerance.
        assertEquals(150000, order.getDouble("cost"), 0);
    }

    @Test
    public void j18SearchAnAddressByTypingOrEnter() {
        // Index 0 opens the map for the From card.
        MapActivity map = map(pickLocation(TRAVEL), 0);
        AutoCompleteTextView search = (AutoCompleteTextView) map.findViewById(R.id.autocomplete);
        // Enter on an empty search must not raise the could-not-find alert with an empty name, and
        // Choose must stay disabled.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Phone.waitUntil(() -> true);
        assertNotEquals(String.format(app.getString(R.string.counld_not_find), ""), alertMessage());
        assertFalse(map.findViewById(R.id.btnChoosePlace).isEnabled());

        // Typing alone fills the suggestion adapter, and its first entry must be the full address
        // line.
        search.setText("Ubud");
        Phone.waitUntil(() -> search.getAdapter().getCount() > 0);
        assertEquals("Ubud Palace, Jl. Raya Ubud No.8, Ubud, Gianyar, Bali, Indonesia", search.getAdapter().getItem(0));
        // Calling the listener directly with position 0 picks that suggestion as a tap would. Only
        // after that does Choose become enabled.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Phone.waitUntil(() -> map.findViewById(R.id.btnChoosePlace).isEnabled());

        // the soft keyboard's action key comes with no key event
        search.setText("Monas");
        // IME_ACTION_DONE makes the search use the text now in the field, so the chosen label must
        // start with the new place.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Phone.waitUntil(() -> ((TextView) map.findViewById(R.id.lblChosenPlace)).getText().toString().startsWith("Monas"));

        search.setText("Kota Tua");
        // Enter with new text replaces the place chosen earlier.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Phone.waitUntil(() -> ((TextView) map.findViewById(R.id.lblChosenPlace)).getText().toString().startsWith("Kota Tua"));
        Phone.byText(map, app.getString(R.string.map_choose_place)).performClick();
        // The map's result carries a LocationDetailVo with the coordinates of the last search, not
        // of the earlier ones.
        Intent result = shadowOf(map).getResultIntent();
        assertEquals(new LatLng(-6.1352, 106.813301), result.<com.garnero.consumer.vo.LocationDetailVo>getParcelableExtra("locationDetailVo").getLatLng());
    }

    @Test
    public void j19ExtrasAndATipGoToPayment() {
        // extras() has already set From and To and waited for Next, so this is a ready travel
        // booking.
        PickLocationExtraActivity extras = extras(pickLocation(TRAVEL));
        // Tapping porterage adds its price, which must show as Rp 5.000.
        Phone.byText(extras, app.getString(R.string.porterage)).performClick();
        assertEquals("Rp 5.000", ((TextView) extras.findViewById(R.id.lblExtraPrice)).getText().toString());
        // tip() returns the last EditText in the view tree, which this test treats as the tip
        // field.
        tip(extras).setText("2000");
        SettlePaymentActivity pay = payment(extras);
        List<String> texts = Phone.texts(pay.getWindow().getDecorView());
        // Payment must list both the 2000 tip and the 5000 porterage, each with a dot between
        // thousands.
        assertTrue(texts.contains("Rp 2.000") && texts.contains("Rp 5.000"));
    }

    @Test
    public void j20PayCashAndConfirm() throws Exception {
        SettlePaymentActivity pay = payment(extras(pickLocation(TRAVEL)));
        // Confirm before any method is chosen must raise the select-payment alert. confirmOrder
        // then picks cash and completes the order.
        Phone.byText(pay, app.getString(R.string.btn_confirm)).performClick();
        assertEquals(app.getString(R.string.alert_select_payment_method), alertMessage());
        confirmOrder(pay, "Cash");
    }

    @Test
    public void creditCardPaysWithTheNonceTheTestDelivers() throws Exception {
        SettlePaymentActivity pay = payment(extras(pickLocation(TRAVEL)));
        // Card plus confirm must start the drop-in payment activity, whose intent is read back
        // from what the app started.
        choose(pay, "Credit card");
        Phone.byText(pay, app.getString(R.string.btn_confirm)).performClick();
        Intent dropIn = Phone.startedIntent(com.braintreepayments.api.BraintreePaymentActivity.class);
        // A cancelled result must start nothing further.
        shadowOf(pay).receiveResult(dropIn, Activity.RESULT_CANCELED, new Intent());
        assertNull(shadowOf(app).getNextStartedActivity());
        // An OK result carries a nonce under the drop-in extra key. yes() then accepts the confirm
        // alert, and the stored order's method code must be creditcard.
        shadowOf(pay).receiveResult(dropIn, Activity.RESULT_OK, new Intent().putExtra(
                "com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE", new PaymentMethodNonce("nonce-1", "Visa")));
        assertEquals("creditcard", yes(pay).getJSONObject("payment_method").getString("code"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void shortCreditShowsTopUpUntilThereIsEnough() throws Exception {
        SettlePaymentActivity pay = payment(extras(pickLocation(TRAVEL)));
        // With no balance, choosing Credit turns the available credit red and shows the top-up
        // button.
        choose(pay, "Credit");
        TextView credit = (TextView) pay.findViewById(R.id.txtAvailableCredit);
        Phone.waitUntil(() -> credit.getCurrentTextColor() == Color.RED);
        View topUp = pay.findViewById(R.id.btnTopup);
        assertEquals(View.VISIBLE, topUp.getVisibility());
        // Confirmed all the same, the order is refused and the user is told why.
        Phone.byText(pay, app.getString(R.string.btn_confirm)).performClick();
        // Even with too little credit the confirm alert appears. Yes then raises the
        // insufficient-balance alert instead of placing the order.
        Phone.alert(app.getString(R.string.alert_order_confirm)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.alert(app.getString(R.string.alert_payment_insufficient_account_balance)).dismiss();
        // Top-up must start TopupActivity. The test does not build that screen and adds credit
        // over HTTP instead.
        topUp.performClick();
        assertEquals(TopupActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        // Redeeming WELCOME50 for the current token adds credit on the server, outside the app.
        Phone.http("POST", "/api/v1/me/redemptions", Phone.token(), "code=WELCOME50");
        screen.pause().resume(); // back from the top-up
        // After pause and resume the credit is expected to turn black and top-up to hide. Paying
        // by credit then succeeds.
        Phone.waitUntil(() -> credit.getCurrentTextColor() == Color.BLACK);
        assertEquals(View.GONE, topUp.getVisibility());
        assertEquals("credit", confirmOrder(pay, "Credit").getJSONObject("payment_method").getString("code"));
    }

    @Test
    public void extrasCountQuantitiesAndChosenPrices() throws Exception {
        // home() runs the guest sign-in before the options are fetched with Phone.token().
        home();
        TourDetailVo tour = new TourDetailVo();
        tour.setTourID(7);
        PickSummaryVo summary = new PickSummaryVo();
        summary.setServiceType(40);
        summary.setBasicPrice(750000.0);
        // The extras screen is built directly from a summary with service type 40 and a 750000
        // basic price. It also gets tour 7's options and the other extras listed below.
        Intent intent = new Intent(app, PickLocationExtraActivity.class).putExtra("pickSummaryVo", summary)
                .putExtra("extraOptionJson", Phone.http("GET", "/api/v1/tours/7/options", Phone.token(), null))
                .putExtra("status", 8).putExtra("tourDetailVo", tour).putExtra("firstName", "Budi").putExtra("contactMobile", "0812");
        PickLocationExtraActivity extras = Robolectric.buildActivity(PickLocationExtraActivity.class, intent).setup().get();
        Phone.waitUntil(() -> true);
        // With nothing changed, the extras already total Rp 100.000.
        assertEquals("Rp 100.000", ((TextView) extras.findViewById(R.id.lblExtraPrice)).getText().toString());
        pickValue(extras, app.getString(R.string.txt_adults), 2);      // 1 + 2 steps = 3 adults
        pickValue(extras, app.getString(R.string.language), 1);        // English, 50000
        // 3 adults and the English option bring the extras to Rp 350.000.
        assertEquals("Rp 350.000", ((TextView) extras.findViewById(R.id.lblExtraPrice)).getText().toString());

        Phone.waitUntil(() -> extras.findViewById(R.id.btnExtraNext).isEnabled());
        extras.findViewById(R.id.btnExtraNext).performClick();
        Intent toPay = shadowOf(extras).getNextStartedActivity();
        ArrayList<ExtraItemVo> items = toPay.getParcelableArrayListExtra("extraItemList");
        List<String> chosen = new ArrayList<>();
        // Each item is written as id:value. Type 5 items report their text and the others their
        // quantity, so text fields and counters can be compared in one list.
        for (ExtraItemVo item : items) chosen.add(item.getId() + ":" + (item.getType() == 5 ? item.getItemText() : item.getQuantity()));
        // containsAll allows other items besides these. The message prints the whole list if one
        // is missing.
        assertTrue(chosen.toString(), chosen.containsAll(java.util.Arrays.asList("53:1", "54:3", "56:1", "57:Budi", "58:0812")));
        // The summary handed to payment carries the same 350000 that was displayed.
        assertEquals(350000.0, toPay.<PickSummaryVo>getParcelableExtra("pickSummaryVo").getExtraPrice(), 0);
    }

    /** A number without a step is the number picked: 2 passengers show and go on as 2. */
    @Test
    public void aNumberWithoutAStepIsTheNumberPicked() throws Exception {
        home();
        // Service 1's options are fetched, and every option of type number has its interval set to
        // 0 before the screen receives the JSON.
        JSONObject json = new JSONObject(Phone.http("GET", "/api/v1/services/1/options", Phone.token(), null));
        JSONObject options = json.getJSONObject("options");
        for (Iterator<String> keys = options.keys(); keys.hasNext(); ) {
            JSONObject option = options.getJSONObject(keys.next());
            if ("number".equals(option.getString("type"))) option.put("interval", 0);
        }
        PickSummaryVo summary = new PickSummaryVo();
        summary.setServiceType(1);
        Intent intent = new Intent(app, PickLocationExtraActivity.class).putExtra("pickSummaryVo", summary)
                .putExtra("extraOptionJson", json.toString());
        PickLocationExtraActivity extras = Robolectric.buildActivity(PickLocationExtraActivity.class, intent).setup().get();
        // With a zero step, picker value 2 must show as 2 rather than as a stepped amount.
        pickValue(extras, app.getString(R.string.passengers), 2);
        assertEquals("2", ((TextView) extras.findViewById(R.id.numberPickerContent)).getText().toString());
        Phone.waitUntil(() -> extras.findViewById(R.id.btnExtraNext).isEnabled());
        extras.findViewById(R.id.btnExtraNext).performClick();
        ArrayList<ExtraItemVo> items = shadowOf(extras).getNextStartedActivity().getParcelableArrayListExtra("extraItemList");
        // The first item sent on must be option 11, with quantity 2.
        assertEquals(11, items.get(0).getId());
        assertEquals(2, (int) items.get(0).getQuantity());
    }

    @Test
    public void recreatedBookingKeepsItsPlaces() {
        PickLocationActivity pick = pickLocation(TRAVEL);
        // The controller is saved now because pickPlace calls started(), which replaces screen
        // with the map's controller.
        ActivityController<? extends Activity> pickScreen = screen;
        pickPlace(pick, 0, "Monas");
        // recreate builds a new activity, so the place is looked for in pickScreen.get() rather
        // than in the old pick.
        pickScreen.recreate();
        Phone.waitUntil(() -> Phone.texts(pickScreen.get().getWindow().getDecorView()).contains("Monas"));
    }

    // ------------------------------------------------------------------ the way through the screens

    /** Guest sign-in from the landing screen, then home. */
    private PickServiceActivity home() {
        // The guest button on the landing screen must lead to PickServiceActivity. Home is
        // returned only once its service list has rows.
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.btnLandingGuest).performClick();
        PickServiceActivity home = started(PickServiceActivity.class);
        Phone.waitUntil(() -> home.findViewById(R.id.pickServiceList) != null
                && ((ListView) home.findViewById(R.id.pickServiceList)).getCount() > 0);
        return home;
    }

    private Intent drawer(PickServiceActivity home, int row) {
        ListView list = (ListView) home.findViewById(R.id.left_drawer);
        // performItemClick is given a row view made from the adapter, so the drawer's listener
        // runs as on a tap. The intent that row started is returned.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return shadowOf(home).getNextStartedActivity();
    }

    private PickLocationActivity pickLocation(int row) {
        PickServiceActivity home = home();
        ListView services = (ListView) home.findViewById(R.id.pickServiceList);
        // Tapping a service row must start PickLocationActivity.
        services.performItemClick(services.getAdapter().getView(row, null, services), row, row);
        PickLocationActivity pick = started(PickLocationActivity.class);
        // map() reaches the cards by child index, so they must be laid out first.
        Phone.waitUntil(() -> ((RecyclerView) pick.findViewById(R.id.pickLocationCardList)).getChildCount() > 0);
        return pick;
    }

    /** Taps the From (0) or To (1) address and opens the map for it. */
    private MapActivity map(PickLocationActivity pick, int which) {
        RecyclerView cards = (RecyclerView) pick.findViewById(R.id.pickLocationCardList);
        // the From and To cards are the last two
        cards.getChildAt(cards.getChildCount() - 2 + which).findViewById(R.id.lblLocationAddress).performClick();
        return started(MapActivity.class);
    }

    /** Picks a place through the map's search (Enter) and hands the result back to the booking. */
    private void pickPlace(PickLocationActivity pick, int which, String place) {
        // The search uses Enter, and the helper waits until Choose is enabled before tapping it.
        MapActivity map = map(pick, which);
        AutoCompleteTextView search = (AutoCompleteTextView) map.findViewById(R.id.autocomplete);
        search.setText(place);
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Phone.waitUntil(() -> map.findViewById(R.id.btnChoosePlace).isEnabled());
        map.findViewById(R.id.btnChoosePlace).performClick();
        // The two activities are built separately, so the map's result is handed to pick by hand:
        // the map's intent, its result code and its result data.
        shadowOf(pick).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    private PickLocationExtraActivity extras(PickLocationActivity pick) {
        // Every test that goes through extras uses the same two places.
        pickPlace(pick, 0, "Monas");
        pickPlace(pick, 1, "Blok M");
        View next = pick.findViewById(R.id.btnNext);
        Phone.waitUntil(next::isEnabled);
        next.performClick();
        PickLocationExtraActivity extras = started(PickLocationExtraActivity.class);
        // Callers tap Next on extras right away, so this waits until it is enabled.
        Phone.waitUntil(() -> extras.findViewById(R.id.btnExtraNext).isEnabled());
        return extras;
    }

    private SettlePaymentActivity payment(PickLocationExtraActivity extras) {
        extras.findViewById(R.id.btnExtraNext).performClick();
        SettlePaymentActivity pay = started(SettlePaymentActivity.class);
        // payBy reading select marks the payment screen as loaded with no method chosen yet.
        Phone.waitUntil(() -> "select".equals(pay.pickSummaryVo.getPayBy()));
        return pay;
    }

    private void choose(SettlePaymentActivity pay, String method) {
        Spinner spinner = (Spinner) pay.findViewById(R.id.spinPayBy);
        // Spinner items are matched by their string. A method that is not listed changes nothing,
        // and the wait below is then not met.
        for (int i = 0; i < spinner.getCount(); i++) if (method.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        // Both the spinner's selection and the summary's payBy must have moved off select.
        Phone.waitUntil(() -> method.equals(spinner.getSelectedItem()) && !"select".equals(pay.pickSummaryVo.getPayBy()));
    }

    /** Chooses the method, confirms and says yes; the order the server now holds. */
    private JSONObject confirmOrder(SettlePaymentActivity pay, String method) throws Exception {
        choose(pay, method);
        Phone.byText(pay, app.getString(R.string.btn_confirm)).performClick();
        return yes(pay);
    }

    private JSONObject yes(SettlePaymentActivity pay) throws Exception {
        // Yes on the confirm alert must lead to OrderConfirmActivity. The new order's id is then
        // read from preferences under order id, with 0 if absent.
        Phone.alert(app.getString(R.string.alert_order_confirm)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        started(OrderConfirmActivity.class);
        int id = Phone.prefs().getInt("order id", 0);
        JSONObject order = new JSONObject(Phone.http("GET", "/api/v1/sales-orders/" + id, Phone.token(), null));
        // Every order placed through this helper must be pending on the server.
        assertEquals("pending", order.getString("status"));
        return order;
    }

    private EditText tip(PickLocationExtraActivity extras) {
        List<EditText> fields = new ArrayList<>();
        collect(extras.getWindow().getDecorView(), EditText.class, fields);
        // collect walks the tree depth-first, so the last EditText is the last one met in that
        // walk.
        return fields.get(fields.size() - 1);
    }

    /** Opens the picker row named title, moves to the value index and says OK. */
    private void pickValue(Activity activity, String title, int index) {
        Phone.byText(activity, title).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), NumberPicker.class, pickers);
        // setValue takes the picker's own value, so index is that value and not a displayed label.
        pickers.get(0).setValue(index);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The helper returns only after OK has closed the dialog.
        Phone.waitUntil(() -> !dialog.isShowing());
    }

    /** Waits until the app starts this screen and builds it from the app's intent. */
    private <T extends Activity> T started(Class<T> type) {
        // The controller is kept in screen so tests can pause, resume or recreate the latest
        // screen.
        screen = Robolectric.buildActivity(type, Phone.startedIntent(type)).setup();
        return type.cast(screen.get());
    }

    /** The message of the latest alert, shown or closed since. */
    private String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null if no alert was ever shown. If the alert has no message, it returns the
        // text "null".
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static <T> void collect(View view, Class<T> type, List<T> into) {
        // The view itself is checked before its children, and children are visited in index order.
        if (type.isInstance(view)) into.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, into);
        }
    }
}
