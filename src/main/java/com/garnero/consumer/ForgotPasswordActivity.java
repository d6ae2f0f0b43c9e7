/*
 * Lets the user request a password reset for an email address. resetPassword, bound to a view
 * click, first registers a callback on a new UserService and then validates the email field. Only
 * a non-empty address that matches Patterns.EMAIL_ADDRESS is sent; otherwise an alert is shown and
 * the field regains focus. On success, a non-cancelable dialog appears whose OK button opens
 * LandingActivity and closes this screen. On failure, the status code and server message are
 * turned into an alert.
 */
package com.garnero.consumer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.garnero.consumer.helper.StringHelper;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.service.UserService;
import com.garnero.consumer.vo.UserDetailVo;

public class ForgotPasswordActivity extends lyBaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);

		initTextField(R.id.txtForgotPasswordEmail, R.id.lblForgotPasswordEmail);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setHomeButtonEnabled(true);
	}
	
	public void resetPassword(View view)
	{
		// Collects a validation message; if it is non-empty at the end, it is shown as an alert,
		// and if it is empty the request was sent.
		String toastMsg="";
		
		UserService userService = new UserService(this);
		userService.setUserServiceCallBackListener(new UserService.UserServiceCallBackListener() {
            private final int INVALID_INPUT = 422;
			// Only 500 has its own case below; every other code, including 422, falls to the
			// default branch.
			private final int INSERT_FAILED = 500;

			@Override
			public void onSuccess(UserDetailVo userDetailVo) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
                        ForgotPasswordActivity.this)
        ;
                // Because the dialog is not cancelable, OK is the only way to dismiss it.
                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.msg_reset_password))
                        .setPositiveButton(R.string.alert_ok, new
                                DialogInterface.OnClickListener() {
                                    // OK button on click.
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // LandingActivity is started and finish removes this
                                        // screen, so back does not return to the form.
                                        Intent in = new Intent(getApplicationContext(),
                                                LandingActivity.class);
                                        startActivity(in);
                                        finish();

                                    }
                                }).setCancelable(false).create().show();
			}

			@Override
			public void onFailed(int statusCode, String errorMessage) {
				String errorDescription = "";
				String errorMessageAlert = "";
				
				switch (statusCode) {
			        case INSERT_FAILED:
				        errorDescription = getResources().getString(R.string.insert_failed);
				        errorMessageAlert = getResources().getString(R.string
                                .app_name);
				        break;
			        default:
			        	// A blank message or the literal "**Exception**" marker is treated as
			        	// being offline.
			        	if(StringHelper.isBlank(errorMessage) || "**Exception**".equals
                                (errorMessage)) {
			        		errorDescription = getResources().getString(R.string
                                    .alert_offline_text);
			        		errorMessageAlert = getResources().getString(R.string
                                    .alert_offline_title);
			        	}
			        	else {
			        		// Any other message is passed through
			        		// TranslationHelper.getAlertMessage for the alert body, with the app
			        		// name as the title.
			        		TranslationHelper translate = new TranslationHelper(ForgotPasswordActivity.this);
			        		errorDescription = translate.getAlertMessage(errorMessage);
			        		errorMessageAlert = getResources().getString(R.string
                                    .app_name);
			        	}
			        break;
			    }

                showAlert(ForgotPasswordActivity.this, errorMessageAlert,
                        errorDescription);
			}
        });
		//Email
		EditText txtresetPasswordEmail = (EditText)(findViewById(R.id.txtForgotPasswordEmail));
		// An empty field fails here before the format check runs.
		if(txtresetPasswordEmail == null || txtresetPasswordEmail.getText().toString().isEmpty()){
			toastMsg = getResources().getString(R.string.alert_enter_email);
			editTextGetFocus(new int[] { R.id.txtForgotPasswordEmail }, true);
		}
		else{
			// matches() must cover the whole text, so leading or trailing spaces make an otherwise
			// valid address fail.
			if(!Patterns.EMAIL_ADDRESS.matcher(txtresetPasswordEmail.getText().toString()).matches())
			{
				toastMsg = getResources().getString(R.string.invalid_email);
				editTextGetFocus(new int[] { R.id.txtForgotPasswordEmail }, true);
			}
			else
			{
				// request the password reset
				userService.resetPassword(txtresetPasswordEmail.getText().toString());
				logUADByActivityAction(ForgotPasswordActivity.this.getClass().getName(), "reset password");
			}
		}
		
		
		if(toastMsg !=null && !toastMsg.isEmpty()){
			showAlert(this, toastMsg);
		}
		
	}

}
