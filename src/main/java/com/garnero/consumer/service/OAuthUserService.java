/*
 * Builds authenticated user API requests (password, profile, push registration id, mobile
 * verification, available services, comments, usage logs) and turns their responses into
 * callbacks. Each public method resolves an endpoint from urlProperties through getApiEndPointUrl,
 * builds form pairs and calls an inherited put, get, post or delete with an action constant.
 * authProcess runs each request as an OAuthServiceTask carrying the stored access token.
 * taskCompletedAction matches the action to pick the expected status and the listener: profile,
 * password, registration and verification actions use the inherited userServiceCallBackListener,
 * the rest use oAuthUserServiceDefaultCallBackListener, which must be set before those calls.
 */
package com.garnero.consumer.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garnero.consumer.helper.StringHelper;
import com.garnero.consumer.helper.UserAgentHelper;
import com.garnero.consumer.task.OAuthServiceTask;
import com.garnero.consumer.vo.UserAgentVo;
import com.garnero.consumer.vo.UserDetailVo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Communication class : User Service that need OAuth,
 * including change profile/password, view profile,..
 */
public class OAuthUserService extends UserService {

	/**
	 * Gets raw response bodies for the available-service, comment and user-agent actions; it stays
	 * null until set, and taskCompletedAction calls it for those actions without a null check.
	 */
	protected OAuthUserServiceDefaultCallBackListener oAuthUserServiceDefaultCallBackListener;

	/**
	 * Each request carries one of these tags, and taskCompletedAction compares against them with
	 * equals, so a new action needs a distinct value here and its own branch there.
	 */
	public final static String ACTION_CHANGE_PASSWORD 	= "change password";
	public final static String ACTION_CHANGE_PROFILE 	= "change profile";
	public final static String ACTION_VIEW_PROFILE 		= "view profile";
	public final static String ACTION_SAVE_GCM_REG_ID 	= "save gcm reg id";
	public final static String ACTION_DELETE_GCM_REG_ID = "delete gcm reg id";
	public final static String ACTION_RESEND_VERIFY_CODE = "resend verify code";
	public final static String ACTION_VERIFY_MOBILE = "verify mobile";

	public final static String ACTION_GET_AVAILABLE_SERVICE = "get_available_service";

	public final static String ACTION_SEND_COMMENTS = "send_comments";

	public final static String ACTION_SEND_USER_AGENTS = "send_user_agents";

	public final static String ACTION_SEND_BATCH_USER_AGENTS_DETAILS = "send_batch_user_agents_details";

	/**
	 * Sent as the "type" field when saving and as the first URL argument when deleting, so both
	 * calls address the same kind of device entry.
	 */
	private final static String TYPE_USER_DEVICE_GCM = "gcm-registration-id";

	/**
	 * Callback for actions whose body is passed on unparsed; onFailed gets the HTTP status and the
	 * body.
	 */
	public interface OAuthUserServiceDefaultCallBackListener{
		void onSuccess(String response);
		void onFailed(int errorCode, String response);
	}

	/**
	 * Constructor, Receive application context.
	 *
	 * @param context The Application context.
	 */
	public OAuthUserService(Context context)
	{
		super(context);

	}

	public void setOAuthUserServiceDefaultCallBackListener (OAuthUserServiceDefaultCallBackListener callback){
		this.oAuthUserServiceDefaultCallBackListener = callback;
	}

	/**
	 * Sent as PUT; only HTTP 200 counts as success, reported as onSuccess(null).
	 */
	public void changePassword (String currentPassword, String newPassword)
	{
		put(getApiEndPointUrl(urlProperties.get("urlEPChangePassword").toString()),
			ACTION_CHANGE_PASSWORD, convertChangePasswordToParam(currentPassword, newPassword));
	}

