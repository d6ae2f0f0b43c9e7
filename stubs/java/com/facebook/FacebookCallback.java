// Stand-in for the Facebook SDK (com.facebook.FacebookCallback).
// Here: how LoginManager answers a login (see LoginManager).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
