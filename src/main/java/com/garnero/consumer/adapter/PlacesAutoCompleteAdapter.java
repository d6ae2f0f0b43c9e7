/*
 * Adapts a caller-supplied list of LocationDetailVo for an autocomplete field, with each row
 * showing a place's detail string. Its filter sends typed text of two or more characters to
 * PlaceAPI.autocomplete on the filter's worker thread. On the UI thread, publishResults then
 * copies the returned places into that same list and notifies observers. The network status
 * listener is handed to every lookup.
 */
package com.garnero.consumer.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.garnero.consumer.PlaceAPI;
import com.garnero.consumer.R;
import com.garnero.consumer.vo.LocationDetailVo;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

public class PlacesAutoCompleteAdapter
        extends ArrayAdapter<String>
        implements Filterable {
    Context mContext;
    int mResource;
    /**
     * Created with the google_place_key string resource. The second constructor also gives it the
     * context and a GoogleApiClient.
     */
    PlaceAPI mPlaceAPI;
    /**
     * The caller's list, cleared and refilled in place by publishResults. getCount reads it
     * without a null check, while getItem returns an empty string when it is null or shorter than
     * the position.
     */
    ArrayList<LocationDetailVo> resultList;
    PlacesAutoCompleteAdapter.NetworkStatusListener networkStatusListener;

    public PlaceAPI getPlaceAPI() {
        return mPlaceAPI;
    }

    public void setNetworkStatusListener(PlacesAutoCompleteAdapter.NetworkStatusListener networkStatusListener) {
        this.networkStatusListener = networkStatusListener;
    }

    public PlacesAutoCompleteAdapter(Context context, int resId, int txtViewId, ArrayList<LocationDetailVo> resultList ) {
        super(context, resId,txtViewId);
        this.mContext = context;
        this.mResource =resId;
        this.resultList=resultList;
        mPlaceAPI = new PlaceAPI(context.getResources().getString(R.string.google_place_key));
    }

    public PlacesAutoCompleteAdapter(Context context, int resId, int txtViewId, ArrayList<LocationDetailVo> resultList, GoogleApiClient googleApiClient ) {
        super(context, resId,txtViewId);
        this.mContext = context;
        this.mResource =resId;
        this.resultList=resultList;
        mPlaceAPI = new PlaceAPI(mContext,context.getResources().getString(R.string.google_place_key), googleApiClient);
    }


    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int position) {
        if(resultList!=null&&resultList.size()>position)
            return resultList.get(position).getDetail();
        else  return "";
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // For input of zero or one character, values stays null and count stays 0.
                // publishResults then keeps the old places but calls notifyDataSetInvalidated.
                if (constraint != null && constraint.length()>1) {
                    // This runs on the filter's worker thread, so resultList, which the UI reads,
                    // is left to publishResults.
                    final ArrayList<LocationDetailVo> placeDetails =  mPlaceAPI.autocomplete(constraint.toString(),networkStatusListener,mContext);
                    filterResults.values = placeDetails;
                    filterResults.count = placeDetails.size();
                }
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // A lookup's places, none included, replace the suggestions on the UI thread.
                if (results != null && results.values != null) {
                    resultList.clear();
                    resultList.addAll((ArrayList<LocationDetailVo>) results.values);
                }
                // A lookup returning no places leaves an empty list and invalidates the data set
                // rather than reporting a change.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    /**
     * Passed to each PlaceAPI.autocomplete call, along with the context.
     */
    public interface NetworkStatusListener{
        public void onConnectedFailure();
    }
}
