/*
 * Base for a scorecard panel of player rows, with one row selected at a time. A subclass builds
 * the rows in composePlayerView, filling viewArray with views tagged by a ViewHolder whose
 * playerIndex is set. Until that runs, refreshPlayerState, setPlayerViewData and the selection
 * methods cannot be used. refreshPlayerState writes each PlayerResult into its row for the current
 * hole from RaldabexData and selects the first row if none is current. Clicks restyle the rows so
 * only the clicked one is selected, then notify clickListener, which reads the choice through
 * getSelectedPlayerIndex.
 */
package com.raldabex.base.screens.scorecard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.model.GameResult;
import com.raldabex.base.model.GolfPlayer;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.PlayerResult;

public abstract class AbsPlayerView implements View.OnClickListener {
	
	protected Context context;
	protected View.OnClickListener clickListener;
	protected View currentView;
	/**
	 * Paired with viewArray by index; it must not hold more entries than viewArray.
	 */
	protected PlayerResult[] playerResultArray;
	protected View[] viewArray;
	protected RaldabexData data;
	
	public AbsPlayerView(Context context, PlayerResult[] playersResults){
		
		this.context = context;
		this.playerResultArray = playersResults;
		
		// The application context must be a RaldabexApplication, or this cast throws.
		RaldabexApplication app = (RaldabexApplication)context.getApplicationContext();
		data = app.getRaldabexData();
	}
	
	public void setPlayerResultArray(PlayerResult[] playerResultArray) {
		this.playerResultArray = playerResultArray;
	}
	protected abstract View composePlayerView();
	
	protected void setTextFontSize(ViewHolder holder, int bigTextSize, int smallTextSize){
		holder.getPlayerNameLabel().setTextSize(bigTextSize);
		holder.getScoreTotalValueLabel().setTextSize(bigTextSize);
    	holder.getScoreLabel().setTextSize(smallTextSize);
    	holder.getScoreIntegerLabel().setTextSize(smallTextSize);
	}
	
	protected void setTexColor(ViewHolder holder, int color){
		holder.getPlayerNameLabel().setTextColor(color);
		holder.getScoreTotalValueLabel().setTextColor(color);
    	holder.getScoreLabel().setTextColor(color);
    	holder.getScoreIntegerLabel().setTextColor(color);
    	
	}
	
	/**
	 * The player image path is relative and is appended to the application's storage path; a null
	 * path shows the default picture.
	 */
	protected void fillPlayerViewWithData(PlayerResult pResult, View view){
		
		GolfPlayer gPlayer = pResult.getGolfPlayer();
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.getPlayerNameLabel().setText(gPlayer.getName());
		
	    ImageView imageView = holder.getPlayerPicView();
		String path = gPlayer.getPathToImage();
		if(path == null){
			Drawable defaultImage = context.getResources().getDrawable(R.drawable.unknown);
			imageView.setImageDrawable(defaultImage);
		}else{
			RaldabexApplication app = (RaldabexApplication)context.getApplicationContext();
			String storagePath = app.getDataStoragePath();
			Drawable d = Drawable.createFromPath(storagePath + path);
			imageView.setImageDrawable(d);
		}
		
		// The current hole number indexes the player's game results directly, so it must lie
		// within that array.
		GameResult gResult = pResult.getGameResults()[data.getCurrentHoleNumber()];
		
		// Score 0 with an empty score string means no entry yet, so both labels are blanked; score
		// 0 and putt 0 with a non-empty string shows "X"; otherwise the number, for example 5, is
		// shown.
		if(gResult.getScore() == 0 && "".equals(gResult.getScoreStr())){
			holder.getScoreIntegerLabel().setText("");
			holder.getScoreLabel().setText("");
		}else{
			if(gResult.getPutt() == 0 && gResult.getScore() == 0){
				holder.getScoreIntegerLabel().setText("X");
			}else{
				holder.getScoreIntegerLabel().setText(String.valueOf(gResult.getScore()));
			}
			holder.getScoreLabel().setText(gResult.getScoreStr());
		}
		
		holder.getScoreTotalValueLabel().setText(pResult.getTotalScoreMinusParStringValue());
	}
	
