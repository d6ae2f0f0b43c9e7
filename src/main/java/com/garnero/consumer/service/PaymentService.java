/*
 * Sends payment requests for a client token, a payment nonce, products, settlement, top-ups and
 * code redemption, and reports results through two listener interfaces. Each request goes out
 * through get or post, which call the parent and then authProcess with an ACTION_ tag. When the
 * request finishes, taskCompletedAction matches the tag, checks for 201 or 200, and calls a
 * listener. The client-token action reports to paymentServiceCTCallBackListener and every other
 * action to paymentServiceDefaultCallBackListener, so the listener an action needs must be set
 * before the request finishes.
 */
package com.garnero.consumer.service;

import android.content.Context;

import com.garnero.consumer.task.ServiceTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PaymentService extends OAuthBaseService {

    /**
     * taskCompletedAction compares the finished request's tag against these with equals, so every
     * value has to differ.
     */
    public static final String ACTION_GET_CLIENT_TOKEN = "get_client_token";
    public static final String ACTION_POST_NONCE = "post_nonce";
    public static final String ACTION_SETTLE_PAYMENT = "settle_payment";
    public static final String ACTION_TOPUP_CREDIT_CARD = "topup_credit_card";
    public static final String ACTION_TOPUP_BANK_TRANSFER = "topup_bank_transfer";
    public static final String ACTION_GET_PRODUCT = "get_product";
    public static final String ACTION_REDEEM = "redeem";

    /**
     * Called for every action except the client token, without a null check.
     */
    protected PaymentServiceDefaultCallBackListener paymentServiceDefaultCallBackListener;
    /**
     * Called only for ACTION_GET_CLIENT_TOKEN.
     */
    protected PaymentServiceCTCallBackListener paymentServiceCTCallBackListener;

    public PaymentService(Context context) {
        super(context);
    }

    /**
     * Short form that shows the loading dialog.
     */
    public void get(String url, String action) {
        this.get(url,action,true);
    }

    public void setPaymentServiceDefaultCallBackListener(PaymentServiceDefaultCallBackListener paymentServiceDefaultCallBackListener) {
        this.paymentServiceDefaultCallBackListener = paymentServiceDefaultCallBackListener;
    }

    public void setPaymentServiceCTCallBackListener(PaymentServiceCTCallBackListener paymentServiceCTCallBackListener) {
        this.paymentServiceCTCallBackListener = paymentServiceCTCallBackListener;
    }

    @Override
    public void get(String url, String action, boolean showDialogLoading) {
        // Parent first with the dialog flag, then authProcess sends a GET with no body.
        super.get(url, action, showDialogLoading);
        authProcess(url, action, ServiceTask.METHOD_GET, null);
    }

    public void post(String url, String action, List<BasicNameValuePair> postData) {
        this.post(url,action,postData,true);
    }

    @Override
    protected void post(String url, String action, List<BasicNameValuePair> postData, boolean showDialogLoading) {
        // Same order, with POST and the pairs as body.
        super.post(url, action, postData, showDialogLoading);
        authProcess(url, action, ServiceTask.METHOD_POST, postData);
    }

    //Client Token
    public void getClientToken() {
        // Posts with no body; success is 201, reported to the client-token listener.
        String url = getApiEndPointUrl(urlProperties.get("urlEPBraintreeToken").toString());
        this.post(url, ACTION_GET_CLIENT_TOKEN, null);
    }

    //Payment Nonce
    public void sendNonce(String paymentMethodNonce) {
        // This address is fixed here instead of read from urlProperties; success is 200.
        String url = "https://api-devel.example/api/v1/client_tokens";
        this.post(url, ACTION_POST_NONCE, convertNonceToParam(paymentMethodNonce));
    }

    //Get Products
    public void getProduct(String type, String active) {
        String url = getApiEndPointUrl(urlProperties.get("urlEPGetProducts").toString());
        // The two values are appended as given, so type t and active a give a URL ending in
        // ?product_type=t&payment_method_code=a.
        url = url + "?product_type=" + type + "&payment_method_code=" + active;
        this.get(url, ACTION_GET_PRODUCT);
    }

    //Settle Payment
    public void settlePayment(int paymentId) {
        // String.format puts the payment id into the template; the POST has no body and succeeds
        // on 201.
        String url = String.format(getApiEndPointUrl(urlProperties.get("urlEPSettlePayment").toString()), paymentId);
        this.post(url, ACTION_SETTLE_PAYMENT, null);
    }

    //Topup
    public void topupByCreditCard(int productPaymentMethodId, String nonce) {
        // Both top-ups post to the same endpoint, and payment_method_code in the body tells them
        // apart.
        String url = getApiEndPointUrl(urlProperties.get("urlEPCreditTopup").toString());
        this.post(url, ACTION_TOPUP_CREDIT_CARD, convertCreditCardTopupToParam(productPaymentMethodId, nonce));
    }

    public void topupByBankTransfer(int productPaymentMethodId, String datesqlstr, String reference_code) {
        String url = getApiEndPointUrl(urlProperties.get("urlEPCreditTopup").toString());
        this.post(url, ACTION_TOPUP_BANK_TRANSFER, convertBankTransferTopupToParam(productPaymentMethodId, datesqlstr, reference_code));
    }

    //Redeem
    public void redeem(String code) {
        String url = getApiEndPointUrl(urlProperties.get("urlEPRedeem").toString());
        // The code is the only field in the body; success is 201.
        this.post(url, ACTION_REDEEM, convertRedeemCodeToParam(code));
    }


    private List<BasicNameValuePair> convertNonceToParam(String paymentMethodNonce) {
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        data.add(new BasicNameValuePair("payment_method_nonce", paymentMethodNonce));
        return data;
    }

    private List<BasicNameValuePair> convertCreditCardTopupToParam(int productPaymentMethodId, String nonce) {
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        // The code is fixed to creditcard, and the nonce goes with it.
        data.add(new BasicNameValuePair("payment_method_code", "creditcard"));
        data.add(new BasicNameValuePair("product_payment_method_id", "" + productPaymentMethodId));
        data.add(new BasicNameValuePair("payment_method_nonce", nonce));
        return data;
    }

    private List<BasicNameValuePair> convertBankTransferTopupToParam(int productPaymentMethodId, String datesqlstr, String reference_code) {
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        // The code is fixed to banktransfer; the date string is sent exactly as the caller
        // formatted it.
        data.add(new BasicNameValuePair("payment_method_code", "banktransfer"));
        data.add(new BasicNameValuePair("product_payment_method_id", "" + productPaymentMethodId));
        data.add(new BasicNameValuePair("payment_date", "" + datesqlstr));
        data.add(new BasicNameValuePair("reference_code", reference_code));
        return data;
    }

    private List<BasicNameValuePair> convertRedeemCodeToParam(String code) {
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        data.add(new BasicNameValuePair("code", code));
        return data;
    }

    @Override
    protected void taskCompletedAction(int statusCode, String response, String action, Date statusUpdated) {
        // The client token, settlement, both top-ups and redeem succeed on 201, the nonce and the
        // product list on 200; any other action calls no listener.
        if (ACTION_GET_CLIENT_TOKEN.equals(action)) {
            if (statusCode == 201) {
                paymentServiceCTCallBackListener.onSuccess(response);
            } else {
                paymentServiceCTCallBackListener.onFailed(statusCode, response);
            }
        } else if (ACTION_POST_NONCE.equals(action)) {
            if (statusCode == 200) {
                paymentServiceDefaultCallBackListener.onSuccess(response);
            } else {
                paymentServiceDefaultCallBackListener.onFailed(statusCode, response);
            }
        } else if (ACTION_GET_PRODUCT.equals(action)) {
            if (statusCode == 200) {
                paymentServiceDefaultCallBackListener.onSuccess(response);
            } else {
                paymentServiceDefaultCallBackListener.onFailed(statusCode, response);
            }
        } else if (ACTION_SETTLE_PAYMENT.equals(action)) {
            if (statusCode == 201) {
                paymentServiceDefaultCallBackListener.onSuccess(response);
            } else {
                paymentServiceDefaultCallBackListener.onFailed(statusCode, response);
            }
        } else if (ACTION_TOPUP_CREDIT_CARD.equals(action)) {
            if (statusCode == 201) {
                paymentServiceDefaultCallBackListener.onSuccess(response);
            } else {
                paymentServiceDefaultCallBackListener.onFailed(statusCode, response);
            }
        } else if (ACTION_TOPUP_BANK_TRANSFER.equals(action)) {
            if (statusCode == 201) {
                paymentServiceDefaultCallBackListener.onSuccess(response);
            } else {
                paymentServiceDefaultCallBackListener.onFailed(statusCode, response);
            }
        } else if (ACTION_REDEEM.equals(action)) {
            if (statusCode == 201) {
                paymentServiceDefaultCallBackListener.onSuccess(response);
            } else {
                paymentServiceDefaultCallBackListener.onFailed(statusCode, response);
            }
        }
    }

    /**
     * Has the same methods as the default listener, but only the client-token action calls it.
     */
    public interface PaymentServiceCTCallBackListener {
        public void onSuccess(String response);
        public void onFailed(int statusCode, String response);
    }

    public interface PaymentServiceDefaultCallBackListener {
        public void onSuccess(String response);
        public void onFailed(int statusCode, String response);
    }
}
