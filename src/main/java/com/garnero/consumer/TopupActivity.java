/*
 * Lets the user pick a top-up product from a server-supplied list and pay for it by credit card.
 * onCreate loads the list through PaymentService. Its success callback turns the JSON array into
 * PaymentProduct entries and row labels kept in the same order, so a tapped row's position picks
 * the matching product. onContinue starts the Braintree payment only when the chosen product's id
 * is non-zero. The nonce then arrives in assignNonce, which sends the top-up request and reports
 * the result in a dialog.
 */
package com.garnero.consumer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnero.consumer.helper.FormatHelper;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.library.lyBasePaymentActivity;
import com.garnero.consumer.service.PaymentService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopupActivity extends lyBasePaymentActivity implements AdapterView.OnItemClickListener {

    private View mEmptyView;
    private ListView productList;
    private ArrayList<PaymentProduct> paymentProducts=new ArrayList<>();

    private PaymentProduct chosenProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topup);

        productList=(ListView)findViewById(R.id.productList);
        // A placeholder with id 0 means nothing is selected yet, so pressing continue before any
        // tap shows an alert instead of starting a payment.
        chosenProduct=new PaymentProduct();
        chosenProduct.productId=0;

        getProductList();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Rows are built from labels in the same order as paymentProducts, so row 2 maps to
     * paymentProducts.get(2); the two must stay parallel.
     */
    private void setProductList(ArrayList<String> strings) {
        ArrayAdapter adapter = new ArrayAdapter<String>(TopupActivity.this, R.layout.right_list_item_single_choice, strings);

        productList.setAdapter(adapter);
        productList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Row taps are handled by this anonymous listener, which stores the product and
                // shows its name in the ordered-product label.
                chosenProduct = paymentProducts.get(position);
                ((TextView)TopupActivity.this.findViewById(R.id.lblOrderedProduct)).setText(chosenProduct.productName);
            }
        });
    }

    private void getProductList() {
        // The list is replaced before the request, so the callback fills a fresh list whose
        // indexes start at 0, matching the new adapter.
        paymentProducts = new ArrayList<PaymentProduct>();

        PaymentService paymentService = new PaymentService(TopupActivity.this);
        paymentService.setPaymentServiceDefaultCallBackListener(new PaymentService.PaymentServiceDefaultCallBackListener() {
            @Override
            public void onSuccess(String response) {
                Log.d("Product list", response);

                try {
                    // Expects an array of objects with string fields product_payment_method_id,
                    // name and amount. A null entry, or a missing or non-numeric id or amount,
                    // throws and is caught below, so no adapter is set for that response.
                    JSONArray results = new JSONArray(response);
                    ArrayList<String> data = new ArrayList<>();
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.optJSONObject(i);

                        PaymentProduct paymentProduct = new PaymentProduct();
                        // optString returns an empty string for a missing key, and parseInt on it
                        // throws NumberFormatException.
                        paymentProduct.productId = Integer.parseInt(result.optString("product_payment_method_id"));
                        paymentProduct.productName = result.optString("name");
                        paymentProduct.productAmount = Double.valueOf(result.optString("amount"));

                        paymentProducts.add(paymentProduct);
                        data.add(paymentProduct.productName);
                    }

                    setProductList(data);
                }
                catch (Exception ex) {
                    Log.d("getproductlist", ex.toString());
                }
            }

            @Override
            public void onFailed(int code, String error) {
                // A failed load is only logged, leaving the list empty and chosenProduct at id 0.
                Log.d("Product list", code+" "+error);
            }
        });
        // The response arrives later in the listener above, so paymentProducts is filled
        // asynchronously after onCreate returns.
        paymentService.getProduct("topup", "creditcard");
        logUADByActivityAction(this.getClass().getName(), "get_product");
    }

    public void onContinue(View view) {
        FormatHelper formatHelper=new FormatHelper();
        // The amount goes through FormatHelper before being handed to startBraintreePayment.
        if (chosenProduct.productId!=0)
            startBraintreePayment(formatHelper.formatCurrencyforDoubleRp(chosenProduct.productAmount));
        else
            showAlert(this, getResources().getString(R.string.alert_select_product));
    }

    @Override
    protected void assignNonce(String nonce) {
        Log.d("nonce", "settle");
        super.assignNonce(nonce);
        purchaseCredit(nonce);
    }

    private void purchaseCredit(String nonce) {
        PaymentService paymentService = new PaymentService(TopupActivity.this);
        paymentService.setPaymentServiceDefaultCallBackListener(new PaymentService.PaymentServiceDefaultCallBackListener() {
            // Status codes compared in onFailed; INSERT_FAILED has no case of its own, so it falls
            // to the default server-unavailable alert.
            private final int INVALID_INPUT=422;
            private final int INSERT_FAILED=500;
            private final int DEVICE_OFFLINE=0;
            @Override
            public void onSuccess(String response) {
                // The dialog cannot be cancelled, so OK is the only way out, and it closes the
                // activity after a successful top-up.
                new AlertDialog.Builder(TopupActivity.this)
                        .setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.alert_purchase_success))
                        .setCancelable(false)
                        .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                finish();
                            }
                        }).create().show();
            }

            @Override
            public void onFailed(int code, String error) {
                TranslationHelper translationHelper=new TranslationHelper(TopupActivity.this);
                String alertTitle = null, alertText=null;
                switch (code) {
                    case DEVICE_OFFLINE:
                        alertTitle=getResources().getString(R.string.alert_offline_title);
                        alertText=getResources().getString(R.string.alert_offline_text);
                        break;
                    case INVALID_INPUT:
                        alertTitle=getResources().getString(R.string.app_name);
                        // For a 422 the server's error text is looked up in TranslationHelper; a
                        // null result clears the title, and no alert is shown.
                        alertText=translationHelper.getAlertMessage(error);
                        if (alertText==null)
                            alertTitle=null;
                        break;
                    default:
                        alertTitle=getResources().getString(R.string.app_name);
                        alertText=getResources().getString(R.string.server_unavailable);
                }
                if (alertTitle!=null)
                    showAlert(TopupActivity.this, alertTitle, alertText);
            }
        });
        // The product id is read from chosenProduct when the nonce arrives, not when continue was
        // pressed.
        paymentService.topupByCreditCard(chosenProduct.productId, nonce);
        logUADByActivityAction(this.getClass().getName(), "topup_credit_card");
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * One entry per product object in the server response: the product id, display name and price.
     */
    private class PaymentProduct {
        public int productId;
        public String productName;
        public double productAmount;
    }
}
