/*
 * End-of-trip screen. It fetches the bill for the stored order id and shows it as cards with the
 * driver's name and photo. The user can then submit a rating and comment or skip. Opening the
 * screen records PAGE_END as the page to show and drops the saved credit card in the "user
 * information preference" file, which also supplies the order id and driver details. A successful
 * submit, or a skip, broadcasts "finish_order" and ends the order through SignInHelper. A failed
 * submit shows either a translated alert or a snackbar.
 */
package com.garnero.consumer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garnero.consumer.adapter.EndTravelAdaptor;
import com.garnero.consumer.constant.CommonConstants;
import com.garnero.consumer.helper.FormatHelper;
import com.garnero.consumer.helper.SignInHelper;
import com.garnero.consumer.helper.StringHelper;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.helper.UserAgentHelper;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.service.OrderService;
import com.garnero.consumer.vo.CardItemVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class EndTravelActivity extends lyBaseActionBarActivity {

    /**
     * Filled from the bill JSON in setCardView; a missing key leaves NaN, since optDouble returns
     * that by default.
     */
    private double fare, totalDue, tips;
    /**
     * Stays empty when the payment_method object is absent or reading it throws.
     */
    private String payBy = "";
    private Snackbar snack;
    /**
     * Passed to showSnack as the action code when a review fails.
     */
    private final static int actionSubmit = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_travel);

        double travelTime = getIntent().getDoubleExtra("travelTime", 0);
        SharedPreferences sysInfoPref = getSharedPreferences("user information preference",
                MODE_PRIVATE);

        getBill();

        Button btnSubmit = (Button) findViewById(R.id.btnEndSubmit);
        btnSubmit.setFocusable(true);
        btnSubmit.requestFocus();

        SharedPreferences.Editor showPageEdit = sysInfoPref.edit();
        // commit writes synchronously, so the page marker and card removal are stored before
        // onCreate returns.
        showPageEdit.putInt("show page", CommonConstants.PAGE_END);
        showPageEdit.remove("creditcard");
        showPageEdit.commit();
    }

    /**
     * Builds the card models for the adapter: a header card always, plus a travel-details card
     * only when a bill is shown. For example, true gives two items and false gives one.
     */
    private List createList(boolean billCard) {
        List result = new ArrayList();
        CardItemVo head = new CardItemVo();
        result.add(head);

        CardItemVo th = new CardItemVo();
        th.setTitle(getResources().getString(R.string.travel_details));

        if (billCard)
            result.add(th);

        return result;
    }

    public void onSubmit(View view) {
        Float rate = 0.0f;
        int orderID;

        RatingBar rateBar = (RatingBar) findViewById(R.id.rating);
        if (rateBar != null)
            rate = rateBar.getRating();

        EditText txtComment = (EditText) findViewById(R.id.txtRateComment);
        String comment = txtComment.getText().toString();

        if (comment == null || comment.isEmpty()) {
            comment = "";
        }

        // A review needs a rating above zero or some comment. For example, 0 stars with "ok" is
        // sent, but 0 stars and no text raises an alert instead.
        if (rate > 0 || (comment != null && !comment.isEmpty())) {

            // Create service instance
            OrderService orderService = new OrderService(this);
            orderService.setOrderServiceCallBackListener(new OrderService.OrderServiceCallBackListener() {
                private final int INVALID_INPUT = 422;
                private final int INSERT_FAILED = 500;

                public void onSuccess(String bill, Date orderDate) {

                    // Inform Activity
                    Intent intent = new Intent();
                    // Tells components listening for this action that the order is over, before
                    // the order is ended locally.
                    intent.setAction("finish_order");
                    sendBroadcast(intent);

                    SignInHelper lyHelper = new SignInHelper(EndTravelActivity.this);
                    lyHelper.terminateOrder();
                }

                @Override
                public void onFailed(int statusCode, String strMessage) {
                    String alertMessage = null;
                    String titleMessage = "";

                    // A real server message is translated and shown as an alert; a blank message
                    // or the exception marker shows the retry snackbar with error code 0 instead.
                    if (!StringHelper.isBlank(strMessage) && !"**Exception**".equals(strMessage)) {
                        TranslationHelper mTranslation = new TranslationHelper(EndTravelActivity.this);
                        titleMessage = getResources().getString(R.string.app_name);
                        alertMessage = mTranslation.getAlertMessage(strMessage);
                    }
                    else {
                        showSnack(0, actionSubmit);
                    }

                    if (alertMessage != null)
                        showAlert(EndTravelActivity.this, titleMessage, alertMessage);
                }

            });

            SharedPreferences sysInfoPref = getSharedPreferences("user information preference",
                    MODE_PRIVATE);
            // Defaults to 0 when no order id has been stored.
            orderID = sysInfoPref.getInt("order id", 0);
            orderService.review(orderID, rate, comment);
            logUADByActivityAction(getClass().getName(), "review");

        } else {
            showAlert(EndTravelActivity.this,
                    getResources().getString(R.string.alert_enter_comment));
            txtComment.requestFocus();
        }

    }

    public void onSkip(View view) {
        UserAgentHelper uaHelper = new UserAgentHelper(this);
        batchUserAgentsDetails();

        // Inform Activity
        Intent intent = new Intent();
        intent.setAction("finish_order");
        sendBroadcast(intent);

        SignInHelper lyHelper = new SignInHelper(EndTravelActivity.this);
        lyHelper.terminateOrder();
    }

    /**
     * Back sends the app to the background, so the user stays on this screen until they submit or
     * skip.
     */
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    private void getBill() {
        // Create service instance
        OrderService orderService = new OrderService(this);
        orderService.setOrderServiceCallBackListener(new OrderService.OrderServiceCallBackListener() {

            public void onSuccess(String bill, Date orderDate) {
                setCardView(bill);
            }

            // When the bill fetch fails, the list is still shown, but with only the header card,
            // the driver details and no amounts.
            public void onFailed(int statuscode, String strMessage) {
                RecyclerView rv = (RecyclerView) findViewById(R.id.endTravelCardList);
                rv.setHasFixedSize(true);
                LinearLayoutManager llm = new LinearLayoutManager(EndTravelActivity.this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);

                rv.setLayoutManager(llm);
                SharedPreferences sysInfoPref = getSharedPreferences("user information preference",
                        MODE_PRIVATE);
                EndTravelAdaptor adapter = new EndTravelAdaptor(EndTravelActivity.this.createList(false));
                adapter.setDriverName(sysInfoPref.getString("driver name", null));
                adapter.setDriverImgURL(sysInfoPref.getString("driver image url", null));
                rv.setAdapter(adapter);

            }

        });

        SharedPreferences sysInfoPref = getSharedPreferences("user information preference",
                MODE_PRIVATE);
        // The order id defaults to 0 when none is stored.
        orderService.getBill(sysInfoPref.getInt("order id", 0));
        logUADByActivityAction(getClass().getName(), "bill");
    }

    protected void setCardView(String bill) {
        // Any parse error below is only logged, so a malformed bill leaves the list without an
        // adapter.
        Log.d("Billing cv", bill);
        try {
            JSONObject orderInfo = new JSONObject(bill);
            fare = orderInfo.optDouble("fare");
            tips = orderInfo.optDouble("tips");
            totalDue = orderInfo.optDouble("total_due");

            FormatHelper formatHelper = new FormatHelper();
            TranslationHelper translation = new TranslationHelper(EndTravelActivity.this);
            try {
                JSONObject paymentMethodDetail = orderInfo.getJSONObject("payment_method");

                // Falls back to the cash label when the code is empty or the text "null", which
                // optString returns for a JSON null.
                if (paymentMethodDetail.optString("code").isEmpty() ||
                        paymentMethodDetail.optString("code").equals("null") || paymentMethodDetail.optString("code") == null) {
                    payBy = translation.getName("cash");
                } else {
                    payBy = translation.getName(paymentMethodDetail.optString("code"));
                }
            } catch (Exception e) {
                Log.d("payment_method", e.toString());
            }

            RecyclerView rv = (RecyclerView) findViewById(R.id.endTravelCardList);
            rv.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(EndTravelActivity.this);
            llm.setOrientation(LinearLayoutManager.VERTICAL);

            rv.setLayoutManager(llm);

            SharedPreferences sysInfoPref = getSharedPreferences("user information preference",
                    MODE_PRIVATE);
            EndTravelAdaptor adapter = new EndTravelAdaptor(EndTravelActivity.this.createList(true));
            adapter.setDriverName(sysInfoPref.getString("driver name", null));
            adapter.setDriverImgURL(sysInfoPref.getString("driver image url", null));
            adapter.setFare(formatHelper.formatCurrencyforDoubleRp(fare));
            adapter.setTips(formatHelper.formatCurrencyforDoubleRp(tips));
            adapter.setTotalDue(formatHelper.formatCurrencyforDoubleRp(totalDue));
            adapter.setPayBy(payBy);

            try {
                // getString throws when the key is missing; the catch below then leaves the
                // adapter without extra options.
                String extraOptions = orderInfo.getString("sales_order_details");
                if (extraOptions != null && !extraOptions.isEmpty()) {
                    adapter.setExtraOptions(extraOptions);
                }

            } catch (Exception ex) {
                Log.d("Parse extra options", ex.toString());
            }

            rv.setAdapter(adapter);

        } catch (Exception e) {
            Log.d("traveling", e.toString());
        }
    }

    /**
     * Shows an indefinite snackbar with the slow-connection text followed by the error code. For
     * example, code 0 ends the message with ": 0)".
     */
    private void showSnack(int errorCode, final int actionCode) {

        snack = Snackbar.make(findViewById(R.id.rootView), getResources().getString(R.string.txt_internet_slow)
                        + " (" + getResources().getString(R.string.txt_error_code) + ": " + errorCode + ")",
                Snackbar.LENGTH_INDEFINITE).setAction(getResources().getString(R.string.txt_retry),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The action only dismisses the snackbar.
                    }
                }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light));

        View snackView = snack.getView();
        TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
        // Allows up to five lines so the message with its appended code is less likely to be cut
        // off.
        textView.setMaxLines(5);
        snack.show();
    }
}
