/*
 * Gives activities that extend it shared dialog, form and tracking behaviour. onCreate builds the
 * preference store, a progress dialog and one reusable alert dialog, which showAlert and the
 * progress methods then use. Between onResume and onPause the activity watches the "user
 * information preference" store, so a "pending_order" flag produces one alert, and it registers
 * itself as the application's connectivity listener. User-agent action records are stored through
 * UserAgentHelper, mostly while offline, and stored records with status open or queued are sent as
 * one batch on reconnect or after an order is logged. The dialog methods depend on onCreate having
 * run first.
 */
package com.garnero.consumer.library;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnero.consumer.BajaiApplication;
import com.garnero.consumer.FriendActivity;
import com.garnero.consumer.LandingActivity;
import com.garnero.consumer.R;
import com.garnero.consumer.helper.ConnectivityHelper;
import com.garnero.consumer.helper.LocationHelper;
import com.garnero.consumer.helper.StringHelper;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.helper.UserAgentHelper;
import com.garnero.consumer.lyinterface.UserLocationInterface;
import com.garnero.consumer.service.OAuthUserService;
import com.garnero.consumer.vo.ActivityStatusVo;
import com.garnero.consumer.vo.RegisterVo;
import com.garnero.consumer.vo.UserAgentVo;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

abstract public class lyBaseActionBarActivity extends AppCompatActivity implements UserLocationInterface, ConnectivityHelper.ConnectivityReceiverListener {
    /**
     * These pieces are joined to build action strings for user-agent records, and logSeparator
     * goes between the activity, action and remarks parts.
     */
    public static final String logSeparator = "<>";
    public static final String logActivity = "Activity@";
    public static final String logAction = "Action@";
    public static final String logRemarks = "Remarks@";
    /**
     * Both order prefixes end in "=", so appending a quotation id directly gives, for example,
     * CreateTourOrder@QuotationId=42.
     */
    public static final String logActionOrder = "CreateTravelOrder@QuotationId=";
    public static final String logActionTour = "CreateTourOrder@QuotationId=";
    public static final String logRemarksKeyTimer = "Timer";
    /**
     * The listener is recreated in each onResume and unregistered in onPause, and the same
     * instance must reach both calls, so it is kept in a field.
     */
    protected SharedPreferences.OnSharedPreferenceChangeListener listener;
    protected SharedPreferences prefs;
    protected ProgressDialog progress;
    /**
     * The dialog is built once in onCreate and reused by showAlert, and it stays null until
     * onCreate runs.
     */
    protected AlertDialog dialogMain;
    /**
     * This is the source of the locale in getUserLocale; while it is null, null is passed to
     * LocationHelper.
     */
    private RegisterVo registerVo;


