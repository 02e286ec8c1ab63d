/*
 * Contract for recognizing zoom gestures in MotionEvents, stepping the zoom in or out, and
 * registering a ZoomListener.
 */
package com.raldabex.base.screens;

import android.view.MotionEvent;

public interface ZoomAdapter {
	void zoomIn();
	void zoomOut();
	
	boolean isZooming(MotionEvent ev);
	boolean onZoomEvent(MotionEvent ev);
	
	void setZoomListner(ZoomListener listener);
}
