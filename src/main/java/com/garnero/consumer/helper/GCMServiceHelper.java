/*
 * Registers the device for GCM push messages and keeps the server-side record in step with the
 * user preferences. The constructor loads serverconfig.properties from assets. getGcmRegID takes
 * productID from it, starts GCMService, and passes the registration id with the telephony device
 * id to OAuthUserService.saveGcmRegID; on success, the returned user device id is stored.
 * deleteGCMID and deleteGCMIDByContext ask the server to drop the registration and clear that id.
 * Set the callback listener first, since both success paths call it.
 */
package com.garnero.consumer.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garnero.consumer.R;
import com.garnero.consumer.constant.CommonConstants;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.service.GCMService;
import com.garnero.consumer.service.OAuthUserService;
import com.garnero.consumer.service.UserService;
import com.garnero.consumer.vo.UserDetailVo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class GCMServiceHelper {

    /**
     * Notified after a save or delete succeeds.
     */
    private GCMSaveRegIdCallbackListener gCMSaveRegIdCallbackListener;

	/**
	 * Null until a constructor loads the asset; only productID is read from it here.
	 */
	private Properties urlProperties;
	/**
	 * Set only by the Activity constructor; getGcmRegID, saveGcmRegID and deleteGCMID all use it.
	 */
	private Activity activity;
    /**
     * Set only by the Context constructor, and used only by deleteGCMIDByContext.
     */
    private Context context;

	public GCMServiceHelper(Activity activity){
		this.activity = activity;
		AssetManager assetManager = activity.getResources().getAssets();
		InputStream inputStream;

		try {
			// An IOException from opening or loading is ignored; if the open fails, urlProperties
			// remains null.
			inputStream = assetManager.open("serverconfig.properties");
			urlProperties = new Properties();
			urlProperties.load(inputStream);
			inputStream.close();
		} catch (IOException e) {

		}
	}

    public GCMServiceHelper(Context context){
        this.context = context;
        AssetManager assetManager = context.getResources().getAssets();
        InputStream inputStream;

        try {
            inputStream = assetManager.open("serverconfig.properties");
            urlProperties = new Properties();
            urlProperties.load(inputStream);
            inputStream.close();
        } catch (IOException e) {

        }
    }

    public void setgCMSaveRegIdCallbackListener(GCMSaveRegIdCallbackListener gCMSaveRegIdCallbackListener){
        this.gCMSaveRegIdCallbackListener = gCMSaveRegIdCallbackListener;
    }

	/**
	 * A registration id reaches saveGcmRegID by two routes. The listener passes a newly issued id,
	 * and an AVAILABLE result from startGCM sends the id from getRegistrationId.
	 */
	public void getGcmRegID(){
		GCMService gcmService = new GCMService(activity, urlProperties.get("productID").toString(), new GCMService.GCMServiceListener() {

			@Override
			public void gcmRegistered(boolean isAppUpdated, String regID) {
				System.out.print(regID);
			}

			@Override
			public boolean gcmSendRegistrationIdToAppServer(String regID) {
				System.out.print(regID);
				saveGcmRegID(regID);
				return false;
			}
		});
		GCMService.GCMState gcmState = gcmService.startGCM();
		if (gcmState == GCMService.GCMState.AVAILABLE) {
			saveGcmRegID(gcmService.getRegistrationId());
		}
	}

	/**
	 * Sends the id to the server; the result arrives through the callback below, not as a return
	 * value.
	 */
	private void saveGcmRegID(String regID){
		OAuthUserService oAuthUserService = new OAuthUserService(activity);
		oAuthUserService.setUserServiceCallBackListener(new UserService.UserServiceCallBackListener() {
			final int INVALID_INPUT = 401;
            final int INSERT_FAILED = 500;

			@Override
			public void onSuccess(UserDetailVo userDetailVo) {
				// commit writes synchronously, so the new USER_DEVICE_ID is saved before the
				// listener runs.
				SharedPreferences pref = activity.getSharedPreferences(CommonConstants.PREF_USER, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(CommonConstants.USER_DEVICE_ID, userDetailVo.getUserDeviceID());
				editor.commit();
                gCMSaveRegIdCallbackListener.onSuccess();
			}

			@Override
			public void onFailed(int code, String reason) {
				Log.d("save fail", code + " " + reason);
				// A failed save also deletes the stored access token.
				SharedPreferences pref = activity.getSharedPreferences(CommonConstants.PREF_USER, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.remove(CommonConstants.ACCESS_TOKEN);
				editor.commit();
				String title ="", alertMessage="";
                // A blank reason or the literal "**Exception**" is treated as a connection problem
                // and gets the offline text. Any other reason is turned into a message by
                // TranslationHelper, shown under the app name.
                if(StringHelper.isBlank(reason) || "**Exception**".equals(reason)){
                    alertMessage = activity.getResources().getString(R.string.alert_offline_text);
                    title = activity.getResources().getString(R.string.alert_offline_title);
                } else {
                    TranslationHelper translation = new TranslationHelper(activity);
                    title = activity.getResources().getString(R.string.app_name);
                    alertMessage = translation.getAlertMessage(reason);
                }
                // The alert is skipped when no message resulted or the activity is finishing;
                // showing it requires the activity to be a lyBaseActionBarActivity.
                if(activity != null && alertMessage != null
                        && !activity.isFinishing()) {
                    ((lyBaseActionBarActivity)activity).showAlert(activity, title, alertMessage);
                }
			}
		});
		// getDeviceId requires the READ_PHONE_STATE permission; its value is sent alongside the
		// registration id.
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		oAuthUserService.saveGcmRegID(regID, telephonyManager.getDeviceId());
	}
	
	/**
	 * Asks the server to delete the registration for this device id; success removes
	 * USER_DEVICE_ID from preferences.
	 */
	public void deleteGCMID(){
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		OAuthUserService oAuthUserService = new OAuthUserService(activity);
		oAuthUserService.setUserServiceCallBackListener(new UserService.UserServiceCallBackListener() {
			final int INVALID_INPUT = 422;
            final int INSERT_FAILED = 500;

			@Override
			public void onSuccess(UserDetailVo userDetailVo) {
				SharedPreferences pref = activity.getSharedPreferences(CommonConstants.PREF_USER,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.remove(CommonConstants.USER_DEVICE_ID);
				editor.commit();
                gCMSaveRegIdCallbackListener.onSuccess();
			}

			@Override
			public void onFailed(int code, String reason) {
                Log.d("delete fail", code +" "+reason);
				// Every failure shows the offline alert, whatever the code or reason, and leaves
				// USER_DEVICE_ID in place.
				String alertMessage = activity.getResources().getString(R.string.alert_offline_text);
				String title = activity.getResources().getString(R.string.alert_offline_title);
				if(activity != null && alertMessage != null
						&& !activity.isFinishing()) {
                    ((lyBaseActionBarActivity)activity).showAlert(activity, title, alertMessage);
                }
			}
		});
		oAuthUserService.deleteGcmRegID(telephonyManager.getDeviceId());
	}

    /**
     * Same deletion for callers that hold only a Context.
     */
    public void deleteGCMIDByContext(){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        OAuthUserService oAuthUserService = new OAuthUserService(context);
        oAuthUserService.setUserServiceCallBackListener(new UserService.UserServiceCallBackListener() {
            final int INVALID_INPUT = 422;
            final int INSERT_FAILED = 500;

            @Override
            public void onSuccess(UserDetailVo userDetailVo) {
                SharedPreferences pref = context.getSharedPreferences(CommonConstants.PREF_USER,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.remove(CommonConstants.USER_DEVICE_ID);
                editor.commit();
                gCMSaveRegIdCallbackListener.onSuccess();
            }

            @Override
            public void onFailed(int code, String reason) {
                Log.d("delete fail", code +" "+reason);
                String alertMessage = context.getResources().getString(R.string.alert_offline_text);
                String title = context.getResources().getString(R.string.alert_offline_title);
                // Only an activity context can show the alert
                if(context instanceof lyBaseActionBarActivity && alertMessage != null) {
                    lyBaseActionBarActivity baseActivity = (lyBaseActionBarActivity) context;
                    baseActivity.showAlert(baseActivity, title, alertMessage);
                }
            }
        });
        oAuthUserService.deleteGcmRegID(telephonyManager.getDeviceId());
    }

    /**
     * Implemented by callers that need to know when a registration save or delete has succeeded;
     * failures never reach it.
     */
    public interface GCMSaveRegIdCallbackListener {
        void onSuccess();
    }
}
