/*
 * Lays out three player rows, one across the top and two side by side below, and keeps each row in
 * viewArray at the slot of its player. composePlayerView builds the views and tags each one with a
 * ViewHolder carrying its player index. refreshPlayerState fills every row from the PlayerResult
 * array and selects the top row on the first refresh. A score update refills a whole row from the
 * model, so the result must already be stored when setPlayerViewData is called, as ScoreController
 * does by saving before it updates the view.
 */
package com.raldabex.base.screens.scorecard;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldabex.base.R;
import com.raldabex.base.model.PlayerResult;
import com.raldabex.base.utils.DisplayUtils;

public class TriplePlayerView extends AbsPlayerView {
	private LinearLayout bottomContainer;
	private LinearLayout layoutContainer;
	
	/**
	 * Maps each view slot to a player index; the mapping is the identity, so slot i always shows
	 * player i.
	 */
	private int [] playerIndexes = new int [] {0, 1, 2};

	public TriplePlayerView(Context context, PlayerResult[] playersResults) {
		super(context, playersResults);
		// Three slots, matching playerIndexes; the loops below index both arrays by the result
		// count, so the result array may hold at most three entries.
		viewArray = new View [3];
	}

	/**
	 * Builds a layout with one player on top and two players side by side below.
	 */
	@Override
	protected View composePlayerView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutContainer = new LinearLayout(context);
		layoutContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		layoutContainer.setOrientation(LinearLayout.VERTICAL);
	
		final View topView = inflater.inflate(R.layout.score_edit_player_row,null);
		topView.setOnClickListener(this);
		topView.setPadding(0,3,3,3);
		ViewHolder vh = new ViewHolder(topView);		
        topView.setTag(vh);

        setTextFontSize(vh, (int)context.getResources().getDimension(R.dimen.edit_player_score_name_font_size),
		(int)context.getResources().getDimension(R.dimen.edit_player_score_score_font_size));		
        
		LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		childLayoutParams.weight = 1;
		// The top row and the bottom container each get weight 1 in the vertical container, so
		// each takes half the height.
		layoutContainer.addView(topView, childLayoutParams);
		
		viewArray[0] = topView;        
		// The tag set above is replaced by a fresh holder on the same row that carries playerIndex
		// 0; the same replacement follows for the two bottom rows.
		ViewHolder vh0 = new ViewHolder(topView);
        vh0.playerIndex = 0;
        viewArray[0].setTag(vh0);
		
        bottomContainer = new LinearLayout(context);
		LinearLayout.LayoutParams nestedContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		nestedContainerParams.weight = 1;
        bottomContainer.setLayoutParams(nestedContainerParams);
        bottomContainer.setOrientation(LinearLayout.HORIZONTAL);
        
		final View leftBottomView = inflater.inflate(R.layout.score_edit_player_row, null);
		vh = new ViewHolder(leftBottomView);        

		leftBottomView.setOnClickListener(this);
		// The bottom rows start with the blue background and a player picture fixed at 44 dips
		// wide.
		leftBottomView.setBackgroundResource(R.drawable.edit_score_player_view_blue_rectangle);
		ImageView playerPicView = vh.getPlayerPicView();
		playerPicView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.convertDipsToPixels(44, context), LinearLayout.LayoutParams.FILL_PARENT));
		
		setTextFontSize(vh, (int)context.getResources().getDimension(R.dimen.edit_player_score_name_font_size),
				(int)context.getResources().getDimension(R.dimen.edit_player_score_score_font_size));
		
		leftBottomView.setTag(vh);
        
        LinearLayout.LayoutParams childLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		childLayoutParams2.weight = 1;
        bottomContainer.addView(leftBottomView, childLayoutParams2);
        
        View separatorView = new View(context);
        // A white line one pixel wide separates the two bottom rows.
        separatorView.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.FILL_PARENT));
        separatorView.setBackgroundColor(Color.WHITE);
        bottomContainer.addView(separatorView);
        
		viewArray[1] = leftBottomView;     
		ViewHolder vh1 = new ViewHolder(leftBottomView);        
        vh1.playerIndex = 1;
        viewArray[1].setTag(vh1);		
		
		final View rightBottomView = inflater.inflate(R.layout.score_edit_player_row, null);
		vh = new ViewHolder(rightBottomView);
		rightBottomView.setOnClickListener(this);
		rightBottomView.setBackgroundResource(R.drawable.edit_score_player_view_blue_rectangle);
		playerPicView = vh.getPlayerPicView();
		playerPicView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.convertDipsToPixels(44, context), LinearLayout.LayoutParams.FILL_PARENT));

		setTextFontSize(vh, (int)context.getResources().getDimension(R.dimen.edit_player_score_name_font_size),
				(int)context.getResources().getDimension(R.dimen.edit_player_score_score_font_size));
		
        rightBottomView.setTag(vh);
        LinearLayout.LayoutParams childLayoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		childLayoutParams3.weight = 1;
        bottomContainer.addView(rightBottomView, childLayoutParams3);

		viewArray[2] = rightBottomView;
        ViewHolder vh2 = new ViewHolder(rightBottomView);        
        vh2.playerIndex = 2;        
        viewArray[2].setTag(vh2);
        // Add bottom container to custom layout 
        layoutContainer.addView(bottomContainer);
        
        return layoutContainer;
	}

	@Override
	protected void refreshPlayerState() {
		for (int i = 0; i < playerResultArray.length; i++) {
			// The loop bound is the result count, so with fewer than three players the remaining
			// rows are never filled.
			fillPlayerViewWithData(playerResultArray[playerIndexes[i]],viewArray[i]);
		}
		
		// currentView is null only before any selection, so the top row is selected once, and
		// later refreshes leave the selection as it is.
		if (currentView == null) {
			currentView = viewArray[0];
			setViewSelected(currentView, true);
		}
	}

	@Override
	public void setPlayerViewData(int playerIndex, String score, String scoreLabel,
			String total) {
		// The passed strings are not used. The row whose player index matches is refilled from its
		// PlayerResult, so an update for player 1 redraws only viewArray[1].
		for (int i = 0; i < playerResultArray.length; i++) {
			if (playerIndex == playerIndexes[i]) {
				fillPlayerViewWithData(playerResultArray[playerIndexes[i]], viewArray[i]);
			}
		}
	}

}
