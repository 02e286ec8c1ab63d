/*
 * Shows one player's score row on the edit score screen, filled from the first PlayerResult and
 * always marked selected. A click reselects the row and forwards to the shared click listener.
 */
package com.raldabex.base.screens.scorecard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.raldabex.base.R;
import com.raldabex.base.model.PlayerResult;

public class SinglePlayerView extends AbsPlayerView {
	
	public SinglePlayerView(Context context, PlayerResult[] playersResults) {
		super(context, playersResults);
	}
	
	@Override
	protected View composePlayerView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		currentView = inflater.inflate(R.layout.score_edit_player_row, null);
		ViewHolder vh = new ViewHolder(currentView);
		currentView.setTag(vh);
		setTextFontSize(vh, 22, 20);
		currentView.setOnClickListener(this);
		return currentView;
	}

	@Override
	protected void refreshPlayerState() {
		// Only the first result is shown. The row gets the same selected look, white background
		// and blue text, that onClick restores.
		fillPlayerViewWithData(playerResultArray[0], currentView);
		ViewHolder holder = (ViewHolder) currentView.getTag();
		setTexColor(holder, context.getResources().getColor(R.color.edit_score_blue_bg));
		currentView.setSelected(true);
		currentView.setBackgroundResource(R.drawable.edit_score_player_view_white_rectangle);
	}

	@Override
	public void onClick(View v) {
		ViewHolder holder = (ViewHolder) currentView.getTag();
		setTexColor(holder, context.getResources().getColor(R.color.edit_score_blue_bg));
		currentView.setSelected(true);
		currentView.setBackgroundResource(R.drawable.edit_score_player_view_white_rectangle);
		
		if (clickListener != null) {
			// A null view is passed because there is only one row to report;
			// getSelectedPlayerIndex always answers 0.
			clickListener.onClick(null);
		}
	}
		
	@Override
	public int getSelectedPlayerIndex() {
		return 0;
	}

	@Override
	public boolean isSelected() {
		return currentView.isSelected();
	}

	@Override
	public void setPlayerViewData(int playerIndex, String score,
			String scoreLabel, String total) {
		// playerIndex is ignored because this view holds a single row; the given strings are
		// written straight into its labels.
		ViewHolder holder = (ViewHolder) currentView.getTag();
		holder.getScoreIntegerLabel().setText(score);
		holder.getScoreLabel().setText(scoreLabel);
		holder.getScoreTotalValueLabel().setText(total);
	}
}
