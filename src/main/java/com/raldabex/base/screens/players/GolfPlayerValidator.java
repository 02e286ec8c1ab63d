/*
 * Checks whether a player's tee data fits the currently selected golf course. doValidate passes
 * when there is no selected course or the course has no net score list. Otherwise one
 * NetScoreSystem entry must match the player's color, sex, slope and sss exactly. The player must
 * be set, through a constructor or setGolfPlayer, before either validate method is called.
 */
package com.raldabex.base.screens.players;

import android.content.Context;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.GolfPlayer;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.NetScoreSystem;
import com.raldabex.base.service.Validator;

import java.util.List;

public class GolfPlayerValidator implements Validator {

	private String validationMessage;

	private GolfPlayer golfPlayer;

	private Context context;

	public GolfPlayerValidator(Context context, GolfPlayer golfPlayer) {
		this(context);
		this.golfPlayer = golfPlayer;
	}
	
	/**
	 * The message starts empty and nothing in this class changes it.
	 */
	public GolfPlayerValidator(Context context) {
		this.context = context;
		this.validationMessage = "";
	}
	
	public void setGolfPlayer(GolfPlayer golfPlayer) {
		this.golfPlayer = golfPlayer;
	}

	@Override
	public boolean validate() {
		return doValidate();
	}
	
	@Override
	public String getValidationMessage() {
		return validationMessage;
	}
	
	/**
	 * A golf depart of -1 passes at once; any other value runs the full course check.
	 */
	public boolean validateNetScoreSystem() {
		boolean isValid = golfPlayer.getGolfDepart() == -1 ? true : false;
		return isValid ? true : doValidate();
	}
	
	private boolean doValidate() {
		RaldabexData data = ((RaldabexApplication) context.getApplicationContext()).getRaldabexData();
		GolfCourse golfCourse = data.getSelectedGolfCourse();
		List<NetScoreSystem> netScoreList = golfCourse != null ? golfCourse.getNetScoreList() : null;
		boolean isValid = false;
		if (netScoreList != null) {
			// The first entry matching all four values ends the loop as valid; no match leaves the
			// result false.
			for (NetScoreSystem netScore : netScoreList) {
				boolean slopeAndSssFit = netScore.getSlopeValue() == golfPlayer.getSlope() && netScore.getSssValue() == golfPlayer.getSss();
				if (netScore.getPlayerColor() == golfPlayer.getGolfDepart()
						&& netScore.getPlayerSex() == golfPlayer.getSex() && slopeAndSssFit) {
					isValid = true;
					break;
				}
			}
		} else {
			isValid = true;
		}
		return isValid;
	}

}
