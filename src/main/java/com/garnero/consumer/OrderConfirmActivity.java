package com.garnero.consumer;

import android.os.Bundle;

import com.garnero.consumer.constant.CommonConstants;
import com.garnero.consumer.library.lyBaseOrderActivity;

/**
 * Waiting for a partner to take the order (page 2). It goes on to the waiting screen once a
 * partner accepts, and offers Cancel when no partner is found.
 */
public class OrderConfirmActivity extends lyBaseOrderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);
        // initOrder runs after the layout is set and gets this screen's page constant.
        initOrder(CommonConstants.PAGE_ORDER_CONFIRM);
    }
}
