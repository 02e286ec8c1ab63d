/*
 * Builds a two-by-two grid of four player rows for the scorecard screen. The constructor sizes
 * viewArray for four entries, and composePlayerView fills it. A vertical container holds two
 * horizontal rows, and each of those holds two rows inflated from the same layout. Each inflated
 * row carries a ViewHolder whose playerIndex equals its slot in viewArray: 0 and 1 on top, 2 and 3
 * below. All four rows report taps to this object as their click listener.
 */
package com.raldabex.base.screens.scorecard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldabex.base.R;
import com.raldabex.base.model.PlayerResult;
import com.raldabex.base.utils.DisplayUtils;

public class QuadPlayerView extends AbsPlayerView {

	public QuadPlayerView(final Context context, final PlayerResult[] playersResults) {
		super(context, playersResults);
		// Four slots, one per grid cell; composePlayerView stores at index i the row whose holder
		// has playerIndex i.
		viewArray = new View[4];
	}

	@Override
	protected View composePlayerView() {
		final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The outer container stacks the two grid rows vertically and fills its parent.
		final LinearLayout containerLayout = new LinearLayout(context);
		containerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		containerLayout.setOrientation(LinearLayout.VERTICAL);

		final LinearLayout firstRow = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// Both grid rows get weight 1, so the container's height is split evenly between them.
		params.weight = 1;
		firstRow.setLayoutParams(params);
		firstRow.setOrientation(LinearLayout.HORIZONTAL);		

		// Inflating with a null root skips the layout root's own layout params, so the row gets
		// its params when it is added below.
		final View playerRowV1 = layoutInflater.inflate(R.layout.score_edit_player_row, null);

		ViewHolder rowHolder = new ViewHolder(playerRowV1);
		// playerIndex ties this cell to player slot 0 and must match the viewArray index written
		// for this view.
		rowHolder.playerIndex = 0;

		playerRowV1.setTag(rowHolder);		
		ImageView ivIcon = rowHolder.getPlayerPicView();
		// The player picture is fixed at 44 dip, converted to pixels, in width and fills the row's
		// height; the third argument is the params' weight.
		ivIcon.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.convertDipsToPixels(44, context), LinearLayout.LayoutParams.FILL_PARENT, -1));		
		// getDimension returns pixels as a float and the int cast drops the fraction; all four
		// cells use the same name and score sizes.
		setTextFontSize(rowHolder, (int)context.getResources().getDimension(R.dimen.edit_player_score_name_font_size),
									(int) context.getResources().getDimension(R.dimen.edit_player_score_score_font_size));
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// Equal weight 1 for both cells splits the row's width evenly between two players.
		params.weight = 1;
		firstRow.addView(playerRowV1, params);
		// Taps on any cell go to this object; the ViewHolder stored as the tag carries the cell's
		// playerIndex.
		playerRowV1.setOnClickListener(this);
		viewArray[0] = playerRowV1;
		
		final View playerRowV2 = layoutInflater.inflate(R.layout.score_edit_player_row, null);

		rowHolder = new ViewHolder(playerRowV2);
		rowHolder.playerIndex = 1;

		playerRowV2.setTag(rowHolder);	
		ivIcon = rowHolder.getPlayerPicView();
		ivIcon.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.convertDipsToPixels(44, context), LinearLayout.LayoutParams.FILL_PARENT, -1));		
		setTextFontSize(rowHolder, (int)context.getResources().getDimension(R.dimen.edit_player_score_name_font_size),
									(int) context.getResources().getDimension(R.dimen.edit_player_score_score_font_size));
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.weight = 1;
		firstRow.addView(playerRowV2, params);
		playerRowV2.setOnClickListener(this);
		viewArray[1] = playerRowV2;
		
		// The first row holds players 0 and 1 and is added first, so it sits on top.
		containerLayout.addView(firstRow);
		
		
		final LinearLayout secondRow = new LinearLayout(context);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.weight = 1;
		secondRow.setLayoutParams(params);
		secondRow.setOrientation(LinearLayout.HORIZONTAL);
		
		final View playerRowV3 = layoutInflater.inflate(R.layout.score_edit_player_row, null);
		rowHolder = new ViewHolder(playerRowV3);
		rowHolder.playerIndex = 2;

		ivIcon = rowHolder.getPlayerPicView();
		ivIcon.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.convertDipsToPixels(44, context), LinearLayout.LayoutParams.FILL_PARENT, -1));
		setTextFontSize(rowHolder, (int)context.getResources().getDimension(R.dimen.edit_player_score_name_font_size),
									(int) context.getResources().getDimension(R.dimen.edit_player_score_score_font_size));
		// Here the tag is set after sizing rather than before, which changes nothing, since the
		// holder was already built from the view.
		playerRowV3.setTag(rowHolder);	
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.weight = 1;
		secondRow.addView(playerRowV3, params);
		playerRowV3.setOnClickListener(this);
		viewArray[2] = playerRowV3;
		
		final View playerRowV4 = layoutInflater.inflate(R.layout.score_edit_player_row, null);
		rowHolder = new ViewHolder(playerRowV4);
		rowHolder.playerIndex = 3;

		ivIcon = rowHolder.getPlayerPicView();
		ivIcon.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.convertDipsToPixels(44, context), LinearLayout.LayoutParams.FILL_PARENT, -1));
		setTextFontSize(rowHolder, (int)context.getResources().getDimension(R.dimen.edit_player_score_name_font_size),
									(int) context.getResources().getDimension(R.dimen.edit_player_score_score_font_size));
		playerRowV4.setTag(rowHolder);	
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.weight = 1;
		secondRow.addView(playerRowV4, params);
		playerRowV4.setOnClickListener(this);
		viewArray[3] = playerRowV4;
		
		// The bottom row holds players 2 and 3.
		containerLayout.addView(secondRow);
		
		return containerLayout;
	}

}
