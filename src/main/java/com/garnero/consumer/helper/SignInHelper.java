/*
 * Runs the sign-in, profile-check, order-reset and sign-out flows, all reading and writing the
 * "user information preference" SharedPreferences file. requiredVerifyMobile stores the access
 * token, then fetches the profile through OAuthUserService. From the result it either forces a
 * sign-out, opens VerifyMobileActivity, or calls commonSignIn, which waits for the GCM
 * registration ID before saving sign-in flags and routing. Sign-out goes the other way: the GCM ID
 * is deleted first, and only its success callback clears the preferences and opens
 * LandingActivity. Methods read either the activity or the context field, so which constructor was
 * used decides which methods can run.
 */
package com.garnero.consumer.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.garnero.consumer.LandingActivity;
import com.garnero.consumer.R;
import com.garnero.consumer.VerifyMobileActivity;
import com.garnero.consumer.library.lyRouter;
import com.garnero.consumer.service.OAuthUserService;
import com.garnero.consumer.service.UserService;
import com.garnero.consumer.vo.UserDetailVo;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

public class SignInHelper {

    /**
     * Set by the three Activity constructors; the Context constructor leaves it null, so
     * requiredVerifyMobile, commonSignIn, checkUserStatus and terminateOrder need an
     * Activity-built helper.
     */
    private Activity activity;
    /**
     * Set only by the three-argument constructor; when it is null, requiredVerifyMobile returns at
     * once.
     */
    private String accessToken;
    /**
     * Stays false unless an Activity constructor with the flag was used, and is saved as "facebook
     * login" by commonSignIn.
     */
    private boolean facebookLogin;
    /**
     * Set only by the Context constructor, and read by cancelOrderByPartner and by the signOut
     * overloads that take no Context.
     */
    private Context context;

    public SignInHelper(Activity activity, String accessToken, boolean facebookLogin) {
        this(activity, facebookLogin);
        this.accessToken = accessToken;
    }

    public SignInHelper(Activity activity, boolean facebookLogin) {
        this(activity);
        this.facebookLogin = facebookLogin;
    }

    public SignInHelper(Activity activity) {
        this.activity = activity;
    }

    public SignInHelper(Context context) {
        this.context = context;
    }

