package com.garnero.consumer;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.garnero.consumer.constant.CommonConstants;
import com.garnero.consumer.helper.SignInHelper;
import com.garnero.consumer.helper.StringHelper;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.library.lyRouter;
import com.garnero.consumer.service.UserService;
import com.garnero.consumer.vo.RegisterVo;
import com.garnero.consumer.vo.UserDetailVo;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Entry screen. A signed-in user is routed on after a profile check; anyone else chooses sign in,
 * register, Facebook or a guest trip. Every way in sends the device identity, so the phone state
 * permission is asked for first.
 */
public class LandingActivity extends lyBaseActionBarActivity {

    /**
     * Made with the screen so onActivityResult can pass Facebook's answer through it to the
     * callback registered in onCreate.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                facebookSignIn(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                // A cancelled or failed login is only logged; the user stays on this screen and
                // can try again.
                Log.d("facebook", "login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("facebook", error.toString());
            }
        });

        SharedPreferences userInfo = getSharedPreferences("user information preference", MODE_PRIVATE);
        // Falls back to 0 when no page was saved.
        int page = userInfo.getInt(CommonConstants.SHOW_PAGE, 0);
        if (userInfo.getBoolean("already sign in", false)) {
            if (page == CommonConstants.PAGE_BILL || page == CommonConstants.PAGE_END) {
                // The bill and the rating come back where they were left; home no longer finds a
                // completed order.
                new lyRouter(this).routeByStatus(page);
            } else {
                // The profile check routes to verification or home and finishes this screen, also
                // after its error dialog.
                new SignInHelper(this).checkUserStatus(true, this);
            }
        } else {
            // Not signed in: the permission is asked for up front. The answer is not used here;
            // each button checks again when tapped.
            hasPhoneStatePermission();
        }
    }

    /**
     * Returns true when READ_PHONE_STATE is granted; otherwise asks for it and returns false.
     */
    private boolean hasPhoneStatePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                CommonConstants.PERMISSION_READ_PHONE_STATE);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a refusal is answered, with an alert. A grant does not resume the tapped action, so
        // the user taps the button again.
        if (requestCode == CommonConstants.PERMISSION_READ_PHONE_STATE
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            showAlert(this, getResources().getString(R.string.alert_phone_state_required));
        }
    }

    public void onSignIn(View view) {
        // When the prompt is shown instead, this tap does nothing.
        if (hasPhoneStatePermission()) {
            Intent intent = new Intent(this, SignInActivity.class);
            intent.putExtra("fromLanding", true);
            startActivity(intent);
        }
    }

    public void onRegister(View view) {
        if (hasPhoneStatePermission()) {
            startActivity(new Intent(this, RegisterActivity.class));
        }
    }

    /**
     * Logs in to Facebook; its answer comes back through onActivityResult to the callback set in
     * onCreate. A cancelled login leaves the user here.
     */
    public void onFacebookSignIn(View view) {
        if (hasPhoneStatePermission()) {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Signs in with the Facebook token. A 422 means the server needs the profile data of a new
     * account, which FacebookRequestInfoActivity asks for and sends with the same token.
     */
    private void facebookSignIn(String facebookToken) {
        UserDetailVo userDetailVo = new UserDetailVo();
        userDetailVo.setFacebookAccessToken(facebookToken);
        UserService userService = new UserService(this);
        userService.setUserServiceCallBackListener(new UserService.UserServiceCallBackListener() {
            // Tells a new Facebook account apart from other failures below.
            private final int INVALID_INPUT = 422;

            @Override
            public void onSuccess(UserDetailVo userDetail) {
                // A success without details does nothing.
                if (userDetail != null) {
                    new SignInHelper(LandingActivity.this, userDetail.getAccessToken(), true).requiredVerifyMobile();
                }
            }

            @Override
            public void onFailed(int statusCode, String resultInfo) {
                if (statusCode == INVALID_INPUT) {
                    Intent intent = new Intent(LandingActivity.this, FacebookRequestInfoActivity.class);
                    // The follow-up screen starts from an empty RegisterVo.
                    intent.putExtra("registerVo", new RegisterVo());
                    startActivity(intent);
                } else if (StringHelper.isBlank(resultInfo) || "**Exception**".equals(resultInfo)) {
                    showAlert(LandingActivity.this, getResources().getString(R.string.alert_offline_title),
                            getResources().getString(R.string.alert_offline_text));
                } else {
                    showAlert(LandingActivity.this, new TranslationHelper(LandingActivity.this).getAlertMessage(resultInfo));
                }
            }
        });
        userService.facebookSignIn(userDetailVo);
        // Logged when the request is sent, whatever its answer.
        logUADByActivityAction(getClass().getName(), "facebook sign in");
    }

    /**
     * Signs in with the device IMEI. The token is stored where the sign-in code keeps it, then the
     * common sign-in registers for push and routes home as not signed in, so home shows the
     * guest's menu.
     */
    public void onGuest(View view) {
        if (!hasPhoneStatePermission()) {
            return;
        }
        UserService userService = new UserService(this);
        userService.setUserServiceCallBackListener(new UserService.UserServiceCallBackListener() {
            // A 500 keeps the generic insert-failed text.
            private final int INSERT_FAILED = 500;
            // Status 0 means no answer came back, shown as the offline alert.
            private final int DEVICE_OFFLINE = 0;

            @Override
            public void onSuccess(UserDetailVo userDetail) {
                // A success without details does nothing, as in the other sign-in paths.
                if (userDetail != null) {
                    SharedPreferences prefs = getSharedPreferences("user information preference", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("access token", userDetail.getAccessToken());
                    // commit writes synchronously, so the token is stored before the common
                    // sign-in below runs.
                    editor.commit();
                    new SignInHelper(LandingActivity.this, false).commonSignIn(false);
                }
            }

            @Override
            public void onFailed(int statusCode, String resultInfo) {
                String title = getResources().getString(R.string.app_name);
                String message = getResources().getString(R.string.insert_failed);
                if (statusCode == DEVICE_OFFLINE || StringHelper.isBlank(resultInfo) || "**Exception**".equals(resultInfo)) {
                    message = getResources().getString(R.string.alert_offline_text);
                    title = getResources().getString(R.string.alert_offline_title);
                } else if (statusCode != INSERT_FAILED) {
                    // The server's own description, when it sends one, replaces the generic text.
                    try {
                        String description = new JSONObject(resultInfo).optString("error_description");
                        if (!StringHelper.isBlank(description)) {
                            message = description;
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON keeps the generic text.
                        e.printStackTrace();
                    }
                }

                showAlert(LandingActivity.this, title, message);
            }
        });

        // The answer comes to the listener set above.
        userService.cashTrip();
        logUADByActivityAction(getClass().getName(), "cash trip");
    }
}
