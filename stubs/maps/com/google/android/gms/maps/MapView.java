/*
 * Stand-in for the Google Maps Android API (a renderer that needs Google Play services): only the
 * members the app calls, in the old API shape it uses. Nothing is drawn.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

/**
 * A plain view holding one GoogleMap. A touch that goes down within 48 px of a draggable marker
 * drags it: the marker follows the touch and the map's drag listener is called. A tap (down and up
 * within 16 px of each other) near any other marker shows that marker's info window.
 */
public class MapView extends FrameLayout {
	private static final int DRAG_RADIUS = 48;
	private static final int TAP_SLOP = 16;

	private final GoogleMap map = new GoogleMap(this);
	private Marker dragged;
	private Marker tapped;
	private Point down;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GoogleMap getMap() {
		return map;
	}

	/**
	 * This and the other lifecycle methods are empty, while the real MapView needs them forwarded
	 * to create, run and release its map.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Point point = new Point((int) event.getX(), (int) event.getY());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			tapped = null;
			double nearest = DRAG_RADIUS;
			for (Marker marker : map.getMarkers()) {
				Point at = map.getProjection().toScreenLocation(marker.getPosition());
				double distance = Math.hypot(at.x - point.x, at.y - point.y);
				// The real map starts a marker drag only after a long press; here any touch down
				// within DRAG_RADIUS of a draggable marker starts it at once.
				if (marker.isDraggable() && distance <= DRAG_RADIUS) {
					dragged = marker;
					if (map.dragListener != null) {
						map.dragListener.onMarkerDragStart(marker);
					}
					return true;
				}
				if (distance <= nearest) {
					nearest = distance;
					tapped = marker;
				}
			}
			down = point;
			return tapped != null;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (dragged == null) {
				if (tapped == null || Math.hypot(point.x - down.x, point.y - down.y) > TAP_SLOP) {
					tapped = null;
					return false;
				}
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					tapped.showInfoWindow();
					tapped = null;
				}
				return true;
			}
			Marker marker = dragged;
			marker.setPosition(map.getProjection().fromScreenLocation(point));
			if (map.dragListener != null) {
				if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
					map.dragListener.onMarkerDrag(marker);
				} else {
					map.dragListener.onMarkerDragEnd(marker);
				}
			}
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				dragged = null;
			}
			return true;
		default:
			return false;
		}
	}
}
