/*
 * Mutable summary of one booking: quotation and service ids, start and end places with their
 * coordinates, whether and when to pick up, price parts, how it is paid and the split of credit
 * and cash, a list of payment methods, a nonce string and an active-order flag. Callers fill it
 * through setters and pass it along as a Parcelable. writeToParcel writes every field in a fixed
 * order and the Parcel constructor, reached through CREATOR, reads them back in that order, so
 * both must change together.
 */
package com.garnero.consumer.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;

public class PickSummaryVo implements Parcelable {

    private int quotationId;
    private int serviceType;
    private String fromLocationName;
    private String fromLocationDetails;
    /**
     * LatLng from the maps library is itself Parcelable, so writeValue stores it with its class
     * name and readValue needs its class loader to rebuild it.
     */
    private LatLng fromLocationLatLng;
    private String toLocationName;
    private String toLocationDetails;
    private LatLng toLocationLatLng;
    private Boolean pickNow;
    /**
     * Date is Serializable, so writeValue falls back to Java serialization for it; a null date
     * round-trips as null.
     */
    private Date pickTime;
    private Double basicPrice;
    private Double extraPrice;
    private String payBy;
    private int payById;
    private Double creditAmount;
    private Double cashAmount;
    private String pin;
    private String item;
    private Double cost;
    /**
     * Created eagerly so addPaymentMethod works without a prior initPaymentMethods call, and so
     * the Parcel constructor has a non-null list for readTypedList to fill.
     */
    private ArrayList<PaymentMethodVo> paymentMethods = new ArrayList<PaymentMethodVo>();
    private String nonce;
    private boolean isActiveOrder = false;

    public PickSummaryVo() {
        isActiveOrder = false;
    }

    public int getQuotationId() {
        return quotationId;
    }

