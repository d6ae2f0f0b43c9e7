// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult).
// Here: only the type the app's failed-connection handler takes; this stand-in never fails to
// connect, so none is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
