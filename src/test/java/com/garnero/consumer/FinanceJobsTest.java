/*
 * Tests the finance screens for a signed-in user: balance and credit, redeeming a code, topping up
 * by card and by bank transfer, and the paged order history. Two further tests check amount
 * formatting and a single history row. Most tests run signIn, then openFinance, then tap a row of
 * Finance's list, with next() building each later screen from the intent the previous one started.
 * The signed-in token is kept so call() can create orders over HTTP for the same user.
 * financeScreen is kept so refreshBalance can pause and resume Finance and wait for the new
 * amounts.
 */
package com.garnero.consumer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.braintreepayments.api.models.PaymentMethodNonce;
import com.garnero.consumer.adapter.lyHistoryCardAdapter;
import com.garnero.consumer.component.lyOrderCard;
import com.garnero.consumer.helper.FormatHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30-J34: balance and credit, order history, top up by card and by bank transfer, redeem a code. */
@RunWith(RobolectricTestRunner.class)
public class FinanceJobsTest {

    private Application app;
    private ActivityController<FinanceActivity> financeScreen;
    /**
     * Set by signIn and read by call(), so signIn must run first.
     */
    private String token;

    @Before
    public void setUp() {
        app = Phone.setUp();
    }

    private FinanceActivity openFinance() {
        return openFinance(signIn());
    }

    /** Registers, verifies the mobile and signs in through the app's services, up to home. */
    private PickServiceActivity signIn() {
        token = Phone.signIn();
        // Home is built from the intent that Phone reports started for PickServiceActivity after
        // sign-in.
        return Robolectric.buildActivity(PickServiceActivity.class, Phone.nextStartedIntent(PickServiceActivity.class)).setup().get();
    }

