/*
 * Checks that the manifest's launcher is LandingActivity and that, once set up, it shows the
 * sign-in, register, Facebook and guest texts.
 */
package com.garnero.consumer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsAtLandingAndShowsTheWaysIn() throws Exception {
        Application app = Phone.setUp();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Comparing class names fails the test before any activity is built if another screen is
        // the launcher.
        assertEquals(LandingActivity.class.getName(), launch.getComponent().getClassName());

        Activity landing = Robolectric.buildActivity(LandingActivity.class, launch).setup().get();
        List<String> texts = Phone.texts(landing.getWindow().getDecorView());
        // List.contains uses equals, so each string must appear as one whole shown text, not as
        // part of a longer one.
        for (int id : new int[]{R.string.landing_sign_in, R.string.landing_register, R.string.landing_facebook, R.string.landing_guest}) {
            assertTrue(texts.contains(app.getString(id)));
        }
    }
}
