package com.garnero.consumer.service;

/**
 * One line of a bill (an entry of sales_order_details): its name and line total.
 */
public class BillVo {

    private String name;
    private double lineTotal;

    public BillVo(String name, double lineTotal) {
        this.name = name;
        this.lineTotal = lineTotal;
    }

    public String getName() {
        return name;
    }

    public double getLineTotal() {
        return lineTotal;
    }
}
