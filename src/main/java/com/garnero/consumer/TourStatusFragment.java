/*
 * Fills a tour-status layout from an OrderDetailVo passed as a Parcelable argument. Status and
 * speaking language go through TranslationHelper, the fare through FormatHelper, and the start
 * date is converted from UTC to local time. The host activity must implement
 * OnFragmentInteractionListener, or attaching fails.
 */
package com.garnero.consumer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnero.consumer.helper.FormatHelper;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.vo.OrderDetailVo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shows the status of the user's booked tour from the "orderDetailVo" argument that
 * TourListActivity fills from the bill.
 */
public class TourStatusFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    public TourStatusFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tour_status, container, false);
        Bundle bundle = getArguments();
        // With no arguments or no parcel the layout is returned with no values filled in.
        OrderDetailVo orderDetailVo = bundle == null ? null : (OrderDetailVo) bundle.getParcelable("orderDetailVo");
        if (orderDetailVo != null) {
            TranslationHelper translationHelper = new TranslationHelper(getActivity());
            setText(view, R.id.txtTourName, orderDetailVo.getTourName());
            setText(view, R.id.txtStatus, translationHelper.getName(orderDetailVo.getStatus()));
            setText(view, R.id.txtStartDate, toLocalTime(orderDetailVo.getStartDate()));
            setText(view, R.id.txtFromLocation, orderDetailVo.getFromLocation());
            // A null fare leaves the fare view as the layout defines it.
            if (orderDetailVo.getTotalFare() != null) {
                setText(view, R.id.txtTotalFare, new FormatHelper().formatCurrencyforDoubleRp(orderDetailVo.getTotalFare()));
            }
            setText(view, R.id.txtSpeakingLanguage, translationHelper.getName(orderDetailVo.getSpeakingLanguage()));
            setText(view, R.id.txtAdults, String.valueOf(orderDetailVo.getAdults()));
            setText(view, R.id.txtChildren, String.valueOf(orderDetailVo.getChildren()));
            setText(view, R.id.txtTourGuides, String.valueOf(orderDetailVo.getTourGuides()));
            setText(view, R.id.txtContactPerson, orderDetailVo.getContactPerson());
            setText(view, R.id.txtPhoneNumber, orderDetailVo.getPhoneNumber());
        }
        return view;
    }

    /**
     * Every id passed here must exist in fragment_tour_status as a TextView.
     */
    private void setText(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    /**
     * The bill's service_date is UTC ("yyyy-MM-dd HH:mm:ss"); it is shown in the phone's time
     * zone, or as sent when it does not parse.
     */
    private String toLocalTime(String serviceDate) {
        if (serviceDate == null) {
            return null;
        }
        // Locale.US keeps the parse independent of the phone's locale; the UTC zone makes the
        // parsed instant correct.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // The output format uses the default time zone and drops seconds: 03:00:00 UTC shows
            // as 10:00 on a UTC+7 phone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(utc.parse(serviceDate));
        } catch (ParseException e) {
            // Text that does not match the pattern, such as one without seconds, is shown
            // unchanged.
            return serviceDate;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host of the wrong type fails here at once, with a message naming that activity.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The reference is cleared, so the detached fragment no longer holds the activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
