/*
 * Stand-in for the Google Maps Android API (a renderer that needs Google Play services): only the
 * members the app calls, in the old API shape it uses. Nothing is drawn.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	/**
	 * The stand-in needs no Play services, so it never throws.
	 */
	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}
}
