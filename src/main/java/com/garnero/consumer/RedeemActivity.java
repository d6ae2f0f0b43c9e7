/*
 * Lets the user redeem a promo code typed into one field. onRedeem rejects a blank code with an
 * alert; otherwise it posts the code through PaymentService and logs the action. The service
 * listener then shows either a success dialog, whose OK button closes the activity, or an alert
 * chosen by the failure status.
 */
package com.garnero.consumer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.library.lyBasePaymentActivity;
import com.garnero.consumer.service.PaymentService;

public class RedeemActivity extends lyBasePaymentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);

        // Init text field
        initTextField(R.id.txtEnterCode, R.id.lblEnterCode);
    }

    public void onRedeem(View view) {
        EditText codeField = (EditText) findViewById(R.id.txtEnterCode);
        String code = codeField.getText().toString();

        // Check code field empty
        if (code.trim().isEmpty()) {
            showAlert(RedeemActivity.this, getResources().getString(R.string.alert_enter_code));
        } else {
            PaymentService paymentService = new PaymentService(RedeemActivity.this);
            paymentService.setPaymentServiceDefaultCallBackListener(new PaymentService.PaymentServiceDefaultCallBackListener() {
                private final int INVALID_INPUT = 422;
                private final int INSERT_FAILED = 500;
                private final int DEVICE_OFFLINE = 0;

                @Override
                public void onFailed(int statusCode, String callbackData) {
                    String title = null, bodyMessage = null;
                    TranslationHelper translationHelper = new TranslationHelper(RedeemActivity.this);
                    // Case order does not affect matching, so status 0 reaches DEVICE_OFFLINE even
                    // though default is written first. Any status other than 422 and 0, such as
                    // 500, shows server_unavailable.
                    switch (statusCode) {
                        case INVALID_INPUT:
                            title = getResources().getString(R.string.app_name);
                            bodyMessage = translationHelper.getAlertMessage(callbackData);
                            // When the translation gives null, the title is cleared and no alert
                            // is shown at all.
                            if (bodyMessage == null) title = null;
                            break;
                        default:
                            bodyMessage = getResources().getString(R.string.server_unavailable);
                            title = getResources().getString(R.string.app_name);
                            break;
                        case DEVICE_OFFLINE:
                            title = getResources().getString(R.string.alert_offline_title);
                            bodyMessage = getResources().getString(R.string.alert_offline_text);
                            break;
                    }

                    if (title != null) {
                        showAlert(RedeemActivity.this, title, bodyMessage);
                    }
                }

                @Override
                public void onSuccess(String s) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(RedeemActivity.this);
                    // The dialog cannot be cancelled, so the activity closes only through OK.
                    builder.setTitle(getResources().getString(R.string.app_name))
                            .setMessage(
                                    getResources()
                                            .getString(R.string.alert_redeem_success))
                            .setCancelable(false)
                            .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    RedeemActivity.this.finish();
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });

            // Post request to redeem promo code
            paymentService.redeem(code);

            // Log user action
            logUADByActivityAction(getClass().getName(), "redeem");
        }
    }

}
