/*
 * Requests a price quotation for a trip between two map points and reports the outcome to one
 * listener. createQuotation builds the body from a PickSummaryVo and posts it through the
 * override, which calls the parent and then authProcess. taskCompletedAction then calls
 * quotationServiceCallBackListener with onSuccess for status 201 or onFailed otherwise.
 */
package com.garnero.consumer.service;

import android.content.Context;

import com.garnero.consumer.helper.StringHelper;
import com.garnero.consumer.task.ServiceTask;
import com.garnero.consumer.vo.PickSummaryVo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class QuotationService extends OAuthBaseService implements ServiceTask.TaskCallbackListener {

    /**
     * The only tag taskCompletedAction handles here.
     */
    public static final String ACTION_CREATE_QUOTATION = "create quotation";

    /**
     * Called without a null check, so it must be set before the quotation request finishes.
     */
    protected QuotationServiceCallBackListener quotationServiceCallBackListener;

    public QuotationService(Context context) {
        super(context);
    }

    public interface QuotationServiceCallBackListener {
        public void onSuccess(String response);
        public void onFailed(int statusCode, String response);
    }

    public void setQuotationServiceCallBackListener(QuotationServiceCallBackListener quotationServiceCallBackListener) {
        this.quotationServiceCallBackListener = quotationServiceCallBackListener;
    }

    public void get(String url, String action) {
        this.get(url,action,true);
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

    public void createQuotation(PickSummaryVo pickSummaryVo, int serviceId) {
        // Origin 0 is used by default, and it sends the destination.
        this.createQuotation(pickSummaryVo, serviceId, 0);
    }

    public void createQuotation(PickSummaryVo pickSummaryVo, int serviceId, int origin) {
        String url = getApiEndPointUrl(urlProperties.get("urlEPCreateQuotation").toString());
        this.post(url, ACTION_CREATE_QUOTATION, convertCreateQuotationToParam(pickSummaryVo, serviceId, origin));
    }



    private List<BasicNameValuePair> convertCreateQuotationToParam(PickSummaryVo pickSummaryVo, int serviceId, int origin) {

        // Coordinates keep at most six decimals, drop trailing zeros and use no grouping, so a
        // latitude of -6.2001234567 becomes "-6.200123".
        DecimalFormat df = new DecimalFormat("#.######");
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        data.add(new BasicNameValuePair("service_id", "" + serviceId));
        // quotation_id is sent only when positive, so a first quote leaves it out.
        if (pickSummaryVo.getQuotationId() > 0) data.add(new BasicNameValuePair("quotation_id", pickSummaryVo.getQuotationId() + ""));
        if (pickSummaryVo.getPickTime() != null) {
            // 24-hour clock with seconds fixed at 00, so 14:37:52 goes out as 14:37:00.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
            data.add(new BasicNameValuePair("service_date", simpleDateFormat.format(pickSummaryVo.getPickTime())));
        }
        data.add(new BasicNameValuePair("from_location_name", pickSummaryVo.getFromLocationName()));
        // The address field carries the location name as well.
        data.add(new BasicNameValuePair("from_location_address", pickSummaryVo.getFromLocationName()));
        // In a locale with a comma decimal separator the format gives "-6,200123", and replace
        // turns it into "-6.200123".
        data.add(new BasicNameValuePair("from_location_lat", "" + df.format(pickSummaryVo.getFromLocationLatLng().latitude).replace(",", ".")));
        data.add(new BasicNameValuePair("from_location_lng", "" + df.format(pickSummaryVo.getFromLocationLatLng().longitude).replace(",", ".")));
        if(!StringHelper.isBlank(pickSummaryVo.getFromLocationDetails())) data.add(new BasicNameValuePair("from_location_detail", "" + pickSummaryVo.getFromLocationDetails()));

        // origin 8 sends no destination
        if(origin != 8) {
            data.add(new BasicNameValuePair("to_location_name", pickSummaryVo.getToLocationName()));
            data.add(new BasicNameValuePair("to_location_address", pickSummaryVo.getToLocationName()));
            data.add(new BasicNameValuePair("to_location_lat", "" + df.format(pickSummaryVo.getToLocationLatLng().latitude).replace(",", ".")));
            data.add(new BasicNameValuePair("to_location_lng", "" + df.format(pickSummaryVo.getToLocationLatLng().longitude).replace(",", ".")));
            if(!StringHelper.isBlank(pickSummaryVo.getToLocationDetails())) data.add(new BasicNameValuePair("to_location_detail", "" + pickSummaryVo.getToLocationDetails()));
        }
        return data;
    }

    @Override
    protected void taskCompletedAction(int statusCode, String response, String action, Date statusUpdated) {
        // 201 is the only success code, and any other action calls no listener.
        if (ACTION_CREATE_QUOTATION.equals(action)) {
            if(statusCode == 201) {
                quotationServiceCallBackListener.onSuccess(response);
            } else {
                quotationServiceCallBackListener.onFailed(statusCode, response);
            }
        }
    }
}
