/*
 * Stand-in for the Google Maps Android API (a renderer that needs Google Play services): only the
 * members the app calls, in the old API shape it uses. Nothing is drawn.
 */
package com.google.android.gms.common;

/**
 * Has only a no-argument constructor and no error code, unlike the real exception, which is built
 * from and carries an errorCode.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
