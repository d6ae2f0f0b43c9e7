/*
 * Runs the app as a JUnit test. It finds the launcher activity through the package manager and
 * builds it visible, then draws its root view into a bitmap. It saves the bitmap as a PNG and
 * prints the texts found under that view.
 */
package com.garnero.consumer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): does the phone's part, launches the manifest's launcher activity
 * against stubs/server, saves a screenshot to target/start.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = Phone.setUp();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getLaunchIntentForPackage gives null when the manifest declares no launcher, which fails
        // here with a NullPointerException. asSubclass throws ClassCastException if the named
        // class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        Phone.waitUntil(() -> true);
        View root = activity.getWindow().getDecorView().getRootView();
        // visible() attaches the window so the view gets laid out. Without it the width and height
        // can be 0, and createBitmap throws for sizes of 0 or less.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start.png");
        // The path is relative to the working directory. mkdirs returns false when the folder
        // already exists, and that result is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getSimpleName() + ", screenshot " + file.getAbsolutePath());
        System.out.println("It shows: " + Phone.texts(root));
    }
}
