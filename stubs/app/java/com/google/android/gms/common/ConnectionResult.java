/*
 * Stand-in for Google Play services (maps and location are not served here): a failed connection's result.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    private final String mErrorMessage;

    public ConnectionResult(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
