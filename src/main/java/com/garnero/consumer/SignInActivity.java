/*
 * Signs a user in with email and password through UserService and turns its callback into either
 * the next sign-in step or an alert. On success the returned access token goes to SignInHelper,
 * which continues with the mobile-verification check. On failure the status code and reply text
 * choose the alert's title and message.
 */
package com.garnero.consumer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garnero.consumer.helper.SignInHelper;
import com.garnero.consumer.helper.StringHelper;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.service.UserService;
import com.garnero.consumer.vo.UserDetailVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Email and password sign-in, with links to password reset and registration. Opened from the
 * landing screen ("fromLanding" true) or from a guest's drawer (false); in the second case the
 * guest session is already ended, so Back returns to the landing screen.
 */
public class SignInActivity extends lyBaseActionBarActivity {

    private boolean fromLanding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // The extra defaults to true, so a launch without it behaves like one from the landing
        // screen.
        fromLanding = getIntent().getBooleanExtra("fromLanding", true);
        setTitle(R.string.title_sign_in);
    }

    @Override
    public void onBackPressed() {
        // The landing screen is started before the default handling finishes this activity.
        if (!fromLanding) {
            startActivity(new Intent(this, LandingActivity.class));
        }
        super.onBackPressed();
    }

    public void onForgotPassword(View view) {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    public void onRegister(View view) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    /**
     * Failure codes as in RegisterActivity's sign-in: 401 wrong credentials, 500 failed insert,
     * no answer offline, otherwise the server's description.
     */
    public void onSignIn(View view) {
        // The email is trimmed but the password is not, so spaces typed in a password are sent as
        // they are.
        String email = ((EditText) findViewById(R.id.txtSignInEmail)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.txtSignInPassword)).getText().toString();

        // A new service and listener are made on each tap, and the listener is registered before
        // signIn starts the request.
        UserService userService = new UserService(this);
        userService.setUserServiceCallBackListener(new UserService.UserServiceCallBackListener() {
            private final int INVALID_INPUT = 401;
            private final int INSERT_FAILED = 500;

            @Override
            public void onSuccess(UserDetailVo userDetail) {
                // A null detail gives neither an alert nor navigation, so the screen just stays as
                // it is.
                if (userDetail != null) {
                    new SignInHelper(SignInActivity.this, userDetail.getAccessToken(), false).requiredVerifyMobile();
                }
            }

            @Override
            public void onFailed(int statusCode, String resultInfo) {
                // The title stays the app name unless the reply is a 401 or an offline case.
                String message = "";
                String title = getResources().getString(R.string.app_name);
                if (statusCode == INVALID_INPUT) {
                    message = getResources().getString(R.string.alert_login_fail);
                    title = getResources().getString(R.string.invalid_input);
                } else if (statusCode == INSERT_FAILED) {
                    message = getResources().getString(R.string.insert_failed);
                } else if (StringHelper.isBlank(resultInfo) || "**Exception**".equals(resultInfo)) {
                    message = getResources().getString(R.string.alert_offline_text);
                    title = getResources().getString(R.string.alert_offline_title);
                } else {
                    try {
                        // For a reply of {"error_description":"Bad"} the message is "Bad"; a JSON
                        // reply without that key gives an empty message.
                        message = new JSONObject(resultInfo).optString("error_description");
                    } catch (JSONException e) {
                        // A reply that is not JSON falls back to the server-unavailable text.
                        e.printStackTrace();
                        message = getResources().getString(R.string.server_unavailable);
                    }
                }
                showAlert(SignInActivity.this, title, message);
            }
        });
        userService.signIn(email, password);
        // The action is logged as soon as the request starts, whatever its outcome.
        logUADByActivityAction(getClass().getName(), "sign in");
    }
}