    public void requiredVerifyMobile() {
        // A missing token means nothing is stored and no profile request is made.
        if (accessToken == null) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences("user information preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("access token", accessToken);
        // commit() writes synchronously, so the token is on disk before viewProfile starts.
        editor.commit();

        OAuthUserService oauthUserService = new OAuthUserService(activity);
        oauthUserService.setUserServiceCallBackListener(new UserService.UserServiceCallBackListener() {
            @Override
            public void onSuccess(UserDetailVo userDetailVo) {
                // Forced logout wins over status; "pending" sends the user to mobile verification,
                // and any other status finishes sign-in as already signed in. An unreadable profile
                // (null) counts as a failed check.
                if (userDetailVo == null) {
                    // Sends a null profile down the failure path, which removes the token just
                    // stored.
                    onFailed(0, null);
                } else if (userDetailVo.getLogoutRequired() == true) {
                    signOut(true, activity);
                } else if ("pending".equals(userDetailVo.getStatus())) {
                    Intent intent = new Intent(activity, VerifyMobileActivity.class);
                    intent.putExtra("registerVo", userDetailVo.userDetailVoToRegisterVo());
                    // Carries the login type forward, where checkUserStatus sends "alreadySignIn"
                    // instead.
                    intent.putExtra("facebookSignIn", facebookLogin);
                    activity.startActivity(intent);
                } else {
                    commonSignIn(true);
                }
            }

            @Override
            public void onFailed(int status, String message) {
                SharedPreferences prefs = activity.getSharedPreferences("user information preference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // After a failed profile check, no access token is left behind.
                editor.remove("access token");
                editor.commit();
            }
        });
        oauthUserService.viewProfile();
    }

    public void commonSignIn(final boolean alreadySignIn) {
        // The flags are saved, and routing happens, only inside the registration-ID success
        // callback; if it never fires, the user is not marked as signed in.
        GCMServiceHelper helper = new GCMServiceHelper(activity);
        helper.setgCMSaveRegIdCallbackListener(new GCMServiceHelper.GCMSaveRegIdCallbackListener() {
            @Override
            public void onSuccess() {
                SharedPreferences prefs = activity.getSharedPreferences("user information preference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("already sign in", alreadySignIn);
                editor.putBoolean("facebook login", facebookLogin);
                editor.commit();
                // Runs after the commit, so the routed screen sees the updated flags.
                new lyRouter(activity.getApplication()).routeByStatus(1);
            }
        });
        helper.getGcmRegID();

    }

    /**
     * forceFetch is passed to viewProfile; the service and navigation use the activity field,
     * while dialogs and finish() use parent.
     */
    public void checkUserStatus(boolean forceFetch, final Activity parent) {
        OAuthUserService oauthUserService = new OAuthUserService(activity);
        oauthUserService.setUserServiceCallBackListener(new UserService.UserServiceCallBackListener() {
            @Override
            public void onSuccess(UserDetailVo userDetailVo) {
                // A null userDetailVo (an unreadable profile) skips to the dialog branch below.
                if (userDetailVo != null && userDetailVo.getLogoutRequired() == true) {
                    signOut(true, activity);
                } else if (userDetailVo != null) {

                    if ("pending".equals(userDetailVo.getStatus())) {
                        Intent intent = new Intent(activity, VerifyMobileActivity.class);
                        intent.putExtra("registerVo", userDetailVo.userDetailVoToRegisterVo());
                        // Flags the verification screen as reached from an existing session.
                        intent.putExtra("alreadySignIn", true);
                        activity.startActivity(intent);
                    } else {
                        new lyRouter(activity.getApplication()).routeByStatus(1);
                    }

                    // parent closes after either navigation, but not after a forced sign-out.
                    parent.finish();
                } else {
                    // Reached for a null profile, with the same dialog onFailed shows;
                    // setCancelable(false) leaves OK, which finishes parent, as the only way out.
                    new AlertDialog.Builder(parent)
                            .setTitle(parent.getResources().getString(R.string.app_name))
                            .setMessage(parent.getResources().getString(R.string.insert_failed))
                            .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            parent.finish();
                            dialog.dismiss();
                        }
                    })
                            .setCancelable(false).create().show();
                }
            }

            @Override
            public void onFailed(int status, String message) {
                new AlertDialog.Builder(parent)
                        .setTitle(parent.getResources().getString(R.string.app_name))
                        .setMessage(parent.getResources().getString(R.string.insert_failed))
                        .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        parent.finish();
                        dialog.dismiss();
                    }
                })
                        .setCancelable(false).create().show();
            }
        });
        oauthUserService.viewProfile(forceFetch);
    }

    /**
     * Needs the Context constructor. It marks the cancellation and drops driver and trip keys but
     * keeps "order id", "show page" and "service type", then routes with status 2 and a bundle
     * asking for the cancel button.
     */
    public void cancelOrderByPartner() {
        SharedPreferences prefs = context.getSharedPreferences("user information preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("cancel by partner", true);
        editor.remove("driver name");
        editor.remove("driver image url");
        editor.remove("ETD");
        editor.remove("partner arrived");
        editor.remove("showcancelbtn");
        editor.remove("trip_finished");
        editor.remove("start_required");
        editor.remove("pick_up_requested");
        editor.commit();
        Bundle bundle = new Bundle();
        bundle.putBoolean("showCancelButton", true);
        new lyRouter(context).routeByStatus(2, bundle);
    }

    /**
     * Removes every order and trip key, including both cancel flags, then returns to
     * LandingActivity with CLEAR_TOP.
     */
    public void terminateOrder() {
        SharedPreferences prefs = activity.getSharedPreferences("user information preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("show page");
        editor.remove("service type");
        editor.remove("order id");
        editor.remove("driver name");
        editor.remove("driver image url");
        editor.remove("ETD");
        editor.remove("partner arrived");
        editor.remove("showcancelbtn");
        editor.remove("start_required");
        editor.remove("pick_up_requested");
        editor.remove("trip_finished");
        editor.remove("cancel_by_other");
        editor.remove("cancel by partner");
        editor.commit();
        Intent intent = new Intent(activity.getApplication(), LandingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public void signOut() {
        // Chains to signOut(false, context) through the context field, so it needs the Context
        // constructor.
        signOut(false);
    }

    public void signOut(final boolean isForceLogout) {
        signOut(isForceLogout, context);
    }

    public void signOutClearData(boolean isForceLogout, Context context) {
        // The SDK is initialised before LoginManager is used, so logOut works even if nothing
        // initialised it earlier.
        FacebookSdk.sdkInitialize(context);
        LoginManager.getInstance().logOut();
        Intent intent = new Intent(context, LandingActivity.class);
        SharedPreferences prefs = context.getSharedPreferences("user information preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The editor applies clear() before its other edits at commit, so the is_force_logout flag
        // put below survives while every other key is removed.
        editor.clear();
        editor.remove("access token");
        editor.remove("already sign in");
        editor.remove("facebook login");
        editor.remove("android_id");
        editor.remove("imei");
        editor.remove("imsi");
        editor.remove("network_operator");

        if (isForceLogout) {
            // NEW_TASK lets the start work from a non-Activity context, and CLEAR_TASK makes the
            // landing screen the only one left in the new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK   | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            editor.putBoolean("is_force_logout", true);
        }
        editor.commit();
        // CLEAR_TOP is added on both paths, so a normal sign-out also drops activities above an
        // existing LandingActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public void signOut(final boolean isForceLogout, final Context context) {
        // Local data is cleared only when the GCM ID delete reports success; if it fails, the user
        // stays signed in.
        GCMServiceHelper helper = new GCMServiceHelper(context);
        helper.setgCMSaveRegIdCallbackListener(new GCMServiceHelper.GCMSaveRegIdCallbackListener() {
            @Override
            public void onSuccess() {
                signOutClearData(isForceLogout, context);
            }
        });
        helper.deleteGCMIDByContext();
    }
}
