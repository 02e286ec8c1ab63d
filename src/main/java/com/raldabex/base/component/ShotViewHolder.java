/*
 * Holds one shot row and lazily finds its distance, course-name, hole and time text views by id
 * inside the given root view. Each view is looked up on its first getter call and kept, so callers
 * fill a reused row without searching the tree again.
 */
package com.raldabex.base.component;

import android.view.View;
import android.widget.TextView;

import com.raldabex.base.R;

public class ShotViewHolder {
	private TextView textViewDistance;
	private TextView textViewCourseName;
	private TextView textViewHole;
	private TextView textViewTime;
	/**
	 * Root of the row; every lookup is limited to its subtree.
	 */
	private View view;
	
	public ShotViewHolder(View view) {
		this.view = view;
	}
	
	public TextView getDistanceTextView() {
		if(textViewDistance == null) {
			textViewDistance = (TextView) view.findViewById(R.id.textViewDistance);
		}
		return textViewDistance;
	}
	
	public TextView getCourseNameTextView() {
		if(textViewCourseName == null) {
			textViewCourseName = (TextView) view.findViewById(R.id.textViewCourseName);
		}
		return textViewCourseName;
	}
	
	public TextView getHoleTextView() {
		if(textViewHole == null) {
			textViewHole = (TextView) view.findViewById(R.id.textViewHole);
		}
		return textViewHole;
	}
	
	public TextView getTimeTextView() {
		if(textViewTime == null) {
			textViewTime = (TextView) view.findViewById(R.id.textViewTime);
		}
		return textViewTime;
	}
}
