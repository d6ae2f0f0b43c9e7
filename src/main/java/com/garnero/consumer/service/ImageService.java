/*
 * Fetches images for callers. getImage and getRoundImage record which kind was asked for, then
 * start an ImageTask with the URL, the action tag and the access token stored in the "user
 * information preference" file. When the task finishes, onTaskCompleted hands the bitmap to the
 * registered listener.
 */
package com.garnero.consumer.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.garnero.consumer.task.ImageTask;

public class ImageService implements ImageTask.ImageCallbackListener
{
	private ImageService.ImageServiceCallBackListener imageServiceCallBackListener;
	private Context context;
	private boolean isRequestRoundImage;

	public ImageService(Context context)
	{
		this.context = context;
	}
	
	public void setImageServiceCallBackListener(ImageServiceCallBackListener imageServiceCallBackListener)
    { 
        this.imageServiceCallBackListener = imageServiceCallBackListener; 
    }
	
	public void getRoundImage(String actionTag, String imageUrl)
	{
		isRequestRoundImage = true;
		getImageFromBackend(actionTag, imageUrl);
	}
	
	public void getImage(String actionTag, String imageUrl)
	{
		isRequestRoundImage = false;
		getImageFromBackend(actionTag, imageUrl);
	}
	
	private void getImageFromBackend(String actionTag, String imageUrl)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences("user information preference", Context.MODE_PRIVATE);
		ImageTask imageTask = new ImageTask(this, actionTag, imageUrl, sharedPreferences.getString("access token", ""));
		
		imageTask.execute();
	}
	
	public interface ImageServiceCallBackListener
    { 
        void imageServiceCallback(Bitmap bitmap); 
    }
	
	@Override
	public void onTaskCompleted(Bitmap resultBitmap, String actionTag)
	{
		// The action tag is not passed on, so a listener serving several requests cannot tell the
		// results apart; it must be set before any request completes.
		imageServiceCallBackListener.imageServiceCallback(resultBitmap);
	}
}
