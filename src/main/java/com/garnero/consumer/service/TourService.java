/*
 * Makes the app's tour requests against the API and hands each response to a listener chosen by
 * its task name. Each public request method reads an endpoint template from urlProperties, fills
 * in an id where it needs one, and calls get or post; these run the base class step first and then
 * authProcess. When a task finishes, taskCompletedAction matches its name, checks the HTTP status,
 * parses the JSON into value objects and calls that action's listener. The options and order
 * actions share the default listener. Each listener must be set before its request is made,
 * because the dispatch calls it without a null check.
 */
package com.garnero.consumer.service;

import android.content.Context;
import android.util.Log;

import com.garnero.consumer.helper.StringHelper;
import com.garnero.consumer.task.ServiceTask;
import com.garnero.consumer.vo.ExtraItemVo;
import com.garnero.consumer.vo.PickSummaryVo;
import com.garnero.consumer.vo.TourDetailVo;
import com.garnero.consumer.vo.TourServiceVo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourService extends OAuthBaseService implements ServiceTask.TaskCallbackListener {

    /**
     * These names are passed as taskName with each request, and taskCompletedAction compares
     * against the same constants to pick a branch and a listener.
     */
    public static final String ACTION_GET_TOUR_SERVICES = "get_tour_services";
    public static final String ACTION_GET_TOUR_LIST = "get_tour_list";
    public static final String ACTION_VIEW_TOUR = "view_tour";
    public static final String ACTION_GET_TOUR_OPTIONS = "get_tour_options";
    public static final String ACTION_CREATE_TOUR_ORDER = "create_tour_order";

    /**
     * Set this one before calling getTourOptions or createTourOrder, since both actions report
     * through it.
     */
    protected TourServiceDefaultCallBackListener tourServiceDefaultCallBackListener;
    protected TourServicesCallBackListener tourServicesCallBackListener;
    protected TourListCallBackListener tourListCallBackListener;
    protected TourDetailCallBackListener tourDetailCallBackListener;

    public TourService(Context context) {
        super(context);
    }

    public void setTourServiceDefaultCallBackListener(TourServiceDefaultCallBackListener tourServiceDefaultCallBackListener){
        this.tourServiceDefaultCallBackListener = tourServiceDefaultCallBackListener;
    }

    public void setTourServicesCallBackListener(TourServicesCallBackListener tourServicesCallBackListener) {
        this.tourServicesCallBackListener = tourServicesCallBackListener;
    }

    public void setTourListCallBackListener(TourListCallBackListener tourListCallBackListener){
        this.tourListCallBackListener = tourListCallBackListener;
    }

    public void setTourDetailCallBackListener(TourDetailCallBackListener tourDetailCallBackListener){
        this.tourDetailCallBackListener = tourDetailCallBackListener;
    }

    /**
     * Shortcut that always shows the progress dialog.
     */
    public void get(String url, String taskName) {
        get(url, taskName, true);
    }

    /**
     * authProcess receives the same url and taskName that the base class got, so the request goes
     * out under the name that taskCompletedAction later matches.
     */
    @Override
    public void get(String url, String taskName, boolean showProgress) {
        // The base class runs first, then authProcess, a GET with no body.
        super.get(url, taskName, showProgress);

        authProcess(url, taskName, ServiceTask.METHOD_GET, null);
    }

    /**
     * Shortcut for post that always shows the progress dialog.
     */
    public void post(String url, String taskName, List<BasicNameValuePair> valuePairList) {
        post(url, taskName, valuePairList, true);
    }

    @Override
    protected void post(String url, String taskName, List<BasicNameValuePair> valuePairList, boolean showProgress) {
        // Same order as get, a POST whose form pairs go along with the request.
        super.post(url, taskName, valuePairList, showProgress);

        authProcess(url, taskName, ServiceTask.METHOD_POST, valuePairList);
    }

    /**
     * A task name that matches none of the branches gets no callback at all. A response that fails
     * its status check goes to onFailed with the raw body.
     */
    @Override
    protected void taskCompletedAction(int responseCode, String responseString, String taskName, Date syncTime) {
        if(ACTION_GET_TOUR_SERVICES.equals(taskName)){
            if (responseCode == HttpStatus.SC_OK) {
                tourServicesCallBackListener.onSuccess(convertJsonToServices(responseString));
            } else {
                tourServicesCallBackListener.onFailed(responseCode, responseString);
            }
        } else if(ACTION_GET_TOUR_LIST.equals(taskName)){
            if (responseCode == HttpStatus.SC_OK) {
                tourListCallBackListener.onSuccess(convertJsonToTours(responseString));
            } else {
                tourListCallBackListener.onFailed(responseCode, responseString);
            }
        } else if(ACTION_VIEW_TOUR.equals(taskName)){
            if (responseCode == HttpStatus.SC_OK) {
                // The detail listener gets the parsed tour and the raw JSON, which also holds
                // fields that convertJsonToTour does not copy.
                tourDetailCallBackListener.onSuccess(convertJsonToTour(responseString), responseString);
            } else {
                tourDetailCallBackListener.onFailed(responseCode, responseString);
            }
        } else if(ACTION_GET_TOUR_OPTIONS.equals(taskName)){
            if (responseCode == HttpStatus.SC_OK) {
                tourServiceDefaultCallBackListener.onSuccess(responseString);
            } else {
                tourServiceDefaultCallBackListener.onFailed(responseCode, responseString);
            }
        } else if(ACTION_CREATE_TOUR_ORDER.equals(taskName)){
            // Order creation counts only 201 Created as success, so a 200 reply from this endpoint
            // is reported through onFailed.
            if (responseCode == HttpStatus.SC_CREATED) {
                tourServiceDefaultCallBackListener.onSuccess(responseString);
            } else {
                tourServiceDefaultCallBackListener.onFailed(responseCode, responseString);
            }
        }
    }

    public void getTourServices(){
        String url = getApiEndPointUrl(urlProperties.get("urlEPGetTourServices").toString());
        get(url, ACTION_GET_TOUR_SERVICES);
    }

    public void getTourList(int serviceID){
        String url = getApiEndPointUrl(urlProperties.get("urlEPGetTourList").toString());
        // The configured endpoint is used as a format pattern, and the id replaces its
        // placeholder. String.format ignores extra arguments, so a template without a placeholder
        // comes back unchanged.
        url = String.format(url, serviceID);
        get(url, ACTION_GET_TOUR_LIST);
    }

    public void viewTour(int tourID){
        String url = getApiEndPointUrl(urlProperties.get("urlEPViewTour").toString());
        url = String.format(url, tourID);
        get(url, ACTION_VIEW_TOUR);
    }

    public void getTourOptions(int tourID){
        String url = getApiEndPointUrl(urlProperties.get("urlEPGetTourOptions").toString());
        url = String.format(url, tourID);
        get(url, ACTION_GET_TOUR_OPTIONS);
    }

    public void createTourOrder(PickSummaryVo pickSummaryVo, List<ExtraItemVo> extraItemVoList, ExtraItemVo extraItemVoTips, TourDetailVo tourDetailVo){
        String url = getApiEndPointUrl(urlProperties.get("urlEPCreateTourOrder").toString());
        post(url, ACTION_CREATE_TOUR_ORDER, convertVosToParam(pickSummaryVo, extraItemVoList, extraItemVoTips, tourDetailVo));
    }

    /**
     * Flattens the chosen tour, pickup summary, tip and extra items into form fields for the order
     * POST. tourDetailVo, extraItemVoTips, extraItemVoList and the pickup location must be
     * non-null, because each is dereferenced directly.
     */
    private List<BasicNameValuePair> convertVosToParam(PickSummaryVo pickSummaryVo, List<ExtraItemVo> extraItemVoList, ExtraItemVo extraItemVoTips, TourDetailVo tourDetailVo) {
        List<BasicNameValuePair> valuePairList = new ArrayList<>();

        // Keeps at most six fraction digits and drops trailing zeros, with half-even rounding. For
        // example, 12.3456789 becomes "12.345679" and 12.5 becomes "12.5".
        DecimalFormat df = new DecimalFormat("#.######");

        valuePairList.add(new BasicNameValuePair("tour_id", tourDetailVo.getTourID() + ""));

        // Without a pick time the service_date field is left out. With one, the time is written in
        // UTC, and the pattern sets the seconds to 00. For example, 14:37:52 in a UTC+2 zone is
        // sent as "… 12:37:00".
        if (pickSummaryVo.getPickTime() != null) {
            SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
            localDateFormat.setTimeZone(TimeZone.getDefault());

            SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
            utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            valuePairList.add(new BasicNameValuePair("service_date", utcDateFormat.format(pickSummaryVo.getPickTime())));
            Log.d("TourService tag", utcDateFormat.format(pickSummaryVo.getPickTime()));
        }
        valuePairList.add(new BasicNameValuePair("from_location_name", pickSummaryVo.getFromLocationName()));
        valuePairList.add(new BasicNameValuePair("from_location_address", pickSummaryVo.getFromLocationName()));
        // Some locales use a comma as the decimal separator, so the comma is replaced to keep a
        // dot in the coordinate string.
        valuePairList.add(new BasicNameValuePair("from_location_lat", df.format(pickSummaryVo.getFromLocationLatLng().latitude).replace(",", ".")));
        valuePairList.add(new BasicNameValuePair("from_location_lng", df.format(pickSummaryVo.getFromLocationLatLng().longitude).replace(",", ".")));
        // from_location_detail is sent only when the detail text is not blank.
        if (!StringHelper.isBlank(pickSummaryVo.getFromLocationDetails())) {
            valuePairList.add(new BasicNameValuePair("from_location_detail", pickSummaryVo.getFromLocationDetails() + ""));
        }
        valuePairList.add(new BasicNameValuePair("tips", extraItemVoTips.getCost() + ""));


        Log.d("extraItemVoList", extraItemVoList.size() + "");
        // Each extra item becomes one details[id][...] field. A number picker sends its quantity,
        // a checkbox or drop-down sends 1, and a text field sends its text under [value]. Other
        // types add nothing. For example, a number picker with id 7 and quantity 3 gives
        // details[7][order_qty]=3.
        for (ExtraItemVo extraItemVo : extraItemVoList) {
            switch (extraItemVo.getType()) {
                case ExtraItemVo.NUMBER_PICKER:
                    valuePairList.add(new BasicNameValuePair(String.format("details[%d][order_qty]", extraItemVo.getId()), extraItemVo.getQuantity() + ""));
                    break;
                case ExtraItemVo.CHECKBOX:
                    valuePairList.add(new BasicNameValuePair(String.format("details[%d][order_qty]", extraItemVo.getId()), 1 + ""));
                    break;
                case ExtraItemVo.EDIT_TEXT:
                    valuePairList.add(new BasicNameValuePair(String.format("details[%d][value]", extraItemVo.getId()), extraItemVo.getItemText()));
                    break;
                case ExtraItemVo.DROP_DOWN:
                    valuePairList.add(new BasicNameValuePair(String.format("details[%d][order_qty]", extraItemVo.getId()), 1 + ""));
                    break;
            }
        }
        valuePairList.add(new BasicNameValuePair("service_payment_method_id", pickSummaryVo.getPayById() + ""));
        // The value is built by string concatenation, so a null nonce is sent as the text "null".
        valuePairList.add(new BasicNameValuePair("payment_method_nonce", pickSummaryVo.getNonce() + ""));

        return valuePairList;
    }

    /**
     * Expects a top-level JSON array. The name comes from the nested country_region object, and
     * service_id is parsed as an int. If JSONException is thrown, the list parsed so far is
     * returned, which is empty when the body is not an array. A missing or non-numeric service_id
     * throws NumberFormatException, which this catch does not handle.
     */
    private ArrayList<TourServiceVo> convertJsonToServices(String jsonString) {
        ArrayList<TourServiceVo> tourServiceVoList = new ArrayList<>();
        JSONObject jsonObject;
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                TourServiceVo tourServiceVo = new TourServiceVo();
                jsonObject = jsonArray.optJSONObject(i);
                tourServiceVo.setServiceName(jsonObject.optJSONObject("country_region").optString("name"));
                tourServiceVo.setServiceID(Integer.parseInt(jsonObject.optString("service_id")));
                tourServiceVoList.add(tourServiceVo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tourServiceVoList;
    }

    /**
     * Builds only a summary of each tour: name, id and description. Prices and dates come later
     * from convertJsonToTour.
     */
    private ArrayList<TourDetailVo> convertJsonToTours(String jsonString) {
        ArrayList<TourDetailVo> tourVoArrayList = new ArrayList<>();
        JSONObject jsonObject;
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                TourDetailVo tourDetailVo = new TourDetailVo();
                jsonObject = jsonArray.optJSONObject(i);
                tourDetailVo.setTourName(jsonObject.optString("name"));
                tourDetailVo.setTourID(Integer.parseInt(jsonObject.optString("tour_id")));
                tourDetailVo.setTourDescription(jsonObject.optString("description"));
                tourVoArrayList.add(tourDetailVo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tourVoArrayList;
    }

    /**
     * Parses a single tour object. An absent key gives an empty string from optString, and a JSON
     * null comes back as the text "null". Both cases, like an empty value, set base_charge and
     * reserves_in to 0. For example, "reserves_in": "2.5" gives 2.5, and "reserves_in": null gives
     * 0.
     */
    private TourDetailVo convertJsonToTour(String jsonString) {
        JSONObject jsonObject;
        TourDetailVo tourDetailVo = new TourDetailVo();
        try {
            jsonObject = new JSONObject(jsonString);
            tourDetailVo.setTourName(jsonObject.optString("name"));
            tourDetailVo.setTourID(Integer.parseInt(jsonObject.optString("tour_id")));
            tourDetailVo.setTourDescription(jsonObject.optString("description"));

            String nullCheck = jsonObject.optString("base_charge");
            double baseCharge;
            if (nullCheck == null || nullCheck.isEmpty() || nullCheck.equals("null")) {
                baseCharge = 0;
            } else {
                baseCharge = Double.parseDouble(nullCheck);
            }
            tourDetailVo.setBaseCharge(baseCharge);

            Log.d("convertJsonToTour", jsonObject.optString("not exist"));
            // to_date is stored as the raw string, without date parsing.
            tourDetailVo.setToDate(jsonObject.optString("to_date"));

            nullCheck = jsonObject.optString("reserves_in");
            double startTimeLimit;
            if (nullCheck == null || nullCheck.isEmpty() || nullCheck.equals("null")) {
                startTimeLimit = 0;
            } else {
                startTimeLimit = Double.parseDouble(nullCheck);
            }
            tourDetailVo.setStartTimeLimit(startTimeLimit);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tourDetailVo;
    }

    public interface TourServicesCallBackListener {
        void onSuccess(ArrayList<TourServiceVo> tourServiceVoList);

        void onFailed(int errorCode, String responseString);
    }

    public interface TourListCallBackListener {
        void onSuccess(ArrayList<TourDetailVo> tourDetailVoArrayList);

        void onFailed(int errorCode, String responseString);
    }

    /**
     * Unlike the other listeners, onSuccess here also gets the raw response string.
     */
    public interface TourDetailCallBackListener {
        void onSuccess(TourDetailVo tourDetailVo, String responseString);

        void onFailed(int errorCode, String responseString);
    }

    /**
     * Receives the unparsed response body, for both the options and the order-creation actions.
     */
    public interface TourServiceDefaultCallBackListener {
        void onSuccess(String responseString);

        void onFailed(int errorCode, String responseString);
    }

}
