package com.garnero.consumer.library;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garnero.consumer.CancelBookingActivity;
import com.garnero.consumer.R;
import com.garnero.consumer.constant.CommonConstants;
import com.garnero.consumer.helper.FormatHelper;
import com.garnero.consumer.helper.StringHelper;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.service.OrderService;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base for the screens of an open order (waiting for a partner, partner on the way, trip). It
 * shows the server's order, reloads it on every resume and whenever the push receiver writes the
 * "user information preference" store, and goes on through lyRouter when the order's status
 * belongs to another page.
 */
abstract public class lyBaseOrderActivity extends lyBaseActionBarActivity {

    /**
     * Zero or less means there is no current order, and loadOrder then goes home.
     */
    protected int orderId;
    private int page;
    /**
     * Set once by goOn and never reset. After the first route this instance neither loads nor
     * routes again.
     */
    private boolean leaving;
    private SharedPreferences.OnSharedPreferenceChangeListener orderListener;

    /**
     * The lyRouter page of a server status: 2 pending, 3 accepted to arrived, 4 in progress,
     * 5 completed (the bill), 1 (home) for a cancelled or unknown order.
     */
    public static int pageOfStatus(String status) {
        // A null status would throw here. loadOrder passes optString, which never returns null.
        switch (status) {
            case "pending":
                return CommonConstants.PAGE_ORDER_CONFIRM;
            case "accepted":
            case "arriving":
            case "arrived":
                return CommonConstants.PAGE_WAITING;
            case "in-progress":
                return CommonConstants.PAGE_TRAVELING;
            case "completed":
                return CommonConstants.PAGE_BILL;
            default:
                return CommonConstants.PAGE_LANDING;
        }
    }

