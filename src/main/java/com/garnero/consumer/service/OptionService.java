/*
 * Loads an extra-option resource by id over an authenticated GET and passes the raw body to a
 * listener. loadExtraOption fills the endpoint template, get calls the inherited get and then
 * authProcess with GET and no parameters, and taskCompletedAction forwards HTTP 200 bodies to
 * onSuccess and anything else to onFailed.
 */
package com.garnero.consumer.service;

import android.content.Context;

import com.garnero.consumer.task.ServiceTask;

import java.net.HttpURLConnection;
import java.util.Date;

/**
 * Communication class : Option Service
 */
public class OptionService extends OAuthBaseService implements ServiceTask.TaskCallbackListener {

	/**
	 * The tag taskCompletedAction matches; other actions are ignored.
	 */
	public final static String ACTION_LOADING_EXTRA = "loading extra";

    /**
     * Must be set before loadExtraOption, since the result branch calls it without a null check.
     */
    protected OptionServiceCallBackListener optionServiceCallBackListener;
	
	public interface OptionServiceCallBackListener{
		void onSuccess(String result);
		void onFailed(int errorCode, String message);
	}
	
	/**
	 * Constructor, Receive application context.
	 *
	 * @param context The Application context.
	 */
	public OptionService(Context context)
	{
		super(context);
	}
	
	/**
	 * set OptionServiceCallBackListener to obtain callback from transaction
	 *
	 * @param callback The CallBackListener class
	 */
	public void setOptionServiceCallBackListener(OptionServiceCallBackListener callback) {
        this.optionServiceCallBackListener = callback;
    }

	/**
	 * Shows the loading indicator by default.
	 */
	public void get(String url, String action){
		get(url, action, true);
	}

	@Override
	public void get(String url, String action, boolean showLoadingIndicator){
		// The inherited get runs first, then authProcess sends the request with no parameters.
		super.get(url, action, showLoadingIndicator);
		authProcess(url, action, ServiceTask.METHOD_GET, null);
	}

    /**
     * The id fills the template's format specifier, and the request runs without a loading
     * indicator.
     */
    public void loadExtraOption(int id){
        get(String.format(getApiEndPointUrl(urlProperties.get("urlEPLoadingExtra").toString()), id),
                ACTION_LOADING_EXTRA, false);
    }


	@Override
    protected void taskCompletedAction(int statusCodeResponse, String resultResponse, String action, Date responseDate)
	{
        if(ACTION_LOADING_EXTRA.equals(action)){
            // Only HTTP 200 is success; any other status goes to onFailed with the status and
            // body.
            if ( statusCodeResponse == HttpURLConnection.HTTP_OK )
                optionServiceCallBackListener.onSuccess(resultResponse);
            else
                optionServiceCallBackListener.onFailed(statusCodeResponse, resultResponse);
        }

	}
}
