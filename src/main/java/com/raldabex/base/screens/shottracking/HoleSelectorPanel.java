/*
 * Inflates the hole selector layout into this panel, shows the hole number, par and handicap, and
 * forwards taps on the left arrow, right arrow and hole number to a BottomControlListener. The
 * edit button is wired separately to any click listener, and its on-screen bounds can be read so
 * other views can be positioned against it.
 */
package com.raldabex.base.screens.shottracking;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldabex.base.R;
import com.raldabex.base.screens.BottomControlListener;

public class HoleSelectorPanel extends RelativeLayout implements View.OnClickListener {
	private BottomControlListener listener;

	public HoleSelectorPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.hole_selector_panel, this);
		findViewById(R.id.imageViewLeft).setOnClickListener(this);
		findViewById(R.id.imageViewRight).setOnClickListener(this);
		findViewById(R.id.textViewHoleNumber).setOnClickListener(this);
	}
	
	public void setHoleParams(int holeNumber, int par, int hcp) {
		((TextView)findViewById(R.id.textViewHoleNumber)).setText(String.valueOf(holeNumber));
		((TextView)findViewById(R.id.textViewPar)).setText(String.valueOf(par));
		((TextView)findViewById(R.id.textViewHcp)).setText(String.valueOf(hcp));
	}
	
	public void setListener(BottomControlListener listener) {
		this.listener = listener;
	}
	
	public void setEditButtonClickListener(OnClickListener listener) {
		findViewById(R.id.imageViewEdit).setOnClickListener(listener);
	}

	@Override
	public void onClick(View v) {
		// Until a listener is set, taps on the three views are ignored.
		if (listener != null) {
			if (v.getId() == R.id.imageViewLeft) {
				listener.onPreviousHoleSwitched(v);
			} else if (v.getId() == R.id.imageViewRight) {
				listener.onNextHoleSwitched(v);
			} else if (v.getId() == R.id.textViewHoleNumber) {
				listener.onHolePickerSelected(v);
			}
		}
	}
	
	/**
	 * Built from the current screen position and size, so it is only meaningful once the view is
	 * laid out; position (100, 200) with size 40 by 30 gives Rect(100, 200, 140, 230).
	 */
	public Rect getEditRect() {
		View infoView = findViewById(R.id.imageViewEdit);
		int[] location = new int[2];
		infoView.getLocationOnScreen(location);
		Rect rect = new Rect(location[0], location[1], location[0] + infoView.getWidth(), location[1] + infoView.getHeight());
		return rect;
	}

}
