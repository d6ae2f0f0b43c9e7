package com.garnero.consumer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garnero.consumer.library.lyBaseFragment;
import com.garnero.consumer.lyinterface.CountryCodeSelectorInterface;

/**
 * Mobile number and its dialling code. The code starts at the first entry of the country list and
 * is chosen from CountryCodesDialogFragment, which answers this fragment as its target.
 */
public class MoblieDetailFragment extends lyBaseFragment implements CountryCodeSelectorInterface {

    /**
     * Null until onCreateView unless set earlier; a fragment whose view is rebuilt keeps it.
     */
    private String countryCode;

    public MoblieDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_mobile_detail, container, false);
        // A recreated screen keeps the code that was chosen.
        if (countryCode == null && savedInstanceState != null) {
            countryCode = savedInstanceState.getString("countryCode");
        }
        if (countryCode == null) {
            // Each entry is comma separated with the dialling code as its first part.
            countryCode = getResources().getStringArray(R.array.CountryCodes)[0].split(",")[0];
        }
        EditText countryCodeField = (EditText) fragment.findViewById(R.id.txtUserDetailCountryCode);
        countryCodeField.setText(countryCode);
        countryCodeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountryCodesDialogFragment dialog = new CountryCodesDialogFragment();
                // The dialog answers through the target fragment, which reaches
                // onSelectCountryCodes.
                dialog.setTargetFragment(MoblieDetailFragment.this, 0);
                dialog.show(getFragmentManager(), "countryCodes");
            }
        });
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreateView after the screen is recreated.
        outState.putString("countryCode", countryCode);
    }

    /**
     * Index 0 is the mobile number and index 1 the dialing code; null while there is no form.
     */
    public String[] getMobileDetails() {
        if (fragment == null) {
            return null;
        }
        EditText mobileField = (EditText) fragment.findViewById(R.id.txtUserDetailMobile);
        // The number is trimmed; the code is whatever was last picked or the default.
        return new String[]{mobileField.getText().toString().trim(), countryCode};
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        // May be called before the view exists; onCreateView shows the stored code then.
        if (fragment != null) {
            ((EditText) fragment.findViewById(R.id.txtUserDetailCountryCode)).setText(countryCode);
        }
    }

    @Override
    public void onSelectCountryCodes(String[] countryCode) {
        // Only the first element, the code, is used.
        setCountryCode(countryCode[0]);
    }
}
