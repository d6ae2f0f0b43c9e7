/*
 * Lets a user who has started a Facebook sign-in review their profile details before the account
 * is registered. It overrides two ProfileActivity hooks: loadDetails fills the four form fields
 * from a RegisterVo passed in the starting intent, and sendSaveRequest adds the current Facebook
 * access token and sends the details through UserService.facebookSignIn. On success, control
 * passes to SignInHelper for mobile verification. On failure, the status code picks the alert that
 * is shown. Leaving through the up button or the back key logs the Facebook session out.
 */
package com.garnero.consumer;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;

import com.garnero.consumer.helper.SignInHelper;
import com.garnero.consumer.helper.StringHelper;
import com.garnero.consumer.service.UserService;
import com.garnero.consumer.vo.RegisterVo;
import com.garnero.consumer.vo.UserDetailVo;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookRequestInfoActivity extends ProfileActivity {

    @Override
    protected void loadDetails() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Intent intent = getIntent();
        // The starting intent must carry a parcelable RegisterVo under "registerVo", because the
        // four setText calls below read from it without a null check.
        RegisterVo registerVo = intent.getParcelableExtra("registerVo");

        EditText txtFirstName = (EditText) findViewById(R.id.txtUserDetailFirstName);
        EditText txtLastName = (EditText) findViewById(R.id.txtUserDetailLastName);
        EditText txtMobile = (EditText) findViewById(R.id.txtUserDetailMobile);
        EditText txtEmail = (EditText) findViewById(R.id.txtUserDetailEmail);

        txtFirstName.setText(registerVo.getFirstName());
        txtLastName.setText(registerVo.getLastName());
        txtMobile.setText(registerVo.getMobile());
        txtEmail.setText(registerVo.getEmail());
    }

    @Override
    protected void sendSaveRequest(UserDetailVo userDetailVo) {
        // The token attached here is the Facebook SDK's current one, written into the passed-in
        // detail object before the request is built.
        userDetailVo.setFacebookAccessToken(AccessToken.getCurrentAccessToken().getToken());
        UserService userService = new UserService(this);
        userService.setUserServiceCallBackListener(new UserService.UserServiceCallBackListener() {
            // These are server status codes. 400 and 500 show the same insert_failed alert under
            // the app name, while 422 points the user at the email or mobile input.
            private final int INVALID_INPUT = 422;
            private final int SELECT_FAILED = 500;
            private final int FACEBOOK_INVALID = 400;

            @Override
            public void onSuccess(UserDetailVo userDetailVo) {
                // The token handed on is the one from the server's reply, not Facebook's, and
                // requiredVerifyMobile continues the sign-in from there.
                SignInHelper signInHelper = new SignInHelper(FacebookRequestInfoActivity.this, userDetailVo.getAccessToken(), true
                );
                signInHelper.requiredVerifyMobile();
            }

            @Override
            public void onFailed(int statusCode, String jsonErrorMessage) {
                String errorMessage = "";
                String errorTitle = "";
                switch (statusCode) {
                    case FACEBOOK_INVALID:
                        errorMessage = getResources().getString(R.string.insert_failed);
                        errorTitle = getResources().getString(R
                                .string.app_name);
                        break;
                    case INVALID_INPUT:
                        errorMessage = getResources().getString(R.string.invalid_email_mobile);
                        errorTitle = getResources().getString(R.string.invalid_input);
                        break;
                    case SELECT_FAILED:
                        errorMessage = getResources().getString(R.string.insert_failed);
                        errorTitle = getResources().getString(R
                                .string.app_name);
                        break;
                    default:
                        // A blank body or the literal "**Exception**" marker is treated as having
                        // no connection, so the offline alert is shown instead of a server
                        // message.
                        if (StringHelper.isBlank(jsonErrorMessage) || "**Exception**".equals
                                (jsonErrorMessage)) {
                            errorMessage = getResources().getString(R.string
                                    .alert_offline_text);
                            errorTitle = getResources().getString(R.string
                                    .alert_offline_title);
                        } else {
                            try {
                                // For other statuses the alert uses the JSON "error_description"
                                // field as both title and message; a body that is not valid JSON
                                // shows the server-unavailable alert.
                                errorMessage = new JSONObject(jsonErrorMessage).optString
                                        ("error_description");
                                errorTitle = errorMessage;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                errorMessage = getResources().getString(R.string.server_unavailable);
                                errorTitle = getResources().getString(R.string.app_name);
                            }
                        }
                        break;
                }
                showAlert(FacebookRequestInfoActivity.this, errorTitle, errorMessage);
                // Whatever the error, focus returns to the email field after the alert.
                findViewById(R.id.txtUserDetailEmail).requestFocus();
            }
        });
        userService.facebookSignIn(userDetailVo);
        // The activity log entry is written as soon as the request is issued, and the outcome
        // arrives later through the listener.
        logUADByActivityAction(FacebookRequestInfoActivity.this.getClass().getName(), "facebook sign in");
    }

    //back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) { // back button clicked
            // Up-button presses log out and then still fall through to the superclass, so normal
            // up handling runs.
            logoutFacebook();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        logoutFacebook();
        super.onBackPressed();
    }

    private void logoutFacebook() {
        // The SDK is initialised with the application context before LoginManager is used for the
        // logout.
        FacebookSdk.sdkInitialize(getApplicationContext());
        LoginManager.getInstance().logOut();
    }
}
