package com.garnero.consumer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnero.consumer.helper.SignInHelper;
import com.garnero.consumer.service.OAuthUserService;
import com.garnero.consumer.service.UserService;
import com.garnero.consumer.vo.RegisterVo;
import com.garnero.consumer.vo.UserDetailVo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The phone's part for the start and the tests: backend, network, location, permissions, waiting. */
public class Phone {

    public static final String IMEI = "356938035643809";

    /** Starts stubs/server and gives the device a connection, a location, an IMEI and the permissions a user grants. */
    public static Application setUp() {
        // Each test starts stubs/server before any request is made.
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        // OrderProgressTest replaces this IMEI per test after setUp.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers report the same fix, so whichever one the app asks gives -6.1754,
        // 106.8272.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(locationManager).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(-6.1754);
            location.setLongitude(106.8272);
            // Time and elapsed-realtime are both set, so the fix is complete and reads as fresh.
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(location);
        }
        return app;
    }

    /** Runs the main looper, while the app's requests go on in the background, until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) {
        // 30 seconds in all, across every looper pass.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                // Runs tasks already due on the main looper; background requests go on during the
                // sleep.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception thrown by the condition fails the test at once instead of being
            // retried.
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }

    /**
     * Waits until an alert with this message shows and returns it. Looks through every shown dialog, since a
     * progress dialog of a request still going on may be the latest one.
     */
    public static AlertDialog alert(String message) {
        AlertDialog[] found = new AlertDialog[1];
        waitUntil(() -> {
            // The latest dialog may be a progress dialog of a running request, so every shown
            // dialog is checked.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing()
                        && message.contentEquals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                    found[0] = (AlertDialog) dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The texts of the shown TextViews (buttons included) under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are left out; the order is depth-first, parent before children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The app's stored user information: the access token, the sign-in state, the open order. */
    public static SharedPreferences prefs() {
        // The file name must match the one the app writes its user information to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("user information preference", Context.MODE_PRIVATE);
    }

    /** The access token the app stored for the signed-in user or guest. */
    public static String token() {
        return prefs().getString("access token", null);
    }

    /** Waits until the app starts this screen, passing over the screens started before it, and gives its intent. */
    public static Intent startedIntent(Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        // Intents of other screens, and intents with no component, are consumed and dropped.
        waitUntil(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && found[0].getComponent() != null && found[0].getComponent().getClassName().equals(screen.getName()));
        return found[0];
    }

    /** Waits for the next screen the app starts, checks that it is this one, and gives its intent. */
    public static Intent nextStartedIntent(Class<? extends Activity> screen) {
        Application app = RuntimeEnvironment.getApplication();
        // Peeks without consuming, so the intent is taken only once it exists; a different screen
        // fails.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The message of the latest alert while it shows, else null. */
    public static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed latest alert gives null; a null message gives "null".
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The first view under the activity's window that shows this text; a label that takes no taps gives the row around it. */
    public static View byText(Activity activity, String text) {
        View found = byText(activity.getWindow().getDecorView(), text);
        if (found == null) throw new AssertionError("no view shows " + text);
        // A label that is not clickable gives its parent; the root view is returned as it is.
        return found.isClickable() || !(found.getParent() instanceof View) ? found : (View) found.getParent();
    }

    private static View byText(View view, String text) {
        // Only an exact match of the whole text counts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A request to stubs/server at the path (or whole address) with the bearer token and, if given, a form body,
     * as another device or the partner would make it; checks that it succeeded and gives the answer.
     */
    public static String http(String method, String path, String token, String form) {
        try {
            // A path resolves against the server's base address; a whole address replaces it.
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL("http://127.0.0.1:" + BackendServer.PORT), path).openConnection();
            connection.setRequestMethod(method);
            // A null token is sent as "Bearer null".
            connection.setRequestProperty("Authorization", "Bearer " + token);
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // From 400 up the body comes from the error stream, so the failure message shows the
            // server's answer.
            try (Scanner in = new Scanner(code < 400 ? connection.getInputStream() : connection.getErrorStream(), "UTF-8")) {
                // "\\A" makes the whole body one token; an empty body gives "".
                String answer = in.useDelimiter("\\A").hasNext() ? in.next() : "";
                // Codes from 300 to 399 fail too, with the body in the message.
                assertTrue(code + " " + answer, code < 300);
                return answer;
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A new user's registration: a unique email and mobile, and the password secret123. */
    public static RegisterVo newUser() {
        long unique = System.nanoTime() % 100000000L;
        RegisterVo user = new RegisterVo();
        user.setFirstName("Sari");
        user.setLastName("Dewi");
        user.setEmail("sari" + unique + "@example.com");
        user.setMobile("82" + unique);
        user.setCountryCodeNo("62");
        user.setPassword("secret123");
        return user;
    }

    /**
     * Registers a new user, signs in, verifies the mobile and hands over to SignInHelper through the app's services,
     * as the sign-in screen does; gives the access token.
     */
    public static String signIn() {
        Activity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        List<Object> answers = new ArrayList<>();
        UserService.UserServiceCallBackListener listener = new UserService.UserServiceCallBackListener() {
            @Override
            public void onSuccess(UserDetailVo detailVo) {
                // Calls that return no details count as "ok", so each call adds one answer.
                answers.add(detailVo == null ? "ok" : detailVo);
            }

            @Override
            public void onFailed(int statusCode, String errorMsg) {
                // A failure adds its status code, so the "ok" checks fail showing it.
                answers.add(statusCode);
            }
        };
        RegisterVo user = newUser();
        UserService userService = new UserService(activity);
        userService.setUserServiceCallBackListener(listener);
        userService.register(user);
        // Each wait counts answers, so every call must add exactly one.
        waitUntil(() -> answers.size() == 1);
        assertEquals("ok", answers.get(0));
        userService.signIn(user.getEmail(), user.getPassword());
        waitUntil(() -> answers.size() == 2);
        // A failed sign-in leaves a status code here, and this cast throws ClassCastException.
        String token = ((UserDetailVo) answers.get(1)).getAccessToken();
        // Stored under the key token() reads, before the mobile is verified.
        prefs().edit().putString("access token", token).commit();
        OAuthUserService oAuthUserService = new OAuthUserService(activity);
        oAuthUserService.setUserServiceCallBackListener(listener);
        // The code stubs/server recorded for this email.
        oAuthUserService.verifyMobile(BackendServer.lastVerificationCode(user.getEmail()));
        waitUntil(() -> answers.size() == 3);
        assertEquals("ok", answers.get(2));
        new SignInHelper(activity, token, false).requiredVerifyMobile();
        return token;
    }
}
