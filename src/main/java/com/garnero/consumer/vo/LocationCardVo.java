package com.garnero.consumer.vo;

/**
 * A "from" (type 1) or "to" (type 2) card of the pick location list, holding the address and the
 * extra details typed for it.
 */
public class LocationCardVo extends CardItemVo {

    /**
     * Both fields stay null until they are set.
     */
    private String address;
    private String details;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
