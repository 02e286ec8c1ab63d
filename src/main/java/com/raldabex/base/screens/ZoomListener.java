/*
 * Callback with one method for each zoom direction, in and out.
 */
package com.raldabex.base.screens;

public interface ZoomListener {
	void in();
	void out();
}
