/*
 * Turns two-finger pinch gestures into separate zoom-in and zoom-out steps for a ZoomListener.
 * onZoomEvent records the finger spacing when a second pointer goes down. On each move it compares
 * the new spacing with that reference and fires one step once the change exceeds the sensitivity,
 * then makes the new spacing the reference.
 */
package com.raldabex.base.screens;

import android.util.FloatMath;
import android.view.MotionEvent;

public class MapViewZoomAdapter implements ZoomAdapter {

    protected static final String TAG = MapViewZoomAdapter.class.getSimpleName();

    /**
     * The reference spacing in pixels; it is reset on each extra pointer down and after each zoom
     * step.
     */
    private float dist = 1f;
	private ZoomListener zoomListner;
	private float sensitivity = 100f;

	public void setZoomListner(ZoomListener zl) {
		zoomListner = zl;
	}

	/**
	 * Zoom sensitivity
	 * @param s minimal change of the finger distance that triggers a zoom step
	 */
	public void setSensitivity(float s) {
		sensitivity = s;
	}

	/**
	 * Uses only pointers 0 and 1, so callers must check that at least two pointers are down, as
	 * isZooming does.
	 */
	private static final float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
      }

	@Override
	public boolean isZooming(MotionEvent ev) {
        // Here we must check if there are two (or more) pointers
		return (ev.getPointerCount() > 1);
	}

	@Override
	public boolean onZoomEvent(MotionEvent ev) {

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {

        case MotionEvent.ACTION_POINTER_DOWN:
            dist = distance(ev);
            break;

        case MotionEvent.ACTION_MOVE:
            float newDist = distance(ev);
            // Both spacings must exceed 10 px, which keeps the ratio away from near-zero values.
            // For example, with sensitivity 100 and dist 200, moving to 320 differs by 120, gives
            // a scale of 1.6, and zooms in once with dist now 320.
            if(dist > 10f && newDist > 10f && Math.abs(dist - newDist) > sensitivity) {
            	float scale = (newDist / dist);
            	if (scale > 1) {
            		zoomIn();
            		dist = newDist;
            	} else if (scale < 1) {
            		zoomOut();
            		dist = newDist;
            	}
            }

            break;
        }
        // Every event is reported as consumed, whatever its action.
        return true; //consumed
	}

	@Override
	public void zoomIn() {
		// With no listener set, zoom steps are silently dropped.
		if (zoomListner != null) zoomListner.in();
	}

	@Override
	public void zoomOut() {
		if (zoomListner != null) zoomListner.out();
	}
}
