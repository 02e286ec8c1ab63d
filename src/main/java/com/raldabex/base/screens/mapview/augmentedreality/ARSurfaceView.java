/*
 * Shows a live camera preview on a surface, tied to the surface lifecycle through the holder
 * callback registered in the constructor. surfaceCreated opens the camera into cam and starts the
 * preview, and surfaceDestroyed stops and releases it, so cam holds the camera between those two
 * calls.
 */
package com.raldabex.base.screens.mapview.augmentedreality;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.raldabex.base.log.Loger;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class ARSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	private static final class ForFroyoAndAbove
	{
		public static final void rotate(Camera camera)
		{
			camera.setDisplayOrientation(90);
		}
	}

	Camera cam;
	SurfaceHolder sh;

	public ARSurfaceView(Context context)
	{
		super(context);
		sh = getHolder();
		sh.addCallback(this);
		sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		Loger.i("ARSurfaceView.surfaceCreated");

		try
		{
			cam = Camera.open();
		}
		catch (RuntimeException e)
		{
			cam = null;
		}
		if (cam == null)
		{
			return;
		}
		try
		{
			cam.setPreviewDisplay(holder);

			// A surface taller than wide means portrait, where the preview is turned 90 degrees,
			// or given the portrait orientation parameter when display orientation is not
			// supported.
			if (getHeight() > getWidth())
			{
				if (Loger.isDisplayOrientationSuppurt())
				{

					ForFroyoAndAbove.rotate(cam);
				}
				else
				{
					Camera.Parameters params = cam.getParameters();
					params.set("orientation", "portrait");
					cam.setParameters(params);
				}
			}

			cam.startPreview();
		}
		catch (IOException e)
		{
			cam.release();
			cam = null;
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Loger.i("ARSurfaceView.surfaceDestroyed");

		if (cam != null)
		{
			cam.stopPreview();
			cam.release();
			cam = null;
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
	}
}
