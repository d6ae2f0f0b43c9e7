/*
 * Downloads one image off the main thread and returns the decoded Bitmap, with the caller's action
 * tag, to an ImageCallbackListener on the main thread. URLs containing "facebook" are fetched
 * without credentials. All others are requested with the stored token as a bearer Authorization
 * header. Every failure path yields a null bitmap rather than an exception.
 */
package com.garnero.consumer.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageTask extends AsyncTask<Void,Void,Bitmap> {

    private ImageCallbackListener listener;
    private String actionTag;
    private String url;
    private String token;

    public ImageTask(ImageCallbackListener listener, String actionTag, String url, String token) {
        this.listener = listener;
        this.actionTag = actionTag;
        this.url = url;
        this.token = token;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // A null URL skips any network call and reports a null bitmap.
        if(url == null) {
            return null;
        }

        // A plain substring test on the whole URL decides which fetch method runs.
        if(url.indexOf("facebook") > - 1) {
            return getFacebookImage();
        } else {
            return getImage();
        }
    }

    public Bitmap getImage() {
        URL imageUrl = null;
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            imageUrl = new URL(url);

            conn = (HttpURLConnection) imageUrl
                    .openConnection();
            // The bearer token is added as given. A null token is concatenated as the text "null".
            conn.addRequestProperty("Authorization", "Bearer "+token);
            try {
                InputStream is = new BufferedInputStream(conn.getInputStream());
                // decodeStream returns null for data it cannot decode, so a non-image response
                // also ends as a null bitmap.
                bitmap = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not reading succeeded, releasing the connection before the
                // bitmap is returned.
                conn.disconnect();
                conn = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public Bitmap getFacebookImage() {
        Bitmap bitmap = null;
        try {
            URL url_value = new URL(url);
            // Fetches through URL.getContent with no Authorization header, and closes the stream
            // after decoding.
            InputStream is = (InputStream) url_value.getContent();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Runs on the main thread. The listener receives null on any failure and uses actionTag to
        // tell parallel downloads apart.
        listener.onTaskCompleted(result,actionTag);
    }

    public interface ImageCallbackListener {
        void onTaskCompleted(Bitmap bitmap, String actionTag);
    }
}
