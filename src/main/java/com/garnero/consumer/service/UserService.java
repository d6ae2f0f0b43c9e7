/*
 * Builds the form parameters for the consumer account calls (register, password sign-in,
 * device-identifier sign-in, Facebook sign-in and password reset) and sends each one through a new
 * ServiceTask. The constructor loads the device identifiers once. Every parameter builder except
 * the password-reset one adds them (register only for a non-null RegisterVo). Each request carries
 * an action tag, and when its ServiceTask finishes it calls back into onTaskCompleted here. That
 * method routes on the tag and HTTP status to the registered UserServiceCallBackListener, so the
 * listener must be set before any response arrives.
 */
package com.garnero.consumer.service;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garnero.consumer.task.ServiceTask;
import com.garnero.consumer.vo.RegisterVo;
import com.garnero.consumer.vo.UserDetailVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own TaskCallbackListener, so every ServiceTask started by authProcess reports back
 * to onTaskCompleted on this instance.
 */
public class UserService extends BaseService implements ServiceTask.TaskCallbackListener {

    /**
     * Tags travel with each ServiceTask and come back unchanged in onTaskCompleted, where
     * taskCompletedAction matches them with equals.
     */
    public static final String ACTION_SIGNIN = "sign in";
    public static final String ACTION_CASH_TRIP = "cash_trip";
    public static final String ACTION_FACEBOOK_SIGNIN = "facebook sign in";
    public static final String ACTION_REGISTER = "register";
    public static final String ACTION_RESET_PASSWORD = "reset password";
    protected UserServiceCallBackListener userServiceCallBackListener;
    /**
     * The four device identifiers are filled once by the constructor and reused for every request.
     * They hold empty strings when neither the cache nor the phone-state permission is available.
     */
    protected String android_id;
    protected String imei;
    protected String sim_imsi;
    protected String network_operator;

    /**
     * getDeviceInfo runs after the superclass constructor because it reads the inherited context.
     */
    public UserService(Context context) {
        super(context);
        this.getDeviceInfo();
    }

    /**
     * Takes identifiers from one of three sources in order: the cached preferences, then live
     * TelephonyManager reads, then empty strings.
     */
    private void getDeviceInfo(){

        SharedPreferences preference = context.getSharedPreferences("user information preference", Context.MODE_PRIVATE);
        // The cache is used only when a non-empty imei is stored. A cache with other fields but no
        // imei falls through to reading the device again.
        if(preference.getString("imei", "") != null && ! preference.getString("imei", "").isEmpty()) {
            android_id = preference.getString("android_id", "");
            imei = preference.getString("imei", "");
            sim_imsi = preference.getString("imsi", "");
            network_operator = preference.getString("network_operator", "");
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            // Live reads happen only in this branch, after READ_PHONE_STATE has been confirmed as
            // granted.
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephony.getDeviceId();
            sim_imsi = telephony.getSubscriberId();
            network_operator = telephony.getNetworkOperator();
        } else {
            // Empty strings rather than null, so the parameter builders still send the device
            // keys, just with blank values.
            android_id = "";
            imei = "";
            sim_imsi = "";
            network_operator = "";
        }
    }

    public void setUserServiceCallBackListener(UserServiceCallBackListener userServiceCallBackListener){
        this.userServiceCallBackListener = userServiceCallBackListener;
    }

    public void register(RegisterVo registerVo) {
        post(getApiEndPointUrl(urlProperties.get("urlEPRegister").toString()), ACTION_REGISTER, convertRegisterVoToParam(registerVo));
    }

    /**
     * A null RegisterVo yields an empty list, and register still posts it.
     */
    private List<BasicNameValuePair> convertRegisterVoToParam(RegisterVo registerVo){
        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        if (registerVo != null) {
            param.add(new BasicNameValuePair("username", registerVo.getEmail()));
            param.add(new BasicNameValuePair("email", registerVo.getEmail()));
            param.add(new BasicNameValuePair("username", registerVo.getEmail()));
            param.add(new BasicNameValuePair("mobile", registerVo.getMobile()));
            param.add(new BasicNameValuePair("password", registerVo.getPassword()));
            param.add(new BasicNameValuePair("password_confirmation", registerVo.getPassword()));
            param.add(new BasicNameValuePair("first_name", registerVo.getFirstName()));
            param.add(new BasicNameValuePair("last_name", registerVo.getLastName()));
            // The fixed user type code "CON" is sent by every builder except the password-reset
            // one.
            param.add(new BasicNameValuePair("user_type[code]","CON"));
            param.add(new BasicNameValuePair("country_code", registerVo.getCountryCodeNo()));
            param.add(new BasicNameValuePair("imei", imei));
            param.add(new BasicNameValuePair("device_id", android_id));
            param.add(new BasicNameValuePair("imsi", sim_imsi));
            param.add(new BasicNameValuePair("network_operator", network_operator));
        }

        return param;
    }

