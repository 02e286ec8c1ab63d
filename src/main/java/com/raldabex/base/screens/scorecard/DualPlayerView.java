/*
 * Two-player version of the scorecard panel, stacking two equally sized rows vertically. It sizes
 * viewArray for two rows, builds them with fixed font sizes, and replaces the base click handling
 * with one that only restyles the rows whose state changes.
 */
package com.raldabex.base.screens.scorecard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.raldabex.base.R;
import com.raldabex.base.model.PlayerResult;

public class DualPlayerView extends AbsPlayerView {

	public DualPlayerView(Context context, PlayerResult[] playersResults) {
		super(context, playersResults);
		// Set after super returns, since the base constructor leaves viewArray unset.
		viewArray = new View[2];
	}

	@Override
	protected View composePlayerView() {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		LinearLayout masterPlayerContainer = new LinearLayout(context);
		masterPlayerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		masterPlayerContainer.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams params = null;
		
		for (int i = 0; i < 2; i++) {

			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			// Equal weights with FILL_PARENT heights split the container's height evenly between
			// the two rows.
			params.weight = 1.0f;
			View view = inflater.inflate(R.layout.score_edit_player_row, null);
			ViewHolder holder2 = new ViewHolder(view);
			holder2.playerIndex = i;
			view.setTag(holder2);

			// setTextSize(int) is taken in scaled pixels, so names and totals use 19sp and the
			// score labels 16sp.
			int bigViewFontSize = 19;
			int smallViewFontSize = 16;
			setTextFontSize(holder2,bigViewFontSize, smallViewFontSize);
			
			masterPlayerContainer.addView(view, params);
			
			view.setOnClickListener(this);
			
			viewArray[i]= view;
		 }

		return masterPlayerContainer;
	}

	@Override
	public void onClick(View v) {
		
		// Example: on the first click only the clicked row is styled selected; clicking the other,
		// unselected row deselects the current one and selects it; clicking the already selected
		// row changes no styling.
		if(currentView == null || (currentView == v && !v.isSelected())){
			setViewSelected(v,true);
		}else if(currentView != null && currentView != v && !v.isSelected()){
			setViewSelected(currentView, false);
			setViewSelected(v,true);
		}
		
		currentView = v;
		
		// Unlike the base class, the listener is also told when the already selected row is
		// clicked again.
		if(clickListener != null){
			clickListener.onClick(null);
		}
	}
}
