// Stand-in for the Braintree drop-in screen (com.braintreepayments.api.BraintreePaymentActivity).
// Here: billing answers unpaid. The screen takes no card and finishes at once with
// RESULT_CANCELED and no nonce; only a test's own result (a PaymentMethodNonce under
// "com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE") can deliver one.
package com.braintreepayments.api;

import android.app.Activity;
import android.os.Bundle;

public class BraintreePaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Braintree's drop-in, no form shows.
        setResult(RESULT_CANCELED);
        finish();
    }
}
