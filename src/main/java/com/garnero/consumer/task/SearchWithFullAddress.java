/*
 * Runs a PlaceAPI full-address search off the main thread and delivers the LocationDetailVo to an
 * OnTaskCompleted listener on the main thread. The first two string arguments and the context are
 * passed to searchWithFullAddress.
 */
package com.garnero.consumer.task;

import android.content.Context;
import android.os.AsyncTask;

import com.garnero.consumer.PlaceAPI;
import com.garnero.consumer.vo.LocationDetailVo;

public class SearchWithFullAddress extends AsyncTask<String, Void, LocationDetailVo> {

    private OnTaskCompleted listener;
    private String apiKey;
    private Context context;

    /**
     * Leaves context null, and that null is passed on to PlaceAPI.searchWithFullAddress.
     */
    public SearchWithFullAddress(OnTaskCompleted listener, String apiKey) {
        this.listener = listener;
        this.apiKey = apiKey;
    }

    public SearchWithFullAddress(OnTaskCompleted listener, String apiKey, Context context) {
        this.listener = listener;
        this.apiKey = apiKey;
        this.context = context;
    }

    @Override
    protected LocationDetailVo doInBackground(String... s) {
        LocationDetailVo locationDetailVo = null;

        // With no arguments the result stays null. Otherwise at least two are required or indexing
        // s[1] throws.
        if(s.length > 0) {
            PlaceAPI placeAPI = new PlaceAPI(apiKey);
            locationDetailVo = placeAPI.searchWithFullAddress(s[0],s[1],context);
        }
        return locationDetailVo;

    }

    /**
     * Called on the main thread, including when the result is null.
     */
    protected void onPostExecute(LocationDetailVo locationDetailVo) {
        listener.onTaskCompleted(locationDetailVo);
    }

    public interface OnTaskCompleted {
        void onTaskCompleted(LocationDetailVo locationDetailVo);
    }
}
