/*
 * Collects the string keys, message codes and numeric settings that components share instead of
 * repeating literals. Only the values matter at run time. Preference keys are persisted on the
 * device, so changing one makes entries saved under the old value unreachable.
 */
package com.garnero.consumer.constant;

public class CommonConstants {

	/**
	 * Holds a full sentence of text rather than a short key.
	 */
	public static final String ACCESS_TOKEN_INVALID = "The resource owner or authorization server denied the request.";
	public static final String ID_ALLOW_CANCEL = "idallowcancel";
	public static final String SHOW_CANCEL_BTN = "showcancelbtn";	
	
	//location update period
	public static final int LOCATION_UPDATE_PERIOD = 30;	
    /**
     * Unlike the neighbouring keys, this value and the next one equal their own constant names.
     */
    public static final String USE_FREE_API = "USE_FREE_API";
    public static final String LOG_ACC_ELAPSED_TIME = "LOG_ACC_ELAPSED_TIME";
	
	//GCM	
	public static final String GCM_NO_AVAILABLE_PARTNER = "1";
	/**
	 * The push message codes are Strings, so they must be matched with equals against string
	 * values, not compared as numbers.
	 */
	public static final String GCM_ORDER_ACCEPTED = "3";
	public static final String GCM_NOBODY_PICK_ORDER = "4";
	public static final String GCM_PARTNER_ARRIVED = "5";
	public static final String GCM_PARTNER_TOO_LATE = "6";
	public static final String GCM_CANCELED_BY_PARTNER = "9";
	public static final String GCM_PARTNER_ARRIVING = "10";
	public static final String GCM_PARTNER_PICKUP = "11";
	public static final String GCM_PENDING_ORDER = "13";
	public static final String GCM_TRIP_FINISHED = "19";
	public static final String GCM_LOGOUT = "20";

    /**
     * Unlike the numeric codes above, this code is a word.
     */
    public static final String GCM_ORDER_PROCEED = "GCM_ORDER_PROCEED";
	
	//Bundle Constant
	public static final String SERVICE_TYPE = "service type";
	/**
	 * Bundle keys mix spaces and underscores, and WAITING_ETD's value is just "ETD". The writer
	 * and the reader of an extra must both use the constant, not retyped text.
	 */
	public static final String ORDER_ID = "order id";
	public static final String PARTNER_ARRIVED = "partner arrived";	
	public static final String REQUIRED_LOGIN = "required login";
	public static final String DRIVER_NAME = "driver name";
	public static final String DRIVER_IMG_URL = "driver image url";
	public static final String DRIVER_ID = "driver id";	
	public static final String TRIP_FINISHED = "trip_finished";	
	public static final String PICK_UP_REQUESTED = "pick_up_requested";
	public static final String START_REQUIRED = "start_required";
	public static final String WAITING_ETD = "ETD";
	public static final String SHOW_PAGE = "show page";

	// Shared preference user information
	public static final String ALREADY_SIGN_IN = "already sign in";
	public static final String FACEBOOK_LOGIN = "facebook login";
	/**
	 * Name of the SharedPreferences file. GCMServiceHelper stores USER_DEVICE_ID there on
	 * registration and removes ACCESS_TOKEN when saving a registration fails.
	 */
	public static final String PREF_USER = "user information preference";
	public static final String USER_DEVICE_ID = "user device id";
	public static final String ACCESS_TOKEN = "access token";
	public static final String PENDING_ORDER = "pending_order";
	public static final String TRAVEL_TIME = "travel time";
	public static final String IS_FORCE_LOGOUT = "is_force_logout";

	//Permission Constant
	public static final int PERMISSION_READ_PHONE_STATE = 1001;
	/**
	 * The five permission codes are distinct, so a result for one cannot be mistaken for another.
	 */
	public static final int PERMISSION_CALL_PHONE = 1002;
	public static final int PERMISSION_ACCESS_FINE_LOCATION = 1003;
	public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 1004;
	public static final int PERMISSION_READ_CONTACTS = 1005;

	// Phone info
	public static final String PHONE_IMEI = "imei";
	public static final String PHONE_IMSI = "imsi";
	public static final String PHONE_NETWORK_OPERATOR = "network_operator";
	public static final String PHONE_ANDROID_ID = "android_id";

	// Payment Method
	public static final String PAYMENT_CREDIT = "credit";
	/**
	 * lyOrderCard uses this as the payment method when none is given.
	 */
	public static final String PAYMENT_CASH = "cash";
	public static final String PAYMENT_BANK_TRANSFER = "banktransfer";
	public static final String PAYMENT_CREDIT_CARD = "creditcard";
	public static final String PAYMENT_SELECT = "select";	
	public static final String CANCEL_BY_PARTNER="cancel by partner";	
	public static final String CANCEL_BY_OTHER="cancel_by_other";
	public static final String PARTNER_ARRIVED_ALERT = "partner arrived alert";

	// Status
	public static final int TRUE = 1;
	/**
	 * Booleans expressed as the ints 1 and 0.
	 */
	public static final int FALSE = 0;

	//Page
	public static final int PAGE_LANDING = 1;
	/**
	 * Page numbers run from 1 to 8 without gaps.
	 */
	public static final int PAGE_ORDER_CONFIRM = 2;
	public static final int PAGE_WAITING =3;
	public static final int PAGE_TRAVELING = 4;
	public static final int PAGE_BILL = 5;	
	public static final int PAGE_END = 6;	
	public static final int PAGE_FRIEND = 7;	
	public static final int PAGE_TOUR = 8;	

	//Search Radius
	public static final int SEARCH_RADIUS = 50000;
}
