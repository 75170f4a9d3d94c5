/*
 * Stand-in for the Google Maps Android API (a renderer that needs Google Play services): only the
 * members the app calls, in the old API shape it uses. Nothing is drawn.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers and the camera of one MapView.
 */
public final class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private InfoWindowAdapter infoWindowAdapter;
	OnMarkerDragListener dragListener;

	GoogleMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		camera = new CameraPosition(update.target, Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/**
	 * The real getProjection returns a snapshot that ignores later camera moves; this Projection
	 * reads the camera on every call, so it follows moveCamera.
	 */
	public Projection getProjection() {
		return new Projection(this);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	/**
	 * The markers on the map, in the order they were added.
	 */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void clear() {
		for (Marker marker : markers) {
			marker.hideInfoWindow();
		}
		markers.clear();
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		dragListener = listener;
	}

	/**
	 * Builds a marker's window as the real map does: the adapter's getInfoWindow, else its
	 * getInfoContents. Only one window is shown at a time.
	 */
	public View showInfoWindow(Marker marker) {
		for (Marker other : markers) {
			if (other != marker) {
				other.hideInfoWindow();
			}
		}
		// With no adapter this stub builds no window, so the marker reports none shown, where the
		// real map shows its default window with the marker's title and snippet.
		if (infoWindowAdapter == null) {
			return null;
		}
		View window = infoWindowAdapter.getInfoWindow(marker);
		return window != null ? window : infoWindowAdapter.getInfoContents(marker);
	}
}