    /**
     * Shows the label labelId only while field fieldId holds non-blank text; whitespace-only input counts
     * as empty. Both views must exist in the current layout.
     */
    protected void initTextField(int fieldId, final int labelId) {

        EditText inputText = (EditText) findViewById(fieldId);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextView label = (TextView) findViewById(labelId);
                // Null and whitespace-only text both hide the label, and INVISIBLE keeps the
                // label's space in the layout so the form does not shift.
                if (s == null || "".equals(s.toString().trim())) {
                    label.setVisibility(View.INVISIBLE);
                } else {
                    label.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex is installed after super, so the base context is already attached when it
        // loads.
        MultiDex.install(this);
    }

    @Override
    public Locale getUserLocale() {
        return LocationHelper.getUserLocale(registerVo != null ? registerVo.getLocale() : null);
    }

    public RegisterVo getRegisterVo() {
        return registerVo;
    }

    public void setRegisterVo(RegisterVo registerVo) {
        this.registerVo = registerVo;
    }

    /**
     * This shows the pending-order alert when the flag is set and then removes the flag so the
     * alert appears only once; the removal fires the change listener again, but the second check
     * reads false and does nothing.
     */
    private void prefCheck () {
        SharedPreferences myPrefs = getSharedPreferences("user information preference", Context.MODE_PRIVATE);
        if (myPrefs.getBoolean("pending_order", false)) {
            showAlert(lyBaseActionBarActivity.this, getResources().getString(R.string.app_name),
                    getResources().getString(R.string.alert_pending_order));
            SharedPreferences.Editor editor = myPrefs.edit();
            editor.remove("pending_order");
            editor.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This marks the app visible, and onPause reverses it.
        ActivityStatusVo.setVisible();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // All of this app's notifications are cleared whenever one of these screens comes to the
        // front.
        notificationManager.cancelAll();

        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                  String key) {
                prefCheck();
            }
        };

        // prefs is set in onCreate, so it is never null here. The listener watches "user
        // information preference", the store prefCheck reads and the push receiver writes.
        prefs.registerOnSharedPreferenceChangeListener(listener);
        // The flag is also checked directly, because the listener only reports changes made after
        // it is registered, and a flag written while the screen was paused would otherwise go
        // unseen.
        prefCheck();

        // Each resumed activity replaces the previous one as the application's connectivity
        // listener.
        BajaiApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Log.d("networkChanged", isConnected ? "connected" : "dis-ed");
        // On reconnect the connect event is stored first, then batchUserAgentsDetails sends the
        // stored records with status open or queued.
        if (isConnected) {
            logUserAgentsDetails("Connectivity@Connected");
            batchUserAgentsDetails();
        } else {
            // While offline the event is only stored locally, and no send is attempted.
            logUserAgentsDetails("Connectivity@Disconnected");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityStatusVo.setInvisible();

        // This must mirror the registration in onResume; otherwise a listener from each resume
        // would stay registered and keep calling prefCheck while the screen is paused.
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public void editTextGetFocus(final int[] textFieldIDs, final boolean forceToGetFocus) {
        editTextGetFocus(textFieldIDs, forceToGetFocus, null);
    }

    /**
     * This focuses the first field in textFieldIDs whose text is null or blank, or simply the
     * first field when forceToGetFocus is true. For example, ids {name, email} with name filled
     * and email empty focus email. If every field has text and forceToGetFocus is false, or the
     * array is empty, nothing happens.
     */
    public void editTextGetFocus(final int[] textFieldIDs, final boolean forceToGetFocus, final Integer scrollViewId) {
        for (int i = 0; i < textFieldIDs.length; i++) {
            EditText editText = (EditText) findViewById(textFieldIDs[i]);
            if (editText.getText() == null || StringHelper.isBlank(editText.getText().toString()) || forceToGetFocus) {
                // The given ScrollView is scrolled to the top before the field takes focus.
                if (scrollViewId != null) {
                    ((ScrollView) findViewById(scrollViewId)).fullScroll(ScrollView.FOCUS_UP);
                }
                editText.requestFocus();
                // This puts the cursor after any existing text.
                editText.setSelection(editText.getText().length());
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                // Only one field gets the focus and the keyboard.
                break;
            }
        }
    }

    public void showAlert(Context context, String message) {
        showAlert(context, context.getResources().getString(R.string.app_name), message);
    }

    /**
     * Nothing happens when context is null or the shared dialog is already showing, so a second
     * alert raised while one is open is dropped. When the prompt or message is the
     * denied-authorization text, this also signs the user out: it logs out of Facebook, clears the
     * whole "user information preference" store, opens LandingActivity with
     * FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
     */
    public void showAlert(Context context, String prompt, String message) {
        if (context != null && !dialogMain.isShowing()) {
            if ("The resource owner or authorization server denied the request."
                    .equals(message) || "The resource owner or authorization server denied the request.".equals(prompt)) {
                dialogMain.setTitle(prompt);
                dialogMain.setMessage(message);
                dialogMain.show();
                // The Facebook SDK is initialised just before LoginManager is used.
                FacebookSdk.sdkInitialize(getApplicationContext());
                LoginManager.getInstance().logOut();
                SharedPreferences myPrefs = getSharedPreferences("user information preference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = myPrefs.edit();
                editor.clear();
                editor.commit();
                Intent intent = new Intent(this, LandingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                dialogMain.setTitle(prompt);
                dialogMain.setMessage(message);
                dialogMain.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the same store that prefCheck, showAlert and the change listener use.
        prefs = getSharedPreferences("user information preference", Context.MODE_PRIVATE);
        progress = new ProgressDialog(this);

        // One alert dialog serves the activity's whole lifetime; back and outside taps cannot
        // cancel it, only the OK button closes it.
        dialogMain =
                new AlertDialog.Builder(this).setTitle("").setMessage("").setPositiveButton(
                        getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false).create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSharedPreferences("user information preference", Context.MODE_PRIVATE);

        // This returns true without inflating any menu resource here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the friend item is handled here, and every other item goes to super.
        if (id == R.id.action_view_friend) {
            Intent intent = new Intent(this, FriendActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * commit is tried up to three times and stops at the first success; if all three attempts
     * fail, the change is lost and nothing is reported.
     */
    protected void editorCommit(SharedPreferences.Editor editor) {
        for (int i = 0; i < 3; i++) {
            if (editor.commit()) {
                break;
            }
        }
    }

    public void showProgressDialog() {
        // Makes a new dialog each time; the old one is dismissed before its reference is replaced.
        if (progress != null) progress.dismiss();
        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.setTitle(getResources().getString(R.string.loading));
        progress.setMessage(getResources().getString(R.string.wait_while_loading));
        progress.show();
    }

    public void dismissProgressDialog() {
        dismissProgressDialog(null, false, null);
    }

    /**
     * The alert is shown only when a progress dialog was actually open and then dismissed, and
     * with a null context showAlert itself does nothing.
     */
    public void dismissProgressDialog(Context context, Boolean alert, String errorMessage) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
            if (alert) {
                showAlert(context, errorMessage);
            }
        }
    }

    /**
     * Every stored record with status open or queued is sent in one request, and an empty result
     * sends nothing. The callback is set before the send so that failures get reported.
     */
    protected void batchUserAgentsDetails() {
        final UserAgentHelper helper = new UserAgentHelper(this);
        OAuthUserService oAuthUserService = new OAuthUserService(this);
        oAuthUserService.setOAuthUserServiceDefaultCallBackListener(new OAuthUserService.OAuthUserServiceDefaultCallBackListener() {
            private final int INVALID_INPUT = 422;
            private final int INSERT_FAILED = 500;
            private final int DEVICE_OFFLINE = 0;

            @Override
            public void onSuccess(String vo) {
                Log.d("Batch Send", "Success");
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                String prompt = null;
                String message = null;
                TranslationHelper translationHelper = new TranslationHelper(lyBaseActionBarActivity.this);
                // A 422 shows the translated server message, or nothing when TranslationHelper has
                // no translation; 0 and any other code show the offline alert.
                switch (errorCode) {
                    case INVALID_INPUT:
                        prompt = getResources().getString(R.string.app_name);
                        message = translationHelper.getAlertMessage(errorMessage);
                        if (message == null) {
                            prompt = null;
                        }
                        break;
                    case DEVICE_OFFLINE:
                        prompt = getResources().getString(R.string.alert_offline_title);
                        message = getResources().getString(R.string.alert_offline_text);
                        break;
                    default:
                        prompt = getResources().getString(R.string.alert_offline_title);
                        message = getResources().getString(R.string.alert_offline_text);
                        break;
                }
                if (prompt != null) {
                    showAlert(lyBaseActionBarActivity.this, prompt, message);
                }
            }
        });

        final List<UserAgentVo> userAgentLog = helper.getUserAgentLogsByStatus(Arrays.asList("open", "queued"));
        if (userAgentLog.size() > 0) {
            oAuthUserService.sendBatchUserAgentsDetails(userAgentLog);
        }
    }

    /**
     * This returns true only when no stored record has exactly this action string, so a Timer
     * event is stored only once.
     */
    private Boolean checkTimerAction(String postfix) {
        final UserAgentHelper helper = new UserAgentHelper(this);
        if (helper.getUserAgentLogsByAction(postfix).size() > 0) {
            return false;
        }
        return true;
    }

    /**
     * The event is stored only while offline. For example, activity "Home", action "Tap" and
     * remarks "Timer" give "Activity@Home<>Action@Tap<>Remarks@Timer". With remarks "Timer" a
     * second identical record is skipped, while records with other remarks are stored every time.
     */
    public void logUADByActivityAction(String activity, String action, String remarks) {
        ConnectivityHelper connectivityHelper = new ConnectivityHelper(this);
        String postFix = logActivity + activity + logSeparator + logAction + action + logSeparator + logRemarks + remarks;

        if (!connectivityHelper.isConnected()) {
            // remarks must not be null here, because equals is called on it.
            if (remarks.equals(logRemarksKeyTimer)) {
                if (!checkTimerAction(postFix)) {
                    return;
                }
            }
            logUserAgentsDetails(postFix);
        }
    }

    /**
     * This is the two-part form without remarks; it is also stored only while offline and has no
     * Timer check.
     */
    public void logUADByActivityAction(String activity, String action) {
        ConnectivityHelper connectivityHelper = new ConnectivityHelper(this);
        String postFix = logActivity + activity + logSeparator + logAction + action;

        if (!connectivityHelper.isConnected()) {
            logUserAgentsDetails(postFix);
        }
    }

    /**
     * Unlike the other loggers, this stores the record whatever the connectivity and starts a
     * batch send right away. No separator or "Action@" goes between action and remarks, so action
     * "CreateTravelOrder@QuotationId=" with remarks "42" gives
     * "Activity@X<>CreateTravelOrder@QuotationId=42".
     */
    public void logOrderUAD(String activity, String action, String remarks) {
        logUserAgentsDetails(logActivity + activity + logSeparator + action + remarks);
        batchUserAgentsDetails();
    }

    /**
     * This builds a record from the action string and stores it locally, leaving the sending to
     * batchUserAgentsDetails.
     */
    protected void logUserAgentsDetails(String actionDetails) {
        final UserAgentHelper helper = new UserAgentHelper(this);
        helper.insertUserAgentsDetails(helper.createUserAgent(actionDetails));
    }

    protected void createAndSendBatchUADetails(String activity) {

    }

    protected void sendBatchUserAgentsDetails() {

    }
}
