/*
 * Sends order requests to the API and reports their results through two listener interfaces. Each
 * public request method builds a URL from an endpoint template in urlProperties and packs any body
 * into name/value pairs. It then sends the request through get, post or put, which pass it to
 * authProcess together with an ACTION_ string. When the request finishes, taskCompletedAction
 * matches that string and checks the expected status code. It then calls
 * orderServiceCallBackListener, or for order history parses the JSON into an OrderListVo and
 * passes it to listServiceCallBackListener.
 */
package com.garnero.consumer.service;

import android.content.Context;
import android.util.Log;

import com.garnero.consumer.component.lyOrderCard;
import com.garnero.consumer.helper.StringHelper;
import com.garnero.consumer.task.ServiceTask;
import com.garnero.consumer.vo.ExtraItemVo;
import com.garnero.consumer.vo.OrderListVo;
import com.garnero.consumer.vo.PickSummaryVo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderService extends OAuthBaseService implements ServiceTask.TaskCallbackListener {

    /**
     * Each request carries one of these tags, and taskCompletedAction compares against them with
     * equals to choose the success code and the listener, so no two of them may share a value.
     */
    public static final String ACTION_CREATE_ORDER = "create order";
    public static final String ACTION_REVIEW = "review";
    public static final String ACTION_BILL = "bill";
    public static final String ACTION_CHANGE_ORDER_STATUS = "change order status";
    public static final String ACTION_CANCEL = "get_cancel_reasons";
    public static final String ACTION_PARTNER_LOCATION = "partner location";
    public static final String ACTION_GET_MY_ORDER = "get_my_order";
    public static final String ACTION_GET_PAYMENT_METHODS = "get_payment_methods";
    public static final String ACTION_SEND_ORDER_STATUS = "send_order_status";
    public static final String ACTION_GET_ORDER_HISTORY = "get_order_history";

    /**
     * Receives the result of every action except order history; it is called without a null check,
     * so it has to be set before such a request finishes.
     */
    protected OrderServiceCallBackListener orderServiceCallBackListener;
    /**
     * Receives only ACTION_GET_ORDER_HISTORY results, already parsed by convertOrderList.
     */
    protected ListServiceCallBackListener listServiceCallBackListener;

    public static final String ORDER_STATUS_CANCEL = "consumer-canceled";
    /**
     * convertOrderList treats this status like a blank one when it chooses the card layout.
     */
    public static final String ORDER_STATUS_PENDING = "pending";

    public OrderService(Context context) {
        super(context);
    }

    /**
     * onSuccess gets the raw response body and the statusUpdated date handed to
     * taskCompletedAction; onFailed gets any other status code with the body.
     */
    public interface OrderServiceCallBackListener {
        public void onSuccess(String response, Date statusUpdated);
        public void onFailed(int statusCode, String response);
    }

    /**
     * onSuccess may receive null when the history response is not a JSON array.
     */
    public interface ListServiceCallBackListener {
        public void onSuccess(OrderListVo response);
        public void onFailed(int statusCode, String response);
    }

    public void setOrderServiceCallBackListener(OrderServiceCallBackListener orderServiceCallBackListener) {
        this.orderServiceCallBackListener = orderServiceCallBackListener;
    }

    public void setListServiceCallBackListener(ListServiceCallBackListener listServiceCallBackListener) {
        this.listServiceCallBackListener = listServiceCallBackListener;
    }

    /**
     * Short form that shows the loading dialog.
     */
    public void get(String url, String action) {
        this.get(url,action,true);
    }

    @Override
    public void get(String url, String action, boolean showDialogLoading) {
        // The parent's version runs first with the dialog flag, then authProcess sends the request
        // as GET with no body; the action tag comes back to taskCompletedAction.
        super.get(url, action, showDialogLoading);
        authProcess(url, action, ServiceTask.METHOD_GET, null);
    }

    public void post(String url, String action, List<BasicNameValuePair> postData) {
        this.post(url,action,postData,true);
    }

    @Override
    protected void post(String url, String action, List<BasicNameValuePair> postData, boolean showDialogLoading) {
        // Same order as get: parent first, then authProcess with POST and the pairs as body.
        super.post(url, action, postData, showDialogLoading);
        authProcess(url, action, ServiceTask.METHOD_POST, postData);
    }

    public void put(String url, String action, List<BasicNameValuePair> postData) {
        this.put(url,action,postData,true);
    }

    @Override
    protected void put(String url, String action, List<BasicNameValuePair> postData, boolean showDialogLoading) {
        // Same order again, with PUT.
        super.put(url, action, postData, showDialogLoading);
        authProcess(url, action, ServiceTask.METHOD_PUT, postData);
    }

    public void createOrder( PickSummaryVo pickSummaryVo, List<ExtraItemVo> extraList, ExtraItemVo tipsToFind) {
        // Reports success only for status 201.
        String url = getApiEndPointUrl(urlProperties.get("urlEPCreateOrder").toString());
        this.post(url, ACTION_CREATE_ORDER, convertCreateOrderToParam(pickSummaryVo,extraList, tipsToFind));
    }

    /**
     * Builds the create-order body: quotation_id, tips, one details entry per extra, the optional
     * item and cost, the payment method id and the nonce. tipsToFind and extraList are always
     * read, so neither may be null.
     */
    private List<BasicNameValuePair> convertCreateOrderToParam(PickSummaryVo pickSummaryVo, List<ExtraItemVo> extraList, ExtraItemVo tipsToFind) {
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        data.add(new BasicNameValuePair("quotation_id", "" + pickSummaryVo.getQuotationId()));

        //tips
        data.add(new BasicNameValuePair("tips", "" + tipsToFind.getCost()));
        

        // if no extra details is set.
        if(extraList.size() <= 0) {
            // With no extras the body still carries one details entry, at index 0 with quantity 0.
            data.add(new BasicNameValuePair(String.format("details[%d][order_qty]", 0), "0"));
        } else {
            for(ExtraItemVo extraItemVo : extraList) {
                // Number pickers send their chosen quantity, checkboxes and drop-downs always send
                // 1, and any other type adds no entry; a number picker with id 5 and quantity 3
                // adds details[5][order_qty]=3.
                switch(extraItemVo.getType()) {
                    case ExtraItemVo.NUMBER_PICKER :
                        data.add(new BasicNameValuePair(String.format("details[%d][order_qty]", extraItemVo.getId()), "" + extraItemVo.getQuantity()));
                        break;
                    case ExtraItemVo.CHECKBOX :
                        data.add(new BasicNameValuePair(String.format("details[%d][order_qty]", extraItemVo.getId()), "1"));
                        break;
                    case ExtraItemVo.DROP_DOWN :
                        data.add(new BasicNameValuePair(String.format("details[%d][order_qty]", extraItemVo.getId()), "1"));
                        break;
                }
            }
        }

        // what a courier carries or a shopping run buys, and the shopping's cost
        if (pickSummaryVo.getItem() != null) {
            data.add(new BasicNameValuePair("item", pickSummaryVo.getItem()));
        }
        // Each of these keys is left out when its getter returns null.
        if (pickSummaryVo.getCost() != null) {
            data.add(new BasicNameValuePair("cost", "" + pickSummaryVo.getCost()));
        }

        //payment
        data.add(new BasicNameValuePair("service_payment_method_id", "" + pickSummaryVo.getPayById()));

        //nonce
        data.add(new BasicNameValuePair("payment_method_nonce", "" + pickSummaryVo.getNonce()));

        return data;
    }

    public void review( int sales_order_id, float rating, String comment) {
        // Success for a review is status 201.
        String url = getApiEndPointUrl(urlProperties.get("urlEPReview").toString());
        this.post(url, ACTION_REVIEW, convertReviewToParam(sales_order_id, rating, comment));
    }

    private List<BasicNameValuePair> convertReviewToParam(int sales_order_id, float rating, String comment) {
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        data.add(new BasicNameValuePair("sales_order_id", "" + sales_order_id));
        // The float goes out in Java's text form, so a rating of 4 is sent as "4.0".
        data.add(new BasicNameValuePair("rating", "" + rating));
        data.add(new BasicNameValuePair("comment", comment));
        return data;
    }

    public void getBill(int orderId) {
        Log.d("getBill", "OrderService");
        // Defaults to showing the loading dialog.
        getBill(orderId, true);
    }

    public void getBill(int orderId, boolean showDialogLoading) {
        // Ids of zero or below send nothing, so no listener method is called for them.
        if(orderId > 0) {
            // String.format puts the order id into the bill endpoint template.
            String url = String.format(getApiEndPointUrl(urlProperties.get("urlEPBill").toString()), orderId);
            this.get(url, ACTION_BILL, showDialogLoading);
        }
    }

    public void changeOrderStatus(int orderId, String status) {
        this.changeOrderStatus(orderId, status, null);
    }

    public void changeOrderStatus(int orderId, String status, String reasonId) {
        // The third argument is sent as the comment purpose id, with no free-text comment.
        this.changeOrderStatus(orderId, status, reasonId, null);
    }

    public void changeOrderStatus(int orderId, String status, String commentPurpose, String comment) {
        // Takes the bill URL for the same order, appends /status and sends a PUT.
        String url = String.format(getApiEndPointUrl(urlProperties.get("urlEPBill").toString()), orderId) + "/status";
        this.put(url, ACTION_CHANGE_ORDER_STATUS, convertChangeOrderStatusToParam(status, commentPurpose, comment));
    }

    private List<BasicNameValuePair> convertChangeOrderStatusToParam(String status, String commentPurpose, String comment) {
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        data.add(new BasicNameValuePair("status", status));
        // A blank purpose or comment leaves out its key, so a plain status change sends only
        // status.
        if(!StringHelper.isBlank(commentPurpose)) data.add(new BasicNameValuePair("comment[comment_purpose_id]", commentPurpose));
        if(!StringHelper.isBlank(comment)) data.add(new BasicNameValuePair("comment[comment]", comment));
        return data;
    }

    public void getCancelReason(int orderId) {
        String url = String.format(getApiEndPointUrl(urlProperties.get("urlEPCancelReason").toString()), orderId);
        // Uses the form of get that shows the loading dialog.
        this.get(url, ACTION_CANCEL);
    }

    public void getPartnerLocation(int orderId) {
        String url = String.format(getApiEndPointUrl(urlProperties.get("urlEPPartnerLocation").toString()), orderId);
        // This request and the two after it skip the loading dialog.
        this.get(url, ACTION_PARTNER_LOCATION, false);
    }

    public void getMyOrder() {
        String url = getApiEndPointUrl(urlProperties.get("urlEP999").toString());
        this.get(url, ACTION_GET_MY_ORDER, false);
    }

    public void getPaymentMethods(int productId) {
        String url = String.format(getApiEndPointUrl(urlProperties.get("urlEPPaymentMethods").toString()), productId);
        this.get(url, ACTION_GET_PAYMENT_METHODS, false);
    }

    public void sendStatus(String action, int orderId) {
        // The path is the create-order endpoint plus /<orderId>/status, so order 42 ends in
        // /42/status; the action argument is the status value for the body, not an ACTION_ tag.
        String url = getApiEndPointUrl(urlProperties.get("urlEPCreateOrder").toString());
        url = url + "/" + orderId + "/status";
        this.put(url, ACTION_SEND_ORDER_STATUS, convertStatusToParam(action));
    }

    private List<BasicNameValuePair> convertStatusToParam(String action) {
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        data.add(new BasicNameValuePair("status",action));
        return data;
    }

    public void getOrderHistory(int number) {
        String url = String.format(getApiEndPointUrl(urlProperties.get("urlEPOrderHistory").toString()), number);
        // String.format puts the number into the history template; the parsed result goes to
        // listServiceCallBackListener.
        this.get(url, ACTION_GET_ORDER_HISTORY);
    }

    /**
     * Turns the history JSON array into an OrderListVo of cards. It returns null when the response
     * is not a JSON array, and when a JSONException occurs partway through, it returns the cards
     * built up to that point.
     */
    private OrderListVo convertOrderList(String response) {
        Log.d("getOrderList", response);

        // kk reads hours as 1 to 24; the display form uses the device locale with a medium date
        // and a short time.
        final String ORDER_HISTORY_PARSER_FORMAT = "yyyy-MM-dd kk:mm:ss";
        SimpleDateFormat orderHistoryParser = new SimpleDateFormat(ORDER_HISTORY_PARSER_FORMAT);
        DateFormat orderHistoryFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());

        OrderListVo availableOrders = null;
        JSONArray jArray = null;
        try {
            jArray = new JSONArray(response);
            availableOrders = new OrderListVo();
            availableOrders.clearOrderCardArrayList();

            for(int i=0; i < jArray.length(); i++){
                String tips = "0";
                // optString gives "null" for a JSON null and "" for a missing key, and both leave
                // tips at "0". Any other value is rounded to a whole number, so "12.5" becomes
                // "13".
                if(!jArray.optJSONObject(i).optString("tips").equals("null") && !jArray.optJSONObject(i).optString("tips").isEmpty()) {
                    tips = String.valueOf((int) Math.round(Double.parseDouble( jArray.optJSONObject(i).optString("tips"))));
                }
                Date servicePlacedDate = new Date();
                String servicePlacedDateStr = "";
                try {
                    String serviceDate = jArray.optJSONObject(i).optString("service_date");
                    // A missing or null service date is shown as "now".
                    if(serviceDate == null || serviceDate.isEmpty() || serviceDate.equals("null")) {
                        servicePlacedDateStr = "now";
                    } else {
                        servicePlacedDateStr = orderHistoryFormatter.format(orderHistoryParser.parse(serviceDate));
                    }
                } catch(Exception e) {
                    // an unparseable date leaves the display text empty
                }


                lyOrderCard oc;
                String fromAddress = jArray.optJSONObject(i).optString("from_location_address");
                String toAddress = jArray.optJSONObject(i).optString("to_location_address");
                int orderId = Integer.parseInt(jArray.optJSONObject(i).optString("sales_order_id"));
                String status = jArray.optJSONObject(i).optString("status");
                // A blank or pending order gets the card form with tips and no total; any other
                // status gets the form with total due, status and payment type.
                if(status.equals("null") || status.isEmpty() || status.equals(OrderService.ORDER_STATUS_PENDING)) {
                    oc = new lyOrderCard("Travel", tips, servicePlacedDateStr, orderId, fromAddress, toAddress);
                } else {
                    // service_payment_method holds a JSON object, either nested or as a string.
                    // Like tips, "null" or empty leaves the payment type empty.
                    String paymentType = "";
                    String paymentMethod = jArray.optJSONObject(i).optString("service_payment_method");
                    if(!paymentMethod.equals("null") && !paymentMethod.isEmpty()) {
                        paymentType = (new JSONObject(paymentMethod)).optJSONObject("payment_method").optString("code");
                    }
                    String totalDue = "0";
                    if(!jArray.optJSONObject(i).optString("total_due").equals("null") && !jArray.optJSONObject(i).optString("total_due").isEmpty()) {
                        // Rounded like tips, so "49.49" becomes "49".
                        totalDue = String.valueOf((int) Math.round(Double.parseDouble(jArray.optJSONObject(i).optString("total_due"))));
                    }
                    oc = new lyOrderCard(orderId, totalDue, status, servicePlacedDateStr, fromAddress, toAddress, paymentType);
                }
                availableOrders.addOrderCardArrayList(oc);
            }
        } catch (JSONException e) {
            Log.d("convTag",e.toString());
        }

        return availableOrders;
    }

    @Override
    protected void taskCompletedAction(final int statusCode, final String response, String action, Date statusUpdated) {
        // Create order and review succeed only on 201, and the other single-request actions on
        // 200; an action not listed here calls no listener.
        if (ACTION_CREATE_ORDER.equals(action)) {
            if (statusCode == 201) {
                orderServiceCallBackListener.onSuccess(response, statusUpdated);
            } else {
                orderServiceCallBackListener.onFailed(statusCode, response);
            }
        } else if (ACTION_REVIEW.equals(action)) {
            if (statusCode == 201) {
                orderServiceCallBackListener.onSuccess(response, statusUpdated);
            } else {
                orderServiceCallBackListener.onFailed(statusCode, response);
            }
        } else if (ACTION_BILL.equals(action)) {
            Log.d("get bill",response);
            if (statusCode == 200) {
                orderServiceCallBackListener.onSuccess(response, statusUpdated);
            } else {
                orderServiceCallBackListener.onFailed(statusCode, response);
            }
        } else if (ACTION_CHANGE_ORDER_STATUS.equals(action)) {
            if (statusCode == 200) {
                orderServiceCallBackListener.onSuccess(response, statusUpdated);
            } else {
                orderServiceCallBackListener.onFailed(statusCode, response);
            }
        } else if (ACTION_CANCEL.equals(action)) {
            if (statusCode == 200) {
                orderServiceCallBackListener.onSuccess(response, statusUpdated);
            } else {
                orderServiceCallBackListener.onFailed(statusCode, response);
            }
        } else if (ACTION_PARTNER_LOCATION.equals(action)) {
            if (statusCode == 200) {
                orderServiceCallBackListener.onSuccess(response, statusUpdated);
            } else {
                orderServiceCallBackListener.onFailed(statusCode, response);
            }
        } else if (ACTION_GET_MY_ORDER.equals(action)) {
            if (statusCode == 200) {
                orderServiceCallBackListener.onSuccess(response, statusUpdated);
            } else {
                orderServiceCallBackListener.onFailed(statusCode, response);
            }
        } else if (ACTION_GET_PAYMENT_METHODS.equals(action)) {
            if (statusCode == 200) {
                orderServiceCallBackListener.onSuccess(response, statusUpdated);
            } else {
                orderServiceCallBackListener.onFailed(statusCode, response);
            }
        } else if (ACTION_SEND_ORDER_STATUS.equals(action)) {
            if (statusCode == 200) {
                orderServiceCallBackListener.onSuccess(response, statusUpdated);
            } else {
                orderServiceCallBackListener.onFailed(statusCode, response);
            }
        } else if (ACTION_GET_ORDER_HISTORY.equals(action)) {
            if (statusCode == 200) {
                // Only this branch parses the body before calling back, and it uses the list
                // listener.
                listServiceCallBackListener.onSuccess(convertOrderList(response));
            } else {
                listServiceCallBackListener.onFailed(statusCode, response);
            }
        }
    }

}
