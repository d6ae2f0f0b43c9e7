/*
 * Maps small integer codes to Locales and turns a country code into a display name.
 */
package com.garnero.consumer.helper;

import java.util.Locale;

public class LocationHelper {

	public static final int US = 0;
	public static final int TCHINESE = 1;
	public static final int SCHINESE = 2;
	
	/**
	 * Returns the country's display name in the default locale.
	 */
	public static String getCountryDisplayName(String country){
		Locale loc = new Locale("", country);
		return loc.getDisplayCountry().trim();
	}
	
	public static Locale getUserLocale(Integer locale) {
		// The Integer is unboxed, so null throws NullPointerException; any code other than 0, 1 or
		// 2 gets the device default locale.
		switch (locale) {
		case US:
			return Locale.US;
		case TCHINESE:
			return Locale.TRADITIONAL_CHINESE;
		case SCHINESE:
			return Locale.SIMPLIFIED_CHINESE;
		default:
			return Locale.getDefault();
		}
	}
}
