/*
 * Checks two rules behind the account jobs: TranslationHelper's message built from a 422 answer,
 * called directly, and the routing after sign-in, driven through the screens with
 * AccountJobsTest's static helpers. Those helpers share AccountJobsTest's static app, email and
 * mobile fields, so setUp must assign app first.
 */
package com.garnero.consumer;

import android.content.Intent;

import com.garnero.consumer.helper.TranslationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.garnero.consumer.AccountJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the account jobs rest on: a 422 turned into one message, and SignInHelper's routing on the profile status. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Before
    public void setUp() {
        // The statically imported helpers read this shared field.
        app = Phone.setUp();
    }

    @Test
    public void a422BecomesOneLinePerFieldUnlessTheServerDescribesIt() {
        TranslationHelper translation = new TranslationHelper(app);
        // Each "field|rule" key maps to its own message, and a key with no message falls back to
        // the server's text. The lines are joined with "\n" in the order the fields appear.
        assertEquals(app.getString(R.string.alert_unique_email) + "\n" + app.getString(R.string.alert_invalid_payment_date) + "\nServer's own text",
                translation.getAlertMessage("{\"error_description\":\"\",\"fields\":{\"email|unique\":\"taken\",\"payment_date|date\":\"not a date\",\"nickname|odd\":\"Server's own text\"}}"));
        // A non-empty error_description replaces all field messages.
        assertEquals("Denied.", translation.getAlertMessage("{\"error_description\":\"Denied.\",\"fields\":{\"email|unique\":\"taken\"}}"));
        // Text that is not JSON gives an empty message.
        assertEquals("", translation.getAlertMessage("Not Connected to Internet"));
    }

    @Test
    public void registeringATakenEmailAndMobileShowsBothMessages() {
        register();
        // registerForm overwrites the static email and mobile, so the taken values are saved
        // first.
        String takenEmail = email, takenMobile = mobile;
        RegisterActivity again = registerForm();
        type(again, R.id.txtUserDetailEmail, takenEmail);
        type(again, R.id.txtUserDetailMobile, takenMobile);
        type(again, R.id.txtRegConfirmPassword, PASSWORD);
        again.showPaymentPage(null);
        // Phone.alert waits for both messages joined by a newline.
        Phone.alert(app.getString(R.string.alert_unique_email) + "\n" + app.getString(R.string.alert_unique_mobile));
    }

    @Test
    public void signingInWithAnUnverifiedMobileGoesToVerification() {
        // Clearing the preferences leaves an unverified account on the server but no session on
        // the device.
        registerUntilVerify();
        Phone.prefs().edit().clear().commit();
        landing().findViewById(R.id.btnLandingSignIn).performClick();
        SignInActivity signIn = start(SignInActivity.class);
        type(signIn, R.id.txtSignInEmail, email);
        type(signIn, R.id.txtSignInPassword, PASSWORD);
        signIn.onSignIn(null);
        Intent verify = next(VerifyMobileActivity.class);
        // The default is true, so the extra must be present and set to false.
        assertFalse(verify.getBooleanExtra("facebookSignIn", true));
        assertFalse(verify.getBooleanExtra("alreadySignIn", false));
    }

    @Test
    public void aNewMobileInTheProfileIsVerifiedAgainAtTheNextStart() {
        register();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Phone.waitUntil(() -> email.equals(text(profile, R.id.txtUserDetailEmail)));
        type(profile, R.id.txtUserDetailMobile, mobile = "84" + unique());
        profile.onSave(null);
        // Saving a new mobile sends the user straight to verification as someone already signed
        // in.
        assertTrue(next(VerifyMobileActivity.class).getBooleanExtra("alreadySignIn", false));

        // The next start must route to verification again, because the number is still unverified.
        landing();
        Intent intent = next(VerifyMobileActivity.class);
        assertTrue(intent.getBooleanExtra("alreadySignIn", false));
        verifyAndGoHome(Robolectric.buildActivity(VerifyMobileActivity.class, intent).setup().get());
    }
}
