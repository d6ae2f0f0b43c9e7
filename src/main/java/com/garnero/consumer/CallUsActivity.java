/*
 * Contact screen. It makes four text views open their links when tapped, and scrolls to the bottom
 * when a hardware keyboard appears. onSend posts the typed comment through OAuthUserService. On
 * success a thank-you dialog closes the screen; on failure the status code is mapped to an alert.
 */
package com.garnero.consumer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.service.OAuthUserService;

public class CallUsActivity extends lyBaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_us);

		// LinkMovementMethod makes the links inside each text view tappable; the tv variable is
		// reused for all four views.
		TextView tv = ((TextView) findViewById(R.id.follow_us_on_twitter));
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		tv = ((TextView) findViewById(R.id.like_us_on_facebook));
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		tv = ((TextView) findViewById(R.id.follow_us_instagram));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		
		tv = ((TextView) findViewById(R.id.visit_our_website));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// When a hardware keyboard becomes available, the root ScrollView jumps to its end.
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			ScrollView scrollview = ((ScrollView) findViewById(R.id.rootView));
			scrollview.fullScroll(ScrollView.FOCUS_DOWN);
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {

		}
		
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action, and home behaves like the back key.
		if (id == R.id.action_settings) {
			return true;
		} else if (id == android.R.id.home) {
		    onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void onSend(View v) {
		EditText commentEditText = (EditText) findViewById(R.id.txtComment);
		
		// Only a non-empty comment is sent; isEmpty does not trim, so text made only of spaces
		// counts as non-empty.
		if (!commentEditText.getText().toString().isEmpty()
				&& commentEditText.getText().toString() != null) {
			OAuthUserService oAuthUserService = new OAuthUserService(this);
			oAuthUserService.setOAuthUserServiceDefaultCallBackListener(new OAuthUserService.OAuthUserServiceDefaultCallBackListener() {
				// These must remain compile-time constants because they serve as case labels in
				// onFailed.
				private final int INVALID_INPUT = 422;
				private final int INSERT_FAILED = 500;
				private final int DEVICE_OFFLINE = 0;

				@Override
				public void onSuccess(String response) {
					// Tapping the dialog's yes button dismisses it and finishes the activity, so a
					// sent comment closes the screen.
					AlertDialog alertDialog = (new AlertDialog.Builder(
							CallUsActivity.this))
							.setTitle(
									getResources().getString(
											R.string.app_name))
							.setMessage(
									getResources()
											.getString(
													R.string.alert_thank_you_for_opinion))
							.setPositiveButton(
									R.string.alert_yes,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											finish();
										}
									}).create();
					alertDialog.show();
				}

				@Override
				public void onFailed(int statusCode, String message) {
					String title = null, text = null;
					TranslationHelper translate = new TranslationHelper(
							CallUsActivity.this);
					
					// A 422 shows the translated server message, or nothing when no translation
					// exists. A 0, a 500 and any other code all show the offline title and text.
					switch (statusCode) {
					case INVALID_INPUT:
						text = translate.getAlertMessage(message);
						if (text == null) {
							title = null;
						} else {
							title = getResources()
									.getString(R.string.app_name);
						}
						break;
					case DEVICE_OFFLINE:
						title = getResources().getString(
								R.string.alert_offline_title);
						text = getResources().getString(
								R.string.alert_offline_text);
						break;
					case INSERT_FAILED:
					default:
						text = getResources().getString(
								R.string.alert_offline_text);
						title = getResources().getString(
								R.string.alert_offline_title);
						break;
					}
					if (title != null) {
						showAlert(CallUsActivity.this, title, text);
					}
				}
			});
					
			// The listener is attached before the request starts, and the action is logged right
			// after sending, before any reply.
			oAuthUserService.sendComment(commentEditText.getText().toString());
			logUADByActivityAction(getClass().getName(), "send_comments");
			
		} else {
			showAlert(this,
					getResources().getString(R.string.alert_enter_comment));
		}
	}
}
