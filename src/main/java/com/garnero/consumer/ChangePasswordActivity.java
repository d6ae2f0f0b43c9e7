/*
 * Screen for changing the account password. Three fields are checked in order: for blanks, then
 * for a new/confirm mismatch, then for a length under six. Only input that passes all three is
 * sent through the OAuth user service. A success callback closes the screen, and a failure shows
 * an alert whose text depends on the status code and server message. The up button on the action
 * bar acts like back.
 */
package com.garnero.consumer;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.garnero.consumer.helper.StringHelper;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.service.OAuthUserService;
import com.garnero.consumer.service.UserService;
import com.garnero.consumer.vo.UserDetailVo;

public class ChangePasswordActivity extends lyBaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        initTextField(R.id.txtSettingOldPassword, R.id.lblSettingOldPassword);
        initTextField(R.id.txtSettingNewPassword, R.id.lblSettingNewPassword);
        initTextField(R.id.txtSettingConfirmPassword, R.id.lblSettingConfirmPassword);

        // Requires the theme to provide an action bar; with home-as-up enabled, the up arrow is
        // routed through onOptionsItemSelected to onBackPressed.
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true whether the input was rejected or sent; the real outcome arrives later through
     * the listener.
     */
    public boolean savePassword(View view) {

        // Create service instance
        OAuthUserService oAuthUserService = new OAuthUserService(this);
        // The listener is built before validation, so rejected input leaves this service instance
        // unused.
        oAuthUserService.setUserServiceCallBackListener(new UserService.UserServiceCallBackListener() {

            private final int INSERT_FAILED = 500;

            @Override
            public void onSuccess(UserDetailVo userDetailVo) {
                finish();
            }

            @Override
            public void onFailed(int statuscode, String strMessage) {
                String alertMessage = "";
                String titleMessage = "";

                // 500 maps to insert-failed. Status 0, a blank message or the exception marker are
                // treated as being offline. Anything else is translated into a localized message.
                if (statuscode == INSERT_FAILED) {
                    alertMessage = getResources().getString(R.string.insert_failed);
                    titleMessage = getResources().getString(R.string.app_name);
                } else if (statuscode == 0 || StringHelper.isBlank(strMessage) || "**Exception**".equals(strMessage)) {
                    alertMessage = getResources().getString(R.string.alert_offline_text);
                    titleMessage = getResources().getString(R.string.alert_offline_title);
                } else {
                    // If translation throws, the alert is still shown with whatever title and
                    // message were set so far, possibly empty strings.
                    try{
                        TranslationHelper mTranslation = new TranslationHelper(ChangePasswordActivity.this);
                        titleMessage = getResources().getString(R.string.app_name);
                        alertMessage = mTranslation.getAlertMessage(strMessage);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                showAlert(ChangePasswordActivity.this, titleMessage, alertMessage);
            }

        });

        // Get element
        EditText txtSettingOldPassword = (EditText) findViewById(R.id.txtSettingOldPassword);
        EditText txtSettingNewPassword = (EditText) findViewById(R.id.txtSettingNewPassword);
        EditText txtSettingConfirmPassword = (EditText) findViewById(R.id.txtSettingConfirmPassword);

        int fieldID;
        String alertMessage = "";

        // Verify input
        if (StringHelper.isBlank(txtSettingOldPassword.getText().toString())
                || StringHelper.isBlank(txtSettingNewPassword.getText().toString())
                || StringHelper.isBlank(txtSettingConfirmPassword.getText().toString())) {
            // Any blank field highlights all three fields, and this case takes priority over the
            // other checks.
            fieldID = R.id.txtSettingOldPassword;
            alertMessage = getResources().getString(R.string.all_fields_are_required);
            editTextGetFocus(
                    new int[]{R.id.txtSettingOldPassword, R.id.txtSettingNewPassword,
                            R.id.txtSettingConfirmPassword}, false);
        }else if (!txtSettingNewPassword.getText().toString()
                .equals(txtSettingConfirmPassword.getText().toString())) {
            // Reached only when all fields are filled, so a blank field never shows up as a
            // mismatch.
            fieldID = R.id.txtSettingConfirmPassword;
            alertMessage = getResources().getString(R.string.confirm_password_not_match);
            editTextGetFocus(new int[]{fieldID}, true);
        } else if (txtSettingNewPassword.getText().length() < 6) {
            // Length is checked last: new and confirm both "abc12" (5 characters) pass the match
            // test but stop here.
            fieldID = R.id.txtSettingNewPassword;
            alertMessage = getResources().getString(R.string.alert_short_password);
            editTextGetFocus(new int[]{fieldID}, true);
        }

        // Check error message
        if (!StringHelper.isBlank(alertMessage)) {
            showAlert(this, getResources().getString(R.string.invalid_input), alertMessage);
        } else {
            // The confirm value is sent as the new password; at this point it equals the
            // new-password field exactly.
            oAuthUserService.changePassword(txtSettingOldPassword.getText().toString(),
                    txtSettingConfirmPassword.getText().toString());
            logUADByActivityAction(getClass().getName(), "change password");
        }
        return true;
    }

}
