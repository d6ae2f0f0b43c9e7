/*
 * Adds token-authorised requests to BaseService. authProcess reads the saved access token and runs
 * an OAuthServiceTask. On completion, BaseService first dismisses the loading dialog, then the
 * result goes to taskCompletedAction for subclasses to handle.
 */
package com.garnero.consumer.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnero.consumer.task.OAuthServiceTask;

import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class OAuthBaseService extends BaseService
{
	public OAuthBaseService(Context context)
	{
		super(context);
	}
	
	protected void authProcess(String uriEndPoint, String action, int method, List<BasicNameValuePair> params)
	{
		SharedPreferences sharePreference = context.getSharedPreferences("user information preference", Context.MODE_PRIVATE);
		// If no token has been saved, the task is given null.
		String accessToken = sharePreference.getString("access token", null);
		OAuthServiceTask task = new OAuthServiceTask(this, action, method, uriEndPoint, context, params);
		
		task.setAccessToken(accessToken);
		task.execute();
	}
	
	@Override
	public void onTaskCompleted(int statusCode, String entity, String action, Date timeStamp) 
	{
		super.onTaskCompleted(statusCode, entity, action, timeStamp);
		taskCompletedAction(statusCode, entity, action, timeStamp);
	}
	
	/**
	 * Empty by default, so results are dropped unless a subclass overrides it.
	 */
	protected void taskCompletedAction(int statusCode, String entity, String action, Date timeStamp) { }
}
