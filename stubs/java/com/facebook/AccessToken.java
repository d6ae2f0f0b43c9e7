// Stand-in for the Facebook SDK (com.facebook.AccessToken).
// Here: the Facebook session of this process. Nobody is signed in: the current token is null
// until a test's own call sets one with setCurrentAccessToken; LoginManager.logOut clears it.
package com.facebook;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        if (token == null || token.length() == 0) {
            throw new IllegalArgumentException("token must not be empty");
        }
        this.token = token;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Unlike the SDK, nothing is saved or broadcast.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }
}
