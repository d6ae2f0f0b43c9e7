/*
 * Shows the bill screen for the current order and leads on to EndTravelActivity. onCreate calls
 * setUpCardView, which reads "order id" from the "user information preference" store and requests
 * the bill through OrderService. additionalSetting then removes "driver id" and stores PAGE_BILL
 * as the "show page" value. onConfirm forwards the intent's "travelTime" extra, and Back sends the
 * whole task to the background instead of closing the screen.
 */
package com.garnero.consumer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garnero.consumer.constant.CommonConstants;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.service.OrderService;
import com.garnero.consumer.vo.CardItemVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillActivity extends lyBaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settle_payment);
        setUpCardView();
        additionalSetting();
    }
    protected void additionalSetting() {
        SharedPreferences pref = getSharedPreferences("user information preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("driver id");
        editor.putInt("show page", CommonConstants.PAGE_BILL);
        // commit writes synchronously, so the page marker is stored before onCreate returns.
        editor.commit();
    }

    protected void setAdaptor(RecyclerView.Adapter adaptor) {
    }
    /**
     * Returns one card titled with the service-fees string.
     */
    protected List createList()
    {
        List<CardItemVo> item = new ArrayList<CardItemVo>();
        CardItemVo ci = new CardItemVo();
        ci.setTitle(getResources().getString(R.string.serviceFees));
        item.add(ci);

        return item;
    }
    protected void setUpCardView()
    {
        OrderService orderService = new OrderService(BillActivity.this);
        orderService.setOrderServiceCallBackListener(new OrderService.OrderServiceCallBackListener() {
            @Override
            public void onSuccess(String orderServiceResponse, Date orderTime) {
            }

            @Override
            public void onFailed(int errorCode, String message) {

            }
        });
        SharedPreferences pref = getSharedPreferences("user information preference", MODE_PRIVATE);
        // Defaults to 0 when no order id is stored, and that value is passed on unchanged.
        int currentOrderID = pref.getInt("order id", 0);
        orderService.getBill(currentOrderID);
    }

    public void onConfirm(View v){
        Intent intent = getIntent();
        Intent endTravelIntent = new Intent(getApplication(), EndTravelActivity.class);
        // Defaults to 0 when the extra is absent and is carried as a double.
        endTravelIntent.putExtra("travelTime", intent.getDoubleExtra("travelTime", 0));
        startActivity(endTravelIntent);
    }
    @Override
    public void onBackPressed() {
        // Back keeps this activity alive and moves the task behind other apps.
        moveTaskToBack(true);
    }

}
