// Stand-in for the Braintree SDK (com.braintreepayments.api.models.PaymentMethodNonce).
// Here: the one-time payment token the drop-in returns, with its kind ("Visa", "PayPal", ...).
// The stand-in drop-in never makes one; a test builds it to deliver a nonce.
package com.braintreepayments.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentMethodNonce implements Parcelable {

    private final String nonce;
    private final String typeLabel;

    public PaymentMethodNonce(String nonce, String typeLabel) {
        if (nonce == null || nonce.length() == 0) {
            throw new IllegalArgumentException("nonce must not be empty");
        }
        this.nonce = nonce;
        this.typeLabel = typeLabel;
    }

    public String getNonce() {
        return nonce;
    }

    public String getTypeLabel() {
        return typeLabel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nonce);
        dest.writeString(typeLabel);
    }

    public static final Parcelable.Creator<PaymentMethodNonce> CREATOR = new Parcelable.Creator<PaymentMethodNonce>() {
        @Override
        public PaymentMethodNonce createFromParcel(Parcel source) {
            String nonce = source.readString();
            return new PaymentMethodNonce(nonce, source.readString());
        }

        @Override
        public PaymentMethodNonce[] newArray(int size) {
            return new PaymentMethodNonce[size];
        }
    };
}
