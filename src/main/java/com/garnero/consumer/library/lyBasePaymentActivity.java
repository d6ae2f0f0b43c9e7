/*
 * Adds a card-payment flow to the base activity using the Braintree drop-in screen.
 * startBraintreePayment asks PaymentService for a client token; on success, createPaymentRequest
 * opens the drop-in with request code 1. onActivityResult then passes the returned nonce to
 * assignNonce, which subclasses can override to act on it. Token failures become alerts through
 * the inherited showAlert.
 */
package com.garnero.consumer.library;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.garnero.consumer.R;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.service.PaymentService;
import com.braintreepayments.api.PaymentRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;

import org.json.JSONObject;

public class lyBasePaymentActivity extends lyBaseActionBarActivity {

    /**
     * This is set by assignNonce after a successful drop-in result and is null before that.
     */
    protected String paymentNonce;

    protected void createPaymentRequest(String clientToken, String amount) {
        // The amount appears only as the secondary description text, and the request's own amount
        // is left empty.
        PaymentRequest paymentRequest = new PaymentRequest()
                .primaryDescription(getResources().getString(R.string.app_name))
                .secondaryDescription(amount)
                .amount("")
                .submitButtonText(getResources().getString(R.string.txt_pay_now))
                .clientToken(clientToken);
        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(paymentRequest.getIntent(this), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, and a cancelled drop-in, are ignored here.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentMethodNonce paymentMethodNonce = data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE");
                String nonce = paymentMethodNonce.getNonce();
                assignNonce(nonce);
                Log.d("Result tag", paymentNonce + " " + paymentMethodNonce.getTypeLabel());
            } else if (resultCode == 2) {
                // drop-in reported an error
                Log.d("Result tag", data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR_MESSAGE").toString());
            }
        }
    }

    /**
     * The progress dialog is shown before sending, and both callbacks dismiss it, so it stays up
     * until the server answers.
     */
    private void sendNonce(String paymentMethodNonce) {

        PaymentService paymentService = new PaymentService(this);
        paymentService.setPaymentServiceDefaultCallBackListener(new PaymentService.PaymentServiceDefaultCallBackListener() {
            @Override
            public void onSuccess(String vo) {
                Log.d("nonce success", vo.toString());
                dismissProgressDialog();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                dismissProgressDialog();
                Log.d("nonce fail", errorCode + " " + errorMessage.toString());
            }
        });

        showProgressDialog();
        paymentService.sendNonce(paymentMethodNonce);
    }

    /**
     * amount is only passed through to createPaymentRequest for display.
     */
    protected void startBraintreePayment(final String amount) {
        PaymentService paymentService = new PaymentService(this);
        paymentService.setPaymentServiceCTCallBackListener(new PaymentService.PaymentServiceCTCallBackListener() {
            private final int INVALID_INPUT = 422;
            private final int INSERT_CHECKOUT_FAILED = 500;
            private final int DEVICE_OFFLINE = 0;

            @Override
            public void onSuccess(String vo) {
                Log.d("gct", vo);
                try{
                    JSONObject json = new JSONObject(vo);
                    // optString returns "" for a missing key and may return the text "null" for a
                    // JSON null. Both skip the payment request and tell the user.
                    String clientToken = json.optString("client_token");
                    if (!clientToken.equals("null") && !clientToken.isEmpty()) {
                        createPaymentRequest(clientToken, amount);
                    } else {
                        showAlert(lyBasePaymentActivity.this, getResources().getString(R.string.server_unavailable));
                    }
                } catch (Exception e) {
                    // Invalid JSON lands here and gets the same server-unavailable alert as a
                    // missing token.
                    Log.d("gct", e.toString());
                    showAlert(lyBasePaymentActivity.this, getResources().getString(R.string.server_unavailable));
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                String prompt = null;
                String message = null;
                TranslationHelper translationHelper = new TranslationHelper(lyBasePaymentActivity.this);
                // A 0 shows the offline alert, a 422 shows the translated message (or nothing when
                // there is no translation), and any other code shows a server-unavailable alert.
                switch (errorCode) {
                    case DEVICE_OFFLINE:
                        prompt = getResources().getString(R.string.alert_offline_title);
                        message = getResources().getString(R.string.alert_offline_text);
                        break;
                    case INVALID_INPUT:
                        prompt = getResources().getString(R.string.app_name);
                        message = translationHelper.getAlertMessage(errorMessage);
                        if (message == null) {
                            prompt = null;
                        }
                        break;
                    default:
                        prompt = getResources().getString(R.string.app_name);
                        message = getResources()
                                .getString(R.string.server_unavailable);
                        break;
                }
                if (prompt != null) {
                    showAlert(lyBasePaymentActivity.this, prompt, message);
                }
            }
        });
        // The token request starts only after the callback is set, so its result reaches the
        // handlers above.
        paymentService.getClientToken();
    }

    /**
     * Subclasses can override this to use the nonce, and this base version only stores it.
     */
    protected void assignNonce(String paymentNonce) {
        Log.d("nonce", "base");
        this.paymentNonce = paymentNonce;
    }
}
