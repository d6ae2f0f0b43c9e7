package com.garnero.consumer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garnero.consumer.library.lyBaseFragment;
import com.garnero.consumer.vo.RegisterVo;

/**
 * Name and email fields, with the mobile part as a MoblieDetailFragment added to the activity's
 * fragment manager under the tag "mobileFragment", where the hosts look for it. The created
 * callback fires once, when both parts are shown.
 */
public class UserDetailFragment extends lyBaseFragment {

    private UserDetailFragmentCreatedListener userDetailFragmentCreatedListener;

    public UserDetailFragment() {
    }

    public void setUserDetailFragmentCreatedListener(UserDetailFragmentCreatedListener userDetailFragmentCreatedListener) {
        this.userDetailFragmentCreatedListener = userDetailFragmentCreatedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's field keeps the view for getUserDetail.
        fragment = inflater.inflate(R.layout.fragment_user_detail, container, false);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The container is part of this fragment's view, which is now in the activity's layout.
        if (getFragmentManager().findFragmentByTag("mobileFragment") == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.id_mobile_content, new MoblieDetailFragment(), "mobileFragment").commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is cleared before the call so that it fires only once. A listener set after
        // the first start fires on the next start.
        if (userDetailFragmentCreatedListener != null) {
            UserDetailFragmentCreatedListener listener = userDetailFragmentCreatedListener;
            userDetailFragmentCreatedListener = null;
            listener.callback();
        }
    }

    /**
     * Never null.
     */
    public RegisterVo getUserDetail() {
        RegisterVo registerVo = new RegisterVo();
        // Before the view exists, the name and email stay unset.
        if (fragment != null) {
            registerVo.setFirstName(text(R.id.txtUserDetailFirstName));
            registerVo.setLastName(text(R.id.txtUserDetailLastName));
            registerVo.setEmail(text(R.id.txtUserDetailEmail));
        }
        MoblieDetailFragment mobileFragment = (MoblieDetailFragment) getFragmentManager().findFragmentByTag("mobileFragment");
        // The first entry is the mobile and the second the country code; a non-null array must
        // hold both.
        String[] mobileDetails = mobileFragment == null ? null : mobileFragment.getMobileDetails();
        if (mobileDetails != null) {
            registerVo.setMobile(mobileDetails[0]);
            registerVo.setCountryCodeNo(mobileDetails[1]);
        }
        return registerVo;
    }

    private String text(int id) {
        // Values are trimmed, and an empty field gives "".
        return ((EditText) fragment.findViewById(id)).getText().toString().trim();
    }

    public interface UserDetailFragmentCreatedListener {
        void callback();
    }
}