    /**
     * Call after setContentView. The intent's order id wins over the stored one (the tour screen
     * stores 0 before opening an order) and becomes the current order.
     */
    protected void initOrder(int page) {
        this.page = page;
        SharedPreferences userInfo = getSharedPreferences("user information preference", MODE_PRIVATE);
        // 0 means the intent carries no order id.
        orderId = getIntent().getIntExtra("sales_order_id", 0);
        SharedPreferences.Editor editor = userInfo.edit();
        if (orderId > 0) {
            editor.putInt("order id", orderId);
        } else {
            // The stored id may be 0 as well, and then the first load sends the screen home.
            orderId = userInfo.getInt("order id", 0);
        }
        editor.putInt("show page", page);
        // The listener is registered only in onResume, so these writes do not trigger a reload.
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A field holds the listener because SharedPreferences keeps its listeners only weakly. A
        // local listener could be collected.
        orderListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // This screen writes these two keys itself, and showOrder writes "service type" on
                // every load. Reloading on them would loop without end.
                if (!"show page".equals(key) && !"service type".equals(key)) {
                    loadOrder();
                }
            }
        };
        getSharedPreferences("user information preference", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(orderListener);
        loadOrder();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must be the same instance that onResume registered, or the old listener stays attached.
        getSharedPreferences("user information preference", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(orderListener);
    }

    protected void loadOrder() {
        if (leaving) {
            return;
        }
        if (orderId <= 0) {
            goOn(CommonConstants.PAGE_LANDING);
            return;
        }
        OrderService orderService = new OrderService(this);
        orderService.setOrderServiceCallBackListener(new OrderService.OrderServiceCallBackListener() {
            @Override
            public void onSuccess(String response, Date serverDate) {
                try {
                    JSONObject order = new JSONObject(response);
                    showOrder(order, serverDate);
                    // The status is read after showOrder, so the card is filled even when the
                    // screen is about to leave.
                    int orderPage = pageOfStatus(order.optString("status"));
                    if (orderPage != page) {
                        goOn(orderPage);
                    }
                } catch (Exception e) {
                    Log.d("loadOrder", e.toString());
                }
            }

            @Override
            public void onFailed(int statusCode, String message) {
                // A failure is only logged. The next resume or store change tries again.
                Log.d("loadOrder", "Failed " + statusCode + " " + message);
            }
        });
        orderService.getBill(orderId, false);
    }

    /**
     * Fills the order card: status, from, to, total and the partner's ETA; shows Cancel when the
     * intent or the receiver's flags allow it for this order.
     */
    protected void showOrder(JSONObject order, Date serverDate) {
        SharedPreferences userInfo = getSharedPreferences("user information preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        // Defaults to 1 when the order has no service_id.
        editor.putInt("service type", order.optInt("service_id", 1));
        editor.commit();

        ((TextView) findViewById(R.id.txtOrderStatus)).setText(new TranslationHelper(this).getName(order.optString("status")));
        ((TextView) findViewById(R.id.txtOrderFrom)).setText(getResources().getString(R.string.from) + ": " + order.optString("from_location_address"));
        // A tour order has no destination.
        ((TextView) findViewById(R.id.txtOrderTo)).setText(order.isNull("to_location_address") ? ""
                : getResources().getString(R.string.to) + ": " + order.optString("to_location_address"));
        ((TextView) findViewById(R.id.txtOrderTotal)).setText(String.format(getResources().getString(R.string.order_total),
                new FormatHelper().formatCurrencyforDoubleRp(order.optDouble("total_due", 0))));

        TextView eta = (TextView) findViewById(R.id.txtOrderEta);
        eta.setVisibility(View.GONE);
        // optString returns a JSON null as the text "null", so both that text and a blank value
        // keep the ETA hidden.
        if (!StringHelper.isBlank(order.optString("eta")) && !"null".equals(order.optString("eta"))) {
            try {
                // The server sends the ETA in UTC without a zone suffix.
                Date dateETA = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").parse(order.optString("eta") + " UTC");
                // Measured against the server's clock, so a wrong device clock does no harm.
                // Division truncates: an ETA of 12:07:59 against a server time of 12:00:00 gives
                // 7. A past ETA gives a negative number, which shows the within-5-minutes text.
                long minutes = (dateETA.getTime() - serverDate.getTime()) / (60L * 1000);
                eta.setText(minutes < 5 ? getResources().getString(R.string.etaWithin5min)
                        : String.format(getResources().getString(R.string.eta), minutes));
                eta.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // An ETA that cannot be parsed stays hidden.
                Log.d("showOrder", "Date Format " + e.toString());
            }
        }

        // The stored flag counts only when its order id matches the one on screen.
        boolean cancelAllowed = getIntent().getBooleanExtra("showCancelButton", false)
                || (userInfo.getBoolean("showcancelbtn", false) && userInfo.getInt("idallowcancel", 0) == orderId);
        findViewById(R.id.btnCancelBooking).setVisibility(cancelAllowed ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the page of the order's status once. A cancelled order is no longer the current one.
     */
    protected void goOn(int orderPage) {
        if (leaving) {
            return;
        }
        // Set before the remove below, because the remove fires the listener, whose loadOrder must
        // stop at the leaving check.
        leaving = true;
        // Pages 1 and lower are home. Dropping "order id" lets the next initOrder fall back to 0.
        if (orderPage <= 1) {
            SharedPreferences.Editor editor = getSharedPreferences("user information preference", MODE_PRIVATE).edit();
            editor.remove("order id");
            editor.commit();
        }
        // Runs before routing, so subclasses can tidy up while the screen is still current.
        onLeave(orderPage);
        new lyRouter(this).routeByStatus(orderPage);
    }

    /**
     * Called once, just before the screen goes on to another page.
     */
    protected void onLeave(int orderPage) {
    }

    public void onCancelBooking(View view) {
        Intent intent = new Intent(this, CancelBookingActivity.class);
        intent.putExtra("sales_order_id", orderId);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The order stays open; Back only moves the task to the background.
        moveTaskToBack(true);
    }
}