	private List<BasicNameValuePair> convertChangePasswordToParam (String currentPassword, String newPassword)
	{
		List<BasicNameValuePair> postParam = new ArrayList<BasicNameValuePair>();
		postParam.add(new BasicNameValuePair("current_password", currentPassword));
		postParam.add(new BasicNameValuePair("password", newPassword));
		// The confirmation field repeats newPassword, so any confirmation check on the server
		// always sees matching values.
		postParam.add(new BasicNameValuePair("password_confirmation", newPassword));
		return postParam;
	}

	/**
	 * The device imei goes in as a query parameter, and addLoading is forwarded as the third
	 * argument of get.
	 */
	public void viewProfile(boolean addLoading)
	{
		get(getApiEndPointUrl(urlProperties.get("urlEPProfile").toString()+"?imei="+imei),
			ACTION_VIEW_PROFILE, addLoading);
	}

	/**
	 * Same request with addLoading set to true.
	 */
	public void viewProfile()
	{
		viewProfile(true);
	}

	/**
	 * On HTTP 200 the listener receives the profile parsed from the response body.
	 */
	public void changeProfile (UserDetailVo userDetail)
	{
		put(getApiEndPointUrl(urlProperties.get("urlEPProfile").toString()),
			ACTION_CHANGE_PROFILE, convertChangeProfileToParam(userDetail));
	}

	private List<BasicNameValuePair> convertChangeProfileToParam (UserDetailVo userDetail)
	{
		List<BasicNameValuePair> postParam = new ArrayList<BasicNameValuePair>();
		postParam.add(new BasicNameValuePair("first_name", userDetail.getFirstName()));
		postParam.add(new BasicNameValuePair("last_name", userDetail.getLastName()));
		postParam.add(new BasicNameValuePair("mobile", userDetail.getMobile()));
		postParam.add(new BasicNameValuePair("email", userDetail.getEmail()));
		// username is filled from the email, so the login name always follows the email sent here.
		postParam.add(new BasicNameValuePair("username", userDetail.getEmail()));
		postParam.add(new BasicNameValuePair("country_code", userDetail.getCountryCode()));
		return postParam;
	}

	/**
	 * Success is HTTP 201, and the listener then receives a UserDetailVo carrying only
	 * user_device_id.
	 */
	public void saveGcmRegID(String regId, String imei)
	{
		post(getApiEndPointUrl(urlProperties.get("urlEPGcmRegID").toString()),
			ACTION_SAVE_GCM_REG_ID, convertRegIDToParam(imei, regId), false);
	}

	private List<BasicNameValuePair> convertRegIDToParam (String imei, String value)
	{
		List<BasicNameValuePair> postParam = new ArrayList<BasicNameValuePair>();
		postParam.add(new BasicNameValuePair("type", TYPE_USER_DEVICE_GCM));
		postParam.add(new BasicNameValuePair("imei", imei));
		postParam.add(new BasicNameValuePair("value", value));
		return postParam;
	}

	/**
	 * Success is HTTP 204, reported as onSuccess(null).
	 */
	public void deleteGcmRegID(String imei)
	{
		// The GCM delete URL template is filled with the device type first and the device imei
		// second, so its format specifiers must follow that order.
		delete(String.format(getApiEndPointUrl(urlProperties.get("urlEPGcmDelID").toString()), TYPE_USER_DEVICE_GCM, imei),
			ACTION_DELETE_GCM_REG_ID, false);
	}


	/**
	 * Resend Verify Code
	 */
	public void resendVerifyCode(){
		// Sent with no parameters; success is HTTP 201.
		post(getApiEndPointUrl(urlProperties.get("urlEPVerifyMobile").toString()), ACTION_RESEND_VERIFY_CODE, null);
	}

	/**
	 * Verify Mobile Number
	 */
	public void verifyMobile(String code){
		// The code is appended as the last path segment as given; success needs HTTP 200 and a
		// non-blank body.
		put(getApiEndPointUrl(urlProperties.get("urlEPVerifyMobile").toString()) + "/" + code, ACTION_VERIFY_MOBILE, null);
	}

