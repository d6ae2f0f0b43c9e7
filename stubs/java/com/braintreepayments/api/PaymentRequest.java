// Stand-in for the Braintree drop-in (com.braintreepayments.api.PaymentRequest).
// Here: collects what the drop-in is to show and the client token, and makes the Intent that
// starts the stand-in drop-in screen (BraintreePaymentActivity), which answers unpaid.
package com.braintreepayments.api;

import android.content.Context;
import android.content.Intent;

public class PaymentRequest {

    public static final String EXTRA_CLIENT_TOKEN = "com.braintreepayments.api.dropin.EXTRA_CLIENT_TOKEN";
    public static final String EXTRA_PRIMARY_DESCRIPTION = "com.braintreepayments.api.dropin.EXTRA_PRIMARY_DESCRIPTION";
    public static final String EXTRA_SECONDARY_DESCRIPTION = "com.braintreepayments.api.dropin.EXTRA_SECONDARY_DESCRIPTION";
    public static final String EXTRA_AMOUNT = "com.braintreepayments.api.dropin.EXTRA_AMOUNT";
    public static final String EXTRA_SUBMIT_BUTTON_TEXT = "com.braintreepayments.api.dropin.EXTRA_SUBMIT_BUTTON_TEXT";

    private String primaryDescription;
    private String secondaryDescription;
    private String amount;
    private String submitButtonText;
    private String clientToken;

    public PaymentRequest primaryDescription(String primaryDescription) {
        this.primaryDescription = primaryDescription;
        return this;
    }

    public PaymentRequest secondaryDescription(String secondaryDescription) {
        this.secondaryDescription = secondaryDescription;
        return this;
    }

    public PaymentRequest amount(String amount) {
        this.amount = amount;
        return this;
    }

    public PaymentRequest submitButtonText(String submitButtonText) {
        this.submitButtonText = submitButtonText;
        return this;
    }

    public PaymentRequest clientToken(String clientToken) {
        this.clientToken = clientToken;
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, BraintreePaymentActivity.class)
                .putExtra(EXTRA_CLIENT_TOKEN, clientToken)
                .putExtra(EXTRA_PRIMARY_DESCRIPTION, primaryDescription)
                .putExtra(EXTRA_SECONDARY_DESCRIPTION, secondaryDescription)
                .putExtra(EXTRA_AMOUNT, amount)
                .putExtra(EXTRA_SUBMIT_BUTTON_TEXT, submitButtonText);
    }
}
