package com.garnero.consumer;

import android.content.Context;

import com.garnero.consumer.adapter.PlacesAutoCompleteAdapter;
import com.garnero.consumer.vo.LocationDetailVo;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

/**
 * Place lookups for the location pickers. Every method blocks, so callers run it off the main
 * thread. The lookups find nothing yet: autocomplete answers an empty list and the searches null.
 */
public class PlaceAPI {

    private String apiKey;
    private String countryCode;
    private Context context;
    private GoogleApiClient googleApiClient;

    public PlaceAPI(String apiKey) {
        this.apiKey = apiKey;
    }

    public PlaceAPI(Context context, String apiKey, GoogleApiClient googleApiClient) {
        this.context = context;
        this.apiKey = apiKey;
        this.googleApiClient = googleApiClient;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Never returns null.
     */
    public ArrayList<LocationDetailVo> autocomplete(String input, PlacesAutoCompleteAdapter.NetworkStatusListener listener, Context context) {
        return new ArrayList<LocationDetailVo>();
    }

    /**
     * Returns null when nothing matches.
     */
    public LocationDetailVo searchWithFullAddress(String address, String countryName, Context context) {
        return null;
    }

    /**
     * Returns null when there is no match.
     */
    public LocationDetailVo checkLatLngWithPlaceId(String placeId, String lat, String lng, Context context) {
        return null;
    }
}
