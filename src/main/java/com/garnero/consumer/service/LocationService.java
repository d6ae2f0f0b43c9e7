/*
 * Sends the user's position to the backend's locations endpoint and reports the outcome.
 * sendLocation turns the location into form parameters and posts them without a dialog. The get
 * and post overrides first let BaseService show the dialog, then hand the request to authProcess.
 * The result comes back through OAuthBaseService.onTaskCompleted to taskCompletedAction, which
 * calls the listener, so setLocationServiceCallBackListener must be called before a location is
 * sent.
 */
package com.garnero.consumer.service;

import android.content.Context;
import android.location.Location;

import com.garnero.consumer.task.ServiceTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class LocationService extends OAuthBaseService implements ServiceTask.TaskCallbackListener
{
	/**
	 * Each request carries an action tag, and the callback gets it back to choose how to handle
	 * the result.
	 */
	private static final String ACTION_SEND_LOCATION = "send location";
	private static final String ACTION_GET_GEOCODE = "get_geocode";

	protected LocationServiceCallBackListener locationServiceCallBackListener;
	
	public interface LocationServiceCallBackListener
    { 
        void onSuccess(String entity);
        void onFailed(int statusCode, String entity);
    }
    
    public void setLocationServiceCallBackListener(LocationServiceCallBackListener locationServiceCallBackListener)
    { 
        this.locationServiceCallBackListener = locationServiceCallBackListener; 
    }
    
	public LocationService(Context context)
	{
		super(context);
	}

	/**
	 * This overload always shows the progress dialog.
	 */
	public void get(String urlEP, String action) 
	{
		get(urlEP, action, true);
	}
	
	@Override
	public void get(String urlEP, String action, boolean progressVisibility)
	{
		super.get(urlEP, action, progressVisibility);
		// 1 = GET request
		authProcess(urlEP, action, ServiceTask.METHOD_GET, null);
	}
	
	public void post(String urlEP, String action, List<BasicNameValuePair> headers) 
	{
		post(urlEP, action, headers, true);
	}
	
	@Override
	protected void post(String urlEP, String action, List<BasicNameValuePair> headers, boolean progressVisibility)
	{
		super.post(urlEP, action, headers, progressVisibility);
		// 2 = POST request
    	authProcess(urlEP, action, ServiceTask.METHOD_POST, headers);
	}
	
	public void sendLocation(String type, String description, String address, Location userCurrentLocation)
	{
		List<BasicNameValuePair> paramsList = convertLocationToParam(type, description, address, userCurrentLocation);
		post(getApiEndPointUrl(urlProperties.get("urlEPLocations").toString()), ACTION_SEND_LOCATION, paramsList, false);
	}
	
	public void getGeocodeAddress()
	{
		get("", ACTION_GET_GEOCODE);
	}
	
	/**
	 * userCurrentLocation must not be null; the coordinates become text by string concatenation,
	 * so a latitude of 52.5 is sent as "52.5".
	 */
	private List<BasicNameValuePair> convertLocationToParam(String type, String description, String address, Location userCurrentLocation) 
	{
		List<BasicNameValuePair> locationParams = new ArrayList<BasicNameValuePair>();

		locationParams.add(new BasicNameValuePair("type", type));
		locationParams.add(new BasicNameValuePair("name", description));
		locationParams.add(new BasicNameValuePair("address", address));
		locationParams.add(new BasicNameValuePair("lat", "" + userCurrentLocation.getLatitude()));
		locationParams.add(new BasicNameValuePair("lng", "" + userCurrentLocation.getLongitude()));

		return locationParams;
	}
	
	@Override
	protected void taskCompletedAction(int statusCode, String entity, String action, Date timeStamp)
	{
		// Only send-location results reach the listener. A 201 status counts as success, and any
		// other code, including 200, goes to onFailed.
		if (ACTION_SEND_LOCATION.equals(action))
		{
			if(statusCode == 201)
			{
				locationServiceCallBackListener.onSuccess(entity);
			}
			else
			{
				locationServiceCallBackListener.onFailed(statusCode, entity);
			}
		}
	}
}
