/*
 * Mutable record of one payment method with an id, code, name and minimum pay amount, which
 * createSelect can turn into a placeholder entry and which can be sent between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor handle the four fields in the same
 * order.
 */
package com.garnero.consumer.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentMethodVo implements Parcelable {

    private int paymentMethodId;
    private String code;
    private String name;
    private double minPay;



    public PaymentMethodVo() {
    }

    public int getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(int paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getMinPay() {
        return minPay;
    }

    public void setMinPay(double minPay) {
        this.minPay = minPay;
    }

    /**
     * Overwrites id, code and name with a placeholder whose id is 0; minPay keeps whatever value
     * it had, 0.0 on a fresh object.
     */
    public void createSelect() {
        this.setCode("select");
        this.setName("Please select");
        this.setPaymentMethodId(0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All fields are primitives or strings, so plain writeInt/writeString/writeDouble suffice;
        // the order must match the Parcel constructor.
        dest.writeInt(paymentMethodId);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeDouble(minPay);
    }

    /**
     * Constructor that inflates this object
     *
     * @param in Parcel to use in inflating from
     */
    public PaymentMethodVo(Parcel in) {
        super();
        this.paymentMethodId = in.readInt();
        this.code = in.readString();
        this.name = in.readString();
        this.minPay = in.readDouble();
    }

    public static final Parcelable.Creator<PaymentMethodVo> CREATOR = new Parcelable.Creator<PaymentMethodVo>() {
        public PaymentMethodVo createFromParcel(Parcel in) {
            return new PaymentMethodVo(in);
        }

        public PaymentMethodVo[] newArray(int size) {
            return new PaymentMethodVo[size];
        }
    };
}
