/*
 * Stand-in for the Google Maps Android API (a renderer that needs Google Play services): only the
 * members the app calls, in the old API shape it uses. Nothing is drawn.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(latLng, Float.NaN);
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}

	/**
	 * Centres on the bounds with the largest zoom at which they fit inside the padded area.
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		double spanLng = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-9);
		double spanLat = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-9);
		// Unlike the real fit, which uses the Mercator projection, degrees map linearly to pixels
		// on both axes; if padding leaves a negative width or height the log gives NaN, which
		// moveCamera takes as "keep the zoom".
		double pixelsPerDegree = Math.min((width - 2 * padding) / spanLng, (height - 2 * padding) / spanLat);
		float zoom = (float) (Math.log(pixelsPerDegree * 360 / 256) / Math.log(2));
		return new CameraUpdate(bounds.getCenter(), zoom);
	}
}
