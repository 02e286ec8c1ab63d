/*
 * Panel shown when there is no shot; it inflates its layout into itself and lets the caller make
 * the add-shot text clickable through ViewUtils.clickify with a ClickSpan listener.
 */
package com.raldabex.base.screens.shottracking;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raldabex.base.R;
import com.raldabex.base.utils.ClickSpan;
import com.raldabex.base.utils.ViewUtils;

public class NoShotPanel extends FrameLayout
{
	public NoShotPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.no_shot_panel, this);
		
	}
	
	public void setClickSpanListener(ClickSpan.OnClickListener listener)
	{
		TextView textViewAddShot = (TextView) findViewById(R.id.textViewAddShot);
		ViewUtils.clickify(textViewAddShot, listener);
	}
}
