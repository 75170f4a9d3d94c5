/*
 * Stand-in for the Google Maps Android API (a renderer that needs Google Play services): only the
 * members the app calls, in the old API shape it uses. Nothing is drawn.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	/**
	 * Both setters ignore their argument, while the real ones show or hide the zoom buttons and
	 * the my-location button.
	 */
	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