    public void signIn(String username, String password) {
        post(getApiEndPointUrl(urlProperties.get("urlEPSignIn").toString()), ACTION_SIGNIN, convertSignInToParam(username,password));
    }

    /**
     * Password grant: user credentials plus the client id and secret read from urlProperties. A
     * missing properties key would throw on toString before the request is built.
     */
    private List<BasicNameValuePair> convertSignInToParam(String username, String password){
        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("username", username));
        param.add(new BasicNameValuePair("password", password));
        param.add(new BasicNameValuePair("client_secret", urlProperties.get("clientSecret").toString()));
        param.add(new BasicNameValuePair("client_id", urlProperties.get("clientId").toString()));
        param.add(new BasicNameValuePair("grant_type", "password"));
        param.add(new BasicNameValuePair("user_type[code]", "CON"));
        param.add(new BasicNameValuePair("imei", imei));
        param.add(new BasicNameValuePair("device_id", android_id));
        param.add(new BasicNameValuePair("imsi", sim_imsi));
        param.add(new BasicNameValuePair("network_operator", network_operator));
        param.add(new BasicNameValuePair("options[pass_on_multiple_session]", "true"));
        return param;
    }

    /**
     * Signs in with no username or password, using the device imei under grant_type "imei_number".
     * It is posted to the sign-in endpoint with the ACTION_SIGNIN tag, so its response follows the
     * sign-in path: on 200, the access token is parsed.
     */
    public void cashTrip() {
        post(getApiEndPointUrl(urlProperties.get("urlEPSignIn").toString()), ACTION_SIGNIN, convertCashTripToParam());
    }

    private List<BasicNameValuePair> convertCashTripToParam(){
        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("imei_number", imei));
        param.add(new BasicNameValuePair("client_secret", urlProperties.get("clientSecret").toString()));
        param.add(new BasicNameValuePair("client_id", urlProperties.get("clientId").toString()));
        param.add(new BasicNameValuePair("grant_type", "imei_number"));
        param.add(new BasicNameValuePair("user_type[code]", "CON"));
        param.add(new BasicNameValuePair("imei", imei));
        param.add(new BasicNameValuePair("device_id", android_id));
        param.add(new BasicNameValuePair("imsi", sim_imsi));
        param.add(new BasicNameValuePair("network_operator", network_operator));
        param.add(new BasicNameValuePair("options[pass_on_multiple_session]", "true"));
        return param;
    }

    public void facebookSignIn(UserDetailVo detailVo) {
        post(getApiEndPointUrl(urlProperties.get("urlEPSignIn").toString()), ACTION_FACEBOOK_SIGNIN, convertFacebookSignInToParam(detailVo));
    }

    /**
     * detailVo must be non-null because it is dereferenced directly. The Facebook access token
     * replaces the username and password under grant_type "fb_access_token".
     */
    private List<BasicNameValuePair> convertFacebookSignInToParam(UserDetailVo detailVo) {
        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("fb_access_token", detailVo.getFacebookAccessToken()));
        param.add(new BasicNameValuePair("client_secret", urlProperties.get("clientSecret").toString()));
        param.add(new BasicNameValuePair("client_id", urlProperties.get("clientId").toString()));
        param.add(new BasicNameValuePair("grant_type", "fb_access_token"));
        param.add(new BasicNameValuePair("user_type[code]", "CON"));
        param.add(new BasicNameValuePair("imei", imei));
        param.add(new BasicNameValuePair("device_id", android_id));
        param.add(new BasicNameValuePair("imsi", sim_imsi));
        param.add(new BasicNameValuePair("network_operator", network_operator));
        param.add(new BasicNameValuePair("options[pass_on_multiple_session]","true"));
        // Profile fields are sent only when a mobile number is present. Otherwise the request
        // carries just the token, client and device fields.
        if(detailVo.getMobile() != null) {
            param.add(new BasicNameValuePair("first_name", detailVo.getFirstName()));
            param.add(new BasicNameValuePair("last_name", detailVo.getLastName()));
            param.add(new BasicNameValuePair("username", detailVo.getEmail()));
            param.add(new BasicNameValuePair("email", detailVo.getEmail()));
            param.add(new BasicNameValuePair("mobile", detailVo.getMobile()));
            param.add(new BasicNameValuePair("country_code", detailVo.getCountryCode()));
        }
        return param;
    }

    /**
     * Unlike the other calls, this builds its URL from the accounts endpoint base and sends only
     * the email. Success is reported on status 201.
     */
    public void resetPassword(String email) {
        post(getAccountsEndpointUrl(urlProperties.get("urlEPResetPassword").toString()), ACTION_RESET_PASSWORD, convertEmailToParam(email));
    }

    private List<BasicNameValuePair> convertEmailToParam(String email){
        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("email", email));

        return param;
    }


    /**
     * Convenience overloads pass showProgressBar as true. Every variant calls the superclass
     * version and then authProcess with the matching ServiceTask method constant.
     */
    public void get(String url, String actionTag) {
        this.get(url,actionTag,true);
    }

    public void get(String url, String actionTag,boolean showProgressBar) {
        super.get(url,actionTag,showProgressBar);
        // GET and DELETE pass a null parameter list, so ServiceTask sends no body for them.
        authProcess(url, actionTag, ServiceTask.METHOD_GET, null);
    }

    public void post(String url, String actionTag,List<BasicNameValuePair> param) {
        this.post(url, actionTag,param,true);
    }

    public void post(String url,String actionTag, List<BasicNameValuePair> param,boolean showProgressBar) {
        super.post(url,actionTag,param,showProgressBar);
        authProcess(url, actionTag, ServiceTask.METHOD_POST, param);
    }

    public void put(String url, String actionTag,List<BasicNameValuePair> param) {
        this.put(url, actionTag,param,true);
    }

    public void put(String url,String actionTag, List<BasicNameValuePair> param,boolean showProgressBar) {
        super.put(url,actionTag,param,showProgressBar);
        authProcess(url, actionTag, ServiceTask.METHOD_PUT, param);
    }

    public void delete(String url, String actionTag) {
        delete(url,actionTag,true);
    }

    public void delete(String url, String actionTag,boolean showProgressBar) {
        super.delete(url,actionTag,showProgressBar);
        authProcess(url, actionTag, ServiceTask.METHOD_DELETE, null);
    }

    /**
     * Creates a new ServiceTask per call, because an AsyncTask instance can be executed only once.
     * It is protected so subclasses can supply a different task, such as one that adds headers.
     */
    protected void authProcess(final String url, final String actionTag, int method, List<BasicNameValuePair> param) {
        ServiceTask serviceTask = new ServiceTask(this, actionTag, method, url, context, param);
        serviceTask.execute();
    }

    @Override
    public void onTaskCompleted(int statusCode, String result, String actionTag,Date responseTime) {
        super.onTaskCompleted(statusCode, result, actionTag, responseTime);
        taskCompletedAction(statusCode, result, actionTag, responseTime);
    }

    /**
     * Sign-in and Facebook sign-in succeed only on 200 and pass the parsed UserDetailVo. Register
     * and reset succeed only on 201 and pass null. Any other status goes to onFailed with the raw
     * body. A tag that matches no branch produces no callback at all.
     */
    protected void taskCompletedAction(int statusCode, String result, String actionTag, Date responseTime){
        if (ACTION_SIGNIN.equals(actionTag)) {
            Log.d("signin", String.valueOf(statusCode));
            if (statusCode == 200) {
                userServiceCallBackListener.onSuccess(convertSignInDetail(result));
            } else {
                userServiceCallBackListener.onFailed(statusCode, result);
            }

        } else if (ACTION_REGISTER.equals(actionTag)) {
            if(statusCode == 201) {
                userServiceCallBackListener.onSuccess(null);
            } else {
                userServiceCallBackListener.onFailed(statusCode, result);
            }

        } else if (ACTION_FACEBOOK_SIGNIN.equals(actionTag)) {
            if (statusCode == 200) {
                userServiceCallBackListener.onSuccess(convertSignInDetail(result));
            } else {
                userServiceCallBackListener.onFailed(statusCode, result);
            }

        } else if (ACTION_RESET_PASSWORD.equals(actionTag)) {
            if(statusCode == 201) {
                userServiceCallBackListener.onSuccess(null);
            } else {
                userServiceCallBackListener.onFailed(statusCode, result);
            }

        }


    }

    /**
     * Extracts only access_token. optString gives an empty string when the key is absent.
     * Malformed JSON leaves rtn null, so onSuccess can receive null even on a 200.
     */
    private UserDetailVo convertSignInDetail(String jsonString){
        UserDetailVo rtn = null;
        try {
            JSONObject json = new JSONObject(jsonString);
            rtn = new UserDetailVo();
            rtn.setAccessToken(json.optString("access_token"));
        } catch (JSONException e){

        }

        return rtn;
    }

    /**
     * Implemented by callers of UserService to receive exactly one outcome per matched request.
     */
    public interface UserServiceCallBackListener {
        void onSuccess(UserDetailVo detailVo);
        void onFailed(int statusCode, String errorMsg);
    }
}
