/*
 * Hosts a navigation drawer and a content frame, and picks what the frame shows from the user's
 * orders. setUp fetches the order list and keeps only orders with a positive tour id. If one
 * exists, setUpTourStatus fetches its bill and fills an OrderDetailVo, then getOrderTourDetail
 * fetches the tour and shows TourStatusFragment; otherwise setUpTourList shows
 * TourListSlidingFragment. Drawer taps map a position to an action code through itemActions. A
 * "finish_order" broadcast closes the activity, and onResume can hand an order to startOrder,
 * which opens a screen chosen by the order's status rank in statusMap.
 */
package com.garnero.consumer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnero.consumer.adapter.DrawerListAdapter;
import com.garnero.consumer.helper.GCMServiceHelper;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.service.OrderService;
import com.garnero.consumer.service.TourService;
import com.garnero.consumer.service.UserService;
import com.garnero.consumer.vo.OrderDetailVo;
import com.garnero.consumer.vo.TourDetailVo;
import com.garnero.consumer.vo.TourServiceVo;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.wink.json4j.OrderedJSONObject;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both fragment interaction callbacks resolve to the single empty onFragmentInteraction below, so
 * fragments hosted here get no response from the activity.
 */
public class TourListActivity extends lyBaseActionBarActivity implements TourListFragment.OnFragmentInteractionListener, TourStatusFragment.OnFragmentInteractionListener {
    // navigation drawer
    private CharSequence mTitle;
    /**
     * Looked up in onCreate and closed at the end of every selectItem call.
     */
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    private CharSequence mDrawerTitle;
    /**
     * Set to null once unregistered, so onDestroy can tell whether it still has to unregister it
     * and does not do so twice.
     */
    private BroadcastReceiver finishOrderReceiver;

    // list item
    private String[] menuItems;
    /**
     * Parallel to menuItems: the drawer row at position p runs action code itemActions[p] in
     * selectItem, so both arrays must keep the same length and order.
     */
    private int[] itemActions;
    /**
     * Passed to setUp to choose what happens after the order list arrives: ACTION_LOAD fills the
     * content frame, ACTION_START hands the first order to startOrder.
     */
    private final int ACTION_LOAD = 0;
    private final int ACTION_START = 1;

    /**
     * Status strings are the keys of statusMap; onResume passes the literal "arrived", which
     * matches STATUS_ARRIVED.
     */
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_ACCEPT = "accepted";
    public static final String STATUS_ARRIVING = "arriving";
    public static final String STATUS_ARRIVED = "arrived";
    public static final String STATUS_PICKUP = "in-progress";
    public static final String STATUS_FINISH = "completed";
    public static final String STATUS_PARTNER_CANCELED = "partner-canceled";
    public static final String STATUS_CONSUMER_CANCELED = "consumer-canceled";

