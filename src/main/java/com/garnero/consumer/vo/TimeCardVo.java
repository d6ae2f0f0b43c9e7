package com.garnero.consumer.vo;

/**
 * The pickup time card (type 3): either "pick up now" or a date ("MMM dd, yyyy") and time
 * ("HH:mm") shown as text.
 */
public class TimeCardVo extends CardItemVo {

    private String pickupDate;
    private String pickupTime;
    /**
     * False by default, so a new card counts as scheduled until setPickupNow says otherwise.
     */
    private boolean pickupNow;

    public String getPickupDate() {
        return pickupDate;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public boolean isPickupNow() {
        return pickupNow;
    }

    /**
     * A null value counts as a scheduled pickup.
     */
    public void setPickupNow(Boolean pickupNow) {
        // Avoids unboxing a null. Null and FALSE both give false.
        this.pickupNow = pickupNow != null && pickupNow;
    }
}