	protected void refreshPlayerState(){
		for(int i=0; i<playerResultArray.length;i++){
			fillPlayerViewWithData(playerResultArray[i],viewArray[i]);
		}
		
		// Only the first refresh, or one after nothing was ever selected, selects row 0; later
		// refreshes keep the user's choice.
		if(currentView == null){
			currentView = viewArray[0];
			setViewSelected(currentView, true);
		}
	}
	
	
	/**
	 * Sets the labels directly without touching the model, e.g. to show a score while it is being
	 * edited.
	 */
	public void setPlayerViewData(int playerIndex, String score, String scoreLabel, String total){
		
		ViewHolder holder = (ViewHolder)viewArray[playerIndex].getTag();
		holder.getScoreIntegerLabel().setText(score);
		holder.getScoreLabel().setText(scoreLabel);
		holder.getScoreTotalValueLabel().setText(total);
	}
	
	/**
	 * Looks up each child view on first access and caches it, so repeated refreshes avoid
	 * findViewById.
	 */
	protected class ViewHolder {
		
		View view;
		TextView playerNameLabel;
		TextView scoreLabel;
		TextView scoreTotalValueLabel;
		TextView scoreIntegerLabel;
		ImageView playerPicView;
		int playerIndex;
		
		ViewHolder(View view){
			this.view = view;
		}

		ImageView getPlayerPicView() {
			if(playerPicView == null){
				playerPicView = (ImageView)view.findViewById(R.id.edit_score_player_img);
			}
			
			return playerPicView;
		}

		TextView getPlayerNameLabel() {
			if(playerNameLabel == null){
				playerNameLabel = (TextView)view.findViewById(R.id.edit_score_player_name);
			}
			
			return playerNameLabel;
		}

		TextView getScoreLabel() {
			if(scoreLabel == null){
				scoreLabel = (TextView)view.findViewById(R.id.edit_score_value_label);
			}
			
			return scoreLabel;
		}

		TextView getScoreTotalValueLabel() {
			if(scoreTotalValueLabel == null){
				scoreTotalValueLabel = (TextView)view.findViewById(R.id.edit_score_total_value);
			}
			
			return scoreTotalValueLabel;
		}

		TextView getScoreIntegerLabel() {
			if(scoreIntegerLabel == null){
				scoreIntegerLabel = (TextView)view.findViewById(R.id.edit_score_numeric_value);
			}
			
			return scoreIntegerLabel;
		}
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(View clickedView) {
		
		// currentView is updated even when the clicked row is already selected, before the early
		// return.
		currentView = clickedView;
		
		if(clickedView.isSelected()){
			return;
		}
		
		for (View innerView : viewArray) {
			if(innerView == clickedView){
				setViewSelected(clickedView,true);
			}else{
				setViewSelected(innerView,false);
			}
		}
		
		if(clickListener != null){
			// The listener receives null rather than the view, so it must ask
			// getSelectedPlayerIndex for the choice.
			clickListener.onClick(null);
		}
	}
	
	/**
	 * Selected rows get blue text on a white rectangle and unselected rows white text on a blue
	 * one.
	 */
	protected void setViewSelected(View v, boolean selected){
		if(selected){
			setTexColor((ViewHolder)v.getTag(),context.getResources().getColor(R.color.edit_score_blue_bg));
			v.setSelected(true);
			v.setBackgroundResource(R.drawable.edit_score_player_view_white_rectangle);
		}else{
			setTexColor((ViewHolder)v.getTag(),context.getResources().getColor(R.color.WHITE_COLOR));
			v.setSelected(false);
			v.setBackgroundResource(R.drawable.edit_score_player_view_blue_rectangle);
		}
	}
	
	public boolean isSelected(){
		return currentView != null && currentView.isSelected();
	}

	/**
	 * Requires currentView to be set by a click or by refreshPlayerState first.
	 */
	public int getSelectedPlayerIndex() {
		ViewHolder holder = (ViewHolder) currentView.getTag();
		return holder.playerIndex;
	}
}
