/*
 * Shared base for the app's HTTP services: the constructor loads scheme and host settings from the
 * bundled serverconfig.properties asset, and the URL helpers join them into full endpoint
 * addresses. The get, post, put and delete methods here only open a loading dialog when asked, and
 * subclasses override them to start the request itself. When a ServiceTask reports back through
 * onTaskCompleted, the dialog is dismissed, so the progress field carries the open dialog from
 * request to callback.
 */
package com.garnero.consumer.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.garnero.consumer.R;
import com.garnero.consumer.task.ServiceTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.http.message.BasicNameValuePair;

public abstract class BaseService implements ServiceTask.TaskCallbackListener
{
	/**
	 * Used to build dialogs and read resources; showProgressDialog does nothing while it is null.
	 */
	protected Context context;
	protected ProgressDialog progress;
	protected Properties urlProperties;
	
	public BaseService(Context context)
	{
		this.context = context;
		AssetManager assetManager = context.getResources().getAssets();
		InputStream inputStream;

		try 
		{
			// An IOException here is swallowed, so urlProperties can stay null and the URL helpers
			// then throw NullPointerException.
			inputStream = assetManager.open("serverconfig.properties");
			urlProperties = new Properties();
			urlProperties.load(inputStream);
			inputStream.close();
		} 
		catch (IOException e) 
		{}
	}
    
	@Override
	public void onTaskCompleted(int statusCode, String entity, String action, Date timeStamp)
	{
		// Any exception from the dialog is only logged, so a subclass that calls this first still
		// reaches its own result handling.
		try
		{
			if (progress != null && progress.isShowing())
			{
				progress.dismiss();
			}
		}
		catch(Exception e)
		{
			Log.d("show pgd", e.toString());
		}
	}

    protected void get(String uriEndPoint, String action, boolean showProgress)
    {
    	if(showProgress)
    	{
    		showProgressDialog();
    	}
    }
    
    protected void post(String uriEndPoint, String action, List<BasicNameValuePair> headers, boolean showProgress)
    {
    	if(showProgress)
    	{
    		showProgressDialog();
    	}
    }
    
    protected void put(String uriEndPoint, String action, List<BasicNameValuePair> headers, boolean showProgress)
    {
    	if(showProgress)
    	{
    		showProgressDialog();
    	}
    }
    
    protected void delete(String uriEndPoint, String action, boolean showProgress)
    {
    	if(showProgress)
    	{
    		showProgressDialog();
    	}
    }
    
    private void showProgressDialog()
    {
		try
		{
			if (context != null)
			{
				// A new dialog replaces the field on each call, so an earlier one still showing
				// is dismissed first.
				if (progress != null && progress.isShowing())
				{
					progress.dismiss();
				}
				progress = new ProgressDialog(context);
				progress.setTitle(context.getResources().getString(R.string.loading));
				progress.setMessage(context.getResources().getString(R.string.wait_while_loading));
				progress.show();
			}
		}
		catch(Exception e)
		{
			Log.d("show pgd", e.toString());
		}
    }
    
    public String getGeneralEndpointUrl(String endPointUrl)
    {
    	// A key missing from the properties makes get return null, and toString then throws.
    	return getEndPointUrl(urlProperties.get("urlHostGeneral").toString(), endPointUrl);
    }
    
    public String getAccountsEndpointUrl(String endPointUrl)
    {
    	return getEndPointUrl(urlProperties.get("urlHostAccounts").toString(), endPointUrl);
    }
    
    public String getApiEndPointUrl(String endPointUrl)
    {
    	return getEndPointUrl(urlProperties.get("urlHostApi").toString(), endPointUrl);
    }
    
    /**
     * The parts are joined with no separator, so scheme "s", host "h" and endpoint "/e" give
     * "sh/e"; any slashes must already be in the property values.
     */
    private String getEndPointUrl(String host, String endPointUrl)
    {
    	return urlProperties.get("urlScheme").toString() + host + endPointUrl;
    }
}
