/*
 * Reverse-geocodes a single LatLng off the main thread with Android's Geocoder and hands the
 * result to a GetBuildingNameListener. onPreExecute shows a progress dialog, doInBackground asks
 * for at most one address, and onPostExecute closes the dialog. It then calls exactly one of the
 * listener's two methods, passing a three-element string array on success.
 */
package com.garnero.consumer.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.garnero.consumer.R;
import com.garnero.consumer.component.DelayedProgressDialog;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

public class GetBuildingNameTask extends AsyncTask<LatLng, Void, List<Address>> {
    private Context context;
    private ProgressDialog progress;
    private GetBuildingNameListener listener;
    /**
     * Number of Geocoder attempts. At 1 the loop runs once; at 3 it would try up to three times
     * and return on the first call that does not throw.
     */
    private static final int geocoderApiTrial = 1;

    public GetBuildingNameTask(Context context, GetBuildingNameListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created on the main thread before the background work starts;
        // onPostExecute always closes it.
        progress = DelayedProgressDialog.show(context, context.getResources().getString(R.string.loading),context.getResources().getString(R.string.wait_while_loading), 1000);
    }

    @Override
    protected List<Address> doInBackground(LatLng... param) {
        // Uses the device's default locale, so the address lines come back in that locale's
        // language where the geocoder supports it.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        // With no LatLng argument, or when every attempt throws, null is returned and the listener
        // gets onTaskFailed.
        if (param.length > 0) {
            // retry to call google api $geocoderApiTrial times when error occure
            for(int i = 0; i < geocoderApiTrial; i++) {
                try {
                    return geocoder.getFromLocation(
                            param[0].latitude, param[0].longitude, 1);
                } catch (Exception e) {
                    Log.d("getbuildingnametask bg", e.toString() + " lat " + param[0].latitude + " long " + param[0].longitude);
                }
            }
        }
        return null;
    }

    protected void onPostExecute(List<Address> addresses) {


        // The dialog is cancelled first, then dismissed if it still reports being shown.
        progress.cancel();
        if(progress.isShowing()) {
            progress.dismiss();
        }

        // Both a null result and an empty list count as failure.
        if (addresses != null && addresses.size() > 0) {
            StringBuilder addressSB = new StringBuilder();
            // The index runs up to getMaxAddressLineIndex inclusive. For lines "1 Main St" and
            // "Springfield" the result is "1 Main St, Springfield". If the address has no lines,
            // the maximum index is -1 and the string stays empty.
            for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
                if(i > 0) {
                    addressSB.append(", ");
                }
                addressSB.append(addresses.get(0).getAddressLine(i));
            }
            // Order matters to the listener: [0] is the country code, [1] the joined address lines
            // and [2] the country name.
            String[] rtn = new String[] {addresses.get(0).getCountryCode(),addressSB.toString(), addresses.get(0).getCountryName()};
            listener.onTaskSuccess(rtn);
        } else {
            listener.onTaskFailed();
        }
    }

    public interface GetBuildingNameListener {
        void onTaskSuccess(String[] address);
        void onTaskFailed();
    }
}
