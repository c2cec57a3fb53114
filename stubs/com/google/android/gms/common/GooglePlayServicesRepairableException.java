// Stand-in for Play services' error when they need repair (a device service that is not rebuilt).
package com.google.android.gms.common;

/**
 * Unlike Play services', has no status code getter or Intent.
 */
public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message + ": " + connectionStatusCode);
    }
}
