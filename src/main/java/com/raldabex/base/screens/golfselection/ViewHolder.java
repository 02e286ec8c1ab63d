/*
 * Holds a list row view that the adapter stores in the row's tag, and caches its label after the
 * first lookup so recycled rows skip repeated findViewById calls.
 */
package com.raldabex.base.screens.golfselection;

import android.view.View;

import com.raldabex.base.R;
import com.raldabex.base.component.DynamicTextView;

public class ViewHolder {
	private View view;
	private DynamicTextView label;

	public ViewHolder(View view) {
		this.view = view;
	}

	public DynamicTextView getLabel() {
		if (label == null) {
			label = (DynamicTextView) view.findViewById(R.id.golf_list_label);
		}
		return label;
	}
}
