// Stand-in for the Facebook SDK (com.facebook.login.LoginManager).
// Here: there is no Facebook app or web session; logOut ends the stand-in session by clearing
// the current AccessToken.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
