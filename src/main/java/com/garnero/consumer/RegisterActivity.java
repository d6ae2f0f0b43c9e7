/*
 * Runs account registration: it collects the user's details from an embedded fragment plus two
 * password fields, validates them, sends a registration request and, once that succeeds, signs in
 * straight away with the same email and password. Control passes from showPaymentPage (validation)
 * to onRegister (the register request), whose success callback calls signInImmediately. The
 * sign-in success callback passes the returned access token to SignInHelper for mobile
 * verification. The registerVo field is shared across these steps: showPaymentPage fills it, and
 * onRegister and its callback read it. Each failing stage shows an alert dialog instead of going
 * further.
 */
package com.garnero.consumer;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.garnero.consumer.helper.SignInHelper;
import com.garnero.consumer.helper.StringHelper;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.service.UserService;
import com.garnero.consumer.vo.RegisterVo;
import com.garnero.consumer.vo.UserDetailVo;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends lyBaseActionBarActivity {

    /**
     * Assigned in showPaymentPage before onRegister is called; onRegister and its success callback
     * read it, so onRegister depends on showPaymentPage having run first.
     */
    private RegisterVo registerVo;
    private UserDetailFragment userDetailFragment = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // On a fresh start the fragment is created and committed. After a recreation the fragment
        // manager has already restored it, so it is looked up by its container id rather than
        // added a second time.
        if (savedInstanceState == null) {
            userDetailFragment = new UserDetailFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.id_reg_content, userDetailFragment);
            transaction.commit();
        } else {
            userDetailFragment = (UserDetailFragment) getFragmentManager().findFragmentById(R.id.id_reg_content);
        }

        initTextField(R.id.txtRegPassword, R.id.lblRegPassword);
        initTextField(R.id.txtRegConfirmPassword, R.id.lblRegConfirmPassword);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * No menu resource is inflated, so the menu has no items of its own.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showPaymentPage(View view) {

        // Set in onCreate, to the new fragment or to the one restored after a recreation; the
        // else branch shows the error dialog and closes the screen.
        if (userDetailFragment != null) {
            // The fragment supplies the name, email and mobile values; the password comes from
            // this activity's own field.
            registerVo = userDetailFragment.getUserDetail();
            EditText txtPassword = (EditText) findViewById(R.id.txtRegPassword);
            registerVo.setPassword(txtPassword.getText().toString());
            EditText txtConfirmPassword = (EditText) findViewById(R.id.txtRegConfirmPassword);
            String alertMessage = "";

            if (StringHelper.isBlank(registerVo.getFirstName()) || StringHelper.isBlank(registerVo.getLastName()) || StringHelper.isBlank(registerVo.getEmail()) || StringHelper.isBlank(registerVo.getMobile()) || StringHelper.isBlank(registerVo.getPassword()) || txtConfirmPassword.getText() == null || StringHelper.isBlank(txtConfirmPassword.getText().toString())) {
                alertMessage = getResources().getString(R.string.all_fields_are_required);
                editTextGetFocus(new int[]{R.id.txtUserDetailFirstName, R.id.txtUserDetailLastName, R.id.txtUserDetailEmail, R.id.txtUserDetailMobile, R.id.txtRegPassword, R.id.txtRegConfirmPassword}, false, R.id.registerScrollView);
            } else if (registerVo != null && !StringHelper.isBlank(registerVo.getEmail())
                    && !Patterns.EMAIL_ADDRESS.matcher(registerVo.getEmail()).matches()) {
                alertMessage = getResources().getString(R.string.invalid_email);
                editTextGetFocus(new int[]{R.id.txtUserDetailEmail}, true, R.id.registerScrollView);
            } else if (txtConfirmPassword.getText() == null || !registerVo.getPassword().equals(txtConfirmPassword.getText().toString())) {
                alertMessage = getResources().getString(R.string.confirm_password_not_match);
                editTextGetFocus(new int[]{R.id.txtRegConfirmPassword}, true, R.id.registerScrollView);
            } else if (txtPassword.getText().length() < 6) {
                alertMessage = getResources().getString(R.string.alert_short_password);
                editTextGetFocus(new int[]{R.id.txtRegPassword}, true, R.id.registerScrollView);
            }

            // An empty message means every check passed, and only then is the request sent.
            if (!StringHelper.isBlank(alertMessage)) {
                showAlert(this, getResources().getString(R.string.invalid_input), alertMessage);
            } else {
                onRegister();
            }
        } else {
            // The dialog cannot be cancelled, and its button both dismisses it and finishes the
            // activity, so the user leaves the screen.
            dialogMain = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.alert_register_error))
                    .setCancelable(false).setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).create();
            dialogMain.show();
        }
    }

    public void onRegister() {
        // A new service is created on each call, and its listener is set before register so the
        // callback is in place before the request starts.
        UserService userService = new UserService(this);
        userService.setUserServiceCallBackListener(new UserService.UserServiceCallBackListener() {
            // A 500 status is reported as a failed insert rather than as a connection problem.
            private final int INSERT_FAILED = 500;

            @Override
            public void onSuccess(UserDetailVo userDetail) {
                // Reads the credentials from the field when the callback fires, so these are the
                // values that were sent for registration unless showPaymentPage has reassigned
                // registerVo since then.
                String email = registerVo.getEmail();
                String password = registerVo.getPassword();
                signInImmediately(email, password);
            }

            @Override
            public void onFailed(int statusCode, String resultInfo) {
                String message;
                String title;
                if (statusCode == INSERT_FAILED) {
                    message = getResources().getString(R.string.insert_failed);
                    title = getResources().getString(R.string.app_name);
                } else if (StringHelper.isBlank(resultInfo) || "**Exception**".equals(resultInfo)) {
                    message = getResources().getString(R.string.alert_offline_text);
                    title = getResources().getString(R.string.alert_offline_title);
                } else {
                    TranslationHelper translationHelper = new TranslationHelper(RegisterActivity.this);
                    title = getResources().getString(R.string.app_name);
                    // Any other reply text is passed to TranslationHelper to produce the message
                    // shown.
                    message = translationHelper.getAlertMessage(resultInfo);
                }

                showAlert(RegisterActivity.this, title, message);
            }
        });

        userService.register(registerVo);
        logUADByActivityAction(getClass().getName(), "register");
    }

    /**
     * Signs in with the credentials that have just been registered, using a separate service
     * instance and listener.
     */
    private void signInImmediately(final String email, String password) {
        UserService userService = new UserService(this);
        userService.setUserServiceCallBackListener(new UserService.UserServiceCallBackListener() {
            private final int INVALID_INPUT = 401;
            private final int INSERT_FAILED = 500;

            @Override
            public void onSuccess(UserDetailVo userDetail) {
                // A success with a null userDetail does nothing at all: no alert appears and the
                // screen stays open.
                if (userDetail != null) {
                    SignInHelper signInHelper = new SignInHelper(RegisterActivity.this, userDetail.getAccessToken(), false);
                    signInHelper.requiredVerifyMobile();
                }
            }

            @Override
            public void onFailed(int statusCode, String resultInfo) {
                // Starts empty; a reply that is not JSON shows the server-unavailable alert.
                String message = "";
                String title = "";
                // A 401 status shows the login-failed text under the invalid-input title, and a
                // 500 status is reported as a failed insert.
                if (statusCode == INVALID_INPUT) {
                    message = getResources().getString(R.string.alert_login_fail);
                    title = getResources().getString(R.string.invalid_input);
                } else if (statusCode == INSERT_FAILED) {
                    message = getResources().getString(R.string.insert_failed);
                    title = getResources().getString(R.string.app_name);
                } else if (StringHelper.isBlank(resultInfo) || "**Exception**".equals(resultInfo)) {
                    message = getResources().getString(R.string.alert_offline_text);
                    title = getResources().getString(R.string.alert_offline_title);
                } else {
                    try {
                        // Remaining replies are parsed as JSON, and error_description is used as
                        // both title and message; for example {"error_description":"x"} gives "x"
                        // for each. optString returns "" when the key is absent, so the alert can
                        // then be blank.
                        JSONObject jResultInfo = new JSONObject(resultInfo);
                        message = jResultInfo.optString("error_description");
                        title = jResultInfo.optString("error_description");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        message = getResources().getString(R.string.server_unavailable);
                        title = getResources().getString(R.string.app_name);
                    }
                }

                showAlert(RegisterActivity.this, title, message);
            }
        });

        // The listener is attached before signIn is called, and the action is logged after the
        // request has been issued.
        userService.signIn(email, password);
        logUADByActivityAction(getClass().getName(), "sign in");
    }
}
