/*
 * Wraps a growable list of order cards that callers append to and clear; getOrderCardArrayList
 * hands out the field itself, so changes made through it show here.
 */
package com.garnero.consumer.vo;

import com.garnero.consumer.component.lyOrderCard;

import java.util.ArrayList;

public class OrderListVo {

    private ArrayList<lyOrderCard> orderCardArrayList = new ArrayList<lyOrderCard>();

    public ArrayList<lyOrderCard> getOrderCardArrayList() {
        return orderCardArrayList;
    }

    public void addOrderCardArrayList(lyOrderCard orderCard) {
        this.orderCardArrayList.add(orderCard);
    }

    public void clearOrderCardArrayList() {
        this.orderCardArrayList.clear();
    }
}
