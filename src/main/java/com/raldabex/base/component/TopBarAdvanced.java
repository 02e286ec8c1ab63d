/*
 * Top bar variant that adds a single-line scrolling course-name label and places battery, GPS and
 * time after it, using its own background. It reuses TopBar's views, receivers and services, and
 * its overrides of init and getBackgroundId run from TopBar's constructor. Callers set the course
 * name, start or stop its marquee, fade the background, or switch to a solid layout.
 */
package com.raldabex.base.component;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldabex.base.R;
import com.raldabex.base.utils.DisplayUtils;

public class TopBarAdvanced extends TopBar  {

	private TextView courseNameLabel;

	public TopBarAdvanced(final Context context, final AttributeSet attrSet) {
		super(context, attrSet);
	}
	
	@Override
	protected void init(final Context context, final AttributeSet attrSet) {
		// Runs during the superclass constructor, so the label is built here rather than in this
		// constructor.
		courseNameLabel = initTopbarCourseNameLabel(context, attrSet);
		
		// The label goes first with weight 1, taking all spare width and pushing the other views
		// to the right edge.
		addView(courseNameLabel);
		addView(topBarBatteryImage);
		addView(topBarGpsSatelliteBar);
		addView(topBarTime);
	}
	
	private TextView initTopbarCourseNameLabel(final Context context, final AttributeSet attrs) {
		TextView textView = new TextView(context, attrs);
		
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		layoutParams.leftMargin = DisplayUtils.convertDipsToPixels(60, context);
		layoutParams.rightMargin = 3;
		layoutParams.weight = 1;
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
			
		textView.setLayoutParams(layoutParams);
		
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setSingleLine();
		textView.setTextColor(android.graphics.Color.WHITE);
		
		// A marquee only scrolls while the label is selected, which setCourseLabelSelected
		// controls.
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		return  textView;
	}
	
	@Override 
	protected int getBackgroundId() {
		return R.drawable.tool_bar_vert;
	}
	
	public void setCourseLabelSelected(boolean selected) {
		// Limits the scroll to two passes each time the label is selected.
		courseNameLabel.setMarqueeRepeatLimit(2);
		courseNameLabel.setSelected(selected);
	}
	
	public void setBgAlpha(int alpha) {
		// Acts on the background drawable installed by TopBar's constructor.
		bg.setAlpha(alpha);
	}
	
	public void setSelectedCourseName(String name) {
		courseNameLabel.setText(name);
	}
	
	public void setUsualLayout () {
		// Replaces the background and edits children's layout params in place; the new margins and
		// gravity apply on the next layout pass.
		this.setBackgroundResource(R.drawable.map_view_solid_black_bg);
		((LinearLayout.LayoutParams)courseNameLabel.getLayoutParams()).leftMargin = 5;
		((LinearLayout.LayoutParams)topBarTime.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		((LinearLayout.LayoutParams)topBarBatteryImage.getLayoutParams()).bottomMargin = 0;
	}
}
