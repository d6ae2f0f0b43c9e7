/*
 * Drives the service-picker screen. On creation it builds a navigation drawer whose entries depend
 * on the stored sign-in state. It also asks the server for the available services and passes their
 * names to PickServiceFragment, which calls back into transportService, courierService,
 * shoppingService or tourService. On each resume it checks for the user's current order and, if
 * one is in a suitable status, opens the screen for that status. Sign-in state, the Facebook flag,
 * the cancellation flags and the current order id are shared through the "user information
 * preference" SharedPreferences file. Signing out, and moving from guest to sign-in, both delete
 * the push registration id first and continue only in its success callback.
 */
package com.garnero.consumer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.garnero.consumer.adapter.DrawerListAdapter;
import com.garnero.consumer.helper.ConnectivityHelper;
import com.garnero.consumer.helper.GCMServiceHelper;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.library.lyLocationManager;
import com.garnero.consumer.service.GCMService;
import com.garnero.consumer.service.OAuthUserService;
import com.garnero.consumer.service.OrderService;
import com.garnero.consumer.service.UserService;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickServiceActivity extends lyBaseActionBarActivity implements ConnectivityHelper.ConnectivityReceiverListener{

    /**
     * Service codes passed as the "service" extra to PickLocationActivity by onPickLocation.
     */
    public final static int TRANSPORT = 1;
    public final static int COURIER = 20;
    public final static int SHOPPING = 30;

    /**
     * Order status strings as they appear in each order's "status" field; statusMap ranks them for
     * startOrder.
     */
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_ACCEPT = "accepted";
    public static final String STATUS_PICKUP = "in-progress";
    public static final String STATUS_ARRIVING = "arriving";
    public static final String STATUS_ARRIVED = "arrived";
    public static final String STATUS_FINISH = "completed";
    public static final String STATUS_PARTNER_CANCELED = "partner-canceled";
    public static final String STATUS_CONSUMER_CANCELED = "consumer-canceled";

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private View mEmptyView;
    private GridView mGridView;
    /**
     * Drawer labels and their action codes, kept parallel: itemActions[position] is the code that
     * selectItem switches on for the label shown at that position.
     */
    private String[] menuItems;
    private int itemActions[];
    /**
     * Ranks order statuses by progress: 0 is pending, 1 to 3 run from accepted to arrived, 4 and 5
     * are in progress and completed, and 6 covers either cancellation. startOrder picks the target
     * screen from this rank.
     */
    Map<String, Integer> statusMap = new HashMap<String, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_main_layout);

        // Must run before the adapter is built, because it fills menuItems and itemActions.
        addItems();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setAdapter(new DrawerListAdapter(this, R.layout.drawer_list_item, menuItems, itemActions));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer title is shown while the drawer is open and mTitle while it is closed; both
        // callbacks also redraw the options menu.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getSupportActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };
        mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_action_action_list);
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // In-progress ranks 4, after arrived, so the order in which the constants above are
        // declared is not the progress order.
        statusMap.put(STATUS_PENDING, 0);
        statusMap.put(STATUS_ACCEPT, 1);
        statusMap.put(STATUS_ARRIVING, 2);
        statusMap.put(STATUS_ARRIVED, 3);
        statusMap.put(STATUS_PICKUP, 4);
        statusMap.put(STATUS_FINISH, 5);
        // Both cancellations share rank 6, which lies outside the 0 to 5 range that startOrder
        // acts on, so a cancelled order opens no screen.
        statusMap.put(STATUS_PARTNER_CANCELED, 6);
        statusMap.put(STATUS_CONSUMER_CANCELED, 6);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Both calls start server requests whose results arrive later through callbacks; the
        // service list fragment appears only once setUp's request succeeds.
        setUp();
        sendUserAgents();
        lyLocationManager locationManager = new lyLocationManager(this);
        locationManager.listenToLocationChange();
    }

    /**
     * Chooses drawer labels by sign-in state. Signed-in users get seven entries, and Facebook
     * users get a different label array with the same codes. Guests get five entries ending in
     * code 8, which leads to sign-in. Each codes array has to be as long as its string array,
     * because selectItem indexes itemActions by list position.
     */
    public void addItems()
    {
        SharedPreferences userInfo = this.getSharedPreferences("user information preference", MODE_PRIVATE);
        if(userInfo.getBoolean("already sign in", false))
        {
            if(!userInfo.getBoolean("facebook login", false))
            {
                menuItems = getResources().getStringArray(R.array.setting_submenu);
                itemActions = new int[]{1, 12, 11, 3, 4, 7, 5};
            }
            else
            {
                menuItems = getResources().getStringArray(R.array.setting_submenu_facebook);
                itemActions = new int[]{1, 12, 11, 3, 4, 7, 5};
            }
        }
        else
        {
            menuItems = getResources().getStringArray(R.array.setting_submenu_cash_trip);
            itemActions = new int[]{11, 3, 4, 7, 8};
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the toggle's indicator to the drawer's restored open or closed state once
        // onCreate has finished.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Lets the toggle handle the home button, so a tap opens or closes the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        // Back sends the whole task to the background instead of finishing this screen.
        this.moveTaskToBack(true);
    }

    private void setUp(){
        // Requests the services on offer. On success, each array element with a usable "name"
        // becomes one key, and the keys are passed to setUpServiceList in server order. For
        // example, [{"name":"Travel"},{"name":"Tour"}] gives ["Travel","Tour"].
        OAuthUserService oAuthUserService = new OAuthUserService(this);
        oAuthUserService.setOAuthUserServiceDefaultCallBackListener(new OAuthUserService.OAuthUserServiceDefaultCallBackListener() {
            private final int INVALID_INPUT = 422;
            private final int INSERT_FAILED = 500;
            private final int DEVICE_OFFLINE = 0;

            @Override
            public void onSuccess(String response) {
                ArrayList<String> itemlist = new ArrayList<String>();
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject != null) {
                            if(!jsonObject.equals("null") && jsonObject.optString("name") != null && !jsonObject.optString("name").equals("null")) {
                                itemlist.add(jsonObject.optString("name"));
                            }
                        }
                    }
                    setUpServiceList(itemlist);
                } catch (JSONException e) {
                    // A malformed response only prints the stack trace, so no service list
                    // fragment is placed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int code, String message) {
                String title = null;
                String messageString = null;
                TranslationHelper translationHelper = new TranslationHelper(PickServiceActivity.this);
                // Offline (0) and every unlisted code show the offline alert. A 422 shows the
                // translated server message, or nothing at all when TranslationHelper returns
                // null, because title is then reset to null.
                switch (code){
                    case DEVICE_OFFLINE:
                        title = getResources().getString(R.string.alert_offline_title);
                        messageString = getResources().getString(R.string.alert_offline_text);
                        break;
                    case INVALID_INPUT:
                        title = getResources().getString(R.string.app_name);
                        messageString = translationHelper.getAlertMessage(message);
                        if(messageString == null){
                            title = null;
                        }
                        break;
                    default:
                        title = getResources().getString(R.string.alert_offline_title);
                        messageString = getResources().getString(R.string.alert_offline_text);
                        break;
                }
                if(title != null) {
                    showAlert(PickServiceActivity.this, title, messageString);
                }
            }
        });
        oAuthUserService.getAvailableService();
        logUADByActivityAction(this.getClass().getName(), "get_available_service");
    }

    /**
     * Replaces whatever is in content_frame with a new PickServiceFragment carrying the keys under
     * "serviceKeys". commitAllowingStateLoss lets the commit proceed even when the server reply
     * arrives after the activity's state has been saved.
     */
    private void setUpServiceList(ArrayList<String> itemList){
        Fragment fragment = new PickServiceFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("serviceKeys", itemList);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Turns a drawer position into its action code and then into a target. Most codes open an
     * activity, 3 opens the terms page in a browser and 7 opens the store listing. Codes 5 and 8
     * go through deleteGCMBeforeExit, which navigates later from its callback. The drawer is
     * closed after the switch whatever the code.
     */
    private void selectItem(int position) {

        int action = itemActions[position];
        Intent action_go = null;
        switch (action)
        {
            case 1:
                action_go = new Intent(this, AccountActivity.class);
                break;
            case 2:
                action_go = new Intent(this, ChangePasswordActivity.class);
                break;
            case 3:
                // Reads the "urlEPTerms" key from the bundled serverconfig.properties asset and
                // turns it into a full URL through UserService.
                AssetManager assetManager = getResources().getAssets();
                InputStream propertiesInputStream;
                Properties properties = null;

                try
                {
                    propertiesInputStream = assetManager.open("serverconfig.properties");
                    properties = new Properties();
                    properties.load(propertiesInputStream);
                    propertiesInputStream.close();
                }
                catch (IOException propertiesException)
                {
                }
                String myUrl = new UserService(this).getGeneralEndpointUrl(properties.get("urlEPTerms").toString()).toString();
                action_go = new Intent(Intent.ACTION_VIEW);
                action_go.setData(Uri.parse(myUrl));
                break;
            case 4:
                action_go = new Intent(this, CallUsActivity.class);
                break;
            case 5:
                logUADByActivityAction(this.getClass().getName(), "LOGOUT");
                // Logout (5) clears the push registration first; exitAndSignOut runs only once
                // that deletion succeeds.
                deleteGCMBeforeExit(5);
                break;
            case 7:
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                action_go = new Intent(Intent.ACTION_VIEW, uri);
                break;
            case 8:
                // Code 8, the guest entry, also deletes the push id and then goes to sign-in.
                deleteGCMBeforeExit(8);
                break;
            case 9:
                action_go = new Intent(this, PickLocationActivity.class);
                // Finishes this screen as well as starting PickLocationActivity below.
                finish();
                break;
            case 10:
                action_go =  new Intent(this, TourListActivity.class);
                break;
            case 11:
                action_go = new Intent(this, PickServiceActivity.class);
                break;
            case 12:
                action_go =  new Intent(this, FinanceActivity.class);
                break;
        }
        // Codes that navigate from a callback (5 and 8), and any code the switch does not match,
        // leave action_go null, so nothing starts here.
        if(action_go != null)
        {
            startActivity(action_go);
        }
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Keeps the title so the drawer-closed callback can restore it.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    /**
     * Called by PickServiceFragment when a service row is tapped, as are the courier and shopping
     * variants below.
     */
    public void transportService() {
        onPickLocation(TRANSPORT);
    }

    public void courierService() {
        onPickLocation(COURIER);
    }

    public void shoppingService() {
        onPickLocation(SHOPPING);
    }

    /**
     * Starts the location picker with the given service code and new_order set to 1.
     */
    private void onPickLocation(int service) {
        Intent pick_location_activity = new Intent(this, PickLocationActivity.class);
        pick_location_activity.putExtra("service", service);
        pick_location_activity.putExtra("new_order", 1);
        pick_location_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(pick_location_activity);
    }


    /**
     * Tours need a signed-in user. A guest is offered sign-in instead, and OK takes the same path
     * as drawer code 8: delete the push id, then open SignInActivity.
     */
    public void tourService() {
        SharedPreferences userInfo = this.getSharedPreferences("user information preference", MODE_PRIVATE);
        if(userInfo.getBoolean("already sign in", false)){
            startActivity(new Intent(this, TourListActivity.class));
        }
        else{
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle(getResources().getString(R.string.app_name)).setMessage(getText(R.string.alert_sign_in_for_tour)).
                        setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteGCMBeforeExit(8);
                            }
                        }).setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertBuilder.create().show();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Clears any shown push notification, then looks for an active order, which may move the
        // user to another screen.
        GCMService.closeNotification();
        checkMyOrder();
        SharedPreferences userInfo = this.getSharedPreferences("user information preference", MODE_PRIVATE);
        // Either cancellation flag triggers a single alert. Both flags are removed right
        // afterwards so the alert appears only once.
        if(userInfo.getBoolean("cancel by partner", false) || userInfo.getBoolean("cancel_by_other", false)){
            String message = getResources().getString(R.string.gcm_title_order_canceled);
            showAlert(this, message);
            SharedPreferences.Editor editor = userInfo.edit();
            editor.remove("cancel by partner");
            editor.remove("cancel_by_other");
            editor.commit();
        }
    }

    /**
     * Deletes the device's push registration id, then from the success callback signs in (action
     * 8) or signs out (any other value). Only onSuccess is handled, so nothing follows if the
     * deletion does not succeed.
     */
    private void deleteGCMBeforeExit(final int action) {
        GCMServiceHelper gcmServiceHelper = new GCMServiceHelper(this);
        gcmServiceHelper.setgCMSaveRegIdCallbackListener(new GCMServiceHelper.GCMSaveRegIdCallbackListener() {
            @Override
            public void onSuccess() {
                if(action == 8){
                    exitAndSignIn();
                }
                else{
                    exitAndSignOut();
                }
            }
        });
        gcmServiceHelper.deleteGCMID();

    }

    /**
     * Opens sign-in with fromLanding set to false and finishes this screen; CLEAR_TOP removes any
     * activities above an existing SignInActivity.
     */
    private void exitAndSignIn(){
        Intent intent = new Intent (this, SignInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fromLanding", false);
        startActivity(intent);
        finish();
    }

    /**
     * Logs out of Facebook, initialising its SDK first so LoginManager can be used. It then
     * removes the token, the sign-in flags and the stored device identifiers before going to the
     * landing screen.
     */
    private void exitAndSignOut(){
        FacebookSdk.sdkInitialize(getApplicationContext());
        LoginManager.getInstance().logOut();
        SharedPreferences userInfo = this.getSharedPreferences("user information preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();

        editor.remove("access token");
        editor.remove("already sign in");
        editor.remove("facebook login");
        editor.remove("android_id");
        editor.remove("imei");
        editor.remove("imsi");
        editor.remove("network_operator");
        editor.commit();

        Intent intent = new Intent(this, LandingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Fetches the user's orders and resumes the first one that matters. A first pass looks for an
     * order tied to a tour (tour_id above 0) whose status is not accepted, draft or pending. Only
     * if none is found does a second pass take the first order with a positive sales_order_id that
     * is not a draft. For example, [{tour_id:"0", sales_order_id:"12", status:"pending"}] fails
     * the first pass and starts order 12 as pending, which opens OrderConfirmActivity.
     */
    private void checkMyOrder(){
        OrderService orderService = new OrderService(this);
        orderService.setOrderServiceCallBackListener(new OrderService.OrderServiceCallBackListener() {
            private final int INVALID_INPUT = 422;
            private final int INSERT_FAILED = 500;
            private final int DEVICE_OFFLINE = 0;
            @Override
            public void onSuccess(String data, Date serverDate) {
                Log.d("999 tag", data);
                try {
                    if (!data.equals("[]") && data != null && !data.isEmpty()) {
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (!jsonArray.optJSONObject(i).optString("tour_id").equals("null") && Integer.parseInt(jsonArray.optJSONObject(i).optString("tour_id")) > 0 &&
                                    !jsonArray.optJSONObject(i).optString("status").equals("accepted") && !jsonArray.optJSONObject(i).optString("status").equals("draft") &&
                                    !jsonArray.optJSONObject(i).optString("status").equals("pending")) {
                                startOrder(Integer.parseInt(jsonArray.optJSONObject(i).optString("sales_order_id")), jsonArray.optJSONObject(i).optString("status"));
                                // Returns after the first match, so at most one order screen is
                                // started.
                                return;
                            }
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (!jsonArray.optJSONObject(i).optString("sales_order_id").equals("null") && Integer.parseInt(jsonArray.optJSONObject(i).optString("sales_order_id")) > 0
                                    && !jsonArray.optJSONObject(i).optString("status").equals("draft")) {
                                startOrder(Integer.parseInt(jsonArray.optJSONObject(i).optString("sales_order_id")), jsonArray.optJSONObject(i).optString("status"));
                                return;
                            }
                        }
                    }
                }
                catch (Exception e){
                    // Any parsing error, such as a non-numeric id, is only logged, and no screen
                    // is started.
                    Log.d("Get my order", e.toString());
                }
            }

            @Override
            public void onFailed(int code, String message) {
                String title = null;
                String messageString = null;
                TranslationHelper translationHelper = new TranslationHelper(PickServiceActivity.this);
                // Same alert rules as in setUp: 422 shows a translated message or nothing, and all
                // other codes show the offline alert.
                switch (code){
                    case DEVICE_OFFLINE:
                        title = getResources().getString(R.string.alert_offline_title);
                        messageString = getResources().getString(R.string.alert_offline_text);
                        break;
                    case INVALID_INPUT:
                        title = getResources().getString(R.string.app_name);
                        messageString = translationHelper.getAlertMessage(message);
                        if(messageString == null){
                            title = null;
                        }
                        break;
                    default:
                        title = getResources().getString(R.string.alert_offline_title);
                        messageString = getResources().getString(R.string.alert_offline_text);
                        break;
                }
                if(title != null) {
                    showAlert(PickServiceActivity.this, title, messageString);
                }
            }
        });
        orderService.getMyOrder();
        logUADByActivityAction(this.getClass().getName(), "get_my_order");
    }

    /**
     * Opens the screen for the order's status rank, each in a new cleared task: 0 goes to
     * OrderConfirmActivity, 1 to 3 to WaitingDriverActivity and 4 to 5 to TravelingActivity. Ranks
     * outside 0 to 5 do nothing. For example, "arrived" ranks 3, so WaitingDriverActivity opens.
     */
    private void startOrder(int orderId, String status){
        if(statusMap.get(status) >= 0 && statusMap.get(status) <= 5) {
            Intent intent = new Intent(this, OrderConfirmActivity.class);
            if (statusMap.get(status) == 0) {
                intent = new Intent(this, OrderConfirmActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if (statusMap.get(status) >= 1 && statusMap.get(status) < 4) {
                intent = new Intent(this, WaitingDriverActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if (statusMap.get(status) >= 4 && statusMap.get(status) <= 5) {
                intent = new Intent(this, TravelingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            // The order id goes both into the intent and into the "order id" preference below.
            intent.putExtra("sales_order_id", orderId);
            SharedPreferences userInformation = getSharedPreferences("user information preference", MODE_PRIVATE);
            SharedPreferences.Editor editor = userInformation.edit();
            editor.putInt("order id", orderId);
            editor.commit();
            startActivity(intent);
        }
    }

    /**
     * Reports user-agent data to the server; the result is only logged.
     */
    private void sendUserAgents(){
        OAuthUserService oAuthUserService = new OAuthUserService(this);
        oAuthUserService.setOAuthUserServiceDefaultCallBackListener(new OAuthUserService.OAuthUserServiceDefaultCallBackListener() {
            @Override
            public void onSuccess(String data) {
                Log.d("USERAGENTS", "sent");
            }

            @Override
            public void onFailed(int code, String message) {
                Log.d("fail", code+" "+message);
            }
        });
        oAuthUserService.sendUserAgents();
        logUADByActivityAction(this.getClass().getName(), "send_user_agents");
    }
}
