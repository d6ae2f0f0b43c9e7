/*
 * Collects the pickup and drop-off locations, items and pickup time for an order, gets a price or
 * tour options from the server, then opens the extra-options or payment screen. onCreateView
 * builds or restores a PickSummaryVo and a card list for the adapter. The adapter's callbacks
 * write user input into that summary and call showPrice to reprice. onResume reloads options and
 * price each time the screen returns. The status argument picks one of two flows:
 * CommonConstants.PAGE_TOUR uses a tour's base charge and tour options, and any other value
 * requests server quotations. Failed requests show either an alert or an indefinite snackbar whose
 * retry button reruns the request.
 */
package com.garnero.consumer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garnero.consumer.adapter.PickLocationAdaptor;
import com.garnero.consumer.component.lyDefaultButton;
import com.garnero.consumer.constant.CommonConstants;
import com.garnero.consumer.helper.FormatHelper;
import com.garnero.consumer.helper.StringHelper;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.library.lyBaseFragment;
import com.garnero.consumer.service.OAuthUserService;
import com.garnero.consumer.service.OptionService;
import com.garnero.consumer.service.QuotationService;
import com.garnero.consumer.service.TourService;
import com.garnero.consumer.service.UserService;
import com.garnero.consumer.vo.CardItemVo;
import com.garnero.consumer.vo.LocationCardVo;
import com.garnero.consumer.vo.LocationDetailVo;
import com.garnero.consumer.vo.PickSummaryVo;
import com.garnero.consumer.vo.TimeCardVo;
import com.garnero.consumer.vo.TourDetailVo;
import com.garnero.consumer.vo.UserDetailVo;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PickLocationFragment extends lyBaseFragment implements PickLocationAdaptor.OnItemClickListener {

    /**
     * Action codes handed to showSnack so its retry button knows which request to run again.
     */
    private static final int actionLoadExtraOption = 10;
    private static final int actionLoadTourOption = 20;
    private static final int actionNext = 30;
    private static final int actionShowPrice = 40;

    /**
     * Cards built once in onCreateView. Adapter callbacks pass a position into this list, and the
     * card type found there (1 from, 2 to, 3 time, 4 or 5 items) drives the later switches.
     */
    private List<CardItemVo> cardList;
    private LinearLayoutManager llm;
    /**
     * Read by createList and sent with every quotation. 20 adds an items card, and 30 adds a
     * shopping-items card and uses shop/deliver titles.
     */
    private int serviceType;
    /**
     * Order state shared by every callback: the adapter callbacks fill it, showPrice and onNext
     * send it, and onSaveInstanceState stores it.
     */
    private PickSummaryVo pickSummaryVo;
    private View rootView;
    /**
     * Option JSON from the last successful extra-option or tour-option load. It stays null until
     * one succeeds, and enableNextButton keeps Next disabled while it is null.
     */
    private String optionString;
    /**
     * Latest retry snackbar. Each successful load or quotation dismisses it.
     */
    private Snackbar snack;
    /**
     * Taken from the arguments, 0 when absent. Only CommonConstants.PAGE_TOUR switches to the tour
     * flow.
     */
    private int status = 0;

    /**
     * Fields handed over by adapter callbacks and kept so that onActivityResult can fill them when
     * the map or contact picker returns.
     */
    private EditText name;
    private EditText phone;
    private EditText address;
    private EditText details;

    private TextView price;

    private FormatHelper fmt;
    private Switch urgency;

    /**
     * Set only by a successful getUserProfile. A later failed load leaves an earlier value in
     * place.
     */
    private UserDetailVo userDetailVo;

    private TourDetailVo tourDetailVo;
    /**
     * Stays 0 unless a tourDetailVo arrives in the arguments.
     */
    private int tourID = 0;

    /**
     * Must be called before onCreateView on a fresh start, because the new summary and createList
     * read serviceType there.
     */
    public void setServiceType(int serviceType){
        this.serviceType = serviceType;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pick_location, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.pickLocationCardList);
        recyclerView.setHasFixedSize(true);
        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        Bundle extras = getArguments();
        // A missing argument bundle counts as is_new_order 0.
        int isNewOrder = (extras != null)? extras.getInt("is_new_order", 0) : 0;

        // A fresh start builds an empty summary priced at 0.0 and set to pick up now. On restore,
        // the saved summary and service type are reused unless the arguments carry is_new_order ==
        // 1, which builds a fresh summary for the saved service type.
        if (savedInstanceState == null || isNewOrder == 1){
            if (savedInstanceState != null) serviceType = savedInstanceState.getInt("serviceType");
            pickSummaryVo = new PickSummaryVo();
            pickSummaryVo.setServiceType(serviceType);
            pickSummaryVo.setBasicPrice(0.0);
            pickSummaryVo.setPickNow(true);
        }else if(isNewOrder != 1){
            pickSummaryVo = (PickSummaryVo) savedInstanceState.get("pickSummaryVo");
            serviceType = savedInstanceState.getInt("serviceType");
        }

        // Tour arguments are applied after the restore branch as well. A restored summary
        // therefore also gets pickNow reset to false and its basic price reset to the tour's base
        // charge.
        if (extras != null){
            status = extras.getInt("status", 0);
            tourDetailVo = (TourDetailVo) extras.getParcelable("tourDetailVo");
            if(tourDetailVo != null){
                tourID = tourDetailVo.getTourID();
                pickSummaryVo.setPickNow(false);
                pickSummaryVo.setBasicPrice(tourDetailVo.getBaseCharge());
            }

        }

        // createList reads pickSummaryVo and status, so it has to run after both are settled
        // above.
        cardList = createList();
        PickLocationAdaptor adaptor = new PickLocationAdaptor(cardList, serviceType);
        adaptor.setOnItemClickListener(this);
        recyclerView.setAdapter(adaptor);

        price = (TextView) rootView.findViewById(R.id.lblPriceBasic);
        fmt = new FormatHelper();
        // Shows 0.0 for a fresh non-tour order, the tour base charge for a tour, or the restored
        // price.
        price.setText(fmt.formatCurrencyforDoubleRpWithoutUnit(pickSummaryVo.getBasicPrice()));
        TextView priceExtra = (TextView) rootView.findViewById(R.id.lblPriceExtra);
        // The extra price starts at zero, and nothing in this class updates it later.
        priceExtra.setText(fmt.formatCurrencyforDoubleRp(0));
        priceExtra.requestFocus();

        lyDefaultButton nextButton = (lyDefaultButton) rootView.findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
        return rootView;
    }

    /**
     * Loads the extra options for serviceType. On success it stores the JSON in optionString and
     * re-checks Next. Failures become alerts or a retry snackbar.
     */
    private void loadingExtraOption(){
        OptionService optionService = new OptionService(getActivity());
        optionService.setOptionServiceCallBackListener(new OptionService.OptionServiceCallBackListener() {
            private final int INVALID_INPUT = 422;
            private final int INSERT_FAILED = 500;
            @Override
            public void onSuccess(String messageString) {
                Log.d("Tour Options extra", messageString.toString());
                if (snack != null) snack.dismiss();
                optionString = messageString;

                enableNextButton();
            }

            @Override
            public void onFailed(int errorCode, String message) {
                String errorMessage = null;
                String errorTitle = "";
                // 422 shows the translated server message; 500 maps to a fixed string.
                switch (errorCode) {
                    case INVALID_INPUT:
                        // No alert when the server's message has no translation.
                        errorMessage = new TranslationHelper(getActivity()).getAlertMessage(message);
                        errorTitle = getResources().getString(R.string.invalid_input);
                        break;
                    case INSERT_FAILED:
                        errorMessage = getResources().getString(R.string.insert_failed);
                        errorTitle = getResources().getString(R.string.app_name);
                        break;
                    default:
                        // For any other code, a non-blank message other than the marker, with a
                        // nonzero code, is parsed as JSON, and error_description is used as both
                        // title and text. If parsing fails, both stay empty strings and an empty
                        // alert still shows. Code 0, a blank message or the marker shows only a
                        // retry snackbar.
                        if (!StringHelper.isBlank(message) && !"**Exception**".equals(message) && errorCode != 0) {
                            errorMessage = "";
                            try {
                                JSONObject jsonObject = new JSONObject(message);
                                errorMessage = jsonObject.optString("error_description");
                                errorTitle = jsonObject.optString("error_description");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showSnack(errorCode, actionLoadExtraOption);
                            return;
                        }
                }
                // A 500, or a parsed default case, always alerts. A 422 alerts only when the
                // translation is non-null.
                if (errorMessage != null) {
                    ((PickLocationActivity) getActivity()).showAlert(getActivity(), errorTitle, errorMessage);
                }
            }
        });
        optionService.loadExtraOption(serviceType);
        ((lyBaseActionBarActivity) getActivity()).logUADByActivityAction(getClass().getName(), "loading extra");

    }

    /**
     * Fetches the options of tourID for tour mode. Success has the same effect as in
     * loadingExtraOption, with optionString set and Next re-checked.
     */
    private void loadTourOptions(){
        TourService tourService = new TourService(getActivity());
        tourService.setTourServiceDefaultCallBackListener(new TourService.TourServiceDefaultCallBackListener() {
            private final int INVALID_INPUT = 422;
            private final int INSERT_FAILED = 500;
            private final int DEVICE_OFFLINE = 0;
            @Override
            public void onSuccess(String messageString) {
                Log.d("Tour Options", messageString.toString());
                if (snack != null) snack.dismiss();
                optionString = messageString;

                enableNextButton();
            }

            @Override
            public void onFailed(int errorCode, String message) {
                String errorMessage = null;
                String errorTitle = null;

                TranslationHelper translator = new TranslationHelper(getActivity());
                // Code 0 shows only the retry snackbar, because the title stays null. 422 shows
                // the translated message or nothing. Any other code shows the generic offline
                // alert.
                switch (errorCode) {
                    case DEVICE_OFFLINE:
                        showSnack(errorCode, actionLoadTourOption);
                        break;
                    case INVALID_INPUT:
                        errorTitle = getResources().getString(R.string.app_name);
                        errorMessage = translator.getAlertMessage(message);
                        if (errorMessage == null) errorTitle = null;
                        break;
                    default:
                        errorMessage = getResources().getString(R.string.alert_offline_text);
                        errorTitle = getResources().getString(R.string.alert_offline_title);
                }
                if (errorTitle != null) {
                    ((lyBaseActionBarActivity) getActivity()).showAlert(getActivity(), errorTitle, errorMessage);
                }
            }
        });
        tourService.getTourOptions(tourID);
        ((lyBaseActionBarActivity) getActivity()).logUADByActivityAction(getClass().getName(), "get_tour_options");
    }

    /**
     * Because && binds tighter than ||, the test is: options loaded AND (quotation id > 0 OR
     * (input ready AND tour mode)). For example, a non-tour order with quotation 57 and loaded
     * options is enabled, while a tour with all fields filled but options still loading stays
     * disabled.
     */
    private void enableNextButton(){
        Button btnNext = (Button) rootView.findViewById(R.id.btnNext);
        if(optionString != null && (pickSummaryVo.getQuotationId() > 0 ||
                isInputReady() && status == CommonConstants.PAGE_TOUR)){
            btnNext.setEnabled(true);
        }else{
            btnNext.setEnabled(false);
        }
    }

    /**
     * Builds the cards in display order: an optional items card, the from card, then the to card
     * outside tour mode or the time card in tour mode.
     */
    private List createList() {

        List result=new ArrayList();
        CardItemVo shoppingCard;

        // Service types 20 and 30 put an items card first, which shifts the location cards down to
        // positions 1 and 2. Any other type adds no items card.
        switch (serviceType) {
            case 20:
                shoppingCard = new CardItemVo();
                shoppingCard.setTitle(getResources().getString(R.string.items));
                shoppingCard.setType(5);
                result.add(shoppingCard);
                break;
            case 30:
                shoppingCard = new CardItemVo();
                shoppingCard.setTitle(getResources().getString(R.string.shoppingItems));
                shoppingCard.setType(4);
                result.add(shoppingCard);
                break;
        }

        // The from card is always present as type 1. It is prefilled from the summary so that
        // restored input shows again.
        LocationCardVo from = new LocationCardVo();
        if(serviceType == 30){
            from.setTitle(getResources().getString(R.string.shopFrom));
        }else {
            from.setTitle(getResources().getString(R.string.from));
        }
        Map<String, Drawable> imageMapFrom = new HashMap<String, Drawable>();

        imageMapFrom.put("address", getResources().getDrawable(R.drawable.ic_action_location_from));
        imageMapFrom.put("name", getResources().getDrawable(R.drawable.ic_social_person));
        imageMapFrom.put("phone", getResources().getDrawable(R.drawable.ic_maps_local_phone));
        imageMapFrom.put("detail", getResources().getDrawable(R.drawable.ic_shopping_details));
        from.setImgMap(imageMapFrom);
        from.setType(1);
        from.setAddress(pickSummaryVo.getFromLocationName());
        from.setDetails(pickSummaryVo.getFromLocationDetails());
        result.add(from);

        // Outside tour mode a type 2 destination card follows. A tour has only a start point.
        if (status != CommonConstants.PAGE_TOUR){
            LocationCardVo to = new LocationCardVo();
            Map<String, Drawable> imageMapTo = new HashMap<String, Drawable>();

            imageMapTo.put("address", getResources().getDrawable(R.drawable.ic_action_location_to));
            imageMapTo.put("name", getResources().getDrawable(R.drawable.ic_social_person));
            imageMapTo.put("phone", getResources().getDrawable(R.drawable.ic_maps_local_phone));
            imageMapTo.put("detail", getResources().getDrawable(R.drawable.ic_shopping_details));
            to.setImgMap(imageMapTo);
            to.setType(2);
            if(serviceType == 30){
                to.setTitle(getResources().getString(R.string.deliverTo));
            }else {
                to.setTitle(getResources().getString(R.string.to));
            }
            to.setAddress(pickSummaryVo.getToLocationName());
            to.setDetails(pickSummaryVo.getToLocationDetails());
            result.add(to);
        }

        // The type 3 time card appears only in tour mode.
        if(status == CommonConstants.PAGE_TOUR){
            TimeCardVo time = new TimeCardVo();
            if(serviceType == 1 || status == CommonConstants.PAGE_TOUR){
                time.setTitle(getResources().getString(R.string.time));
            }else {
                time.setTitle(getResources().getString(R.string.deliverTime));
            }
            time.setType(3);
            time.setPickupNow(pickSummaryVo.getPickNow());

            // Date and time text are filled only for a scheduled pickup with a stored time. They
            // use the default locale and time zone, with an abbreviated month plus day and year,
            // and 24-hour HH:mm.
            if(!pickSummaryVo.getPickNow() && pickSummaryVo.getPickTime() != null){
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                time.setPickupDate(dateFormat.format(pickSummaryVo.getPickTime()));
                time.setPickupTime(timeFormat.format(pickSummaryVo.getPickTime()));
            }
            result.add(time);
        }

        return result;
    }

    /**
     * Opens MapActivity seeded with the card's current address, detail and LatLng, using the card
     * type as the request code. onActivityResult then knows whether the start or the end changed.
     * Without fine-location permission it asks the activity to request permission with code 101
     * instead.
     */
    @Override
    public void onLocationSelect(EditText addressField, EditText detailsField, int position) {

        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            this.address = addressField;
            this.details = detailsField;

            Intent intent = new Intent(getActivity(), MapActivity.class);
            int type = cardList.get(position).getType();
            String address = null;
            String detail = null;
            LatLng latlng = null;

            // Types other than 1 and 2 leave all three extras null.
            switch (type){
                case 1:
                    address = pickSummaryVo.getFromLocationName();
                    detail = pickSummaryVo.getFromLocationDetails();
                    latlng = pickSummaryVo.getFromLocationLatLng();
                    break;
                case 2:
                    address = pickSummaryVo.getToLocationName();
                    detail = pickSummaryVo.getToLocationDetails();
                    latlng = pickSummaryVo.getToLocationLatLng();
                    break;
            }
            intent.putExtra("previousLatLng", latlng);
            intent.putExtra("previousAddress", address);
            intent.putExtra("previousDetail", detail);
            startActivityForResult(intent, cardList.get(position).getType());

        } else {
            ((PickLocationActivity) getActivity()).checkPermission(101);
        }

    }

    @Override
    public void onDetailChange(Editable text, int position) {
        // Detail edits are stored only for the from card and the to card. Other card types are
        // ignored.
        if(text != null) {
            int type = cardList.get(position).getType();
            switch ((type)) {
                case 1:
                    pickSummaryVo.setFromLocationDetails(text.toString());
                    break;
                case 2:
                    pickSummaryVo.setToLocationDetails(text.toString());
                    break;
            }
        }
    }

    /**
     * Toggles pick-now. A scheduled pickup shows the date section. Both date and time fields are
     * cleared, the card is scrolled 100 pixels from the top, and the order is repriced.
     */
    @Override
    public void onUrgencyChange(View childview, int position) {
        this.urgency = (Switch)childview.findViewById(R.id.switchLocationUrgency);
        pickSummaryVo.setPickNow(this.urgency.isChecked());
        LinearLayout dateSection = (LinearLayout) rootView.findViewById(R.id.dateInputSection);
        dateSection.setVisibility(this.urgency.isChecked()?View.GONE:View.VISIBLE);
        EditText pickDate = (EditText) rootView.findViewById(R.id.txtPickDate);
        EditText pickTime = (EditText) rootView.findViewById(R.id.txtPickTime);
        // After the clear, switching to a scheduled pickup keeps isInputReady false until a new
        // date and time are both entered.
        pickDate.getText().clear();
        pickTime.getText().clear();
        llm.scrollToPositionWithOffset(position, 100);
        showPrice();
    }

    @Override
    public void onDateChange(Calendar time) {
        pickSummaryVo.setPickTime(time.getTime());
        showPrice();
    }

    /**
     * Item text is stored without repricing. It travels with the summary to the quotation and the
     * next screens.
     */
    @Override
    public void onItemChange(String itemText) {
        pickSummaryVo.setItem(itemText);
    }

    /**
     * Shopping cost is stored without repricing.
     */
    @Override
    public void onShoppingCostChange(double cost) {
        pickSummaryVo.setCost(cost);
    }

    /**
     * The contact picker opens only when both fields are visible. Request code 5 routes the result
     * to the contact branch of onActivityResult.
     */
    @Override
    public void onShowContactList(EditText name, EditText phone) {
        this.name = name;
        this.phone = phone;

        if (this.name.getVisibility() == View.VISIBLE && this.phone.getVisibility() == View.VISIBLE) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 5);
        }
    }

    /**
     * Acts only on RESULT_OK and reprices after every accepted result.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The location extra is read for every request code. The visible fields are updated
            // only when it and both remembered fields are non-null.
            LocationDetailVo locationDetail = data.getParcelableExtra("locationDetailVo");
            if(locationDetail != null && this.address != null && this.details != null) {
                this.address.setText(locationDetail.getName());
                this.details.setText(locationDetail.getDetail());
                this.details.requestFocus();
                String detail = locationDetail.getDetail();
                // Puts the cursor at the end of the detail text, or at 0 when the detail is null.
                int position = (detail != null) ? detail.length() : 0;
                this.details.setSelection(position);
            }

            switch (reqCode) {
                // Request codes 1 and 2 match the card types used in onLocationSelect, so they
                // copy the map result into the start or end of the summary.
                case 1:
                    pickSummaryVo.setFromLocationName(locationDetail.getName());
                    pickSummaryVo.setFromLocationLatLng(locationDetail.getLatLng());
                    pickSummaryVo.setFromLocationDetails(locationDetail.getDetail());
                    break;
                case 2:
                    pickSummaryVo.setToLocationName(locationDetail.getName());
                    pickSummaryVo.setToLocationLatLng(locationDetail.getLatLng());
                    pickSummaryVo.setToLocationDetails(locationDetail.getDetail());
                    break;
                case 5:
                    Uri contactData = data.getData();
                    Cursor cursor = getActivity().getContentResolver().query(contactData, null, null, null, null);
                    // Takes the first row's display name. When HAS_PHONE_NUMBER is "1", it looks
                    // up phone rows by contact id and uses the first number found.
                    if(cursor.moveToFirst()){
                        this.name.setText(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)));
                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String hasNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if(Integer.parseInt(hasNumber) == 1) {
                            Cursor curPhone = getActivity().getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{id},
                                    null);
                            if (curPhone.moveToFirst()) {
                                String phone = curPhone.getString(curPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                this.phone.setText(phone);
                            }
                            curPhone.close();
                        }
                    }
                    // The contacts cursor is closed whether or not a row was found.
                    cursor.close();
                    break;
            }
            showPrice();
        }
    }

    /**
     * In tour mode it shows the fixed base charge and reloads tour options, without any quotation.
     * Otherwise it requests a quotation only once isInputReady passes, so it does nothing while
     * locations or time are incomplete.
     */
    private void showPrice(){
        if(status == CommonConstants.PAGE_TOUR ){
            price.setText(fmt.formatCurrencyforDoubleRpWithoutUnit(pickSummaryVo.getBasicPrice()));
            loadTourOptions();
        }else {
            if(isInputReady()){
                QuotationService quotationService = new QuotationService(getActivity());
                quotationService.setQuotationServiceCallBackListener(new QuotationService.QuotationServiceCallBackListener() {
                    @Override
                    public void onSuccess(String messageString) {

                        if (snack != null) snack.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(messageString);
                            // With org.json, optInt gives 0 when quotation_id is missing, and Next
                            // then stays disabled outside tour mode.
                            pickSummaryVo.setQuotationId(jsonObject.optInt("quotation_id"));
                            pickSummaryVo.setBasicPrice(jsonObject.optDouble("fare"));
                            price.setText(fmt.formatCurrencyforDoubleRpWithoutUnit(pickSummaryVo.getBasicPrice()));
                            // A fare of 12,500,000 switches the label to 15sp, while 9,999,999
                            // keeps the layout's size. The size is never set back in this class.
                            if(pickSummaryVo.getBasicPrice() >= 10000000){
                                price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                            }

                            enableNextButton();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        Log.wtf("error", message);
                        showSnack(errorCode, actionShowPrice);
                    }
                });
                // Every reprice sends a new quotation request.
                quotationService.createQuotation(pickSummaryVo, serviceType, status);
                ((lyBaseActionBarActivity) getActivity()).logUADByActivityAction(getClass().getName(), "create quotation");
            }
        }
    }

    /**
     * Shows an indefinite snackbar with the error code. Retry runs the action for actionCode, and
     * then showPrice runs again whatever the action was.
     */
    private void showSnack(int errorCode, final int actionCode){
        snack = Snackbar.make(rootView, getResources().getString(R.string.txt_internet_slow)
                + " (" + getResources().getString(R.string.txt_error_code) + ": " + errorCode + ")", Snackbar.LENGTH_INDEFINITE)
                .setAction(getResources().getString(R.string.txt_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (actionCode) {
                            case actionLoadExtraOption:
                                loadingExtraOption();
                                break;
                            case actionLoadTourOption:
                                loadTourOptions();
                                break;
                            case actionNext:
                                onNext();
                                break;
                            case actionShowPrice:
                                showPrice();
                                break;
                        }
                        showPrice();
                    }
                })
                .setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
        TextView textView = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);  // show multiple line
        snack.show();
    }

    /**
     * The from name and LatLng are always required. The to name and LatLng are required outside
     * tour mode. Either pick-now is set, or both the date and time fields are non-blank. For
     * example, a tour with a start set, a scheduled pickup, a date filled and a blank time gives
     * false.
     */
    private boolean isInputReady() {

        EditText pickDate = (EditText) rootView.findViewById(R.id.txtPickDate);
        EditText pickTime = (EditText) rootView.findViewById(R.id.txtPickTime);

        // These checks only log and do not affect the result.
        if (pickSummaryVo != null && pickSummaryVo.getPickNow()){
            Log.d("Pick Tag", "now not empty");
        }
        if(pickDate != null && pickDate.getText() != null && !StringHelper.isBlank(pickDate.getText().toString())){
            Log.d("Pick Tag", "date not empty");
        }
        if(pickTime != null && pickTime.getText() != null && !StringHelper.isBlank(pickTime.getText().toString())){
            Log.d("Pick Tag", "Time not empty");
        }

        return (
                pickSummaryVo != null && !StringHelper.isBlank(pickSummaryVo.getFromLocationName()) && pickSummaryVo.getFromLocationLatLng() != null
                        && (!StringHelper.isBlank(pickSummaryVo.getToLocationName()) || status == CommonConstants.PAGE_TOUR) && (pickSummaryVo.getToLocationLatLng() != null || status == CommonConstants.PAGE_TOUR)
                        && ( pickSummaryVo.getPickNow()||(pickDate.getText() != null && !StringHelper.isBlank(pickDate.getText().toString()) && pickTime.getText() != null && !StringHelper.isBlank(pickTime.getText().toString())))
                );
    }

    /**
     * In tour mode it checks the chosen time against the tour window, loads the profile and opens
     * the extra screen. Otherwise it creates a quotation and opens the extra-options or payment
     * screen depending on optionString.
     */
    private void onNext() {
        if(status == CommonConstants.PAGE_TOUR ){
            try {
                // Any exception in this branch, including a failed date parse, is only logged, and
                // no screen opens.
                if(pickSummaryVo != null && !optionString.isEmpty()) {
                    SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // Starts as the current time, but it is used only when the tour has a to-date.
                    // That to-date is parsed as UTC in yyyy-MM-dd HH:mm:ss.
                    Date newDateTo = new Date();
                    if (tourDetailVo.getToDate() != null) {
                        newDateTo = utcFormat.parse(tourDetailVo.getToDate());
                    }
                    Log.d("timecompare", tourDetailVo.getStartTimeLimit() + "");
                    // The start limit is in seconds. With 7200, the pickup must be later than now
                    // plus 7,200,000 ms. Otherwise the alert shows 7200 / 3600 = 2, which
                    // DecimalFormat prints as "2", while 5400 gives "1.5".
                    if (pickSummaryVo.getPickTime().getTime() <= (System.currentTimeMillis() + tourDetailVo.getStartTimeLimit() * 1000.0)) {
                        DecimalFormat df = new DecimalFormat();
                        df.setDecimalSeparatorAlwaysShown(false);
                        ((lyBaseActionBarActivity) getActivity()).showAlert(getActivity(),
                                getActivity().getResources().getString(R.string.app_name),
                                String.format(getActivity().getResources().getString(R.string.alert_time_before_now),
                                        df.format(tourDetailVo.getStartTimeLimit() /(double) (60 * 60))));
                    } else if (tourDetailVo.getToDate() != null && (pickSummaryVo.getPickTime().getTime() >= newDateTo.getTime())) {
                        ((lyBaseActionBarActivity) getActivity()).showAlert(getActivity(),
                                getActivity().getResources().getString(R.string.app_name),
                                getActivity().getResources().getString(R.string.alert_time_after_expire));
                    } else {
                        Log.d("Time strings", pickSummaryVo.getPickTime().getTime() + " vs " + System.currentTimeMillis());
                        // The profile loads first, and startPickExtra opens the next screen
                        // whether that load succeeds or fails.
                        getUserProfile();
                    }
                }
            }catch (Exception e){
                Log.d("Tour proceed", e.toString());
            }
        }else{
            // Each press creates a fresh quotation. With non-blank options it goes to
            // PickLocationExtraActivity with the new quotation id. With blank options it goes
            // straight to SettlePaymentActivity with a null extra item list.
            QuotationService quotationService = new QuotationService(getActivity());
            quotationService.setQuotationServiceCallBackListener(new QuotationService.QuotationServiceCallBackListener() {
                private final int INVALID_INPUT = 422;
                private final int INSERT_FAILED = 500;
                private final int DEVICE_OFFLINE = 0;
                @Override
                public void onSuccess(String messageString) {

                    if (snack != null) snack.dismiss();
                    Intent intent = null;
                    if(!StringHelper.isBlank(optionString)){
                        intent = new Intent(getActivity(), PickLocationExtraActivity.class);
                        try {
                            JSONObject jsonObject = new JSONObject(messageString);
                            // If this parse fails, the earlier quotation id is kept.
                            pickSummaryVo.setQuotationId(jsonObject.optInt("quotation_id"));
                        } catch (Exception e) {
                        }
                        intent.putExtra("pickSummaryVo", pickSummaryVo);
                        intent.putExtra("extraOptionJson", optionString);
                        startActivity(intent);

                    }else {
                        intent = new Intent(getActivity(), SettlePaymentActivity.class);
                        intent.putExtra("pickSummaryVo", pickSummaryVo);
                        intent.putParcelableArrayListExtra("extraItemList", null);
                        startActivity(intent);
                    }
                }

                @Override
                public void onFailed(int errorCode, String message) {

                    String errorMessage = null;
                    String errorTitle = null;

                    TranslationHelper translator = new TranslationHelper(getActivity());
                    // Uses the same code mapping as loadTourOptions, with retry rerunning onNext.
                    switch (errorCode){
                        case DEVICE_OFFLINE:
                            showSnack(errorCode, actionNext);
                            break;
                        case INVALID_INPUT:
                            errorTitle = getResources().getString(R.string.app_name);
                            errorMessage = translator.getAlertMessage(message);
                            if (errorMessage == null) errorTitle = null;
                            break;
                        default:
                            errorMessage = getResources().getString(R.string.alert_offline_text);
                            errorTitle = getResources().getString(R.string.alert_offline_title);
                    }
                    if (errorTitle != null) {
                        ((lyBaseActionBarActivity) getActivity()).showAlert(getActivity(), errorTitle, errorMessage);
                    }
                }
            });
            quotationService.createQuotation(pickSummaryVo, serviceType, status);
            ((lyBaseActionBarActivity) getActivity()).logUADByActivityAction(getClass().getName(), "create quotation");
        }
    }

    /**
     * Next is disabled and then re-evaluated. Options, and outside tour mode the price, are
     * reloaded on every resume, including a return from the map, the contact picker or a later
     * screen.
     */
    @Override
    public void onResume() {
        Button btnNext = (Button) rootView.findViewById(R.id.btnNext);
        btnNext.setEnabled(false);
        enableNextButton();

        if(status != CommonConstants.PAGE_TOUR){
            loadingExtraOption();
            showPrice();
        }else {
            loadTourOptions();
        }
        super.onResume();
    }

    /**
     * Passes the summary, the option JSON, the status and the tour detail, plus the profile's
     * names and mobile when they are loaded.
     */
    private void startPickExtra() {
        Intent intent = new Intent(getActivity(), PickLocationExtraActivity.class);
        // the profile may be missing when loading it failed
        if (userDetailVo != null) {
            intent.putExtra("firstName", userDetailVo.getFirstName());
            intent.putExtra("lastName", userDetailVo.getLastName());
            intent.putExtra("contactMobile", userDetailVo.getMobile());
        }
        intent.putExtra("pickSummaryVo", pickSummaryVo);
        intent.putExtra("extraOptionJson", optionString);
        intent.putExtra("status", status);
        intent.putExtra("tourDetailVo", tourDetailVo);
        startActivity(intent);
    }

    /**
     * Both callbacks continue to startPickExtra, so a failed profile load never blocks the tour
     * flow.
     */
    private void getUserProfile() {
        OAuthUserService userService = new OAuthUserService(getActivity());
        userService.setUserServiceCallBackListener(new UserService.UserServiceCallBackListener() {
            @Override
            public void onSuccess(UserDetailVo userDetailVo) {
                PickLocationFragment.this.userDetailVo = userDetailVo;

                startPickExtra();
            }

            @Override
            public void onFailed(int errorCode, String message) {
                Log.d("Get user profile", "failed");
                startPickExtra();
            }
        });

        userService.viewProfile();
        ((lyBaseActionBarActivity) getActivity()).logUADByActivityAction(getClass().getName(), "view profile");
    }

    /**
     * Saves only the summary and the service type, which onCreateView reads back. Status and tour
     * detail come from the arguments again, and options reload in onResume.
     */
    @Override
    public void onSaveInstanceState(Bundle saveInstanceState){
        saveInstanceState.putParcelable("pickSummaryVo", pickSummaryVo);
        saveInstanceState.putInt("serviceType", serviceType);

        super.onSaveInstanceState(saveInstanceState);
    }
}
