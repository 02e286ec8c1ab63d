/*
 * Callbacks the renderer uses to report play-button state, seek-bar progress and the start and end
 * of surface setup.
 */
package com.raldabex.base.screens.mapview.opengl;

public interface FlyOverActivityWalker {

	public abstract void setPlayButtonState(boolean isPlaying);

	public abstract void setSeekBarProgress(int seekBarProgress);

	public abstract void onStartCreatingSurface();

	public abstract void onFinishCreatingSurface();

}
