/*
 * Lets the user cancel an order with a chosen reason. onCreate takes the order id from the
 * "sales_order_id" extra, or from the stored "order id" when the extra is 0 or absent. setUpPage
 * asks OrderService for the cancel reasons of the stored service type, and the reply becomes
 * parallel id, name and mandatory arrays with a placeholder first. setDropDown wires a
 * NumberPicker dialog over those arrays, which updates selectedReasonId and isMandatory.
 * cancelClick checks both fields and asks for confirmation before cancelOrder sends the
 * "consumer-canceled" status.
 */
package com.garnero.consumer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garnero.consumer.helper.SignInHelper;
import com.garnero.consumer.helper.StringHelper;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.service.OrderService;
import com.garnero.consumer.vo.ExtraItemVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelBookingActivity extends lyBaseActionBarActivity {

	/**
	 * 0 stands for the placeholder, meaning no reason chosen; it is 0 until a real reason is
	 * picked.
	 */
	private int selectedReasonId;
	private TranslationHelper translationHelper;
	private int salesOrderId;
	/**
	 * True when the chosen reason needs a comment, taken from that reason's "is_comment_required".
	 */
	private boolean isMandatory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_booking);
		SharedPreferences sharedPreferences = getSharedPreferences(
				"user information preference",
				MODE_PRIVATE);
		
		Intent intent = getIntent();
		salesOrderId = intent.getIntExtra("sales_order_id", 0);
		
		if(salesOrderId==0){
			salesOrderId = sharedPreferences.getInt("order id", 0);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		translationHelper = new TranslationHelper(this);
		setUpPage();
		initTextField(R.id.txtComment, R.id.lblComment);
	}

	private void setUpPage() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"user information preference",
				MODE_PRIVATE);

		OrderService orderService = new OrderService(this);
		orderService
				.setOrderServiceCallBackListener(new OrderService.OrderServiceCallBackListener() {
					@Override
					public void onSuccess(String response, Date date) {
						loadExtraItems(response);
					}

					@Override
					public void onFailed(int statusCode, String message) {
						String text = null, title = null;
						text = getResources().getString(
								R.string.alert_offline_text);
						title = getResources().getString(
								R.string.alert_offline_title);
						showAlert(CancelBookingActivity.this, title, text);
					}
				});

		// The service type defaults to 1 when none is stored.
		orderService.getCancelReason(sharedPreferences.getInt(
				"service type", 1));
		logUADByActivityAction(getClass().getName(), "get_cancel_reasons");
	}

	private List loadExtraItems(String response) {
		List<ExtraItemVo> extraItemVos = new ArrayList<ExtraItemVo>();

		// If parsing fails, the stack trace is printed and no drop-down is set up, so
		// selectedReasonId stays 0 and cancelClick keeps asking for a reason.
		try {
			JSONObject jv = new JSONObject(response);

			Map map = getChildDetails(jv.getJSONArray("childs"));

			// The map keys, including "chileItemId", must match those put in getChildDetails, or
			// the casts receive null.
			ExtraItemVo extraItemDropDownVo = createDropDownVo(
					jv.optInt("comment_purpose_id"), translationHelper.getName(jv
							.optString("name")), (int[]) map
							.get("chileItemId"), (String[]) map
							.get("childItemList"), (boolean[]) map
							.get("childItemMandatory"));
			setDropDown(extraItemDropDownVo);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return extraItemVos;
	}

	/**
	 * Builds arrays one longer than "childs", with slot 0 for the placeholder and child i in slot
	 * i+1. For example, 3 reasons give arrays of 4. A child that is not an object keeps the
	 * defaults 0, null and false, so choosing it counts as no reason.
	 */
	private Map getChildDetails(JSONArray childs) {
		Map map = new HashMap<String, Object>();

		int[] itemId = new int[childs.length() + 1];
		String[] itemList = new String[childs.length() + 1];
		boolean[] itemMandatory = new boolean[childs.length() + 1];

		// first entry is the "please select" placeholder
		itemId[0] = 0;
		itemList[0] = translationHelper.getName(getResources().getString(R.string.please_select));
		itemMandatory[0] = false;
		
		for (int i = 0; i < childs.length(); i++) {
			JSONObject innerChilds;

			try {
				innerChilds = childs.getJSONObject(i);
				itemId[i + 1] = innerChilds.optInt("comment_purpose_id");
				itemList[i + 1] = translationHelper.getName(innerChilds.optString("name"));
				// Only the value 1 marks a reason as needing a comment.
				itemMandatory[i + 1] = (innerChilds.optInt("is_comment_required")==1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		map.put("chileItemId", itemId);
		map.put("childItemList", itemList);
		map.put("childItemMandatory", itemMandatory);
		return map;
	}

	private ExtraItemVo createDropDownVo(int itemId, String itemName,
			int[] childItemId, String[] childItemList, boolean[] itemMandatory) {
		return createExtraItemVo(itemId, itemName,
				ExtraItemVo.DROP_DOWN, null, null, null, null,
				childItemId, childItemList, null, itemMandatory);
	}

	/**
	 * Fields that a drop-down does not use are passed as null by createDropDownVo.
	 */
	private ExtraItemVo createExtraItemVo(int itemId, String itemName,
			int type, Double itemCost, Integer minNum, Integer maxNum,
			Integer intervalNum, int[] childItemId, String[] childItemList,
			double[] itemListCost, boolean[] itemMandatory) {
		ExtraItemVo extraItemVo = new ExtraItemVo();
		extraItemVo.setId(itemId);
		extraItemVo.setName(itemName);
		extraItemVo.setType(type);
		extraItemVo.setCost(itemCost);
		extraItemVo.setMinValue(minNum);
		extraItemVo.setMaxValue(maxNum);
		extraItemVo.setAddValue(intervalNum);
		extraItemVo.setItemId(childItemId);
		extraItemVo.setItemList(childItemList);
		extraItemVo.setItemCost(itemListCost);
		extraItemVo.setItemMandatory(itemMandatory);
		return extraItemVo;
	}

	private void setDropDown(final ExtraItemVo exv) {

		final LinearLayout dropDown = (LinearLayout) findViewById(R.id.reasonSection);
		((TextView) findViewById(R.id.numberPickerTitle)).setText(exv
				.getName());
		final TextView content = (TextView) findViewById(R.id.numberPickerContent);
		// Shows the placeholder and resets the selection to slot 0 each time the drop-down is set
		// up.
		content.setText(exv.getItemList()[0]);
		isMandatory = exv.getItemMandatory()[0];
		selectedReasonId = exv.getItemId()[0];
		View qtyPickerView = LayoutInflater.from(this).inflate(
				R.layout.number_picker_dialog,
				((ViewGroup) findViewById(R.id.numberPickerRootLayout)));
		final NumberPicker numberPicker = (NumberPicker) qtyPickerView
				.findViewById(R.id.numberPicker1);
		// FOCUS_BLOCK_DESCENDANTS keeps the picker's text field from taking focus, so a reason can
		// only be chosen by scrolling.
		numberPicker
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		AlertDialog.Builder dialogQtyPickerView = new AlertDialog.Builder(this);
		dialogQtyPickerView.setView(qtyPickerView);
		dialogQtyPickerView.setTitle(exv.getName());

		dialogQtyPickerView.setPositiveButton(R.string.alert_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The picker value is the index into all three arrays, so name, mandatory
						// flag and id always come from the same reason.
						content.setText(exv.getItemList()[numberPicker
								.getValue()]);
						isMandatory = exv.getItemMandatory()[numberPicker
								.getValue()];
						selectedReasonId = exv.getItemId()[numberPicker.getValue()];
						dialog.dismiss();
					}
				});

		// The range 0 to length - 1 matches the displayed array exactly; setDisplayedValues needs
		// at least max - min + 1 entries.
		numberPicker.setMaxValue(exv.getItemList().length - 1);
		numberPicker.setMinValue(0);
		numberPicker.setValue(0);
		numberPicker.setWrapSelectorWheel(false);
		numberPicker.setDisplayedValues(exv.getItemList());

		// The dialog is created once and shown again on every tap, so the picker keeps its last
		// position.
		final AlertDialog mainDialog = dialogQtyPickerView.create();
		dropDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainDialog.show();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void cancelClick(View v) {
		TextView txtComment = (TextView) findViewById(R.id.txtComment);
		// A mandatory reason needs a comment that is not blank; an optional one may be sent
		// without a comment.
		if (selectedReasonId == 0) {
			showAlert(this,
					getResources().getString(R.string.alert_select_reason));
		} else if (isMandatory && 
				((txtComment.getText()==null || StringHelper.isBlank(txtComment.getText().toString())))) {
			showAlert(this,
					getResources().getString(R.string.alert_enter_comment));
		} else {
			(new AlertDialog.Builder(this))
					.setTitle(getResources().getString(R.string.warning))
					.setMessage(
							getResources().getString(
									R.string.alert_ask_for_cancel))
					.setPositiveButton(R.string.alert_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									cancelOrder();
									dialog.dismiss();
								}
							}).create().show();
		}
	}

	private void cancelOrder() {
		TextView txtComment = (TextView) findViewById(R.id.txtComment);

		OrderService orderService = new OrderService(this);
		orderService
				.setOrderServiceCallBackListener(new OrderService.OrderServiceCallBackListener() {
					@Override
					public void onSuccess(String response, Date date) {
						// The order is terminated only after the server accepts the status change;
						// any failure shows the offline alert, whatever the status code.
						SignInHelper signInHelper = new SignInHelper(
								CancelBookingActivity.this);
						signInHelper.terminateOrder();
					}

					@Override
					public void onFailed(int statusCode, String message) {
						String text = null, title = null;
						text = getResources().getString(
								R.string.alert_offline_text);
						title = getResources().getString(
								R.string.alert_offline_title);
						showAlert(CancelBookingActivity.this, title, text);
					}
				});
		// The reason id is sent as text, and the comment is sent as null only when the field has
		// no text.
		orderService.changeOrderStatus(
				salesOrderId,
				"consumer-canceled",
				selectedReasonId + "", (txtComment.getText()!=null)?txtComment.getText().toString():null);
		logUADByActivityAction(getClass().getName(), "change order status");
	}
}
