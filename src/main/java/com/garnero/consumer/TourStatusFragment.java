package com.garnero.consumer;

import android.net.Uri;
import android.support.v4.app.Fragment;

public class TourStatusFragment extends Fragment {

    public TourStatusFragment() {
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
