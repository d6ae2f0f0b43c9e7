/*
 * Collects the date and reference of a bank transfer for the product id passed in the intent, and
 * submits it as a top-up through PaymentService. onCreate reads "productId", wires the reference
 * field, and makes the date field open a spinner-style DatePickerDialog. Each picked date is kept
 * twice: as a yyyy-MM-dd string in inpDate for the request, and as a locale medium date in the
 * field for display. onConfirm checks product, date and reference in that order, and only then
 * calls sendPaymentInfo. Its callbacks either show a success dialog leading to PickServiceActivity
 * or an error alert chosen by the failure code.
 */
package com.garnero.consumer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.library.lyBasePaymentActivity;
import com.garnero.consumer.service.PaymentService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BankTransferActivity extends lyBasePaymentActivity {
    private DatePickerDialog.OnDateSetListener dateListener;
    private long currentMonth;
    private long currentDateTime;
    private int month, year, day;
    /**
     * Remembers the last picked date so the picker reopens on it; it starts as the current date.
     */
    private final Calendar pickerTransferDate = Calendar.getInstance();
    protected EditText dateBankTransfer;
    private int chosenProductId = 0;
    /**
     * Date in request format; it is null until a date is picked and "" after onClearDate, and
     * onConfirm rejects both.
     */
    private String inpDate;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bank_transfer);
        // The fixed US locale keeps the request string in ASCII digits whatever the device locale.
        // Picker months are zero-based, so a month argument of 2 is formatted as "03".
        final SimpleDateFormat inpFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The display format follows the device locale, so the field text is never sent; only
        // inpDate is.
        final DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        final Calendar calendar = Calendar.getInstance();

        chosenProductId = getIntent().getIntExtra("productId", 0);
        initTextField(R.id.txtEnterRef, R.id.lblEnterRef);

        dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Only the date fields change, and the time of day from Calendar.getInstance is
                // kept.
                calendar.set(year, month, day);
                inpDate = inpFormat.format(calendar.getTime());

                pickerTransferDate.set(year, month, day);
                dateBankTransfer.setText(format.format(calendar.getTime()));

            }
        };
        dateBankTransfer = (EditText) findViewById(R.id.txtBankTransferDate);
        dateBankTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog d = new DatePickerDialog(v.getContext(), dateListener, year, month, day) {
                    @Override
                    public void onDateChanged(final DatePicker picker, final int mYear, final int mMonth, final int mDay) {
                        super.onDateChanged(picker, mYear, mMonth, mDay);
                        // Resets the title after every change, so it keeps the fixed prompt
                        // instead of the picked date the dialog would otherwise show.
                        setTitle(R.string.txt_select_date);

                    }
                };
                DatePicker dp = d.getDatePicker();
                dp.setCalendarViewShown(false);
                dp.setSpinnersShown(true);
                dp.setMinDate(currentDateTime);
                dp.setFocusable(true);
                // Moves the picker to pickerTransferDate, overriding the values passed to the
                // constructor.
                dp.updateDate(pickerTransferDate.get(Calendar.YEAR), pickerTransferDate.get(Calendar.MONTH), pickerTransferDate.get(Calendar.DAY_OF_MONTH));
                d.show();

            }
        });
    }

    /**
     * Clears both the shown text and inpDate, so onConfirm treats the date as missing.
     */
    public void onClearDate(View v) {
        EditText paymentDate = (EditText) findViewById(R.id.txtBankTransferDate);
        paymentDate.setText("");
        inpDate = "";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void sendPaymentInfo(int productId, String transferDate, String referenceId){
        PaymentService paymentService = new PaymentService(this);
        paymentService.setPaymentServiceDefaultCallBackListener(new PaymentService.PaymentServiceDefaultCallBackListener(){
            // Failure codes: 0 gets the offline alert and 422 gets a translated server message.
            // 500 falls through to default, sharing the offline alert with every other code.
            private final int DEVICE_OFFLINE = 0;
            private final int INVALID_INPUT = 422;
            private final int INSERT_FAILED = 500;

            @Override
            public void onSuccess(String response) {
                AlertDialog alertDialog = new AlertDialog.Builder(BankTransferActivity.this)
                        .setTitle(BankTransferActivity.this.getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.alert_purchase_success))
                        .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming success moves on to PickServiceActivity and finishes
                                // this screen, so Back does not return to the submitted form.
                                Intent intent = new Intent(BankTransferActivity.this, PickServiceActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .create();
                alertDialog.show();
            }

            @Override
            public void onFailed(int code, String message) {
                TranslationHelper th = new TranslationHelper(BankTransferActivity.this);
                String displayMessage;
                String dialogTitle;

                switch(code){
                    case DEVICE_OFFLINE:
                        dialogTitle = getResources().getString(R.string.alert_offline_title);
                        displayMessage = getResources().getString(R.string.alert_offline_text);
                        break;

                    case INVALID_INPUT:
                        dialogTitle = getResources().getString(R.string.app_name);
                        // Translates the server message. When no translation exists (null), the
                        // title is cleared as well, so no alert appears.
                        displayMessage = th.getAlertMessage(message);
                        if (displayMessage == null)
                            dialogTitle = null;

                        break;

                    case INSERT_FAILED:
                    default:
                        dialogTitle = getResources().getString(R.string.alert_offline_title);
                        displayMessage = getResources().getString(R.string.alert_offline_text);
                        break;
                }
                // A null title means the failure is dropped silently.
                if (dialogTitle != null)
                    showAlert(BankTransferActivity.this, dialogTitle, displayMessage);

            }
        });
        paymentService.topupByBankTransfer(productId, transferDate, referenceId);
        logUADByActivityAction(this.getClass().getName(), "topup_bank_transfer");

    }

    public void onConfirm(View v) {
        EditText editTextRefId = (EditText) findViewById(R.id.txtEnterRef);
        String displayMessage = "";

        // Checks stop at the first failure. A missing product also calls onBackPressed, which
        // leaves this screen, while the alert is still requested below.
        if (chosenProductId <= 0){
            displayMessage = getResources().getString(R.string.alert_select_product);
            onBackPressed();
        }else if (dateBankTransfer.getText().toString().isEmpty() || dateBankTransfer.getText().toString() == null
                  || inpDate == null || inpDate.isEmpty()){
            displayMessage = getResources().getString(R.string.alert_select_date);
            editTextGetFocus(new int[]{R.id.txtBankTransferDate}, true);
        }else if (editTextRefId.getText().toString().isEmpty() || editTextRefId.getText().toString() == null){
            displayMessage = getResources().getString(R.string.alert_enter_ref);
            editTextGetFocus(new int[]{R.id.txtEnterRef}, true);
        }else{
            // Sends inpDate rather than the displayed text, so the server always receives
            // yyyy-MM-dd.
            sendPaymentInfo(chosenProductId, inpDate, editTextRefId.getText().toString());
        }

        // An empty message means the request was sent, so no alert is shown.
        if (!displayMessage.equals(""))
            showAlert(this, displayMessage);
    }
}
