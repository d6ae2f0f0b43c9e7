package com.garnero.consumer;

import com.garnero.consumer.library.lyBaseFragment;
import com.garnero.consumer.lyinterface.CountryCodeSelectorInterface;

public class MoblieDetailFragment extends lyBaseFragment implements CountryCodeSelectorInterface {

    private String countryCode;

    public MoblieDetailFragment() {
    }

    /**
     * Index 0 is the mobile number and index 1 the dialing code; null while there is no form.
     */
    public String[] getMobileDetails() {
        return null;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public void onSelectCountryCodes(String[] countryCode) {
        this.countryCode = countryCode[0];
    }
}
