/*
 * Holds the sign-up fields as plain nullable properties and moves them between screens through a
 * Parcel. Each field is written in a fixed order that the Parcel constructor reads back in the
 * same order.
 */
package com.garnero.consumer.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Account details as entered or as passed between the sign-in screens, parcelable only (also
 * being Serializable would make putExtra ambiguous).
 */
public class RegisterVo implements Parcelable {

    private String firstName;
    private String lastName;
    private String email;
    private String mobile;
    private String password;
    /**
     * Dialing code, sent as country_code.
     */
    private String countryCodeNo;
    /**
     * One of LocationHelper.US, TCHINESE or SCHINESE; null when never chosen.
     */
    private Integer locale;

    public RegisterVo() {
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCountryCodeNo() {
        return countryCodeNo;
    }

    public void setCountryCodeNo(String countryCodeNo) {
        this.countryCodeNo = countryCodeNo;
    }

    public Integer getLocale() {
        return locale;
    }

    public void setLocale(Integer locale) {
        this.locale = locale;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor; reordering or
        // adding a field on one side only shifts every later value.
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeString(password);
        dest.writeString(countryCodeNo);
        // writeValue is used because locale is a boxed Integer that may be null, which writeInt
        // cannot take.
        dest.writeValue(locale);
    }

    /**
     * Constructor that inflates this object
     *
     * @param in Parcel to use in inflating from
     */
    public RegisterVo(Parcel in) {
        super();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.email = in.readString();
        this.mobile = in.readString();
        this.password = in.readString();
        this.countryCodeNo = in.readString();
        // readValue returns the null or Integer written by writeValue, so a locale never chosen
        // stays null instead of becoming 0.
        this.locale = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android uses this static CREATOR to rebuild objects and arrays of this type from an intent's
     * extras.
     */
    public static final Parcelable.Creator<RegisterVo> CREATOR = new Parcelable.Creator<RegisterVo>() {
        public RegisterVo createFromParcel(Parcel in) {
            return new RegisterVo(in);
        }

        public RegisterVo[] newArray(int size) {
            return new RegisterVo[size];
        }
    };
}
