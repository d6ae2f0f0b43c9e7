/*
 * Shows and edits the signed-in user's profile. onCreate adds a UserDetailFragment, and the
 * fragment's creation callback calls loadDetails. loadDetails fetches the profile through
 * OAuthUserService and copies its non-empty values into the fragment's fields. onSave reads those
 * fields back, validates them and passes a UserDetailVo to sendSaveRequest. Depending on the
 * response, sendSaveRequest finishes the activity, opens mobile verification when the returned
 * status is pending, or shows an alert chosen from the status code and the response body.
 */
package com.garnero.consumer;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.garnero.consumer.helper.StringHelper;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.service.OAuthUserService;
import com.garnero.consumer.service.UserService;
import com.garnero.consumer.vo.UserDetailVo;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends lyBaseActionBarActivity {

    /**
     * Set only when the activity is created without saved state.
     */
    private UserDetailFragment userDetailFragment;

    public ProfileActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Add the user detail fragment on first creation
        if (savedInstanceState == null) {
            userDetailFragment = new UserDetailFragment();
            // Details are loaded only after the fragment reports that it was created, since the
            // fields found by id belong to its layout.
            userDetailFragment.setUserDetailFragmentCreatedListener(new UserDetailFragment.UserDetailFragmentCreatedListener() {
                @Override
                public void callback() {
                    // Request to load user details when user detail fragment is created
                    loadDetails();
                }
            });
            FragmentTransaction fragmentTransaction =  getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.id_profile_content, userDetailFragment);
            fragmentTransaction.commit();
        }

        // Show home as up
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    protected void loadDetails() {
        // A fresh service and listener on each call; the callbacks run when the response arrives
        // and look up the fields at that time.
        OAuthUserService userService = new OAuthUserService(this);
        userService.setUserServiceCallBackListener(new UserService.UserServiceCallBackListener() {
            @Override
            public void onSuccess(UserDetailVo userDetailVo) {

                // Any field not found is null and is skipped below, as is the whole block when
                // userDetailVo is null.
                EditText firstNameField = (EditText) findViewById(R.id.txtUserDetailFirstName);
                EditText lastNameField = (EditText) findViewById(R.id.txtUserDetailLastName);
                EditText mobileField = (EditText) findViewById(R.id.txtUserDetailMobile);
                EditText emailField = (EditText) findViewById(R.id.txtUserDetailEmail);

                // The mobile fragment, if present, receives the country code.
                MoblieDetailFragment moblieDetailFragment = (MoblieDetailFragment)getFragmentManager().findFragmentByTag("mobileFragment");
                if (moblieDetailFragment != null && userDetailVo != null) {
                    moblieDetailFragment.setCountryCode(userDetailVo.getCountryCode());
                }

                if (userDetailVo != null) {
                    if (firstNameField != null) {
                        // Null or empty values leave the field untouched, so text already there is
                        // not cleared.
                        if (userDetailVo.getFirstName() != null && !userDetailVo.getFirstName().isEmpty()) {
                            firstNameField.setText(userDetailVo.getFirstName());
                        }
                    }

                    if (lastNameField != null) {
                        if (userDetailVo.getLastName() != null && !userDetailVo.getLastName().isEmpty()) {
                            lastNameField.setText(userDetailVo.getLastName());
                        }
                    }

                    if (mobileField != null) {
                        if (userDetailVo.getMobile() != null && !userDetailVo.getMobile().isEmpty()) {
                            mobileField.setText(userDetailVo.getMobile());
                        }
                    }

                    if (emailField != null) {
                        if (userDetailVo.getEmail() != null && !userDetailVo.getEmail().isEmpty()) {
                            emailField.setText(userDetailVo.getEmail());
                        }
                    }
                }
            }

            @Override
            public void onFailed(int statusCode, String callbackData) {
                // errorDescription stays null if callbackData is not valid JSON, and optString
                // gives an empty string when the key is absent; both count as blank below.
                String bodyMessage, errorDescription = null;
                try {
                    JSONObject errorResponse = new JSONObject(callbackData);
                    errorDescription = errorResponse.optString("error_description");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // No alert is shown once the activity is finishing.
                if (!isFinishing()) {
                    switch (statusCode) {
                        // Status 0 shows the server's error_description when present; for example,
                        // a body of {"error_description":"x"} shows x, and otherwise the
                        // server-unavailable text appears. Every other status shows the
                        // select-failed text, whatever the body.
                        case 0:
                            bodyMessage = StringHelper.isBlank(errorDescription) ? getResources().getString(R.string.server_unavailable) : errorDescription;
                            break;
                        default:
                            bodyMessage = getResources().getString(R.string.select_failed);
                            break;
                    }

                    showAlert(ProfileActivity.this, bodyMessage);
                }
            }
        });

        userService.viewProfile();
        // Logged right after the request is issued, without waiting for its result.
        logUADByActivityAction(getClass().getName(), "view profile");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onSave(View view) {
        EditText firstNameField = (EditText) findViewById(R.id.txtUserDetailFirstName);
        EditText lastNameField = (EditText) findViewById(R.id.txtUserDetailLastName);
        EditText mobileField = (EditText) findViewById(R.id.txtUserDetailMobile);
        EditText emailField = (EditText) findViewById(R.id.txtUserDetailEmail);
        EditText countryCodeField = (EditText) findViewById(R.id.txtUserDetailCountryCode);

        // Put input name, mobile, email and country code in model
        UserDetailVo userDetailVo = new UserDetailVo();
        userDetailVo.setFirstName(firstNameField.getText().toString());
        userDetailVo.setLastName(lastNameField.getText().toString());
        userDetailVo.setMobile(mobileField.getText().toString());
        userDetailVo.setEmail(emailField.getText().toString());
        // The country code is stored but not validated below.
        userDetailVo.setCountryCode(countryCodeField.getText().toString());

        String error = "";
        // These id lists go to editTextGetFocus: the full list when a required value is blank,
        // only the email field when its format fails.
        int[] requiredFields = new int[]{R.id.txtUserDetailFirstName, R.id.txtUserDetailLastName, R.id.txtUserDetailEmail, R.id.txtUserDetailMobile, R.id.txtRegPassword};
        int[] emailOnly = new int[]{R.id.txtUserDetailEmail};

        // The email format is tested only when all four values are non-blank, so one alert reports
        // one error. A blank first name gives all_fields_are_required even if the email is also
        // malformed.
        if (StringHelper.isBlank(userDetailVo.getFirstName()) || StringHelper.isBlank(userDetailVo.getLastName()) || StringHelper.isBlank(userDetailVo.getEmail()) || StringHelper.isBlank(userDetailVo.getMobile())) {

            error = getResources().getString(R.string.all_fields_are_required);
            editTextGetFocus(requiredFields, false);
        } else {
            // A string without an @ sign, for example, fails Patterns.EMAIL_ADDRESS and gives
            // invalid_email.
            if (userDetailVo != null && !StringHelper.isBlank(userDetailVo.getEmail()) && !Patterns.EMAIL_ADDRESS.matcher(userDetailVo.getEmail()).matches()) {
                error = getResources().getString(R.string.invalid_email);
                editTextGetFocus(emailOnly, true);
            }
        }

        // error stays empty only when both checks pass, and only then is the request sent.
        if (!StringHelper.isBlank(error)) {
            showAlert(this, getResources().getString(R.string.invalid_input), error);
        } else {
            sendSaveRequest(userDetailVo);
        }
    }

    /**
     * userDetailVo is final because the success callback reuses it for the verification screen.
     */
    protected void sendSaveRequest(final UserDetailVo userDetailVo) {
        OAuthUserService userService = new OAuthUserService(this);
        userService.setUserServiceCallBackListener(new UserService.UserServiceCallBackListener() {
            private final int INVALID_INPUT = 422;
            private final int INSERT_FAILED = 500;

            @Override
            public void onSuccess(UserDetailVo responseVo) {
                // The literal sits on the left, so a null status goes to finish. A pending status
                // opens VerifyMobileActivity with the submitted details converted to a register VO
                // and alreadySignIn set to true.
                if ("pending".equals(responseVo.getStatus())) {
                    Intent verifyActIntent = new Intent(ProfileActivity.this, VerifyMobileActivity.class);
                    verifyActIntent.putExtra("registerVo", userDetailVo.userDetailVoToRegisterVo());
                    verifyActIntent.putExtra("alreadySignIn", true);
                    startActivity(verifyActIntent);
                } else {
                    finish();
                }
            }

            @Override
            public void onFailed(int statusCode, String callbackData) {
                String title, bodyMessage;
                switch (statusCode) {
                    // Status 500 shows the insert-failed text under the app name.
                    case INSERT_FAILED:
                        title = getResources().getString(R.string.app_name);
                        bodyMessage = getResources().getString(R.string.insert_failed);
                        break;
                    default:
                        // For every other status, a blank body or the "**Exception**" marker shows
                        // the offline alert, and any other body is turned into a message by
                        // TranslationHelper.
                        if (StringHelper.isBlank(callbackData) || "**Exception**".equals(callbackData)) {
                            title = getResources().getString(R.string.alert_offline_title);
                            bodyMessage = getResources().getString(R.string.alert_offline_text);
                        } else {
                            TranslationHelper tHelper = new TranslationHelper(ProfileActivity.this);
                            title = getResources().getString(R.string.app_name);
                            bodyMessage = tHelper.getAlertMessage(callbackData);
                        }
                        break;
                }

                showAlert(ProfileActivity.this, title, bodyMessage);
            }
        });

        userService.changeProfile(userDetailVo);
        logUADByActivityAction(getClass().getName(), "change profile");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items to the menu.
        return true;
    }
}
