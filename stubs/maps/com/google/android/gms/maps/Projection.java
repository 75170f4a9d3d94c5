/*
 * Stand-in for the Google Maps Android API (a renderer that needs Google Play services): only the
 * members the app calls, in the old API shape it uses. Nothing is drawn.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Maps points linearly around the camera target, which sits at the centre of the map view:
 * 256 * 2^zoom pixels for 360 degrees, on both axes.
 */
public final class Projection {
	private final GoogleMap map;

	Projection(GoogleMap map) {
		this.map = map;
	}

	/**
	 * Both axes share one scale, e.g. zoom 2 gives 256 * 4 / 360 ≈ 2.84 px per degree, whereas the
	 * real projection is Mercator and stretches latitude away from the equator.
	 */
	private double pixelsPerDegree() {
		return 256 * Math.pow(2, map.getCameraPosition().zoom) / 360;
	}

	public Point toScreenLocation(LatLng location) {
		LatLng target = map.getCameraPosition().target;
		double scale = pixelsPerDegree();
		return new Point(
				(int) Math.round(map.view.getWidth() / 2.0 + (location.longitude - target.longitude) * scale),
				(int) Math.round(map.view.getHeight() / 2.0 - (location.latitude - target.latitude) * scale));
	}

	public LatLng fromScreenLocation(Point point) {
		LatLng target = map.getCameraPosition().target;
		double scale = pixelsPerDegree();
		return new LatLng(target.latitude - (point.y - map.view.getHeight() / 2.0) / scale,
				target.longitude + (point.x - map.view.getWidth() / 2.0) / scale);
	}
}
