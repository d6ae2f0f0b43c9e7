package com.garnero.consumer.vo;

/**
 * Process-wide flag that is true while one of the app's screens is resumed; the push receiver
 * notifies only while it is false.
 */
public class ActivityStatusVo {

    /**
     * Starts false, so the receiver notifies until a screen first reports that it is visible.
     */
    private static boolean visible;

    public static boolean isVisible() {
        return visible;
    }

    public static void setVisible() {
        visible = true;
    }

    public static void setInvisible() {
        visible = false;
    }
}