    public void setQuotationId(int quotationId) {
        this.quotationId = quotationId;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public String getFromLocationName() {
        return fromLocationName;
    }

    public void setFromLocationName(String fromLocationName) {
        this.fromLocationName = fromLocationName;
    }

    public String getFromLocationDetails() {
        return fromLocationDetails;
    }

    public void setFromLocationDetails(String fromLocationDetails) {
        this.fromLocationDetails = fromLocationDetails;
    }

    public LatLng getFromLocationLatLng() {
        return fromLocationLatLng;
    }

    public void setFromLocationLatLng(LatLng fromLocationLatLng) {
        this.fromLocationLatLng = fromLocationLatLng;
    }

    public String getToLocationName() {
        return toLocationName;
    }

    public void setToLocationName(String toLocationName) {
        this.toLocationName = toLocationName;
    }

    public String getToLocationDetails() {
        return toLocationDetails;
    }

    public void setToLocationDetails(String toLocationDetails) {
        this.toLocationDetails = toLocationDetails;
    }

    public LatLng getToLocationLatLng() {
        return toLocationLatLng;
    }

    public void setToLocationLatLng(LatLng toLocationLatLng) {
        this.toLocationLatLng = toLocationLatLng;
    }

    public Boolean getPickNow() {
        return pickNow;
    }

    public void setPickNow(Boolean pickNow) {
        this.pickNow = pickNow;
    }

    public Date getPickTime() {
        return pickTime;
    }

    public void setPickTime(Date pickTime) {
        this.pickTime = pickTime;
    }

    public Double getBasicPrice() {
        return basicPrice;
    }

    public void setBasicPrice(Double basicPrice) {
        this.basicPrice = basicPrice;
    }

    public Double getExtraPrice() {
        return extraPrice;
    }

    public void setExtraPrice(Double extraPrice) {
        this.extraPrice = extraPrice;
    }

    public String getPayBy() {
        return payBy;
    }

    public void setPayBy(String payBy) {
        this.payBy = payBy;
    }

    public Double getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(Double creditAmount) {
        this.creditAmount = creditAmount;
    }

    public Double getCashAmount() {
        return cashAmount;
    }

    public void setCashAmount(Double cashAmount) {
        this.cashAmount = cashAmount;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public Double getCost() {
        return cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    /**
     * Returns the live list, so adding to it here or elsewhere changes this object's content.
     */
    public ArrayList<PaymentMethodVo> getPaymentMethods() {
        return paymentMethods;
    }

    /**
     * Replaces the list with a new empty one; a reference obtained earlier from getPaymentMethods
     * keeps the old entries and no longer reflects this object.
     */
    public void initPaymentMethods() {
        this.paymentMethods = new ArrayList<PaymentMethodVo>();
    }
    public void addPaymentMethod(PaymentMethodVo paymentMethod) {
        this.paymentMethods.add(paymentMethod);
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public int getPayById() {
        return payById;
    }

    public void setPayById(int payById) {
        this.payById = payById;
    }

    public boolean isActiveOrder() {
        return isActiveOrder;
    }

    public void setActiveOrder(boolean activeOrder) {
        isActiveOrder = activeOrder;
    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(quotationId);
        dest.writeInt(serviceType);
        dest.writeString(fromLocationName);
        dest.writeString(fromLocationDetails);
        // writeValue lets a null coordinate pass as a null marker instead of failing.
        dest.writeValue(fromLocationLatLng);
        dest.writeString(toLocationName);
        dest.writeString(toLocationDetails);
        dest.writeValue(toLocationLatLng);
        dest.writeValue(pickNow);
        dest.writeValue(pickTime);
        dest.writeValue(basicPrice);
        dest.writeValue(extraPrice);
        dest.writeString(payBy);
        // payById is an int but is boxed and written with writeValue, so the constructor reads it
        // with readValue and unboxes; it is never null from this writer.
        dest.writeValue(payById);
        dest.writeValue(creditAmount);
        dest.writeValue(cashAmount);
        dest.writeString(pin);
        dest.writeString(item);
        dest.writeValue(cost);
        // writeTypedList writes the list size then each PaymentMethodVo through its own
        // writeToParcel; a null list is written as -1.
        dest.writeTypedList(paymentMethods);
        dest.writeString(nonce);
        // The boolean goes out as one byte, 1 for true and 0 for false, read back with != 0.
        dest.writeByte((byte) (isActiveOrder ? 1 : 0));
    }

    /**
     * Constructor that inflates this object
     *
     * @param in Parcel to use in inflating from
     */
    public PickSummaryVo(Parcel in) {
        super();
        isActiveOrder = false;
        quotationId = in.readInt();
        serviceType = in.readInt();
        fromLocationName = in.readString();
        fromLocationDetails = in.readString();
        fromLocationLatLng = (LatLng) in.readValue(LatLng.class.getClassLoader());
        toLocationName = in.readString();
        toLocationDetails = in.readString();
        toLocationLatLng = (LatLng) in.readValue(LatLng.class.getClassLoader());
        pickNow = (Boolean) in.readValue(Boolean.class.getClassLoader());
        pickTime = (Date) in.readValue(Date.class.getClassLoader());
        basicPrice = (Double) in.readValue(Double.class.getClassLoader());
        extraPrice = (Double) in.readValue(Double.class.getClassLoader());
        payBy = in.readString();
        payById = (Integer) in.readValue(Integer.class.getClassLoader());
        creditAmount = (Double) in.readValue(Double.class.getClassLoader());
        cashAmount = (Double) in.readValue(Double.class.getClassLoader());
        pin = in.readString();
        item = in.readString();
        cost = (Double) in.readValue(Double.class.getClassLoader());
        // Fills the list that the field initializer created before this body runs; readTypedList
        // overwrites its contents in place, so the list must not be null here.
        in.readTypedList(paymentMethods,PaymentMethodVo.CREATOR);
        nonce = in.readString();
        isActiveOrder = in.readByte() != 0;
    }

    /**
     * Android finds this static field by name to rebuild a PickSummaryVo from a parcel; newArray
     * backs typed arrays.
     */
    public static final Creator<PickSummaryVo> CREATOR = new Creator<PickSummaryVo>() {
        public PickSummaryVo createFromParcel(Parcel in) {
            return new PickSummaryVo(in);
        }

        public PickSummaryVo[] newArray(int size) {
            return new PickSummaryVo[size];
        }
    };
}
