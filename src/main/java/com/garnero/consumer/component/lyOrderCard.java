/*
 * Holds one order's display fields and carries them between components as a Parcelable. Each
 * constructor fills a different subset of fields and leaves the rest null. writeToParcel and the
 * Parcel constructor must list the fields in the same order, because a Parcel is read back purely
 * by position.
 */
package com.garnero.consumer.component;

import android.os.Parcel;
import android.os.Parcelable;

import com.garnero.consumer.constant.CommonConstants;

public class lyOrderCard implements Parcelable {
	/**
	 * Holds the trip time instead when the seven-argument constructor with total and status is
	 * used.
	 */
	private String mType;
    private String mTip;
    private String mPaymentMethod;
    private String mPickUp;
    private int mOrderNum;
    private String mAddressFrom;
    private String mAddressTo;
    /**
     * Starts false in every constructor, and no method in this class changes it; the parcel
     * carries it as one byte.
     */
    private boolean mClicked;
    private String mTotal;
    private String mStatus;

    /**
     * Leaves every String null and the order number 0; Parcel.writeString accepts null, so such a
     * card still parcels.
     */
    public lyOrderCard() {}
    /**
     * Payment method defaults to PAYMENT_CASH, "cash"; total and status stay null.
     */
    public lyOrderCard(String type, String tip, String pickUp, int orderNum
    		, String addressFrom, String addressTo) {
        this.mType = type;
        this.mTip = tip;
        this.mPickUp = pickUp;
        this.mOrderNum = orderNum;
        this.mAddressFrom = addressFrom;
        this.mAddressTo = addressTo;
        mClicked = false;
        mPaymentMethod = CommonConstants.PAYMENT_CASH;
    }

    public lyOrderCard(String type, String paymentMethod, String tip, String pickUp, int orderNum
            , String addressFrom, String addressTo) {
        this.mType = type;
        this.mTip = tip;
        this.mPickUp = pickUp;
        this.mOrderNum = orderNum;
        this.mAddressFrom = addressFrom;
        this.mAddressTo = addressTo;
        mClicked = false;
        this.mPaymentMethod = paymentMethod;
    }

    /**
     * Tip and payment method stay null here, and tripTime goes into mType, so getType returns the
     * trip time for cards built this way.
     */
    public lyOrderCard(int orderNum, String total, String status, String pickUp
            , String addressFrom, String addressTo, String tripTime) {
        this.mPickUp = pickUp;
        this.mOrderNum = orderNum;
        this.mAddressFrom = addressFrom;
        this.mAddressTo = addressTo;
        mClicked = false;
        this.mTotal = total;
        this.mStatus = status;
        this.mType = tripTime;
    }
    /**
     * Field order is type, tip, pick-up, number, from, to, clicked byte, payment, total, status;
     * any nonzero clicked byte reads as true.
     */
    protected lyOrderCard(Parcel in) {
        mType = in.readString();
        mTip = in.readString();
        mPickUp = in.readString();
        mOrderNum = in.readInt();
        mAddressFrom = in.readString();
        mAddressTo = in.readString();
        mClicked = in.readByte() != 0;
        mPaymentMethod = in.readString();
        mTotal = in.readString();
        mStatus = in.readString();
    }

    public String getType() {
        return mType;
    }

    public String getTip() {
        return mTip;
    }

    public String getPickUp() {
        return mPickUp;
    }

    public int getOrderNum() {
        return mOrderNum;
    }

    public String getAddressFrom() {
        return mAddressFrom;
    }

    public String getAddressTo() {
        return mAddressTo;
    }

    public boolean isClicked() {
        return mClicked;
    }

    public String getPaymentMethod() { return mPaymentMethod; }

    public String getTotal() {
        return mTotal;
    }

    public String getStatus() {
        return mStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeString(mTip);
        dest.writeString(mPickUp);
        dest.writeInt(mOrderNum);
        dest.writeString(mAddressFrom);
        dest.writeString(mAddressTo);
        dest.writeByte((byte) (mClicked ? 1 : 0));
        dest.writeString(mPaymentMethod);
        dest.writeString(mTotal);
        dest.writeString(mStatus);
    }

    /**
     * Parcelable requires this static field named CREATOR; Android calls it to rebuild cards, and
     * arrays of them, from a Parcel.
     */
    public static final Creator<lyOrderCard> CREATOR = new Creator<lyOrderCard>() {
        @Override
        public lyOrderCard createFromParcel(Parcel in) {
            return new lyOrderCard(in);
        }

        @Override
        public lyOrderCard[] newArray(int size) {
            return new lyOrderCard[size];
        }
    };
}
