// Stand-in for the Facebook SDK (com.facebook.FacebookSdk).
// Here: there is nothing remote to set up, so sdkInitialize only checks its argument.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
    }
}
