/*
 * Lets the user replace the mobile number on their profile. A fragment holds the number and
 * country code, onChange checks that a number is present, and sendSaveRequest sends a profile
 * update built from the registration data passed in the intent. On success the new number and code
 * go back to the caller as the activity result. On failure an alert chosen from the status code
 * and message is shown. onChange fills mobileDetails and the success callback reads it again, so
 * the returned values are the ones that were sent.
 */
package com.garnero.consumer;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garnero.consumer.helper.StringHelper;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.service.OAuthUserService;
import com.garnero.consumer.service.UserService;
import com.garnero.consumer.vo.RegisterVo;
import com.garnero.consumer.vo.UserDetailVo;

public class ChangeMobileActivity extends lyBaseActionBarActivity {

    private MoblieDetailFragment moblieDetailFragment;
    /**
     * Supplies first name, last name and email for the update; only the mobile and country code
     * come from the fragment.
     */
    private RegisterVo registerVo;
    /**
     * Index 0 is the mobile number and index 1 the country code, used both for the request and for
     * the result extras.
     */
    private String[] mobileDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile);

        // Get Data
        registerVo = getIntent().getParcelableExtra("registerVo");

        // The fragment is added only on first creation; on recreation the fragment manager has
        // already restored it, and adding again would put a second copy in the container.
        if (savedInstanceState == null) {
            moblieDetailFragment = new MoblieDetailFragment();
            // Begin transaction
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Add Fragment
            ft.add(R.id.id_change_mobile_content, moblieDetailFragment);
            ft.commit();
        } else {
            // Found again by container id so the field points at the fragment the framework
            // restored.
            moblieDetailFragment = (MoblieDetailFragment) getFragmentManager().findFragmentById(R.id.id_change_mobile_content);
        }
    }


    public void onChange(View view) {
        mobileDetails = moblieDetailFragment.getMobileDetails();
        int fieldID;
        String alertMessage = "";

        // A null array and a blank number both count as missing input; the alert message then
        // serves as the error flag checked below.
        if (mobileDetails == null || StringHelper.isBlank(mobileDetails[0])) {
            fieldID = R.id.txtUserDetailMobile;
            alertMessage = getResources().getString(R.string.alert_enter_mobile);
            editTextGetFocus(new int[]{fieldID}, true);
        }

        if (!StringHelper.isBlank(alertMessage)) {
            showAlert(this, getResources().getString(R.string.invalid_input), alertMessage);
        }else {
            UserDetailVo userDetailVo = new UserDetailVo();
            userDetailVo.setFirstName(registerVo.getFirstName());
            userDetailVo.setLastName(registerVo.getLastName());
            userDetailVo.setMobile(mobileDetails[0]);
            userDetailVo.setEmail(registerVo.getEmail());
            userDetailVo.setCountryCode(mobileDetails[1]);

            sendSaveRequest(userDetailVo);
        }
    }

    protected void sendSaveRequest(UserDetailVo userDetailVo) {
        OAuthUserService oAuthUserService = new OAuthUserService(this);
        oAuthUserService.setUserServiceCallBackListener(new UserService.UserServiceCallBackListener() {

            // Status 500 gets a fixed insert-failed alert; other statuses fall through to the
            // message checks.
            private final int INSERT_FAILED = 500;

            @Override
            public void onSuccess(UserDetailVo userDetailVo) {

                // Reuses the launching intent, so the caller gets its own extras back along with
                // the new mobile and country code.
                Intent intent = getIntent();
                intent.putExtra("mobile", mobileDetails[0]);
                intent.putExtra("countryCode", mobileDetails[1]);
                setResult(Activity.RESULT_OK, intent);

                finish();

            }

            @Override
            public void onFailed(int statusCode, String strMessage) {
                String alertMessage, titleMessage;

                // A blank message or the exception marker is treated as being offline; any other
                // message is translated into a localized alert.
                if (statusCode == INSERT_FAILED) {
                    alertMessage = getResources().getString(R.string.insert_failed);
                    titleMessage = getResources().getString(R.string.app_name);
                } else if (StringHelper.isBlank(strMessage) || "**Exception**".equals(strMessage)) {
                    alertMessage = getResources().getString(R.string.alert_offline_text);
                    titleMessage = getResources().getString(R.string.alert_offline_title);
                }else {
                    TranslationHelper mTranslation = new TranslationHelper(ChangeMobileActivity.this);
                    titleMessage = getResources().getString(R.string.app_name);
                    alertMessage = mTranslation.getAlertMessage(strMessage);
                }

                ChangeMobileActivity.this.showAlert(ChangeMobileActivity.this, titleMessage,
                        alertMessage);
            }

        });
        oAuthUserService.changeProfile(userDetailVo);
        // Logged right after the request is sent, whatever its later outcome.
        logUADByActivityAction(getClass().getName(), "change profile");
    }

}
