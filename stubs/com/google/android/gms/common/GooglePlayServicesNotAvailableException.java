// Stand-in for Play services' error when they are missing (a device service that is not rebuilt).
package com.google.android.gms.common;

/**
 * Unlike Play services', has no errorCode field.
 */
public class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}
