package com.garnero.consumer.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The partner shown to the user, parcelable only (also being Serializable would make putExtra
 * ambiguous). The image is the PNG bytes of the partner's photo.
 */
public class DriverDetailVo implements Parcelable {

    /**
     * May be null. The whole array travels in the parcel and counts toward the intent's size
     * limit.
     */
    private byte[] driverImage;

    public DriverDetailVo() {
    }

    public byte[] getDriverImage() {
        return driverImage;
    }

    public void setDriverImage(byte[] driverImage) {
        this.driverImage = driverImage;
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null array is written as length -1 and read back as null.
        dest.writeByteArray(driverImage);
    }

    /**
     * Constructor that inflates this object
     *
     * @param in Parcel to use in inflating from
     */
    public DriverDetailVo(Parcel in) {
        super();
        // Returns null for the length -1 written for a null array, matching writeToParcel.
        this.driverImage = in.createByteArray();
    }

    public static final Parcelable.Creator<DriverDetailVo> CREATOR = new Parcelable.Creator<DriverDetailVo>() {
        public DriverDetailVo createFromParcel(Parcel in) {
            return new DriverDetailVo(in);
        }

        public DriverDetailVo[] newArray(int size) {
            return new DriverDetailVo[size];
        }
    };
}
