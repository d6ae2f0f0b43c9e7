/*
 * Carries one tour's id, name, description link, base charge, end date and start time limit
 * between screens. Each field is written to a Parcel in a fixed order and read back in that same
 * order.
 */
package com.garnero.consumer.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tour, parcelable only (also being Serializable would make putExtra ambiguous). The
 * description is a URL to the tour page; toDate is UTC "yyyy-MM-dd HH:mm:ss" or null and
 * startTimeLimit is in seconds.
 */
public class TourDetailVo implements Parcelable {

    private int tourID;
    private String tourName;
    private String tourDescription;
    private double baseCharge;
    private String toDate;
    private double startTimeLimit;

    public TourDetailVo() {
    }

    public int getTourID() {
        return tourID;
    }

    public void setTourID(int tourID) {
        this.tourID = tourID;
    }

    public String getTourName() {
        return tourName;
    }

    public void setTourName(String tourName) {
        this.tourName = tourName;
    }

    public String getTourDescription() {
        return tourDescription;
    }

    public void setTourDescription(String tourDescription) {
        this.tourDescription = tourDescription;
    }

    public double getBaseCharge() {
        return baseCharge;
    }

    public void setBaseCharge(double baseCharge) {
        this.baseCharge = baseCharge;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public double getStartTimeLimit() {
        return startTimeLimit;
    }

    public void setStartTimeLimit(double startTimeLimit) {
        this.startTimeLimit = startTimeLimit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes here pair one to one with the reads in the Parcel constructor; any new field
        // must be added at the same position in both.
        dest.writeInt(tourID);
        dest.writeString(tourName);
        dest.writeString(tourDescription);
        dest.writeDouble(baseCharge);
        // writeString accepts null, so a tour without an end date comes back with toDate null.
        dest.writeString(toDate);
        dest.writeDouble(startTimeLimit);
    }

    /**
     * Constructor that inflates this object
     *
     * @param in Parcel to use in inflating from
     */
    public TourDetailVo(Parcel in) {
        super();
        // Fields are read in exactly the order writeToParcel wrote them, the id first and the
        // start time limit last.
        this.tourID = in.readInt();
        this.tourName = in.readString();
        this.tourDescription = in.readString();
        this.baseCharge = in.readDouble();
        this.toDate = in.readString();
        this.startTimeLimit = in.readDouble();
    }

    /**
     * Required by Parcelable; newArray only allocates an empty array of the given size for the
     * framework to fill.
     */
    public static final Parcelable.Creator<TourDetailVo> CREATOR = new Parcelable.Creator<TourDetailVo>() {
        public TourDetailVo createFromParcel(Parcel in) {
            return new TourDetailVo(in);
        }

        public TourDetailVo[] newArray(int size) {
            return new TourDetailVo[size];
        }
    };
}
