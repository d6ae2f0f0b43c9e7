/*
 * Verifies the user's mobile with an SMS code. It reads a RegisterVo and two flags from the
 * intent, shows the number, and sends the typed code through OAuthUserService.verifyMobile. The
 * code can be resent, or the number changed in ChangeMobileActivity; that screen's result updates
 * registerVo and the shown number. Every request reports failures through FailureAlert.
 */
package com.garnero.consumer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnero.consumer.helper.SignInHelper;
import com.garnero.consumer.helper.StringHelper;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.library.lyRouter;
import com.garnero.consumer.service.OAuthUserService;
import com.garnero.consumer.service.UserService;
import com.garnero.consumer.vo.RegisterVo;
import com.garnero.consumer.vo.UserDetailVo;

/**
 * Checks the SMS code of the user's mobile. The access token is already stored by whoever opened
 * this screen. A new sign-in ("facebookSignIn" tells which kind) then finishes through
 * SignInHelper.commonSignIn; a user already signed in ("alreadySignIn") goes home.
 */
public class VerifyMobileActivity extends lyBaseActionBarActivity {

    /**
     * Tells the change-mobile result apart in onActivityResult.
     */
    private static final int REQUEST_CHANGE_MOBILE = 1;

    /**
     * Holds the number on display; it is passed to ChangeMobileActivity and updated from its
     * result.
     */
    private RegisterVo registerVo;
    private boolean facebookSignIn;
    private boolean alreadySignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile);
        setTitle(R.string.title_verify_mobile);

        registerVo = getIntent().getParcelableExtra("registerVo");
        // With the extra missing, an empty RegisterVo lets showMobile show an empty number instead
        // of failing.
        if (registerVo == null) {
            registerVo = new RegisterVo();
        }
        // Both flags default to false, which means a new sign-in that is not through Facebook.
        facebookSignIn = getIntent().getBooleanExtra("facebookSignIn", false);
        alreadySignIn = getIntent().getBooleanExtra("alreadySignIn", false);
        showMobile();
    }

    private void showMobile() {
        // Builds the number: mobile "8123" with country code "62" shows "+62 8123"; with a blank
        // country code only "8123" shows.
        String mobile = registerVo.getMobile() == null ? "" : registerVo.getMobile();
        if (!StringHelper.isBlank(registerVo.getCountryCodeNo())) {
            mobile = "+" + registerVo.getCountryCodeNo() + " " + mobile;
        }
        ((TextView) findViewById(R.id.lblVerifyMobile)).setText(getResources().getString(R.string.lbl_verify_mobile, mobile));
    }

    public void onVerify(View view) {
        String code = ((EditText) findViewById(R.id.txtVerifyCode)).getText().toString().trim();
        // A blank code gives an alert and focuses the field, and no request is sent.
        if (StringHelper.isBlank(code)) {
            showAlert(this, getResources().getString(R.string.invalid_input), getResources().getString(R.string.alert_enter_code));
            editTextGetFocus(new int[]{R.id.txtVerifyCode}, true);
            return;
        }
        // A new service is made per tap, and its listener is set before verifyMobile starts the
        // request.
        OAuthUserService oAuthUserService = new OAuthUserService(this);
        oAuthUserService.setUserServiceCallBackListener(new FailureAlert() {
            @Override
            public void onSuccess(UserDetailVo detailVo) {
                if (alreadySignIn) {
                    // This screen is finished after routing, so Back does not come back to it.
                    new lyRouter(getApplication()).routeByStatus(1);
                    finish();
                } else {
                    new SignInHelper(VerifyMobileActivity.this, facebookSignIn).commonSignIn(true);
                }
            }
        });
        oAuthUserService.verifyMobile(code);
        logUADByActivityAction(getClass().getName(), "verify mobile");
    }

    public void onResendCode(View view) {
        OAuthUserService oAuthUserService = new OAuthUserService(this);
        oAuthUserService.setUserServiceCallBackListener(new FailureAlert() {
            @Override
            public void onSuccess(UserDetailVo detailVo) {
                // Only confirms the resend; the typed code is left in its field.
                showAlert(VerifyMobileActivity.this, getResources().getString(R.string.msg_code_sent));
            }
        });
        oAuthUserService.resendVerifyCode();
        logUADByActivityAction(getClass().getName(), "resend verify code");
    }

    public void onChangeMobile(View view) {
        // The current details go along with the request.
        Intent intent = new Intent(this, ChangeMobileActivity.class);
        intent.putExtra("registerVo", registerVo);
        startActivityForResult(intent, REQUEST_CHANGE_MOBILE);
    }

    /**
     * The server sends a code to the new number when the profile change is saved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one without data leaves the number unchanged.
        if (requestCode == REQUEST_CHANGE_MOBILE && resultCode == Activity.RESULT_OK && data != null) {
            registerVo.setMobile(data.getStringExtra("mobile"));
            registerVo.setCountryCodeNo(data.getStringExtra("countryCode"));
            showMobile();
        }
    }

    /** The failure alerts of the account screens: 500, offline, otherwise the translated reply. */
    private abstract class FailureAlert implements UserService.UserServiceCallBackListener {
        /**
         * There is no 401 case here, unlike in SignInActivity, so a 401 reply goes to the
         * translated-message branch.
         */
        private final int INSERT_FAILED = 500;

        @Override
        public void onFailed(int statusCode, String result) {
            String title = getResources().getString(R.string.app_name);
            String message;
            if (statusCode == INSERT_FAILED) {
                message = getResources().getString(R.string.insert_failed);
            } else if (StringHelper.isBlank(result) || "**Exception**".equals(result)) {
                title = getResources().getString(R.string.alert_offline_title);
                message = getResources().getString(R.string.alert_offline_text);
            } else {
                // Any other reply text is handed to TranslationHelper to become the alert message.
                message = new TranslationHelper(VerifyMobileActivity.this).getAlertMessage(result);
            }
            showAlert(VerifyMobileActivity.this, title, message);
        }
    }
}