    /** Opens Finance from home's drawer and waits for the balance. */
    private FinanceActivity openFinance(PickServiceActivity pick) {
        // Drawer row 1 on home must start FinanceActivity.
        clickRow(pick.findViewById(R.id.left_drawer), 1);
        Intent intent = shadowOf(pick).getNextStartedActivity();
        assertEquals(FinanceActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is kept for refreshBalance, which pauses and resumes this same screen.
        financeScreen = Robolectric.buildActivity(FinanceActivity.class, intent).setup().visible();
        FinanceActivity finance = financeScreen.get();
        // Finance counts as loaded once available credit has any text.
        Phone.waitUntil(() -> ((TextView) finance.findViewById(R.id.txtAvailCredit)).length() > 0);
        return finance;
    }

    private static void clickRow(android.view.View list, int position) {
        AdapterView<?> adapterView = (AdapterView<?>) list;
        // A row view from the adapter is passed so the list's item click listener runs as on a
        // tap.
        adapterView.performItemClick(adapterView.getAdapter().getView(position, null, adapterView), position, position);
    }

    /** Builds the screen that the activity started, checking that it is the expected one. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    /** Taps the button that shows the string. */
    private static void tap(Activity activity, int label) {
        // The click must have been handled, or the test stops here.
        assertTrue(Phone.byText(activity, activity.getString(label)).performClick());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until an alert shows the message; OK then closes it as the user does. */
    private AlertDialog alert(int message) {
        return Phone.alert(app.getString(message));
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // ok returns only after the alert has closed.
        Phone.waitUntil(() -> !dialog.isShowing());
    }

    private void refreshBalance(FinanceActivity finance, String expected) {
        // After pause and resume the helper waits for the balance to show expected, then checks
        // that available credit shows the same amount.
        financeScreen.pause().resume();
        Phone.waitUntil(() -> expected.equals(text(finance, R.id.txtAcctBalance)));
        assertEquals(expected, text(finance, R.id.txtAvailCredit));
    }

    @Test
    public void j30SeeBalanceAndCredit() {
        FinanceActivity finance = openFinance();
        // A new user starts with Rp 0 in both balance and credit.
        assertEquals("Rp 0", text(finance, R.id.txtAcctBalance));
        assertEquals("Rp 0", text(finance, R.id.txtAvailCredit));
        assertTrue(Phone.texts(finance.findViewById(android.R.id.list)).containsAll(Arrays.asList(
                app.getString(R.string.txt_topup), app.getString(R.string.title_activity_redeem), app.getString(R.string.txt_bank_transfer))));
    }

    @Test
    public void j34RedeemACode() {
        FinanceActivity finance = openFinance();
        clickRow(finance.findViewById(android.R.id.list), FinanceActivity.CREDIT_REDEEM);
        RedeemActivity redeem = next(finance, RedeemActivity.class);
        ((EditText) redeem.findViewById(R.id.txtEnterCode)).setText("  ");
        tap(redeem, R.string.btn_redeem);
        alert(R.string.alert_enter_code).dismiss();

        ((EditText) redeem.findViewById(R.id.txtEnterCode)).setText("welcome50");
        tap(redeem, R.string.btn_redeem);
        ok(alert(R.string.alert_redeem_success));
        assertTrue(redeem.isFinishing());
        refreshBalance(finance, "Rp 50.000");
    }

    @Test
    public void j32TopUpByCard() {
        FinanceActivity finance = openFinance();
        clickRow(finance.findViewById(android.R.id.list), FinanceActivity.CREDIT_TOPUP);
        TopupActivity topup = next(finance, TopupActivity.class);
        // Continue with no product chosen raises the select-product alert.
        tap(topup, R.string.btn_continue);
        alert(R.string.alert_select_product).dismiss();

        ListView products = topup.findViewById(R.id.productList);
        Phone.waitUntil(() -> products.getAdapter() != null);
        // Product 0 is Rp 50.000. Continue starts drop-in, and an OK result carrying a nonce
        // completes the purchase.
        clickRow(products, 0);
        assertEquals("Rp 50.000", text(topup, R.id.lblOrderedProduct));
        tap(topup, R.string.btn_continue);
        Intent dropIn = Phone.startedIntent(com.braintreepayments.api.BraintreePaymentActivity.class);
        shadowOf(topup).receiveResult(dropIn, Activity.RESULT_OK, new Intent().putExtra(
                "com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE", new PaymentMethodNonce("nonce-1", "Visa")));
        ok(alert(R.string.alert_purchase_success));
        assertTrue(topup.isFinishing());
        refreshBalance(finance, "Rp 50.000");
    }

    @Test
    public void j33TopUpByBankTransfer() {
        FinanceActivity finance = openFinance();
        clickRow(finance.findViewById(android.R.id.list), FinanceActivity.CREDIT_BANK_TRANSFER);
        BankProductActivity bank = next(finance, BankProductActivity.class);
        tap(bank, R.string.btn_continue);
        alert(R.string.alert_select_product).dismiss();

        ListView products = bank.findViewById(R.id.productList);
        Phone.waitUntil(() -> products.getAdapter() != null);
        // The promo view is expected to be visible once the products have loaded.
        assertEquals(android.view.View.VISIBLE, bank.findViewById(R.id.webViewPromo).getVisibility());
        // Product 1 is Rp 500.000.
        clickRow(products, 1);
        assertEquals("Rp 500.000", text(bank, R.id.lblOrderedProduct));
        tap(bank, R.string.btn_continue);
        BankTransferActivity transfer = next(bank, BankTransferActivity.class);
        // A date typed in, not picked, is asked for again.
        ((EditText) transfer.findViewById(R.id.txtBankTransferDate)).setText("2 Mar 2024");
        tap(transfer, R.string.btn_confirm);
        alert(R.string.alert_select_date).dismiss();
        transfer.findViewById(R.id.txtBankTransferDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so 2 is March. With a picked date, confirm moves on to asking for
        // the reference.
        picker.updateDate(2024, 2, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitUntil(() -> true);
        tap(transfer, R.string.btn_confirm);
        alert(R.string.alert_enter_ref).dismiss();

        ((EditText) transfer.findViewById(R.id.txtEnterRef)).setText("TRF-2024-1");
        tap(transfer, R.string.btn_confirm);
        ok(alert(R.string.alert_purchase_success));
        // Success sends the user to home, and the new amount then shows on Finance.
        assertEquals(PickServiceActivity.class.getName(), shadowOf(transfer).getNextStartedActivity().getComponent().getClassName());
        refreshBalance(finance, "Rp 500.000");
    }

    @Test
    public void j31BrowseOrderHistoryPaged() throws Exception {
        PickServiceActivity home = signIn();
        // Twelve orders are made over HTTP for this user, each cancelled straight away. newest
        // keeps the last id.
        int newest = 0;
        for (int i = 0; i < 12; i++) {
            JSONObject quotation = call("POST", "/api/v1/quotations", "service_id=1&from_location_name=Monas&from_location_lat=-6.1754"
                    + "&from_location_lng=106.8272&to_location_name=Blok+M&to_location_lat=-6.2443&to_location_lng=106.7990");
            JSONObject order = call("POST", "/api/v1/sales-orders", "quotation_id=" + quotation.getInt("quotation_id") + "&service_payment_method_id=1");
            newest = order.getInt("sales_order_id");
            call("PUT", "/api/v1/sales-orders/" + newest + "/status", "status=consumer-canceled");
        }
        FinanceActivity finance = openFinance(home);
        GridView history = finance.findViewById(R.id.orderHistoryList);
        // The first page holds 10 rows, newest first. Its top row shows the id padded to four
        // digits, the Rp 26.000 total and both places.
        Phone.waitUntil(() -> history.getAdapter() != null && history.getAdapter().getCount() == 10);
        List<String> row = Phone.texts(history.getAdapter().getView(0, null, history));
        assertTrue(row.toString(), row.containsAll(Arrays.asList(String.format("%04d", newest), "Rp 26.000", "Monas", "Blok M")));

        // Selecting row 9 must load the rest, 2 more rows for a total of 12. Selecting row 11 must
        // not add any.
        history.setSelection(9);
        Phone.waitUntil(() -> history.getAdapter().getCount() == 12);
        history.setSelection(11);
        Phone.waitUntil(() -> true);
        assertEquals(12, history.getAdapter().getCount());
    }

    /** A call to stubs/server with the signed-in user's token, as the backend sees the user's orders. */
    private JSONObject call(String method, String path, String body) throws Exception {
        return new JSONObject(Phone.http(method, path, token, body));
    }

    @Test
    public void amountsAreGroupedByThousandsWithTheSignOutside() {
        FormatHelper format = new FormatHelper();
        // A dot groups each thousand and a minus sits after Rp. 1999.9 shows as 1.999, so the
        // fraction is dropped rather than rounded.
        assertEquals("Rp 1.500.000", format.formatCurrencyforDoubleRp(1500000));
        assertEquals("Rp 150.000", format.formatCurrencyforDoubleRp(150000));
        assertEquals("Rp 1.999", format.formatCurrencyforDoubleRp(1999.9));
        assertEquals("Rp -500", format.formatCurrencyforDoubleRp(-500));
        assertEquals("Rp -1.500", format.formatCurrencyforDoubleRp(-1500));
    }

    @Test
    public void aPendingOrderInTheHistoryShowsWithoutTotal() {
        ArrayList<lyOrderCard> cards = new ArrayList<>();
        // A card built with "0" and 7 must show an empty total, and its order number padded to
        // 0007.
        cards.add(new lyOrderCard("Travel", "0", "now", 7, "Monas", "Blok M"));
        GridView grid = new GridView(app);
        android.view.View row = new lyHistoryCardAdapter(app, cards).getView(0, null, grid);
        assertEquals("", ((TextView) row.findViewById(R.id.total)).getText().toString());
        assertEquals("0007", ((TextView) row.findViewById(R.id.orderNum)).getText().toString());
    }
}
