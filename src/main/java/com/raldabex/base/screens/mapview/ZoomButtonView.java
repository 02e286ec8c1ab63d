/*
 * Draws a semi-transparent zoom button image and turns a touch-down into a zoom-in or zoom-out
 * call on the listener set through setZoomListener. Two stacked hit rectangles built in init split
 * the touch area: the upper one maps to in and the lower one to out.
 */
package com.raldabex.base.screens.mapview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raldabex.base.R;
import com.raldabex.base.screens.ZoomListener;
import com.raldabex.base.utils.DisplayUtils;

public class ZoomButtonView extends View
{
	private Drawable bg;
	private Rect zoomInRect;
	private Rect zoomOutRect;
	private ZoomListener zoomListener;
	private Paint paint;

	public ZoomButtonView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init(context);
	}

	private void init(Context context)
	{
		bg = getResources().getDrawable(R.drawable.zoom_btns);
		// Alpha 200 of 255 leaves what is behind the buttons partly visible.
		bg.setAlpha(200);
		bg.setBounds(DisplayUtils.convertDipsToPixels(5.0f, context), DisplayUtils.convertDipsToPixels(4.0f, context), bg.getIntrinsicWidth(), bg.getIntrinsicHeight());

		int left = DisplayUtils.convertDipsToPixels(0.0f, context);
		int top = DisplayUtils.convertDipsToPixels(0.0f, context);
		int bottom = DisplayUtils.convertDipsToPixels(51.0f, context);
		int right = DisplayUtils.convertDipsToPixels(53.0f, context);
		
		zoomInRect = new Rect(left, top, right, bottom);

		left = DisplayUtils.convertDipsToPixels(0.0f, context);
		top = DisplayUtils.convertDipsToPixels(51.0f, context);
		bottom = DisplayUtils.convertDipsToPixels(102.0f, context);
		right = DisplayUtils.convertDipsToPixels(53.0f, context);
		
		// Both rectangles share the 51 dip edge; Rect.contains excludes the bottom edge, so a
		// touch exactly on that row falls into zoomOutRect.
		zoomOutRect = new Rect(left, top, right, bottom);

		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLUE);

	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		bg.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only the down event triggers a zoom, so one tap zooms one step and moves or releases do
		// nothing.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (zoomInRect.contains(x, y))
			{
				if (zoomListener != null)
				{
					zoomListener.in();
				}
			}
			else if (zoomOutRect.contains(x, y))
			{
				if (zoomListener != null)
				{
					zoomListener.out();
				}
			}
		}
		// Returning true for every event, including ones outside both rectangles, keeps this view
		// receiving the rest of the gesture and stops it reaching views below.
		return true;
	}

	public void setZoomListener(ZoomListener zoomListener)
	{
		this.zoomListener = zoomListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// intercept the touch event and make sure we are enabled
		if (!isEnabled())
			return false;
		
		return super.dispatchTouchEvent(event);
	}

}