    /**
     * Maps a status string to a rank: 0 pending, 1 to 3 accepted through arrived, 4 and 5 in
     * progress and completed, and 6 for both cancel statuses, which falls outside the 0 to 5 range
     * that startOrder acts on.
     */
    Map<String, Integer> statusMap = new HashMap<String, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_main_layout);
        // Must run before the adapter is built, since it fills menuItems and itemActions, which
        // the adapter and selectItem read.
        addItems();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerList.setAdapter(new DrawerListAdapter(this,
                R.layout.drawer_list_item, menuItems, itemActions));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Both titles start as the activity title, so opening or closing the drawer sets the same
        // title unless one of them is changed elsewhere.
        mTitle = mDrawerTitle = getTitle();
        // navigation drawer
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getSupportActionBar().setTitle(mTitle);
                // Rebuilds the options menu so onPrepareOptionsMenu runs again for the new drawer
                // state.
                invalidateOptionsMenu();
            }
            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };
        // drawable for the collapsed drawer
        mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_action_action_list);
        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Orders are loaded only on a fresh start; after recreation the fragment manager restores
        // the fragment already placed in content_frame.
        if (savedInstanceState == null) {
            setUp(ACTION_LOAD);
        }

        // set up broadcast receiver to finish this activity when an order is finished
        finishOrderReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The receiver is registered only for "finish_order", so this check matches every
                // broadcast it gets.
                if (action.equals("finish_order")) {
                    // quit this activity
                    TourListActivity.this.finish();

                    // unregister receiver and quit the receiver
                    unregReceiver();
                }
            }
        };
        // Registered once here and unregistered inside onReceive or at destroy, so the receiver
        // stays active until a "finish_order" broadcast arrives or the activity ends.
        registerReceiver(finishOrderReceiver, new IntentFilter("finish_order"));

        // set up order status map
        statusMap.put(STATUS_PENDING, 0);
        // Ranks are compared numerically in startOrder, so their order decides which screen an
        // order opens.
        statusMap.put(STATUS_ACCEPT, 1);
        statusMap.put(STATUS_ARRIVING, 2);
        statusMap.put(STATUS_ARRIVED, 3);
        statusMap.put(STATUS_PICKUP, 4);
        statusMap.put(STATUS_FINISH, 5);
        statusMap.put(STATUS_PARTNER_CANCELED, 6);
        statusMap.put(STATUS_CONSUMER_CANCELED, 6);
    }

    // unregister receiver
    private void unregReceiver() {
        // unregister receiver
        unregisterReceiver(finishOrderReceiver);
        // Clearing the field keeps onDestroy from unregistering the same receiver a second time.
        finishOrderReceiver = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A receiver that already ran on "finish_order" has cleared the field, so only a
        // still-registered one is removed here.
        if (finishOrderReceiver != null) unregReceiver();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's restored open or closed state once the
        // activity is set up.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Activate the navigation drawer toggle
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    // to add items on the list based on whether user has already login and not
    public void addItems() {
        // The same preferences file holds login flags, the saved order id and the "partner
        // arrived" flag used across this class.
        SharedPreferences prefs = getSharedPreferences("user information preference", MODE_PRIVATE);
        // if user has already login
        if(prefs.getBoolean("already sign in",false)) {
            // check if the user is signed in by facebook account
            if (prefs.getBoolean("facebook login",false)){
                menuItems = getResources().getStringArray(R.array.setting_submenu_facebook);
                // Action codes by position; for example, tapping row 1 for a signed-in user gives
                // code 12 and opens FinanceActivity.
                itemActions = new int[] {1, 12, 11, 3, 4, 7, 5};
            }
            else {
                menuItems = getResources().getStringArray(R.array.setting_submenu);
                itemActions = new int[] {1, 12, 11, 3, 4, 7, 5};

            }
        }
        else {
            // Users who are not signed in get a shorter menu; for example, row 4 gives code 8,
            // which deletes the GCM id and then opens sign-in.
            menuItems = getResources().getStringArray(R.array.setting_submenu_cash_trip);
            itemActions = new int[] {11, 3, 4, 7, 8};
        }
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /** Handles a click on a drawer item */
    private void selectItem(int position) {

        // The position comes from the drawer list, whose adapter was built from the same menuItems
        // and itemActions, so it indexes itemActions directly.
        int action = itemActions[position];

        Intent activity = null;
        switch (action) {
            case 1:
                // open the account editing page
                activity = new Intent(this, AccountActivity.class);
                break;
            case 2:
                activity = new Intent(this, ChangePasswordActivity.class);
                break;
            case 3:

                // terms of use
                AssetManager assetManager = getResources().getAssets();
                Properties properties = null;
                try {
                    InputStream inputStream = assetManager.open("serverconfig.properties");
                    properties = new Properties();
                    properties.load(inputStream);
                    inputStream.close();
                }
                catch (IOException e) {

                }

                String link = new UserService(this).getGeneralEndpointUrl(properties.get("urlEPTerms").toString()).toString();
                activity = new Intent(Intent.ACTION_VIEW);
                activity.setData(Uri.parse(link));
                break;
            case 4:
                activity = new Intent(this, CallUsActivity.class);
                break;
            case 5:
                // Logs the tap, then sign-out happens only inside the GCM delete callback, so
                // activity stays null for this case.
                logUADByActivityAction(this.getClass().getName(), "LOGOUT");
                // delete gcm registration id before signing out
                deleteGCMBeforeExit(5);
                break;
            case 7:
                // open the app's page on google play
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                activity = new Intent(Intent.ACTION_VIEW, uri);
                break;
            case 8:
                deleteGCMBeforeExit(8);
                break;
            case 9:
                activity = new Intent(this, PickLocationActivity.class);
                // finish only marks this activity to close after this method returns, so the
                // startActivity call below still runs with the new intent.
                this.finish();
                break;
            case 10:
                activity = new Intent(this, TourListActivity.class);
                break;
            case 11:
                activity = new Intent(this, PickServiceActivity.class);
                this.finish();
                break;
            case 12:
                activity = new Intent(this, FinanceActivity.class);
                break;
            default:
                break;
        }
        // Cases 5 and 8 and unmatched codes leave activity null; for 5 and 8 navigation happens
        // later in the GCM callback.
        if (activity != null) {
            startActivity(activity);
        }
        // close the drawer
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Registers the success callback before calling deleteGCMID, so the exit runs only after the
     * id is deleted. Code 8 goes to sign-in; any other code signs out. No failure handler is set,
     * so a failed delete leaves the user on this screen.
     */
    private void deleteGCMBeforeExit(final int action) {
        GCMServiceHelper gcmServiceHelper = new GCMServiceHelper(this);
        // set up callback when the GCM registration id is deleted successfully
        gcmServiceHelper.setgCMSaveRegIdCallbackListener(new GCMServiceHelper.GCMSaveRegIdCallbackListener(){

            @Override
            public void onSuccess() {
                if (action == 8) {
                    exitAndSignIn();
                }
                else {
                    exitAndSignOut();
                }

            }
        });
        gcmServiceHelper.deleteGCMID();
    }

    // exit to sign in page
    private void exitAndSignIn() {
        Intent intent = new Intent(this, SignInActivity.class);
        // CLEAR_TOP removes activities above an existing SignInActivity, and the extra tells it
        // that it was not opened from the landing screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fromLanding",false);
        startActivity(intent);
        finish();
    }

    // function to exit and sign out
    private void exitAndSignOut() {
        // facebook sign out
        FacebookSdk.sdkInitialize(getApplicationContext());
        LoginManager.getInstance().logOut();
        // clear all information
        SharedPreferences prefs = getSharedPreferences("user information preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Removes the login flags and stored device identifiers; commit writes them synchronously
        // before LandingActivity starts.
        editor.remove("access token");
        editor.remove("already sign in");
        editor.remove("facebook login");
        editor.remove("android_id");
        editor.remove("imei");
        editor.remove("imsi");
        editor.remove("network_operator");
        editor.commit();
        // back to landing page
        Intent intent = new Intent(this, LandingActivity.class);
        // Unlike exitAndSignIn this does not call finish; this activity is removed only if
        // CLEAR_TOP finds a LandingActivity below it in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Used when the user has no tour orders: fetches tour services and puts the list into
     * content_frame as a sliding fragment.
     */
    private void setUpTourList() {
        TourService tourService = new TourService(this);
        tourService.setTourServicesCallBackListener(new TourService.TourServicesCallBackListener() {
            // status code constant
            private final int INVALID_INPUT = 422;
            private final int INSERT_FAILED = 500;
            private final int DEVICE_OFFLINE = 0;

            @Override
            public void onSuccess(ArrayList<TourServiceVo> tourList) {
                Fragment newFragment = new TourListSlidingFragment();

                // pass tour services as arguments
                Bundle args = new Bundle();
                // The whole service list is handed to the fragment as parcelables under
                // "service_list".
                args.putParcelableArrayList("service_list", tourList);
                newFragment.setArguments(args);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Replace rather than add, so whatever fragment was in content_frame is dropped.
                transaction.replace(R.id.content_frame, newFragment);
                transaction.commit();
            }

            @Override
            public void onFailed(int status, String statusMessage) {
                // A null title means no alert: a 422 whose message has no translation fails
                // silently. Status 500 and any other code show the same offline text as code 0.
                String title = null;
                String message = null;
                // check internet connection
                switch (status) {
                    case DEVICE_OFFLINE:
                        // no internet connection
                        title = getResources().getString(R.string.alert_offline_title);
                        message = getResources().getString(R.string.alert_offline_text);
                        break;
                    case INVALID_INPUT:

                        title = getResources().getString(R.string.app_name);
                        TranslationHelper translationHelper = new TranslationHelper(TourListActivity.this);
                        message = translationHelper.getAlertMessage(statusMessage);
                        if (message == null) {
                            title = null;
                        }
                        break;
                    case INSERT_FAILED:
                        message = getResources().getString(R.string.alert_offline_text);
                        title = getResources().getString(R.string.alert_offline_title);
                        break;
                    default:
                        message = getResources().getString(R.string.alert_offline_text);
                        title = getResources().getString(R.string.alert_offline_title);
                        break;
                }
                if (title != null) {
                    showAlert(TourListActivity.this, title, message);
                }
            }
        });

        // call function get tours from api
        tourService.getTourServices();

        // log action
        logUADByActivityAction(this.getClass().getName(), "get_tour_services");
    }

    /**
     * Second step of the status chain: fetches the tour for the order, copies its name into the
     * shared OrderDetailVo and then shows TourStatusFragment.
     */
    private void getOrderTourDetail (final OrderDetailVo orderDetailVo) {
        final TourService tourService = new TourService(this);


        tourService.setTourDetailCallBackListener(new TourService.TourDetailCallBackListener() {
            // status code constant
            private final int INVALID_INPUT = 422;
            private final int INSERT_FAILED = 500;
            private final int DEVICE_OFFLINE = 0;

            @Override
            public void onSuccess(TourDetailVo tourDetail, String orderDetailString) {
                // set the tour name of the order
                orderDetailVo.setTourName(tourDetail.getTourName());


                // show the tour status
                Fragment newFragment = new TourStatusFragment();

                Bundle args = new Bundle();
                // The fragment receives both the parceled order and the raw tour detail string
                // from the service.
                args.putParcelable("orderDetailVo", orderDetailVo);
                args.putString("orderDetailString", orderDetailString);
                newFragment.setArguments(args);

                // start FragmentTransaction to replace fragment in activity
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, newFragment);
                transaction.commit();
            }

            @Override
            public void onFailed(int status, String statusMessage) {
                String title = null;
                String message = null;
                // check internet connection
                switch (status) {
                    case DEVICE_OFFLINE:
                        // no internet connection
                        title = getResources().getString(R.string.alert_offline_title);
                        message = getResources().getString(R.string.alert_offline_text);
                        break;
                    case INVALID_INPUT:

                        title = getResources().getString(R.string.app_name);
                        TranslationHelper translationHelper = new TranslationHelper(TourListActivity.this);
                        message = translationHelper.getAlertMessage(statusMessage);
                        if (message == null) {
                            title = null;
                        }
                        break;
                    case INSERT_FAILED:
                        message = getResources().getString(R.string.alert_offline_text);
                        title = getResources().getString(R.string.alert_offline_title);
                        break;
                    default:
                        message = getResources().getString(R.string.alert_offline_text);
                        title = getResources().getString(R.string.alert_offline_title);
                        break;
                }
                if (title != null) {
                    showAlert(TourListActivity.this, title, message);
                }
            }
        });

        // The request uses the tour id parsed from the order list in setUp.
        tourService.viewTour(orderDetailVo.getTourID());

        // log action
        logUADByActivityAction(this.getClass().getName(), "view_tour");
    }

    /**
     * Callers pass a non-empty list (setUp checks the size first); only the first order is shown.
     * Fetches its bill, fills the OrderDetailVo from it and then calls getOrderTourDetail.
     */
    private void setUpTourStatus (ArrayList<OrderDetailVo> orderList) {
        // get only the first order
        final OrderDetailVo orderDetailVo = orderList.get(0);

        OrderService orderService = new OrderService(this);
        orderService.setOrderServiceCallBackListener(new OrderService.OrderServiceCallBackListener() {

            @Override
            public void onSuccess(String orderDetail, Date timestamp) {
                Log.d("999 tag 2", orderDetail);
                try {
                    // Any parse failure below, such as a non-numeric total_due, lands in the
                    // catch, so getOrderTourDetail is not called and no status fragment appears.
                    JSONObject jsonOrderDetail = new JSONObject(orderDetail);
                    orderDetailVo.setFromLocation(jsonOrderDetail.optString("from_location_address"));
                    orderDetailVo.setStartDate(jsonOrderDetail.optString("service_date"));
                    orderDetailVo.setStatus(jsonOrderDetail.optString("status"));
                    orderDetailVo.setTotalFare(Double.parseDouble(jsonOrderDetail.optString("total_due")));

                    Log.d("sales_order_details", jsonOrderDetail.getString("sales_order_details"));
                    // The raw sales_order_details JSON is kept on the order as its extra options
                    // string.
                    orderDetailVo.setExtraOptions(jsonOrderDetail.getString("sales_order_details"));

                    // The same object is parsed twice: the OrderedJSONObject copy supplies the key
                    // iterator through sortedKeys, and the org.json copy is used to look up each
                    // option by those keys.
                    JSONObject salesOrderDetails = jsonOrderDetail.getJSONObject("sales_order_details");
                    OrderedJSONObject serviceList = new OrderedJSONObject(orderDetail);
                    serviceList = (OrderedJSONObject)serviceList.get("sales_order_details");

                    @SuppressWarnings("unchecked")
                    Iterator<String> serviceIt = serviceList.sortedKeys();
                    TranslationHelper translationHelper = new TranslationHelper(TourListActivity.this);

                    // Each option is matched on its "name" field; options with other names are
                    // ignored, and a repeated name overwrites the earlier value.
                    while(serviceIt.hasNext()) {
                        String nextChild = serviceIt.next();
                        JSONObject tempOpt = salesOrderDetails.getJSONObject(nextChild);
                        if (tempOpt.optString("name").equals("Speaking Language")) {
                            // "childs" holds language objects keyed like the options. Every key
                            // with an object calls setSpeakingLanguage, so the last one visited
                            // wins: with children a=English and b=French visited in that order,
                            // French is kept.
                            JSONObject languageList = new JSONObject(tempOpt.optString("childs"));

                            OrderedJSONObject orderedChild = new OrderedJSONObject(tempOpt.toString());
                            orderedChild = (OrderedJSONObject)orderedChild.get("childs");

                            @SuppressWarnings("unchecked")
                            Iterator<String> childroot = orderedChild.sortedKeys();
                            String childName;

                            while(childroot.hasNext()) {
                                childName = childroot.next();
                                JSONObject languageListChild = languageList.optJSONObject(childName);
                                if (languageListChild != null) {
                                    orderDetailVo.setSpeakingLanguage(languageListChild.optString("name"));
                                }
                            }
                        }
                        else if (tempOpt.optString("name").equals("Adults")){
                            // order_qty is parsed as a double and truncated, so "2.00" sets 2
                            // adults.
                            Double amount = Double.parseDouble(tempOpt.optString("order_qty"));
                            orderDetailVo.setAdults(amount.intValue());
                        }
                        else if (tempOpt.optString("name").equals("Children")){
                            Double amount = Double.parseDouble(tempOpt.optString("order_qty"));
                            orderDetailVo.setChildren(amount.intValue());
                        }
                        else if (tempOpt.optString("name").equals("No. of Tour Guides")){
                            Double amount = Double.parseDouble(tempOpt.optString("order_qty"));
                            orderDetailVo.setTourGuides(amount.intValue());
                        }
                        else if (tempOpt.optString("name").equals("Contact Person")){
                            orderDetailVo.setContactPerson(tempOpt.optString("value"));
                        }
                        else if (tempOpt.optString("name").equals("Phone Number")){
                            orderDetailVo.setPhoneNumber(tempOpt.optString("value"));
                        }
                    }

                    // Runs only after the whole bill parsed without an exception.
                    getOrderTourDetail(orderDetailVo);
                }
                catch (Exception e) {
                    Log.d("999 tag e", e.toString());
                }

            }

            @Override
            public void onFailed(int status, String statusMessage) {
                // Every failure status shows the offline alert here, unlike the status-specific
                // handling in the other callbacks.
                Log.d("999 tag 2", statusMessage);
                showAlert(TourListActivity.this, getResources().getString(R.string.alert_offline_title), getResources().getString(R.string.alert_offline_text));
            }
        });

        // Requests the bill for the first order's id; the callback above continues the chain.
        orderService.getBill(orderDetailVo.getOrderID());

        // log action
        logUADByActivityAction(this.getClass().getName(), "bill");
    }

    /**
     * Fetches the user's orders and keeps those with a positive tour id. ACTION_LOAD then shows
     * the first order's status, or the tour list when none is kept; ACTION_START passes the first
     * order to startOrder and does nothing when none is kept.
     */
    private void setUp(final int action) {
        /*
        get the list of orders
         */
        OrderService orderService = new OrderService(this);
        orderService.setOrderServiceCallBackListener(new OrderService.OrderServiceCallBackListener() {
            // status code constant
            private final int INVALID_INPUT = 422;
            private final int INSERT_FAILED = 500;
            private final int DEVICE_OFFLINE = 0;

            @Override
            public void onSuccess(String orderDetailList, Date timestamp) {
                Log.d("999 tag", orderDetailList);
                ArrayList<OrderDetailVo> orderList = new ArrayList<OrderDetailVo>();
                try {
                    // The body "[]" or an empty string leaves orderList empty, which ACTION_LOAD
                    // treats as having no tour orders.
                    if (!orderDetailList.equals("[]") && orderDetailList != null && !orderDetailList.isEmpty()) {
                        JSONArray jsonList = new JSONArray(orderDetailList);

                        for (int i = 0; i < jsonList.length(); i++) {
                            // optString returns "null" for a JSON null, so such entries are
                            // skipped, as are ids of 0 or less. For example, tour_id "15",
                            // sales_order_id "42", status "accepted" becomes an order, while
                            // tour_id "0" is dropped. A non-numeric id throws and abandons the
                            // whole list in the catch.
                            if (!jsonList.optJSONObject(i).optString("tour_id").equals("null")
                                    && Integer.parseInt(jsonList.optJSONObject(i).optString("tour_id")) > 0) {
                                OrderDetailVo newOrder = new OrderDetailVo();
                                newOrder.setOrderID(Integer.parseInt(jsonList.optJSONObject(i).optString("sales_order_id")));
                                newOrder.setTourID(Integer.parseInt(jsonList.optJSONObject(i).optString("tour_id")));
                                newOrder.setStatus(jsonList.optJSONObject(i).optString("status"));
                                orderList.add(newOrder);
                            }
                        }

                    }

                    // The order of orderList follows the server array, so "first order" means the
                    // first tour order the server returned.
                    if (action == ACTION_LOAD){
                        if (orderList != null && orderList.size()>0) {
                            setUpTourStatus(orderList);
                        }
                        else {
                            setUpTourList();
                        }
                    }
                    else if (action == ACTION_START) {
                        if (orderList != null && orderList.size()>0) {
                            startOrder(orderList.get(0).getOrderID(), orderList.get(0).getStatus());
                        }
                    }

                }
                catch (Exception e) {
                    // Parse errors are only logged, so nothing is shown in the content frame.
                    Log.d("Get my order", e.toString());
                }
            }

            @Override
            public void onFailed(int status, String statusMessage) {
                String title = null;
                String message = null;
                // check internet connection
                switch (status) {
                    case DEVICE_OFFLINE:
                        // no internet connection
                        title = getResources().getString(R.string.alert_offline_title);
                        message = getResources().getString(R.string.alert_offline_text);
                        break;
                    case INVALID_INPUT:

                        title = getResources().getString(R.string.app_name);
                        TranslationHelper translationHelper = new TranslationHelper(TourListActivity.this);
                        message = translationHelper.getAlertMessage(statusMessage);
                        if (message == null) {
                            title = null;
                        }
                        break;
                    case INSERT_FAILED:
                        message = getResources().getString(R.string.alert_offline_text);
                        title = getResources().getString(R.string.alert_offline_title);
                        break;
                    default:
                        message = getResources().getString(R.string.alert_offline_text);
                        title = getResources().getString(R.string.alert_offline_title);
                        break;
                }
                if (title != null) {
                    showAlert(TourListActivity.this, title, message);
                }
            }
        });

        // call function get my orders from api
        orderService.getMyOrder();

        // log action
        logUADByActivityAction(this.getClass().getName(), "get_my_order");
    }

    /**
     * Opens the screen for the order's status rank: 0 opens OrderConfirmActivity, 1 to 3 open
     * WaitingDriverActivity, and 4 or 5 open TravelingActivity. Cancelled orders (rank 6) open
     * nothing. For example, "arrived" has rank 3 and opens WaitingDriverActivity. NEW_TASK with
     * CLEAR_TASK starts the target in a cleared task, so this activity is closed too.
     */
    private void startOrder (int orderID, String status) {
        if (statusMap.get(status)>=0 && statusMap.get(status)<=5) {
            // This first intent has no flags; since ranks 0 to 5 are all covered below, one of the
            // branches always replaces it.
            Intent intent = new Intent(this, OrderConfirmActivity.class);

            if (statusMap.get(status)== 0){
                intent = new Intent(this, OrderConfirmActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            else if (statusMap.get(status)>=1 && statusMap.get(status)<4) {
                intent = new Intent(this, WaitingDriverActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            else if (statusMap.get(status)>=4 && statusMap.get(status)<=5) {
                intent = new Intent(this, TravelingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            // pass order id
            intent.putExtra("sales_order_id", orderID);

            // clear order id in sharedPreferences
            SharedPreferences prefs = getSharedPreferences("user information preference", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Resets the saved order id to 0 so that onResume no longer takes the direct path with
            // a stale id.
            editor.putInt("order id", 0);
            editor.commit();

            // start activity
            startActivity(intent);

        }

    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        // A new intent delivered to this running instance reloads the orders and rebuilds the
        // content frame.
        setUp(ACTION_LOAD);
    }

    @Override
    public void onResume() {
        super.onResume();
        // check if the partner has arrived
        SharedPreferences prefs = getSharedPreferences("user information preference", MODE_PRIVATE);
        // When the "partner arrived" flag is set, a saved non-zero order id is opened directly as
        // arrived; otherwise the orders are fetched and the first one is opened by its own status.
        if(prefs.getBoolean("partner arrived",false)) {
            if(prefs.getInt("order id", 0)!= 0) {
                startOrder(prefs.getInt("order id", 0), "arrived");
            }
            else  {
                // get the first order
                setUp(ACTION_START);
            }
        }
    }

}
