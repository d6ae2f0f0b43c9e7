/*
 * Shows one grid of tours for a service and opens a tour's order screen when an item is tapped.
 * onCreate reads tabNum and serviceID from the arguments, and onCreateView wires the grid and
 * requests the tour list only for a positive serviceID; the list callback installs a
 * TourListAdapter. A tap reads the tour ID from the item's lbl_tid label and requests that tour's
 * detail, and success starts TourOrderActivity. Both failure callbacks turn a code into an alert
 * shown through the host, which is cast to lyBaseActionBarActivity, and all service calls use the
 * activity kept by onAttach.
 */
package com.garnero.consumer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.garnero.consumer.adapter.TourListAdapter;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.service.TourService;
import com.garnero.consumer.vo.TourDetailVo;

import java.util.ArrayList;

public class TourListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private GridView mGridView;

    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;

    private View mEmptyView;

    /**
     * Extra keys filled by startTourOrder; TourOrderActivity reads the service ID back with
     * extraKeyServiceID from this class, so renaming it changes both ends.
     */
    public static final String extraKeyTourDetailVo = "tourDetailVo";
    public static final String extraKeyServiceID = "service_id";
    /**
     * A value of 0 means no tour list is requested, because onCreateView only calls getTourList
     * when this is above zero.
     */
    private int serviceID=0;

    public int tabNum;
    private Activity activity;

    public TourListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getInt returns 0 for a missing key, so arguments without "serviceID" leave
        // serviceID at 0 and the grid stays empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.tabNum = bundle.getInt("tabNum");
            this.serviceID = bundle.getInt("serviceID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tour_list, container, false);
        mGridView = (GridView) view.findViewById(android.R.id.list);
        mEmptyView = view.findViewById(android.R.id.empty);
        // The empty view shows while the grid has no adapter or an empty one, which covers both
        // "no request made" and "request returned nothing".
        mGridView.setEmptyView(mEmptyView);
        mGridView.setOnItemClickListener(this);
        // For example, serviceID 5 triggers a request for service 5, while 0 or a negative value
        // shows only the empty view.
        if(this.serviceID > 0) {
            this.getTourList();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            // A host that does not implement the listener fails here at attach time, with a
            // message that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed does nothing while the fragment is detached.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView lblTID = (TextView) view.findViewById(R.id.lbl_tid);
        TourService tourService = new TourService(activity);
        tourService.setTourDetailCallBackListener(new TourService.TourDetailCallBackListener() {

            private final int INVALID_INPUT = 422;
            private final int INSERT_FAILED = 500;
            private final int DEVICE_OFFLINE = 0;

            @Override
            public void onSuccess(TourDetailVo tourDetailVo, String message) {
                Log.d("tourdetail", message);
                // The user may have left the screen before the answer came.
                if (!isAdded()) return;
                // Runs only while the fragment is still added, so the order screen opens only from
                // a fragment that is on screen.
                startTourOrder(tourDetailVo);
            }

            @Override
            public void onFailed(int failedCode, String message) {
                // No alert once the user has left the screen.
                if (!isAdded()) return;
                String alertTitle = null;
                String alertMessage = null;


                TranslationHelper translationHelper = new TranslationHelper(activity);

                // Code 0 gives the offline alert, and 422 gives the app name with a translated
                // message. Any other code, such as 500, falls to the default and also shows the
                // offline alert.
                switch (failedCode) {

                    case DEVICE_OFFLINE:
                        alertTitle = getResources().getString(R.string.alert_offline_title);
                        alertMessage = getResources().getString(R.string.alert_offline_text);
                        break;

                    case INVALID_INPUT:
                        alertTitle = getResources().getString(R.string.app_name);
                        alertMessage = translationHelper.getAlertMessage(message);
                        // When the helper has no translation for the server message, clearing the
                        // title suppresses the alert entirely.
                        if (alertMessage == null) alertTitle = null;
                        break;

                    default:
                        alertMessage = getResources().getString(R.string.alert_offline_text);
                        alertTitle = getResources().getString(R.string.alert_offline_title);
                }

                // A null title is the only case that shows nothing; every other branch sets both
                // strings.
                if (alertTitle != null)
                    ((lyBaseActionBarActivity) activity).showAlert(activity, alertTitle, alertMessage);
            }
        });
        // The detail request starts only after the listener is set, so the callback is in place
        // before any answer arrives.
        tourService.viewTour(Integer.parseInt(lblTID.getText().toString()));
        ((lyBaseActionBarActivity) getActivity()).logUADByActivityAction(TourListFragment.this.getClass().getName(), "view_tour");
    }

    private void getTourList()
    {
        TourService tourService = new TourService(activity);
        tourService.setTourListCallBackListener(new TourService.TourListCallBackListener() {

            private final int INVALID_INPUT = 422;
            private final int INSERT_FAILED = 500;
            private final int DEVICE_OFFLINE = 0;

            @Override
            public void onSuccess(ArrayList<TourDetailVo> tourVoArrayList) {
                // An empty result never replaces the adapter, so the grid keeps its previous
                // content or the empty view.
                if (tourVoArrayList.size() > 0)
                    loadTourList(tourVoArrayList);
            }

            @Override
            public void onFailed(int failedCode, String message) {
                // No alert once the user has left the screen.
                if (!isAdded()) return;
                String alertTitle = null;
                String alertMessage = null;


                TranslationHelper translationHelper = new TranslationHelper(activity);

                switch (failedCode) {

                    case DEVICE_OFFLINE:
                        alertTitle = getResources().getString(R.string.alert_offline_title);
                        alertMessage = getResources().getString(R.string.alert_offline_text);
                        break;

                    case INVALID_INPUT:
                        alertTitle = getResources().getString(R.string.app_name);
                        alertMessage = translationHelper.getAlertMessage(message);
                        if (alertMessage == null) alertTitle = null;
                        break;

                    default:
                        alertMessage = getResources().getString(R.string.alert_offline_text);
                        alertTitle = getResources().getString(R.string.alert_offline_title);
                }

                if (alertTitle != null)
                    ((lyBaseActionBarActivity) activity).showAlert(activity, alertTitle, alertMessage);
            }
        });
        // The callbacks above must be registered before this call, for the same reason as in
        // onItemClick.
        tourService.getTourList(this.serviceID);
        ((lyBaseActionBarActivity) getActivity()).logUADByActivityAction(TourListFragment.this.getClass().getName(), "get_tour_list");
    }

    private void loadTourList(ArrayList<TourDetailVo> tourVoArrayList) {
        // A new adapter is built on every successful load rather than updating an existing one.
        TourListAdapter adapter = new TourListAdapter(activity, tourVoArrayList);
        mGridView.setAdapter(adapter);
    }


    /**
     * TourOrderActivity reads the detail back with getParcelable under the same key, and gets the
     * service ID for its own onward intent.
     */
    private void startTourOrder(TourDetailVo tourDetailVo) {

        Intent intent = new Intent(this.activity, TourOrderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //reuse a running instance, closing the activities above it
        intent.putExtra(extraKeyTourDetailVo, tourDetailVo);
        intent.putExtra(extraKeyServiceID, this.serviceID);
        startActivity(intent);
    }

    protected void sendBatchUserAgentsDetails(Activity activity){}
}
