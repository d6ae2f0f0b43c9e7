// Stand-in for the Facebook SDK (com.facebook.FacebookException).
// Here: the error type of FacebookCallback.onError; this stand-in reports no errors of its own.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
