package com.garnero.consumer.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * Image helpers for partner photos.
 */
public class ImageHelper {

    /**
     * Returns the bitmap drawn as a circle; the bitmap itself is left unchanged.
     */
    public static Drawable convertToRoundedImage(Bitmap bitmap, Context context) {
        // Built with the context's resources so the drawable draws at the screen's density.
        RoundedBitmapDrawable roundedImage = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        // Sets the corner radius to half the smaller side of the bitmap.
        roundedImage.setCircular(true);
        return roundedImage;
    }
}