	/**
	 * Send Request Get Available Services
	 */
	public void getAvailableService(){
		get(getApiEndPointUrl(urlProperties.get("urlEPGetAllServicesIDJK").toString()), ACTION_GET_AVAILABLE_SERVICE, true);
	}


	/**
	 * Each call builds a new task from the stored "access token" preference; if nothing is stored,
	 * the token set is null.
	 */
	@Override
	protected void authProcess(String url, String action, int method, List<BasicNameValuePair> params)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences("user information preference", Context.MODE_PRIVATE);
		OAuthServiceTask oAuthServiceTask = new OAuthServiceTask(this, action, method, url, context, params);
		oAuthServiceTask.setAccessToken(sharedPreferences.getString("access token", null));
		oAuthServiceTask.execute();
	}


	/**
	 * Unknown actions call no listener. Each branch uses its own success code: 200 for password
	 * and profile, 201 for registration save, resend, user agents, comments and batch, 204 for
	 * delete.
	 */
	@Override
	protected void taskCompletedAction(int statusServer, String resultServer, String action, Date responseDate)
	{
		if (ACTION_CHANGE_PASSWORD.equals(action))
		{
			if (statusServer == HttpURLConnection.HTTP_OK)
				userServiceCallBackListener.onSuccess(null);
			else
				userServiceCallBackListener.onFailed(statusServer, resultServer);
		}
		// convertJsonToObject returns null on unparsable JSON, so onSuccess may receive null even
		// on 200.
		if (ACTION_VIEW_PROFILE.equals(action))
		{
			if (statusServer == HttpURLConnection.HTTP_OK)
				userServiceCallBackListener.onSuccess(convertJsonToObject(resultServer));
			else
				userServiceCallBackListener.onFailed(statusServer, resultServer);
		}
		if (ACTION_CHANGE_PROFILE.equals(action))
		{
			if (statusServer == HttpURLConnection.HTTP_OK)
				userServiceCallBackListener.onSuccess(convertJsonToObject(resultServer));
			else
				userServiceCallBackListener.onFailed(statusServer, resultServer);
		}
		if (ACTION_SAVE_GCM_REG_ID.equals(action))
		{
			if (statusServer == HttpURLConnection.HTTP_CREATED)
				userServiceCallBackListener.onSuccess(convertJsonToDevID(resultServer));
			else
				userServiceCallBackListener.onFailed(statusServer, resultServer);
		}
		if (ACTION_DELETE_GCM_REG_ID.equals(action))
		{
			if (statusServer == HttpURLConnection.HTTP_NO_CONTENT)
				userServiceCallBackListener.onSuccess(null);
			else
				userServiceCallBackListener.onFailed(statusServer, resultServer);
		}
		if (ACTION_RESEND_VERIFY_CODE.equals(action)){
			if (statusServer == HttpURLConnection.HTTP_CREATED){
				userServiceCallBackListener.onSuccess(null);
			}else{
				userServiceCallBackListener.onFailed(statusServer, resultServer);
			}
		}
		if (ACTION_VERIFY_MOBILE.equals(action)){
			// For example, 200 with an empty body still goes to onFailed.
			if (statusServer == HttpURLConnection.HTTP_OK && !StringHelper.isBlank(resultServer)){
				userServiceCallBackListener.onSuccess(null);
			}else{
				userServiceCallBackListener.onFailed(statusServer, resultServer);
			}
		}

		if (ACTION_GET_AVAILABLE_SERVICE.equals(action)){
			if (statusServer == HttpURLConnection.HTTP_OK && !StringHelper.isBlank(resultServer)){
				oAuthUserServiceDefaultCallBackListener.onSuccess(resultServer);
			}else{
				oAuthUserServiceDefaultCallBackListener.onFailed(statusServer, resultServer);
			}
		}

		if (ACTION_SEND_USER_AGENTS.equals(action)){
			if (statusServer == HttpURLConnection.HTTP_CREATED){
				oAuthUserServiceDefaultCallBackListener.onSuccess(resultServer);
			}else{
				oAuthUserServiceDefaultCallBackListener.onFailed(statusServer, resultServer);
			}
		}

		if (ACTION_SEND_COMMENTS.equals(action)){
			if (statusServer == HttpURLConnection.HTTP_CREATED){
				oAuthUserServiceDefaultCallBackListener.onSuccess(resultServer);
			}else{
				oAuthUserServiceDefaultCallBackListener.onFailed(statusServer, resultServer);
			}
		}else
			if (ACTION_SEND_BATCH_USER_AGENTS_DETAILS.equals(action)){
				if (statusServer == HttpURLConnection.HTTP_CREATED){
					// clearLog catches its own JSON errors, so onSuccess still follows when the
					// body is not an array.
					clearLog(resultServer);
					oAuthUserServiceDefaultCallBackListener.onSuccess(resultServer);
				}else{
					oAuthUserServiceDefaultCallBackListener.onFailed(statusServer, resultServer);
				}
			}
	}

	/**
	 * Entries whose status is anything other than "fail", including a missing status, count as
	 * success. Example: [{status:fail,client_id:a},{status:success,client_id:b},{client_id:c}]
	 * gives failed [a] and success [b, c]. Only b and c are deleted, and a stays in its queued
	 * state.
	 */
	private void clearLog(String resultServer){
		/**
		 * Splits the client ids of the api response into success and failed lists.
		 * Expected response :
		 * 		[
		 * 			{status : fail, client_id : id 1},
		 * 			{status : success, client_id : id 2,},
		 *          ..
		 *      ]
		 */
		List<String> clientIDSuccessList    = new ArrayList<String>();
		List<String> clientIDFailedList     = new ArrayList<String>();
		try {
			JSONObject jsonObject;
			JSONArray jsonArray = new JSONArray (resultServer);
			for (int i = 0 ; i < jsonArray.length(); i ++){
				jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject.optString("status") != null && jsonObject.optString("status").equals("fail")){
					clientIDFailedList.add(jsonObject.optString("client_id"));
				}else{
					clientIDSuccessList.add(jsonObject.optString("client_id"));
				}
			}

			UserAgentHelper userAgentHelper = new UserAgentHelper(context);

			// Open and queued are the two states a log passes through before the server confirms
			// it.
			List<String> statuses = Arrays.asList("open", "queued");

			userAgentHelper.getUserAgentLogsByStatus(statuses);
			/**
			 * Delete only success log
			 */
			userAgentHelper.deleteBatchUserAgentsDetails(clientIDSuccessList);

			userAgentHelper.getUserAgentLogsByStatus(statuses);

			// The accumulated elapsed-time key is dropped only after the deletion, and is kept if
			// parsing fails.
			SharedPreferences pref = context.getSharedPreferences("user information preference", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.remove("LOG_ACC_ELAPSED_TIME");
			edit.commit();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Missing fields become empty strings and is_logout_required becomes false. The plus sign is
	 * stripped from the country code, so "+44" becomes "44". Unparsable input returns null.
	 */
	private UserDetailVo convertJsonToObject(String result)
	{
		UserDetailVo userDetail = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			userDetail = new UserDetailVo();
			userDetail.setFirstName(jsonObject.optString("first_name"));
			userDetail.setLastName(jsonObject.optString("last_name"));
			userDetail.setMobile(jsonObject.optString("mobile"));
			userDetail.setEmail(jsonObject.optString("email"));
			userDetail.setCountryCode(jsonObject.optString("country_code").replace("+", ""));
			userDetail.setStatus(jsonObject.optString("status"));
			userDetail.setAccountBalance(jsonObject.optString("account_balance"));
			userDetail.setAvailableCredit(jsonObject.optString("available_credit"));
			userDetail.setLogoutRequired(jsonObject.optBoolean("is_logout_required"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userDetail;
	}

	/**
	 * Reads only user_device_id; returns null if the body is not a JSON object.
	 */
	private UserDetailVo convertJsonToDevID(String result)
	{
		UserDetailVo userDetail = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			userDetail = new UserDetailVo();
			userDetail.setUserDeviceID(jsonObject.optString("user_device_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userDetail;
	}

	/**
	 * If the package lookup fails, an empty app_version is sent. The OS is always "android" with
	 * the platform release string, and success is HTTP 201.
	 */
	public void sendUserAgents(){
		String app_version = "";
		try {
			PackageInfo appPackage = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			app_version = appPackage.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		post(getApiEndPointUrl(urlProperties.get("urlEPUserAgents").toString()),
			ACTION_SEND_USER_AGENTS,
			convertUserAgentsToParam("android", Build.VERSION.RELEASE, app_version));
	}

	private List<BasicNameValuePair> convertUserAgentsToParam(String os, String os_version, String app_version){
		List<BasicNameValuePair> postParam = new ArrayList<BasicNameValuePair>();
		postParam.add(new BasicNameValuePair("os", os));
		postParam.add(new BasicNameValuePair("os_version", os_version));
		postParam.add(new BasicNameValuePair("app_version", app_version));

		return postParam;
	}

	/**
	 * Success is HTTP 201, and the body goes to the default listener.
	 */
	public void sendComment(String comment){
		post(getApiEndPointUrl(urlProperties.get("urlEPComments").toString()),
			ACTION_SEND_COMMENTS,
			convertCommentsToParam(comment), true);
	}

	private List<BasicNameValuePair> convertCommentsToParam(String comment){
		List<BasicNameValuePair> postParam = new ArrayList<BasicNameValuePair>();
		// The purpose id is the fixed string "10" for every comment.
		postParam.add(new BasicNameValuePair("comment_purpose_id", "10"));
		postParam.add(new BasicNameValuePair("comment", comment));

		return postParam;
	}

	/**
	 * The rows are marked queued right after post is called, not after the response arrives. A 201
	 * response later deletes the rows the server accepted, and the rest stay queued.
	 */
	public void sendBatchUserAgentsDetails(List<UserAgentVo> uaList){
		this.post(getApiEndPointUrl(urlProperties.get("urlEPBatchUserAgentsDetails").toString()),
				ACTION_SEND_BATCH_USER_AGENTS_DETAILS,
				convertLogListToParam(uaList), true);

		//Update log status to be queued["open" -> "queued"]
		markSentUserAgents(uaList);
	}

	/**
	 * Each row's uuid is the same value sent as client_id, so the ids echoed back in the response
	 * match these local rows.
	 */
	private void markSentUserAgents(List<UserAgentVo> uaList){
		UserAgentHelper uaHelper = new UserAgentHelper(context);
		List<String> clientIDList = new ArrayList<String>();
		for (int i = 0; i < uaList.size(); i ++){
			clientIDList.add(uaList.get(i).getUuid());
		}
		uaHelper.updateBatchUserAgentsDetailsStatus(clientIDList, "queued");
	}

	/**
	 * Keys are indexed by list position. Two logs give user_agent_details[0][...] and [1][...],
	 * with five fields each, so ten pairs. An empty list gives no pairs.
	 */
	private List<BasicNameValuePair> convertLogListToParam(List<UserAgentVo> uaList){
		List<BasicNameValuePair> postParam = new ArrayList<BasicNameValuePair>();
		for (int i = 0 ; i < uaList.size(); i++){
			UserAgentVo ua = uaList.get(i);
			postParam.add(new BasicNameValuePair("user_agent_details["+i+"][client_date]", ua.getLogTime()));
			postParam.add(new BasicNameValuePair("user_agent_details["+i+"][client_id]", ua.getUuid()));
			postParam.add(new BasicNameValuePair("user_agent_details["+i+"][value]", ua.getAction()));
			postParam.add(new BasicNameValuePair("user_agent_details["+i+"][elapsed_time]", ua.getElapsedTime()+""));
			postParam.add(new BasicNameValuePair("user_agent_details["+i+"][acc_elapsed_time]", ua.getAccElapsedTime()+""));
		}
		return  postParam;
	}
}
