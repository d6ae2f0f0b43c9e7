// Stand-in for the Facebook SDK (com.facebook.login.LoginResult).
// Here: what a successful login hands FacebookCallback.onSuccess: the current access token.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
