/*
 * Tracks a single press on a view inside an info window through the pressed flag. A down inside
 * sets the flag and swaps in the pressed background. A move outside, or a cancel, clears the flag.
 * An up clears it and reports a click only if the press was still active and the finger is inside.
 * Subclasses receive the click through onClickConfirmed.
 */
package net.telveno.utils;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a button inside a map info window, which gets touches only through
 * MapWrapperLayout. The button shows the pressed background while pressed, and a release on it
 * calls onClickConfirmed; the window's marker is not known here, so it is passed as null.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

	private final View view;
	private final Drawable bgDrawableNormal;
	private final Drawable bgDrawablePressed;
	private boolean pressed = false;

	public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
		this.view = view;
		this.bgDrawableNormal = bgDrawableNormal;
		this.bgDrawablePressed = bgDrawablePressed;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The event's coordinates are in the view's own frame, so the view covers 0 to width and 0
		// to height.
		boolean inside = event.getX() >= 0 && event.getX() <= view.getWidth()
				&& event.getY() >= 0 && event.getY() <= view.getHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (inside && !pressed) {
				pressed = true;
				view.setBackground(bgDrawablePressed);
			}
			break;
		case MotionEvent.ACTION_UP:
			// A press dragged outside was already ended by MOVE, so endPress returns false here
			// and no click fires, even if the finger comes back in before lifting.
			if (endPress() && inside) {
				onClickConfirmed(view, null);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!inside) {
				endPress();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			endPress();
			break;
		}
		// Returns false so the view's own touch handling still runs.
		return false;
	}

	private boolean endPress() {
		if (!pressed) {
			return false;
		}
		pressed = false;
		view.setBackground(bgDrawableNormal);
		return true;
	}

	protected abstract void onClickConfirmed(View v, Marker marker);
}
