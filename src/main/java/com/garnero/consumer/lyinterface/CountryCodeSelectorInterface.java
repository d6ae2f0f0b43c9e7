/*
 * Callback through which a selector reports the chosen country codes as an array.
 */
package com.garnero.consumer.lyinterface;

public interface CountryCodeSelectorInterface {
    public void onSelectCountryCodes(String[] countryCode);
}
