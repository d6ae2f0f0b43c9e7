/*
 * Shows the order summary passed in by the intent as two cards, a service-fee breakdown and a
 * payment-method spinner, and then places the order. onCreate reads the intent extras, builds both
 * cards, registers this activity as the static spinner listener and asks for the user profile;
 * onResume asks again so the credit balance stays current. Choosing a method updates pickSummaryVo
 * and shows the credit or card-minimum panel. Confirming either runs the inherited card payment,
 * which comes back through assignNonce, or goes straight to a yes/cancel dialog. On yes, it
 * creates a tour order or an ordinary order and moves on to the next screen.
 */
package com.garnero.consumer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnero.consumer.adapter.SettlePaymentAdaptor;
import com.garnero.consumer.constant.CommonConstants;
import com.garnero.consumer.helper.FormatHelper;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.library.lyBasePaymentActivity;
import com.garnero.consumer.library.lyLocationManager;
import com.garnero.consumer.service.OAuthUserService;
import com.garnero.consumer.service.OrderService;
import com.garnero.consumer.service.TourService;
import com.garnero.consumer.service.UserService;
import com.garnero.consumer.vo.CardItemVo;
import com.garnero.consumer.vo.ExtraItemVo;
import com.garnero.consumer.vo.PaymentMethodVo;
import com.garnero.consumer.vo.PickSummaryVo;
import com.garnero.consumer.vo.TourDetailVo;
import com.garnero.consumer.vo.UserDetailVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettlePaymentActivity extends lyBasePaymentActivity implements SettlePaymentAdaptor.OnPaymentMethodClickListener {

    /**
     * One shared formatter turns every amount on this screen into currency text.
     */
    private static final FormatHelper fmt=new FormatHelper();
    protected RecyclerView.Adapter adapter;
    /**
     * Order summary from the intent; the spinner and onPaymentMethodChange write payBy and payById
     * into it, and onConfirm and both order calls read it.
     */
    protected PickSummaryVo pickSummaryVo;
    protected View view;
    protected TextView title;
    protected TextView tips;

    /**
     * Extra items from the intent; they are listed on the fee card and sent with the order; they
     * may be null.
     */
    protected List<ExtraItemVo> extraItemVoList;
    /**
     * Tip from the intent; setUpCardView sets it, and every charge sum here reads its cost, so it
     * must be set before those sums run.
     */
    protected ExtraItemVo tipsVo;
    protected Spinner spinPayByMethod;


    private UserDetailVo userDetailVo;
    private TranslationHelper translationHelper;
    private RecyclerView recList;
    /**
     * Last method chosen in the spinner; it stays null until a selection, and the order-success
     * path checks for that.
     */
    private PaymentMethodVo paymentMethodVo;
    private ScrollView sv;
    /**
     * Page kind from the intent, 0 when absent; only CommonConstants.PAGE_TOUR changes the dialog
     * text and the order path.
     */
    private int status=0;
    /**
     * Read from the intent only when status is PAGE_TOUR, so it stays null on other pages.
     */
    private TourDetailVo tourDetailVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Retrieve data from intent
        Intent myIntent = getIntent();
        pickSummaryVo=myIntent.getParcelableExtra("pickSummaryVo");
        extraItemVoList=myIntent.getParcelableArrayListExtra("extraItemList");
        setContentView(R.layout.activity_settle_payment);

        // Loads the profile without a balance update, since no method is chosen yet; onResume
        // repeats the call with the update.
        getUserProfile(false);


        // Must run before the fee card is built, because setUpServiceFeeCard and the charge sums
        // read tipsVo.
        setUpCardView();

        //Setup Cards
        CardView cvPayment=(CardView) findViewById(R.id.cardViewPayment);
        setupPaymentCard(cvPayment, pickSummaryVo);
        CardView cvServiceFees=(CardView) findViewById(R.id.cardViewServiceFees);
        // Both card setups assign the shared title field, so after this line it points at the
        // service-fee title, not the payment title.
        setUpServiceFeeCard(cvServiceFees, pickSummaryVo, extraItemVoList);

        // Publishes this instance as the static listener that the spinner callback in
        // setupPaymentCard calls.
        setOnItemClickListener(this);
        additionalSetting();

        sv=(ScrollView)findViewById(R.id.panelCardList);

    }

    /**
     * Fetches the profile asynchronously and keeps it in userDetailVo. When computeCreditBalance
     * is true, it then repaints the credit line against the full charge. Failures show an alert
     * chosen by the error code.
     */
    private void getUserProfile(boolean computeCreditBalance) {
        //Get User Info
        OAuthUserService userService=new OAuthUserService(this);
        userService.setUserServiceCallBackListener(new UserService.UserServiceCallBackListener() {
            //Error codes reported by the service
            private final int INVALID_INPUT=422;
            private final int DEVICE_OFFLINE=0;

            @Override
            public void onSuccess(UserDetailVo userDetailVo) {
                if  (userDetailVo!=null) {
                    SettlePaymentActivity.this.userDetailVo=userDetailVo;
                    if (computeCreditBalance) {
                        CardView cardView = (CardView)findViewById(R.id.cardViewPayment);    //Update the credit balance
                        // Full charge includes the tip, e.g. 50000 basic + 10000 extra + 5000 tip
                        // = 65000, compared against the available credit.
                        Double actualCharges = pickSummaryVo.getBasicPrice() + pickSummaryVo.getExtraPrice() + tipsVo.getCost();
                        refreshCredit(cardView, actualCharges);
                    }
                }
            }

            @Override
            public void onFailed(int code, String message) {
                String alertTitle=null;
                String alertMessage=null;
                TranslationHelper translationHelper=new TranslationHelper(SettlePaymentActivity.this); //For translating error message
                switch (code){
                    case DEVICE_OFFLINE:
                        alertTitle= getResources().getString(R.string.alert_offline_title);
                        alertMessage=getResources().getString(R.string.alert_offline_text);
                        break;
                    case INVALID_INPUT:
                        alertTitle=SettlePaymentActivity.this.getResources().getString(R.string.app_name);
                        alertMessage=translationHelper.getAlertMessage(message);
                        // A 422 whose message has no translation clears the title, so the check
                        // below shows no alert at all.
                        if (alertMessage==null) alertTitle=null;
                        break;
                    // Any other code gets the same offline alert as code 0.
                    default:
                        alertTitle= getResources().getString(R.string.alert_offline_title);
                        alertMessage=getResources().getString(R.string.alert_offline_text);
                }
                if (alertTitle!=null)showAlert(SettlePaymentActivity.this, alertTitle,alertMessage);

            }
        });
        userService.viewProfile(true);
        logUADByActivityAction(this.getClass().getName(),"view profile");

    }

    /**
     * Parses a JSON array of methods and appends each usable entry to pickSummaryVo.
     */
    private void getPaymentMethods(){
        OrderService orderService=new OrderService(this);
        orderService.setOrderServiceCallBackListener(new OrderService.OrderServiceCallBackListener() {
            @Override
            public void onSuccess(String result, Date currentServerDate) {
                Log.d("get pay method",result);
                try {
                    JSONArray jsonResults = new JSONArray(result);
                    for (int i = 0; i < jsonResults.length(); i++) {
                        PaymentMethodVo paymentMethodVo=new PaymentMethodVo();
                        // Skips entries whose id is the text "null" or parses to 0; a non-numeric
                        // id throws, and the catch below ends the loop, so entries already added
                        // stay.
                        if (!jsonResults.optJSONObject(i).optString("payment_method_id").equals("null") && Integer.parseInt(jsonResults.optJSONObject(i).optString("payment_method_id"))!=0) {
                            paymentMethodVo.setPaymentMethodId(Integer.parseInt(jsonResults.optJSONObject(i).optString("payment_method_id")));
                            paymentMethodVo.setCode(jsonResults.optJSONObject(i).optString("code"));
                            paymentMethodVo.setName(jsonResults.optJSONObject(i).optString("name"));
                            pickSummaryVo.addPaymentMethod(paymentMethodVo);
                        }
                    }

                }catch(Exception ex){
                    Log.d("get pay method ex", ex.toString());
                }
            }

            @Override
            public void onFailed(int errorCode, String resultMessage) {
                Log.d("get pay method",resultMessage);
            }
        });
        orderService.getPaymentMethods(pickSummaryVo.getServiceType());
    }
    /**
     * Hook that subclasses can override; here it turns on the action-bar up button.
     */
    protected void additionalSetting(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }
    /**
     * Reads the tip, the page status and, only on the tour page, the tour details from the intent.
     */
    protected void setUpCardView(){
        Intent myIntent = getIntent();
        tipsVo=myIntent.getParcelableExtra("tipsVo");
        status=myIntent.getIntExtra("status",0);
        if (status== CommonConstants.PAGE_TOUR) tourDetailVo=myIntent.getParcelableExtra("tourDetailVo");
    }
    /**
     * Returns two card items in display order, service fees first and payment second.
     */
    protected List createList() {
        List result=new ArrayList();
        CardItemVo  cardItemVo=new CardItemVo();
        cardItemVo.setTitle(getResources().getString(R.string.serviceFees));
        result.add(cardItemVo);
        CardItemVo payCardItemVo=new CardItemVo();
        payCardItemVo.setTitle(getResources().getString(R.string.payment));
        result.add(payCardItemVo);
        return result;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks the confirm path from the chosen method code. "creditcard" starts the card payment
     * first, "select" means no real method was chosen, and any other code goes straight to the
     * confirm dialog.
     */
    public void onConfirm(View view) {
        switch (pickSummaryVo.getPayBy()){
            case "creditcard":
                creditCardPayment();
                break;
            case "select":
                showAlert(this,getResources().getString(R.string.app_name),getResources().getString(R.string.alert_select_payment_method));
                // Scrolls so that the payment card with the spinner is in view beside the alert.
                scrollToBottom();
                break;
            default:
                confirmProceed();
        }

    }
    private void creditCardPayment(){
        // Amount sent to the card payment is basic plus extra, e.g. 50000 + 10000 = 60000; the tip
        // is not added here.
        Double cost=(pickSummaryVo.getBasicPrice()+pickSummaryVo.getExtraPrice());
        startBraintreePayment(fmt.formatCurrencyforDoubleRp(cost));
    }

    /**
     * Asks for a yes/cancel before any order is sent. Only yes calls onConfirmAction, and the text
     * differs on the tour page.
     */
    private void confirmProceed(){
        String message=getResources().getString(R.string.alert_order_confirm);
        if (status== CommonConstants.PAGE_TOUR){
            message=getResources().getString(R.string.alert_tour_confirm);
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.alert_confirm_to_proceed))
                .setMessage(message)
                .setPositiveButton(R.string.alert_yes,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirmAction();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.alert_cancel,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Sends the tour order with the summary, extras, tip and tour details. Success clears the task
     * and opens the tour list; failure shows an alert chosen by the error code.
     */
    private void createTourOrder(){
        TourService tourService=new TourService(SettlePaymentActivity.this);
        tourService.setTourServiceDefaultCallBackListener(new TourService.TourServiceDefaultCallBackListener() {
            //Error codes reported by the service
            private final int INVALID_INPUT=422;
            private final int DEVICE_OFFLINE=0;

            @Override
            public void onSuccess(String orderId) {
                Log.d("Create Tour Order", "Success "+orderId );

                Intent orderIntent=new Intent(SettlePaymentActivity.this, TourListActivity.class);
                // Clearing the task means the back button cannot return to this payment screen
                // after a tour order is created.
                orderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(orderIntent);
            }

            @Override
            public void onFailed(int code, String message) {
                Log.d("createtour", code+" "+message);
                String alertTitle=null;
                String alertMessage=null;
                TranslationHelper translationHelper=new TranslationHelper(SettlePaymentActivity.this); //For translating error message
                switch (code){
                    case DEVICE_OFFLINE:
                        alertTitle= getResources().getString(R.string.alert_offline_title);
                        alertMessage=getResources().getString(R.string.alert_offline_text);
                        break;
                    case INVALID_INPUT:
                        alertTitle=SettlePaymentActivity.this.getResources().getString(R.string.app_name);
                        alertMessage=translationHelper.getAlertMessage(message);
                        // An untranslatable 422 message clears the title, so no alert appears.
                        if (alertMessage==null) alertTitle=null;
                        break;
                    default:
                        // Unlike the profile call, other codes here report the server as
                        // unavailable rather than offline.
                        alertTitle= getResources().getString(R.string.app_name);
                        alertMessage=getResources().getString(R.string.server_unavailable);
                }
                if (alertTitle!=null)showAlert(SettlePaymentActivity.this, alertTitle,alertMessage);


            }
        });
        tourService.createTourOrder(pickSummaryVo,extraItemVoList,tipsVo,tourDetailVo);
        logUADByActivityAction(this.getClass().getName(),"create_tour_order");

    }
    /**
     * Sends the order, either the tour request or the ordinary order request, once the user has
     * said yes in the confirm dialog.
     */
    private void onConfirmAction() {
        // The tour status without tour details falls through to the ordinary order path.
        if (status== CommonConstants.PAGE_TOUR
                && tourDetailVo!=null){
            createTourOrder();
        }else {
            //Get Order
            OrderService orderService = new OrderService(this);
            orderService.setOrderServiceCallBackListener(new OrderService.OrderServiceCallBackListener() {
                @Override
                public void onSuccess(String result, Date currentServerDate) {

                    try {
                        JSONObject jsonResults = new JSONObject(result);

                        //Save Order Id for Future Reference
                        SharedPreferences.Editor editor = getSharedPreferences("user information preference", MODE_PRIVATE).edit();
                        // optInt stores 0 when the reply has no sales_order_id.
                        editor.putInt("order id", jsonResults.optInt("sales_order_id"));
                        // The minimum payment is saved only when the last chosen method was a
                        // card; paymentMethodVo is still null if the spinner never reported a
                        // choice.
                        if (paymentMethodVo != null && paymentMethodVo.getCode().equals("creditcard")) {
                            editor.putString("creditcard", String.valueOf(paymentMethodVo.getMinPay()));
                        }
                        // commit writes synchronously, so the saved values are on disk before the
                        // next screen starts.
                        editor.commit();

                        lyLocationManager locationManager=new lyLocationManager(SettlePaymentActivity.this);
                        // Reports a "service-confirmed" location event once the order exists.
                        locationManager.sendLocationToServer("service-confirmed","","");

                        //Proceed with activity
                        Intent intent = new Intent(SettlePaymentActivity.this, OrderConfirmActivity.class);
                        intent.putExtra("paymentMethodVo", paymentMethodVo);
                        intent.putExtra("pickSummaryVo", pickSummaryVo);

                        startActivity(intent);
                    } catch (Exception ex) {
                        Log.d("Creat Order", ex.toString());
                        showAlert(SettlePaymentActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.server_unavailable));
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    Log.d("Creat Order", code + " " + message);
                    // A refusal shows the server's reason; no connection or an unreadable reply
                    // shows the offline alert.
                    String alertMessage = new TranslationHelper(SettlePaymentActivity.this).getAlertMessage(message);
                    if (code == 0 || alertMessage == null || alertMessage.isEmpty())
                        showAlert(SettlePaymentActivity.this, getResources().getString(R.string.alert_offline_title), getResources().getString(R.string.alert_offline_text));
                    else
                        showAlert(SettlePaymentActivity.this, getResources().getString(R.string.app_name), alertMessage);
                }
            });
            orderService.createOrder(pickSummaryVo, extraItemVoList, tipsVo);
            logUADByActivityAction(this.getClass().getName(), "create order");
        }
    }


    @Override
    public void onResume(){
        super.onResume();
        // Refreshes the balance on every resume, e.g. after returning from TopupActivity, and
        // recomputes the credit line.
        getUserProfile(true);   //Get latest balance
    }

    /**
     * Refresh credit on credit payment method to the latest balance
     * @param newCardView
     * @param actualCharges
     */
    private void refreshCredit(View newCardView, Double actualCharges) {
        //Update the Credit
        try {
            // Any exception in this block, such as a profile not yet loaded, is only logged, and
            // the credit line keeps its old look.
            TextView txtAvailableCredit = (TextView) newCardView.findViewById(R.id.txtAvailableCredit);
            Button btnTopup = (Button) newCardView.findViewById(R.id.btnTopup);


            txtAvailableCredit.setText(fmt.formatCurrencyforDoubleRp(Double.valueOf(userDetailVo.getAvailableCredit())));
            // Credit below the full charge turns the amount red and shows top-up, e.g. 60000 <
            // 65000; an equal amount counts as enough.
            if (Double.valueOf(userDetailVo.getAvailableCredit()) < actualCharges) {
                txtAvailableCredit.setTextColor(Color.RED);
                btnTopup.setVisibility(View.VISIBLE);
            } else {
                txtAvailableCredit.setTextColor(Color.BLACK);
                btnTopup.setVisibility(View.GONE);
            }
        }catch(Exception ex){
            Log.d("refreshCredit",ex.toString());
        }
    }

    /**
     * Posting the scroll lets it run after the pending layout, so panels just made visible are
     * included in the height.
     */
    private void scrollToBottom(){
        sv.post(new Runnable() {
            public void run() {
                sv.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
    @Override
    public void onPaymentMethodChange(View view, PaymentMethodVo payMethodVo) {
        // Without a summary there is nothing to update, so panels stay as they are.
        if (pickSummaryVo==null) return;

        scrollToBottom();   //Scroll to the bottom of the page so that the warning message is visible

        pickSummaryVo.setPayBy(payMethodVo.getCode());
        pickSummaryVo.setPayById(payMethodVo.getPaymentMethodId());

        LinearLayout panelPaymentCredit = (LinearLayout) view.findViewById(R.id.panelPaymentCredit);
        LinearLayout panelCreditCardWarning = (LinearLayout) view.findViewById(R.id.panelCreditCardWarning);
        // Both panels are hidden first so that only the one matching the new code is shown below.
        panelPaymentCredit.setVisibility(View.GONE);
        panelCreditCardWarning.setVisibility(View.GONE);
        Log.d("onPaymentChange", payMethodVo.getCode());
        paymentMethodVo= payMethodVo;
        // Same full charge as in the profile callback: basic + extra + tip.
        Double actualCharges = pickSummaryVo.getBasicPrice() + pickSummaryVo.getExtraPrice() + tipsVo.getCost();

        switch (payMethodVo.getCode()) {
            // "credit" shows the balance panel and colours it against the charge.
            case "credit":
                panelPaymentCredit.setVisibility(View.VISIBLE);
                refreshCredit(view,actualCharges);
                break;
            case "creditcard":
                Log.d("minpay", payMethodVo.getMinPay()+" "+actualCharges);
                // The card warning appears only when the minimum exceeds the charge, e.g. minimum
                // 100000 > 65000; an equal minimum shows nothing.
                if (payMethodVo.getMinPay()> actualCharges){
                    panelCreditCardWarning.setVisibility(View.VISIBLE);
                    TextView lblCreditMinPay=(TextView)view.findViewById(R.id.lblCreditMinPay);
                    lblCreditMinPay.setText(String.format( getResources().getString(R.string.txt_credit_min_pay), fmt.formatCurrencyforDoubleRp(payMethodVo.getMinPay())));
                }else{
                    panelCreditCardWarning.setVisibility(View.GONE);
                }
                break;
            default:
                // A second scroll for any other code; the one at the top already ran.
                scrollToBottom();
        }
    }

    /**
     * Button handler that opens the top-up screen; the balance is refreshed in onResume on return.
     */
    public void onTopup(View view) {
        Log.d("Topup", "onclick");

        Intent topupIntent = new Intent(this, TopupActivity.class);
        startActivity(topupIntent);
    }

    /**
     * Overrides the base payment hook: the value passed in is stored as the order's nonce before
     * the usual confirm dialog, so the card path also needs a yes before the order is sent.
     */
    @Override
    protected void assignNonce(String deviceData) {
        Log.d("nonce","settle");
        super.assignNonce(deviceData);
        pickSummaryVo.setNonce(deviceData);
        confirmProceed();
    }

    //Listener handle on Item Click
    private static SettlePaymentAdaptor.OnPaymentMethodClickListener onPaymentMethodClickListener;
    /**
     * The listener is held in a static field, replaced by each new instance and cleared when the
     * instance it holds is destroyed.
     */
    public void setOnItemClickListener(SettlePaymentAdaptor.OnPaymentMethodClickListener onPaymentMethodClickListener) {
        SettlePaymentActivity.onPaymentMethodClickListener = onPaymentMethodClickListener;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static field only when it still holds this instance, so a newer screen's
        // listener is kept.
        if (onPaymentMethodClickListener == this) onPaymentMethodClickListener = null;
    }
    /**
     * Fills the spinner with method names in the same order as pickSummaryVo's list, so a position
     * maps straight back to its PaymentMethodVo.
     */
    private void setupPaymentCard(View newView, PickSummaryVo pickSummaryVo) {
        // Keeps the payment card as the view passed to onPaymentMethodChange, whose panels are
        // looked up inside it.
        view=newView;
        title=(TextView)view.findViewById(R.id.paymentTitle);
        spinPayByMethod=(Spinner)view.findViewById(R.id.spinPayBy);
        final ArrayList<PaymentMethodVo> paymentMethodVos= pickSummaryVo.getPaymentMethods();
        String[] items=new String[paymentMethodVos.size()];
        for (int i=0;i<items.length;i++)
            items[i]=paymentMethodVos.get(i).getName();


        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_item, items);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinPayByMethod.setAdapter(spinnerArrayAdapter);
        spinPayByMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedView, int pos, long id) {
                // pos indexes the same list the names came from, e.g. position 1 is the second
                // method in the summary.
                String payMethod = paymentMethodVos.get(pos).getCode();
                pickSummaryVo.setPayBy(payMethod);
                pickSummaryVo.setPayById(paymentMethodVos.get(pos).getPaymentMethodId());
                Log.d("OnItemSelected", paymentMethodVos.get(pos).getCode());

                // Calls through the static listener, which is the current instance after
                // setOnItemClickListener in onCreate.
                onPaymentMethodClickListener.onPaymentMethodChange(view,paymentMethodVos.get(pos));
                // No code needs extra handling here; the work is done in onPaymentMethodChange.
                switch (payMethod) {
                    case "creditcard":
                        break;
                    case "cash":

                        break;
                    case "credit":
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

    }

    /**
     * Fills the fee card. The total shown is basic plus extra, e.g. 50000 + 10000 = 60000, and the
     * tip appears on its own line.
     */
    private void setUpServiceFeeCard(View view, PickSummaryVo pickSummaryVo, List<ExtraItemVo> extraItemVoList) {
        translationHelper =new TranslationHelper(view.getContext());
        title=(TextView)view.findViewById(R.id.serviceFeesTitle);
        tips=(TextView)view.findViewById(R.id.txtTips);

        TextView baseFare=(TextView) view.findViewById(R.id.txtBaseFare);
        baseFare.setText(fmt.formatCurrencyforDoubleRp(pickSummaryVo.getBasicPrice()));
        // The extras section is made visible only when at least one row was added; otherwise it
        // keeps its layout visibility.
        if (setAdditionalCharge(view,extraItemVoList)) ((LinearLayout) view.findViewById(R.id.additionalChargeSection)).setVisibility(View.VISIBLE);
        tips.setText(fmt.formatCurrencyforDoubleRp(tipsVo.getCost()));
        TextView total=(TextView)view.findViewById(R.id.chargeTotal);
        total.setText(fmt.formatCurrencyforDoubleRp(pickSummaryVo.getBasicPrice()+ pickSummaryVo.getExtraPrice()));

    }

    /**
     * Adds one row per extra and returns true; null or an empty list adds nothing and returns
     * false.
     */
    private boolean setAdditionalCharge(View view, List<ExtraItemVo> extras){
        boolean recordFound=false;
        if (extras!=null && extras.size()>0){
            recordFound=true;
            Iterator it = extras.iterator();
            while(it.hasNext()) {
                ExtraItemVo extraItemVo=(ExtraItemVo)it.next();
                createAdditionalItem(view,extraItemVo);
            }
        }
        return recordFound;
    }

    /**
     * Inflates one row into the extras section. The label and charge depend on the item type, and
     * any unlisted type keeps only the translated name.
     */
    private void createAdditionalItem(View view, ExtraItemVo extraItemVo){
        LinearLayout additionalSection=(LinearLayout) view.findViewById(R.id.additionalChargeSection);
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        View newRow=inflater.inflate(R.layout.addition_item,null,false);
        TextView newExtraItem=(TextView)newRow.findViewById(R.id.additionaItem);
        TextView additionalItemCharge=(TextView)newRow.findViewById(R.id.additionalItemCharge);
        newExtraItem.setText(translationHelper.getName(extraItemVo.getName()));

        switch (extraItemVo.getType()){
            case ExtraItemVo.NUMBER_PICKER:
                Object obj= extraItemVo.getAddValue();
                Integer addValue=0;
                if (obj!=null) addValue=(Integer)obj;
                newExtraItem.setText(translationHelper.getName(extraItemVo.getName())+" : "+extraItemVo.getQuantity());
                // Number picker rows show the quantity and quantity times unit cost, e.g. 2 ×
                // 15000 = 30000.
                additionalItemCharge.setText(fmt.formatCurrencyforDoubleRp(extraItemVo.getQuantity() * extraItemVo.getCost()));
                break;
            case ExtraItemVo.CHECKBOX:
                additionalItemCharge.setText(fmt.formatCurrencyforDoubleRp(extraItemVo.getCost()));
                break;
            case ExtraItemVo.DROP_DOWN:
                // For drop-downs the quantity is the selected index into both the name and cost
                // arrays.
                newExtraItem.setText(translationHelper.getName(extraItemVo.getName())+" : "+translationHelper.getName(extraItemVo.getItemList()[extraItemVo.getQuantity()]));
                additionalItemCharge.setText(fmt.formatCurrencyforDoubleRp(extraItemVo.getItemCost()[extraItemVo.getQuantity()]));
                break;
            case ExtraItemVo.EDIT_TEXT:
                // Free-text rows show the name untranslated and put the entered text where a
                // charge would go.
                newExtraItem.setText(extraItemVo.getName()+" : ");
                additionalItemCharge.setText(extraItemVo.getItemText());
                break;
            default:
                break;
        }
        additionalSection.addView(newRow);
    }


}
