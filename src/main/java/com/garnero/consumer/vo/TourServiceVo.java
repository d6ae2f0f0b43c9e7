package com.garnero.consumer.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tour service (a region), parcelable so a list of them can go into fragment arguments.
 */
public class TourServiceVo implements Parcelable {

    /**
     * Must be read back first by the Parcel constructor.
     */
    private int serviceID;
    private String serviceName;

    public TourServiceVo() {
    }

    public int getServiceID() {
        return serviceID;
    }

    public void setServiceID(int serviceID) {
        this.serviceID = serviceID;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor.
        dest.writeInt(serviceID);
        // A null name comes back as null from readString.
        dest.writeString(serviceName);
    }

    /**
     * Constructor that inflates this object
     *
     * @param in Parcel to use in inflating from
     */
    public TourServiceVo(Parcel in) {
        super();
        // Reads in the same order that writeToParcel writes, int then string. Changing one side
        // alone garbles both fields.
        this.serviceID = in.readInt();
        this.serviceName = in.readString();
    }

    /**
     * Android finds the creator by this exact static name when it rebuilds a parcelled list.
     */
    public static final Parcelable.Creator<TourServiceVo> CREATOR = new Parcelable.Creator<TourServiceVo>() {
        public TourServiceVo createFromParcel(Parcel in) {
            return new TourServiceVo(in);
        }

        public TourServiceVo[] newArray(int size) {
            return new TourServiceVo[size];
        }
    };
}
