/*
 * Shows the bill for the current order and then moves the user on to the end-of-travel screen.
 * onCreate saves the bill page as the page to show and reads the stored order id. It then asks
 * OrderService for the bill, and the success callback passes the raw JSON to setCardView, which
 * fills in the fare, the extra-service rows, tips, total and payment method. onConfirm runs
 * commonConfirm at once for a signed-in user, or otherwise after the GCM id deletion reports
 * success; commonConfirm then opens EndTravelActivity through endTravel. Pressing back sends the
 * whole task to the background instead of leaving the bill.
 */
package com.garnero.consumer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnero.consumer.constant.CommonConstants;
import com.garnero.consumer.helper.FormatHelper;
import com.garnero.consumer.helper.GCMServiceHelper;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.service.OrderService;
import com.garnero.consumer.service.PaymentService;
import com.garnero.consumer.vo.PickSummaryVo;

import java.util.Date;
import java.util.Iterator;

import org.apache.wink.json4j.OrderedJSONObject;
import org.json.JSONObject;

public class BillingActivity extends lyBaseActionBarActivity {

	private PickSummaryVo pickSummaryVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("billing", "start");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billing);

		// The listener is set before getBill is called below, because the bill only arrives
		// through onSuccess; a failed request leaves the bill views as the layout defines them.
		OrderService orderService = new OrderService(this);
		orderService
				.setOrderServiceCallBackListener(new OrderService.OrderServiceCallBackListener() {
					@Override
					public void onSuccess(String response, Date date) {
						setCardView(response);
					}

					@Override
					public void onFailed(int statusCode, String message) {

					}
				});

		SharedPreferences sharedPreferences = getSharedPreferences(
				"user information preference",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Records the bill as the page to show; commit writes synchronously, so the value is
		// stored before the bill request starts.
		editor.putInt("show page", CommonConstants.PAGE_BILL);
		editor.commit();
		// When no order id is stored this is 0, and 0 is still passed to getBill.
		int orderId = sharedPreferences.getInt("order id",
				0);
		orderService.getBill(orderId);

	}

	/**
	 * Each step writes its own views in order, so a thrown exception keeps the fields already
	 * filled and skips the rest; the outer catch only logs.
	 */
	protected void setCardView(String response) {
		Log.d("Billing cv", response);

		try {

            JSONObject jv = new JSONObject(response);
			// optDouble gives NaN, not 0, for an absent or non-numeric "fare", "tips" or
			// "total_due", and that NaN goes to the formatter unchanged.
			double serviceFees = jv.optDouble("fare");
			double tipsDouble = jv.optDouble("tips");

			double totalDue = jv.optDouble("total_due");
			FormatHelper formatHelper = new FormatHelper();

			// Service fees
			TextView serviceFeesTitle = (TextView) findViewById(R.id.serviceFeesTitle);
			serviceFeesTitle.setText(getResources().getString(R.string.serviceFees));

			TextView serviceFeesCost = (TextView) findViewById(R.id.txtBaseFare);
			serviceFeesCost.setText(formatHelper.formatCurrencyforDoubleRp(serviceFees));

			// Additional Services
			LinearLayout additionalOptions = (LinearLayout) findViewById(R.id.optionsSection);
			boolean additionalExists = false;
			JSONObject salesOrderDetails = jv.optJSONObject("sales_order_details");
			// The response is parsed twice: keys come from this ordered copy and are then looked
			// up in the plain salesOrderDetails at 94, so both must describe the same
			// "sales_order_details" object.
			OrderedJSONObject item = new OrderedJSONObject(response);
			// the ordered parser keeps the server's key order for display
			OrderedJSONObject salesOrderDetailsItems = (OrderedJSONObject) item.opt("sales_order_details");
			Iterator iterator = salesOrderDetailsItems == null ? null : salesOrderDetailsItems.sortedKeys();
			TranslationHelper translationHelper = new TranslationHelper(this);
			// no iterator for a bill without details; sortedKeys() gives null for an order without extras
			while (iterator != null && iterator.hasNext()) {
				// getJSONObject throws when a detail value is not an object; the outer catch then
				// skips tips, total and payment method too.
				JSONObject sales_order_detailsJO = salesOrderDetails.getJSONObject((String) iterator.next());
				
                // Details of type "text" add no row; every other type inflates one addition_item
                // row.
                if(!sales_order_detailsJO.optString("type").equals("text")){
				View additionalOptionsView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.addition_item, null, false);
				TextView additionItemName = (TextView) additionalOptionsView.findViewById(R.id.additionaItem);
				TextView additionCost = (TextView) additionalOptionsView.findViewById(R.id.additionalItemCharge);
				// Copies the base-fare colour state list so the extra rows match the fare line.
				additionItemName.setTextColor(serviceFeesCost.getTextColors());
				additionCost.setTextColor(serviceFeesCost.getTextColors());
				// Only the first child of a "select" detail is shown. For example, a detail named
				// "Extra" whose first child is "Umbrella" shows "Extra : Umbrella" with that
				// child's line_total. When "childs" is empty, the row is still added with the
				// layout's own texts.
				if ("select".equals(sales_order_detailsJO.optString("type"))) {
					JSONObject childs = sales_order_detailsJO.getJSONObject("childs");
					Iterator<String> childKeys = childs.keys();
					if (childKeys.hasNext()) {
						JSONObject innerChild = childs.getJSONObject(childKeys.next());
						additionItemName.setText(translationHelper.getName(sales_order_detailsJO.optString("name")) + " : " + translationHelper.getName(innerChild.optString("name")));
						additionCost.setText(formatHelper.formatCurrencyforDoubleRp(innerChild.optDouble("line_total")));
					}
				} else if ("number".equals(sales_order_detailsJO.optString("type"))) {
					// Read as a double and truncated for display, e.g. "2.0" shows as 2; an
					// absent, empty or non-numeric value shows as 0.
					Double numberItem = sales_order_detailsJO.optDouble("order_qty", 0);
					additionItemName.setText(translationHelper.getName(sales_order_detailsJO.optString("name")) + " : " + (numberItem.intValue()));
					additionCost.setText(formatHelper.formatCurrencyforDoubleRp(sales_order_detailsJO.optDouble("line_total")));
				}else if ("text".equals(sales_order_detailsJO.optString("type"))) {
					additionItemName.setText(translationHelper.getName(sales_order_detailsJO.optString("name")) + " : " );
					additionCost.setText(formatHelper.formatCurrencyforDoubleRp(sales_order_detailsJO.optDouble("line_total")));
				}else{
					// Any other type shows only the translated name and the detail's line_total.
					additionItemName.setText(translationHelper.getName(sales_order_detailsJO.optString("name")));
					additionCost.setText(formatHelper.formatCurrencyforDoubleRp(sales_order_detailsJO.optDouble("line_total")));
				}
				additionalOptions.addView(additionalOptionsView);
				additionalExists = true;
				}
			}
			// The section becomes visible only after at least one row has been added; otherwise it
			// keeps the visibility set in the layout.
			if (additionalExists) {
				additionalOptions.setVisibility(View.VISIBLE);
			}
			// Tips
			TextView tips = (TextView) findViewById(R.id.txtTips);
			tips.setText(formatHelper.formatCurrencyforDoubleRp(tipsDouble));

			// Total
			TextView totalPrice = (TextView) findViewById(R.id.chargeTotal);
			totalPrice.setText(formatHelper.formatCurrencyforDoubleRp(totalDue));

			// get payment method
			TextView paymentMethod = (TextView) findViewById(R.id.chargePaymentMethod);
			try {
				// A missing "payment_method" throws here; the inner catch logs it, so tips and
				// total stay shown and the payment method text is not set.
				JSONObject paymentMethodJO = jv.getJSONObject("payment_method");
				// An empty code or the text "null" shows the translated "cash"; any other code is
				// shown through the translation helper.
				if (paymentMethodJO.optString("code").isEmpty() || paymentMethodJO.optString("code").equals("null") || paymentMethodJO.optString("code") == null) {
					paymentMethod.setText(translationHelper.getName("cash"));
				} else {
					paymentMethod.setText(translationHelper.getName(paymentMethodJO.optString("code")));
					Log.d("paymentcode", paymentMethodJO.optString("code"));
					if (paymentMethodJO.optString("code").equals("creditcard")) 
					{
						SharedPreferences sharedPreferences = getSharedPreferences("user information preference",MODE_PRIVATE);
						Log.d("paymentcode minpay", paymentMethodJO.optString(sharedPreferences.getString("creditcard", "0.0")));
						
						// The credit-card minimum is stored as text under "creditcard", with "0.0"
						// as the default; text that cannot be parsed throws into the inner catch.
						// Example: a minimum of 50000 against a totalDue of 35000 shows the
						// reminder with the formatted 50000. A NaN total never compares greater,
						// so no reminder is shown for it.
						Double minpay = Double.valueOf(sharedPreferences.getString("creditcard","0.0"));
						if(minpay > totalDue){
							TextView paymentReminder = (TextView) findViewById(R.id.txtPaymentReminder);
							String minimumPay = String.format(getResources().getString(R.string.txt_credit_min_pay), formatHelper.formatCurrencyforDoubleRp(minpay.doubleValue()));
							paymentReminder.setText(minimumPay);
							paymentReminder.setVisibility(View.VISIBLE);
						}	
					}
				}
			} catch (Exception e) {
				Log.d("payment_method", e.toString());
			}
		} catch (Exception e) {
			Log.d("BillingActivity", "SetCardView " + e.toString());
		}
	}

	public void onConfirm(View v) {

		SharedPreferences user = getSharedPreferences(
				"user information preference",
				MODE_PRIVATE);
		if (user.getBoolean("already sign in", false)) {
			commonConfirm();
		} else {
			// For a user who is not signed in, commonConfirm runs only from the onSuccess callback
			// of the GCM id deletion.
			GCMServiceHelper gcmServiceHelper = new GCMServiceHelper(this);
			gcmServiceHelper.setgCMSaveRegIdCallbackListener(new GCMServiceHelper.GCMSaveRegIdCallbackListener() {

				@Override
				public void onSuccess() {
					commonConfirm();
				}

			});
			gcmServiceHelper.deleteGCMID();

		}

	}

	/**
	 * Forwards the "travelTime" extra of the intent that started this screen, or 0 when it is
	 * absent, to EndTravelActivity.
	 */
	private void endTravel() {
		Intent intent = getIntent();
		Intent endTravelIntent = new Intent(getApplication(), EndTravelActivity.class);
		endTravelIntent.putExtra("travelTime", intent.getDoubleExtra("travelTime", 0));
		startActivity(endTravelIntent);
	}

	private void commonConfirm() {
		PaymentService paymentService = new PaymentService(this);
		paymentService
				.setPaymentServiceDefaultCallBackListener(new PaymentService.PaymentServiceDefaultCallBackListener() {
					// These must stay constant expressions because they are used as case labels in
					// onFailed.
					private final int INVALID_INPUT = 422;
					private final int INSERT_FAILED = 500;
					private final int DEVICE_OFFLINE = 0;

					@Override
					public void onSuccess(String response) {
						endTravel();
						Log.d("settle", "success");

					}

					// Maps a failure to an alert. A 422 shows the translated server message under
					// the app name, and shows nothing when there is no translation. A 0 shows the
					// offline alert. A 500 or any other code, for example 404, shows
					// server_unavailable.
					@Override
					public void onFailed(int statusCode, String message) {
						Log.d("settle", statusCode + " " + message);
						String title = null, text = null;
						TranslationHelper translate = new TranslationHelper(
								BillingActivity.this);
						switch (statusCode) {
						case INVALID_INPUT:
							text = translate.getAlertMessage(message);
							if (text == null) {
								title = null;
							} else {
								title = getResources()
										.getString(R.string.app_name);
							}
							break;
						case DEVICE_OFFLINE:
							title = getResources().getString(
									R.string.alert_offline_title);
							text = getResources().getString(
									R.string.alert_offline_text);
							break;
						case INSERT_FAILED:
						default:
							title = getResources()
									.getString(R.string.app_name);
							text = getResources().getString(
									R.string.server_unavailable);
							break;
						}
						if (title != null) {
							showAlert(BillingActivity.this, title, text);
						}
					}

				});
		Log.d("settle", "start");
		SharedPreferences sharedPreferences = getSharedPreferences(
				"user information preference",
				MODE_PRIVATE);
		// Opens the end-travel screen directly from here, not from the payment listener's
		// onSuccess.
		endTravel();
	}

	@Override
	public void onBackPressed() {
		// Moves the whole task to the back, so back never returns to an earlier screen from the
		// bill.
		moveTaskToBack(true);
	}
	
	private void turnOnPaymentReminder(){
		
	}

}
