/*
 * Robolectric tests that walk the app's account screens end to end: each test builds a screen,
 * types into its fields, calls its click handler and then checks which screen the app starts next,
 * which alert it shows and what it keeps in the shared preferences. The static helpers chain the
 * screens (landing, register form, mobile verification, home) and are also used by
 * AccountRulesTest through a static import. They share the static app, email, mobile and
 * registerScreen fields, so setUp must assign app before any helper runs. registerForm sets email
 * and mobile, and verifyAndGoHome later asks the stub BackendServer for the code sent to that
 * mobile.
 */
package com.garnero.consumer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.garnero.consumer.receiver.GcmBroadcastReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J1-J11 and J42: from the landing screen through the account screens against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The password registerForm types. Sign-in and change-password tests reuse it as the account's
     * current password.
     */
    static final String PASSWORD = "secret123";
    /**
     * Static because the static helpers read it. It is replaced before every test.
     */
    static Application app;

    /** The account made by register(): email and mobile. */
    static String email, mobile;
    /** The register screen of registerForm(). */
    static ActivityController<RegisterActivity> registerScreen;

    @Before
    public void setUp() {
        // The helpers and AccountRulesTest read app, so it is assigned anew before each test runs.
        app = Phone.setUp();
    }

    @After
    public void noFacebookSession() {
        // The current Facebook token is static SDK state. Clearing it keeps j3's token from
        // reaching the next test, whose landing screen would otherwise see a signed-in Facebook
        // user.
        AccessToken.setCurrentAccessToken(null);
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void j1j8RegisterWithACountryCodeThenVerifyGoesHome() {
        // registerForm fills every field except the password confirmation and keeps the controller
        // in registerScreen, so the form can be recreated below.
        RegisterActivity register = registerForm();
        // J8: the dialling code comes from the country list.
        register.findViewById(R.id.txtUserDetailCountryCode).performClick();
        // Runs the main looper's queued work so that the country dialog fragment is attached
        // before it is looked up by its tag.
        idle();
        DialogFragment countries = (DialogFragment) register.getFragmentManager().findFragmentByTag("countryCodes");
        ((ListView) countries.getDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        // The phone turns: the form is made again from its saved state, with what was typed and chosen.
        register = registerScreen.recreate().get();
        // After recreate the field must still show the code picked from the second list entry,
        // which proves that the saved state was restored.
        assertEquals("65", text(register, R.id.txtUserDetailCountryCode));

        // This value differs from PASSWORD in its last character, so showPaymentPage must stop at
        // the mismatch alert.
        type(register, R.id.txtRegConfirmPassword, "secret124");
        register.showPaymentPage(null);
        assertEquals(app.getString(R.string.confirm_password_not_match), alert());

        type(register, R.id.txtRegConfirmPassword, PASSWORD);
        register.showPaymentPage(null);
        // With matching passwords the app registers the account, and start waits for it to open
        // verification.
        VerifyMobileActivity verify = start(VerifyMobileActivity.class);
        // The label shows "+", the dialling code, a space and the number, for example "+65
        // 81123456789".
        assertTrue(text(verify, R.id.lblVerifyMobile).contains("+65 " + mobile));
        verifyAndGoHome(verify);
        // The default is true, so this passes only if the flag was actually written as false.
        assertFalse(Phone.prefs().getBoolean("facebook login", true));
    }

    @Test
    public void j2GuestSignsInFromTheDrawer() {
        // The account stays on the server, but clearing the preferences drops its token and its
        // signed-in flag, so the guest path starts from nothing.
        register();
        Phone.prefs().edit().clear().commit();
        landing().findViewById(R.id.btnLandingGuest).performClick();
        PickServiceActivity home = start(PickServiceActivity.class);
        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
        Intent intent = next(SignInActivity.class);
        // The default is true, so the extra must be present and set to false.
        assertFalse(intent.getBooleanExtra("fromLanding", true));
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();

        type(signIn, R.id.txtSignInEmail, email);
        type(signIn, R.id.txtSignInPassword, "wrong-password");
        signIn.onSignIn(null);
        // The sign-in answer arrives asynchronously, so the test waits for the alert rather than
        // reading it at once.
        awaitAlert(R.string.alert_login_fail);

        type(signIn, R.id.txtSignInPassword, PASSWORD);
        signIn.onSignIn(null);
        next(PickServiceActivity.class);
        // A right password routes home and records the sign-in.
        assertTrue(Phone.prefs().getBoolean("already sign in", false));
    }

    @Test
    public void j3FacebookAsksForTheMissingProfileThenVerifies() {
        LandingActivity landing = landing();
        landing.findViewById(R.id.btnLandingFacebook).performClick();
        idle();
        // Without a Facebook token the click must start no screen. idle first runs any work the
        // click posted.
        assertNull(shadowOf(app).peekNextStartedActivity());

        // nanoTime gives each run a different token string.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-" + System.nanoTime()));
        landing.findViewById(R.id.btnLandingFacebook).performClick();
        FacebookRequestInfoActivity info = start(FacebookRequestInfoActivity.class);
        long unique = unique();
        type(info, R.id.txtUserDetailFirstName, "Budi");
        type(info, R.id.txtUserDetailEmail, "fb" + unique + "@example.com");
        // The static mobile is reassigned so that verifyAndGoHome fetches the code for this
        // number.
        type(info, R.id.txtUserDetailMobile, mobile = "82" + unique);
        // The last name is left empty, so saving must be refused.
        info.onSave(null);
        assertEquals(app.getString(R.string.all_fields_are_required), alert());

        type(info, R.id.txtUserDetailLastName, "Santoso");
        info.onSave(null);
        Intent intent = next(VerifyMobileActivity.class);
        // Verification is told that it continues a Facebook sign-in, and the Facebook login flag
        // is checked once it finishes.
        assertTrue(intent.getBooleanExtra("facebookSignIn", false));
        verifyAndGoHome(Robolectric.buildActivity(VerifyMobileActivity.class, intent).setup().get());
        assertTrue(Phone.prefs().getBoolean("facebook login", false));
    }

    @Test
    public void j4GuestGoesHomeWithAToken() {
        landing().findViewById(R.id.btnLandingGuest).performClick();
        next(PickServiceActivity.class);
        // A guest gets an access token but is not counted as signed in.
        assertFalse(Phone.prefs().getString("access token", "").isEmpty());
        assertFalse(Phone.prefs().getBoolean("already sign in", true));
    }

    @Test
    public void j5ForgotPasswordFromTheSignInScreen() {
        register();
        landing().findViewById(R.id.btnLandingSignIn).performClick();
        SignInActivity signIn = start(SignInActivity.class);
        signIn.onForgotPassword(null);
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
        // "abc" has no email form, so the reset is refused before any request is sent.
        type(forgot, R.id.txtForgotPasswordEmail, "abc");
        forgot.resetPassword(null);
        assertEquals(app.getString(R.string.invalid_email), alert());

        type(forgot, R.id.txtForgotPasswordEmail, email);
        forgot.resetPassword(null);
        // Phone.alert waits for the success message. Its positive button must lead back to
        // landing.
        Phone.alert(app.getString(R.string.msg_reset_password)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(LandingActivity.class);
    }

    @Test
    public void j6WrongCodeThenResendAndVerify() {
        VerifyMobileActivity verify = registerUntilVerify();
        String oldCode = BackendServer.lastVerificationCode(mobile);
        // Appending a digit makes the entered code always differ from the real one.
        type(verify, R.id.txtVerifyCode, oldCode + "9");
        verify.onVerify(null);
        awaitAlert(R.string.alert_in_code);

        // verifyAndGoHome then reads the last code again, which is the code sent by the resend.
        verify.onResendCode(null);
        awaitAlert(R.string.msg_code_sent);
        verifyAndGoHome(verify);
    }

    @Test
    public void j7ChangeTheMobileDuringVerification() {
        VerifyMobileActivity verify = registerUntilVerify();
        verify.onChangeMobile(null);
        Intent intent = next(ChangeMobileActivity.class);
        ActivityController<ChangeMobileActivity> changeScreen = Robolectric.buildActivity(ChangeMobileActivity.class, intent).setup();
        // The mobile field starts empty, so the first attempt must be refused.
        changeScreen.get().onChange(null);
        assertEquals(app.getString(R.string.alert_enter_mobile), alert());

        // The phone turns: the screen is made again from its saved state.
        ChangeMobileActivity change = changeScreen.recreate().get();
        type(change, R.id.txtUserDetailMobile, mobile = "83" + unique());
        change.onChange(null);
        // The screen finishes once the server accepts the new number.
        Phone.waitUntil(change::isFinishing);
        // Passes the change screen's result code and data back to verification, as the system
        // would on return, so verification can show the new number.
        shadowOf(verify).receiveResult(intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertTrue(text(verify, R.id.lblVerifyMobile).contains(mobile));
        verifyAndGoHome(verify);
    }

    @Test
    public void j9SignOutFromTheDrawer() {
        // register returns the home intent, so home is built as the app started it. The drawer
        // entry at position 6 is expected to sign out.
        PickServiceActivity home = Robolectric.buildActivity(PickServiceActivity.class, register()).setup().get();
        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
        next(LandingActivity.class);
        assertNull(Phone.prefs().getString("access token", null));
        assertFalse(Phone.prefs().getBoolean("already sign in", false));
    }

    @Test
    public void j10EditTheProfile() {
        register();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The profile loads asynchronously, so the test waits until the email appears.
        Phone.waitUntil(() -> email.equals(text(profile, R.id.txtUserDetailEmail)));
        assertEquals(mobile, text(profile, R.id.txtUserDetailMobile));
        type(profile, R.id.txtUserDetailEmail, "abc");
        profile.onSave(null);
        assertEquals(app.getString(R.string.invalid_email), alert());

        type(profile, R.id.txtUserDetailEmail, email);
        type(profile, R.id.txtUserDetailLastName, "Baru");
        // After a valid save the screen finishes. A fresh profile screen must then load the new
        // last name, which shows that the save reached the server.
        profile.onSave(null);
        Phone.waitUntil(profile::isFinishing);
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Phone.waitUntil(() -> "Baru".equals(text(again, R.id.txtUserDetailLastName)));
    }

    @Test
    public void j11ChangeThePassword() {
        register();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.txtSettingOldPassword, PASSWORD);
        // A five-character password must be refused as too short.
        type(change, R.id.txtSettingNewPassword, "abcde");
        type(change, R.id.txtSettingConfirmPassword, "abcde");
        change.savePassword(null);
        assertEquals(app.getString(R.string.alert_short_password), alert());

        type(change, R.id.txtSettingNewPassword, "newpass1");
        type(change, R.id.txtSettingConfirmPassword, "newpass1");
        change.savePassword(null);
        Phone.waitUntil(change::isFinishing);
        // Signing in with the new password from another device returns 200, so the server now
        // holds the new password.
        assertEquals(200, signInOnAnotherPhone(email, "newpass1"));
    }

    @Test
    public void j42PushTwentySignsOut() {
        register();
        // A push whose action extra is "20" must end the session as a forced logout.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GcmBroadcastReceiver.class)
                .putExtra("gcm.notification.action", "20");
        app.sendBroadcast(push);
        assertSignedOutAtLanding();
    }

    @Test
    public void j42ProfileAsksForLogoutAfterASingleSessionSignInElsewhere() {
        register();
        // This sign-in does not keep other sessions. Opening landing afterwards makes the app
        // consult the server, and it must then find its own session ended.
        assertEquals(200, signInOnAnotherPhone(email, PASSWORD));
        landing();
        assertSignedOutAtLanding();
    }

    @Test
    public void j42RejectedTokenEndsTheSession() {
        register();
        // Replacing the token makes the next server call be rejected. The app must then drop the
        // token and return to landing.
        Phone.prefs().edit().putString("access token", "expired").commit();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.txtSettingOldPassword, PASSWORD);
        type(change, R.id.txtSettingNewPassword, "newpass1");
        type(change, R.id.txtSettingConfirmPassword, "newpass1");
        change.savePassword(null);
        next(LandingActivity.class);
        assertNull(Phone.prefs().getString("access token", null));
    }

    // ------------------------------------------------------------------ the app's own paths, shared with AccountRulesTest

    /** Registers a new account through the landing and register screens and verifies it; returns the home intent. */
    static Intent register() {
        // Leaves a verified, signed-in account whose email and mobile are held in the static
        // fields.
        return verifyAndGoHome(registerUntilVerify());
    }

    static VerifyMobileActivity registerUntilVerify() {
        RegisterActivity register = registerForm();
        type(register, R.id.txtRegConfirmPassword, PASSWORD);
        register.showPaymentPage(null);
        // Leaves the account registered but not verified.
        return start(VerifyMobileActivity.class);
    }

    static RegisterActivity registerForm() {
        landing().findViewById(R.id.btnLandingRegister).performClick();
        // The intent comes from the landing button, so the register screen starts exactly as the
        // app started it.
        registerScreen = Robolectric.buildActivity(RegisterActivity.class, next(RegisterActivity.class)).setup();
        RegisterActivity register = registerScreen.get();
        long unique = unique();
        email = "ana" + unique + "@example.com";
        mobile = "81" + unique;
        type(register, R.id.txtUserDetailFirstName, "Ana");
        type(register, R.id.txtUserDetailLastName, "Putri");
        type(register, R.id.txtUserDetailEmail, email);
        type(register, R.id.txtUserDetailMobile, mobile);
        type(register, R.id.txtRegPassword, PASSWORD);
        return register;
    }

    static Intent verifyAndGoHome(VerifyMobileActivity verify) {
        // This relies on the static mobile being the number under verification, so callers that
        // change the number must update it first.
        type(verify, R.id.txtVerifyCode, BackendServer.lastVerificationCode(mobile));
        verify.onVerify(null);
        Intent home = next(PickServiceActivity.class);
        assertTrue(Phone.prefs().getBoolean("already sign in", false));
        return home;
    }

    static LandingActivity landing() {
        // The package's launch intent makes landing start as it would from the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LandingActivity.class, launch).setup().get();
    }

    /** Waits for the app to start the next screen, checks which one, and builds it. */
    static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen, next(screen)).setup().get();
    }

    static Intent next(Class<? extends Activity> screen) {
        // Phone.nextStartedIntent waits for the app to start a screen and checks that it is of
        // this class.
        return Phone.nextStartedIntent(screen);
    }

    static void assertSignedOutAtLanding() {
        Intent landing = next(LandingActivity.class);
        // Clearing the task removes every screen behind landing. The force-logout flag must also
        // be set.
        assertTrue((landing.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(Phone.prefs().getString("access token", null));
        assertTrue(Phone.prefs().getBoolean("is_force_logout", false));
    }

    /** Signs in from another device without keeping other sessions, as another phone of the user would. */
    static int signInOnAnotherPhone(String email, String password) {
        try {
            Properties config = new Properties();
            config.load(app.getAssets().open("serverconfig.properties"));
            // The grant is sent as a form. The brackets in user_type[code] are percent-encoded, a
            // different imei stands for another device, and only the email and password go through
            // URLEncoder.
            String form = "grant_type=password&user_type%5Bcode%5D=CON&imei=other-phone&client_id=" + config.getProperty("clientId")
                    + "&client_secret=" + config.getProperty("clientSecret") + "&username=" + URLEncoder.encode(email, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8");
            // The endpoint is scheme, host and sign-in path from the same assets file the app
            // reads.
            HttpURLConnection connection = (HttpURLConnection) new URL(config.getProperty("urlScheme")
                    + config.getProperty("urlHostApi") + config.getProperty("urlEPSignIn")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // try-with-resources closes the body stream before the response is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            // Reading the status code completes the request. The caller compares it with 200.
            return connection.getResponseCode();
        } catch (Exception e) {
            // Any failure becomes an AssertionError, so the test fails without every caller
            // declaring the checked exceptions.
            throw new AssertionError(e);
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        // The cast to TextView also covers the EditText fields.
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the alert on show, which is then closed. */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The newest dialog must still be showing. After the dismiss below, a second alert() call
        // fails unless a new alert has appeared.
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return message;
    }

    /** Waits for the app's answer to show this alert, then closes it. */
    static void awaitAlert(int message) {
        // Phone.alert waits until an alert with this text appears. Dismissing it clears the way
        // for the next check.
        Phone.alert(app.getString(message)).dismiss();
    }

    static void idle() {
        // Runs everything queued on the main looper, such as fragment transactions and posted
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static long unique() {
        // The remainder keeps at most nine digits. For example, nanoTime 123456789012345 gives
        // 789012345.
        return System.nanoTime() % 1000000000L;
    }
}
