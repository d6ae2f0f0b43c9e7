/*
 * Runs a PlaceAPI place lookup off the main thread and delivers the resulting LocationDetailVo to
 * an OnTaskCompleted listener on the main thread. The first string argument sets PlaceAPI's
 * country code. The next three are passed with the context to checkLatLngWithPlaceId.
 */
package com.garnero.consumer.task;

import android.content.Context;
import android.os.AsyncTask;

import com.garnero.consumer.PlaceAPI;
import com.garnero.consumer.vo.LocationDetailVo;

public class GetLocationDetailTask extends AsyncTask<String, Void, LocationDetailVo> {

    private OnTaskCompleted listener;
    private String apiKey;
    private Context context;

    public GetLocationDetailTask(OnTaskCompleted listener,  String apiKey, Context context) {
        this.listener = listener;
        this.apiKey = apiKey;
        this.context = context;
    }

    @Override
    protected LocationDetailVo doInBackground(String... s) {
        LocationDetailVo locationDetailVo = null;

        // With no arguments the result stays null. With any arguments, at least four are required
        // or indexing s[3] throws.
        if(s.length > 0) {
            PlaceAPI placeAPI = new PlaceAPI(apiKey);
            placeAPI.setCountryCode(s[0]);
            locationDetailVo = placeAPI.checkLatLngWithPlaceId(s[1],s[2],s[3],context);

        }
        return locationDetailVo;

    }

    protected void onPostExecute(LocationDetailVo locationDetailVo) {

        // The listener is called even when the result is null, so it must handle a missing
        // LocationDetailVo.
        listener.onTaskCompleted(locationDetailVo);

    }

    public interface OnTaskCompleted {

        void onTaskCompleted(LocationDetailVo locationDetailVo);
    }
}
