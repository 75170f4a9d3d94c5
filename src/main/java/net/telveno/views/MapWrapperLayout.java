/*
 * Offers each touch to the current marker's info window before the map sees it, shifting the event
 * into the window's coordinates. The map gets the original event only when the window does not
 * consume it. Nothing is forwarded until init has supplied the map and setMarkerWithInfoWindow has
 * supplied the marker and view.
 */
package net.telveno.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Layout around the map. The map shows an info window only as a picture, so a touch that falls on
 * the shown window is handed to the window's own views, moved into the window's coordinates.
 */
public class MapWrapperLayout extends RelativeLayout {

	private GoogleMap map;
	/**
	 * Distance in pixels from the marker's point up to the bottom edge of its window.
	 */
	private int bottomOffsetPixels;
	private Marker marker;
	private View infoWindow;

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(GoogleMap map, int bottomOffsetPixels) {
		this.map = map;
		this.bottomOffsetPixels = bottomOffsetPixels;
	}

	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		this.marker = marker;
		this.infoWindow = infoWindow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		// The window is centred above the marker, its bottom edge bottomOffsetPixels above it.
		if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
			Point point = map.getProjection().toScreenLocation(marker.getPosition());
			MotionEvent copyEv = MotionEvent.obtain(ev);
			// Example: with the marker at (300, 500), a 200 by 100 window and an offset of 40, the
			// shift is (-200, -360), so a touch at (310, 420) reaches the window at (110, 60).
			copyEv.offsetLocation(-point.x + infoWindow.getWidth() / 2,
					-point.y + infoWindow.getHeight() + bottomOffsetPixels);
			ret = infoWindow.dispatchTouchEvent(copyEv);
			// The copy made by obtain must be recycled; the original event goes on to the map
			// unchanged.
			copyEv.recycle();
		}
		return ret || super.dispatchTouchEvent(ev);
	}
}
