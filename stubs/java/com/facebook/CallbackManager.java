// Stand-in for the Facebook SDK (com.facebook.CallbackManager).
// Here: routes a result for a Facebook request code to the callback registered for it
// (LoginManager registers the login callback). Results for other request codes return false.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
