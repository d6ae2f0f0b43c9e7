/*
 * Mutable record of one order: ids, tour name, total fare, status and start date strings, contact
 * details, party counts and an extra-options string. It carries no logic beyond getters, setters
 * and Parcelable support, where writeToParcel and the Parcel constructor must walk the fields in
 * the same order, with CREATOR giving Android the way to rebuild an instance.
 */
package com.garnero.consumer.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderDetailVo implements Parcelable {

    private int orderID;
    private int tourID;
    private String tourName;
    /**
     * Double wrapper, so the fare may be null; the parcel round trip keeps it null.
     */
    private Double totalFare;
    private String status;
    private String startDate;
    private String fromLocation;
    private String contactPerson;
    private String phoneNumber;
    private String speakingLanguage;
    private int adults;
    private int children;
    private int tourGuides;
    /**
     * Kept as a single string; this class does not parse or split it.
     */
    private String extraOptions;

    public OrderDetailVo() {
    }

    public int getTourID() {
        return tourID;
    }

    public void setTourID(int tourID) {
        this.tourID = tourID;
    }

    public int getOrderID() {
        return orderID;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public String getTourName() {
        return tourName;
    }

    public void setTourName(String name) {
        this.tourName = name;
    }

    public Double getTotalFare() {
        return totalFare;
    }

    public void setTotalFare(Double totalFare) {
        this.totalFare = totalFare;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getFromLocation() {
        return fromLocation;
    }

    public void setFromLocation(String fromLocation) {
        this.fromLocation = fromLocation;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSpeakingLanguage() {
        return speakingLanguage;
    }

    public void setSpeakingLanguage(String speakingLanguage) {
        this.speakingLanguage = speakingLanguage;
    }

    public int getAdults() {
        return adults;
    }

    public void setAdults(int adults) {
        this.adults = adults;
    }

    public int getChildren() {
        return children;
    }

    public void setChildren(int children) {
        this.children = children;
    }

    public int getTourGuides() {
        return tourGuides;
    }

    public void setTourGuides(int tourGuides) {
        this.tourGuides = tourGuides;
    }

    public String getExtraOptions() {
        return extraOptions;
    }

    public void setExtraOptions(String extraOptions) {
        this.extraOptions = extraOptions;
    }

    @Override
    public int describeContents() {
        // Zero since no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The int fields are boxed and written with writeValue, so each is stored with a type tag;
        // the constructor must read them with readValue, not readInt, or the stream goes out of
        // step.
        dest.writeValue(orderID);
        dest.writeValue(tourID);
        dest.writeString(tourName);
        // Writes a null marker when totalFare is null, which readValue turns back into null.
        dest.writeValue(totalFare);
        dest.writeString(status);
        dest.writeString(startDate);
        dest.writeString(fromLocation);
        dest.writeString(contactPerson);
        dest.writeString(phoneNumber);
        dest.writeString(speakingLanguage);
        dest.writeValue(adults);
        dest.writeValue(children);
        dest.writeValue(tourGuides);
        dest.writeString(extraOptions);
    }

    /**
     * Constructor that inflates this object
     *
     * @param in Parcel to use in inflating from
     */
    public OrderDetailVo(Parcel in) {
        super();
        // The Integer cast is auto-unboxed into the int field; writeToParcel always writes a
        // non-null Integer here, so unboxing does not meet null for parcels it produced.
        orderID = (Integer) in.readValue(Integer.class.getClassLoader());
        tourID = (Integer) in.readValue(Integer.class.getClassLoader());
        tourName = in.readString();
        // Must stay in the fourth position to match the write order: orderID, tourID, tourName,
        // totalFare, then the strings.
        totalFare = (Double) in.readValue(Double.class.getClassLoader());
        status = in.readString();
        startDate = in.readString();
        fromLocation = in.readString();
        contactPerson = in.readString();
        phoneNumber = in.readString();
        speakingLanguage = in.readString();
        adults = (Integer) in.readValue(Integer.class.getClassLoader());
        children = (Integer) in.readValue(Integer.class.getClassLoader());
        tourGuides = (Integer) in.readValue(Integer.class.getClassLoader());
        extraOptions = in.readString();
    }

    /**
     * Found by Android through reflection on this exact name when an OrderDetailVo is read from a
     * parcel or bundle.
     */
    public static final Parcelable.Creator<OrderDetailVo> CREATOR = new Parcelable.Creator<OrderDetailVo>() {
        public OrderDetailVo createFromParcel(Parcel in) {
            return new OrderDetailVo(in);
        }

        public OrderDetailVo[] newArray(int size) {
            return new OrderDetailVo[size];
        }
    };
}
