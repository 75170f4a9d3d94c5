package net.telveno.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import net.telveno.R;

public class CustomMapView extends MapView{

	private Marker marker;
	private View infoWindow;
	GoogleMap map;

	public CustomMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMarkerWithInfoWindow(Marker marker, View infoWindow, GoogleMap map) {

		this.marker = marker;
		this.infoWindow = infoWindow;
		// Only the first non-null map passed in is kept.
		if (this.map == null)
			this.map = map;
	}

	/**
	 * A touch inside the shown info window's box goes to a copy of the event on infoWindow, in the
	 * box's coordinates. When infoWindow consumes it, the map never receives it; otherwise the map
	 * handles it normally.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {

		boolean ret = false;

		// Forward touches inside the shown info window area to the info window view
		if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {

			Point point = map.getProjection().toScreenLocation( marker.getPosition());

			MotionEvent copyEv = MotionEvent.obtain(ev);
			double x = ev.getX();

			double y = ev.getY();
			// The box's bottom edge sits above the marker's screen point by the man icon's height
			// plus 50 px. The box is centred horizontally on the marker.
			point.y -= BitmapFactory.decodeResource(getResources(), R.drawable.man).getHeight() + 50;
			if (y <= point.y && y >= point.y - infoWindow.getHeight() && x > point.x - infoWindow.getWidth() / 2 && x < point.x + infoWindow.getWidth() / 2) {

				// Moved into the box's own coordinates, its top left corner at 0,0.
				copyEv.offsetLocation(-point.x + infoWindow.getWidth() / 2, -point.y + infoWindow.getHeight());
				ret = infoWindow.dispatchTouchEvent(copyEv);
			} 
			copyEv.recycle();
		}

		return ret || super.dispatchTouchEvent(ev);
	}


}
