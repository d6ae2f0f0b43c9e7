/*
 * Lets the user pick a bank-transfer top-up product from a server list, then continues to
 * BankTransferActivity with that product's id. onCreate seeds chosenProduct with id 0 as the
 * "nothing chosen" marker and calls getProductList, which requests the "topup"/"banktransfer"
 * products from PaymentService. On success, the JSON array is parsed into paymentProducts, the
 * names fill a single-choice list, and one description is shown as HTML in the promo WebView.
 * Tapping a row copies the product at that position into chosenProduct, and onContinue refuses to
 * proceed while the id is still 0.
 */
package com.garnero.consumer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.service.PaymentService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankProductActivity extends lyBaseActionBarActivity implements ListView.OnItemClickListener {
    private ListView productList;
    /**
     * Kept in the same order as the names given to the list, so a row position is also an index
     * into this list.
     */
    private ArrayList<PaymentProduct> paymentProducts = new ArrayList<PaymentProduct>();
    private PaymentProduct chosenProduct;
    private View mEmptyView;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_product);

        productList= (ListView)findViewById(R.id.productList);

        // Id 0 means no product has been chosen yet; onContinue checks for it.
        chosenProduct =new PaymentProduct();
        chosenProduct.productId = 0;

        getProductList();
    }

    private class PaymentProduct{
        public int productId;
        public String productName;
        public double productAmount;
    }

    private void setProductList(ArrayList<String> productNames){

        // The adapter holds only names, so the clicked position is the only link back to the
        // product data.
        final ArrayAdapter adapter=new ArrayAdapter(this,R.layout.right_list_item_single_choice,productNames);
        productList.setAdapter(adapter);
        productList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        productList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // Relies on paymentProducts and the name list having been filled together in one
                // loop, in the same order.
                chosenProduct = paymentProducts.get(position);
                TextView lblOrderedProduct=(TextView)findViewById(R.id.lblOrderedProduct);
                lblOrderedProduct.setText(chosenProduct.productName);
            }
        });
    }

    private void getProductList()
    {

        // Cleared before the request, so the rows come only from this response.
        paymentProducts =new ArrayList<PaymentProduct>();

        final WebView webViewPromo = (WebView) findViewById(R.id.webViewPromo);

        PaymentService paymentService = new PaymentService(this);
        paymentService.setPaymentServiceDefaultCallBackListener(new PaymentService.PaymentServiceDefaultCallBackListener(){

            @Override
            public void onSuccess(String response) {
                Log.d("Product list", response);

                try{
                    JSONArray jsonArray=new JSONArray(response);
                    ArrayList<String> listForListView = new ArrayList<String>();
                    String promoTxt="";

                    for(int i=0;i<jsonArray.length();i++){

                        JSONObject jObj=jsonArray.optJSONObject(i);

                        PaymentProduct product=new PaymentProduct();
                        // optString gives "" for a missing key, so parseInt here (and
                        // Double.valueOf below) throws on a missing or non-numeric value. Control
                        // then jumps to the catch: no list is set, though products parsed so far
                        // remain in paymentProducts.
                        product.productId = Integer.parseInt(jObj.optString("product_payment_method_id"));
                        product.productName = jObj.optString("name");
                        product.productAmount = Double.valueOf(jObj.optString("amount"));

                        paymentProducts.add(product);
                        listForListView.add(product.productName);
                        String promoDescription = jObj.optString("description");

                        // Each usable description overwrites the previous one, so the promo shown
                        // is the last product that has one; the literal text "null" counts as
                        // empty.
                        if (promoDescription != null && !promoDescription.isEmpty() && !promoDescription.equals("null"))
                            promoTxt = promoDescription;

                    }
                    // Called only after the whole array is parsed, so the list appears all at
                    // once.
                    setProductList(listForListView);

                    // With no usable description, the WebView is hidden rather than left blank.
                    if (promoTxt != null && !promoTxt.isEmpty()){
                        webViewPromo.setVisibility(View.VISIBLE);
                        // Loaded with a base URL so that '#' and '%' in the promo HTML stay text.
                        webViewPromo.loadDataWithBaseURL(null, promoTxt, "text/html", "UTF-8", null);
                    }else
                        webViewPromo.setVisibility(View.GONE);
                }catch (Exception e){
                    Log.d("getproductlist", e.toString());
                }
            }

            @Override
            public void onFailed(int code, String message) {
                // A failed request is only logged, so the list stays empty.
                Log.d("Product list", code+" "+message);
            }
        });
        paymentService.getProduct("topup", "banktransfer");
        logUADByActivityAction(this.getClass().getName(), "get_product");

    }

    public void onContinue(View v)
    {
        // Allowed only after a row tap has replaced the id-0 placeholder; otherwise an alert asks
        // the user to select a product.
        if (chosenProduct.productId != 0){
            Intent intent = new Intent(BankProductActivity.this, BankTransferActivity.class);
            intent.putExtra("productId", chosenProduct.productId);
            startActivity(intent);
        }else
            showAlert(this, getResources().getString(R.string.alert_select_product));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
