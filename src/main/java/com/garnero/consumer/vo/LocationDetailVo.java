package com.garnero.consumer.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A picked place: its name, the detail text shown under it and its position; parcelable so the
 * map screen can return it as a result.
 */
public class LocationDetailVo implements Parcelable {

    private String name;
    private String detail;
    /**
     * LatLng is parcelable, so writeValue and readValue with its class loader carry it across.
     */
    private LatLng latLng;

    /**
     * Leaves every field null until the setters fill it.
     */
    public LocationDetailVo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor.
        dest.writeString(name);
        dest.writeString(detail);
        // writeValue records the value's type, so a null position comes back as null.
        dest.writeValue(latLng);
    }

    /**
     * Constructor that inflates this object
     *
     * @param in Parcel to use in inflating from
     */
    public LocationDetailVo(Parcel in) {
        super();
        // The read order must match writeToParcel: name, detail, then position.
        this.name = in.readString();
        this.detail = in.readString();
        // Needs LatLng's class loader, because the default loader may not find the class while
        // unparceling.
        this.latLng = (LatLng) in.readValue(LatLng.class.getClassLoader());
    }

    public static final Parcelable.Creator<LocationDetailVo> CREATOR = new Parcelable.Creator<LocationDetailVo>() {
        public LocationDetailVo createFromParcel(Parcel in) {
            return new LocationDetailVo(in);
        }

        public LocationDetailVo[] newArray(int size) {
            return new LocationDetailVo[size];
        }
    };
}
