/*
 * Serializable value tying a player sex and tee color to a slope and SSS figure, with two shared
 * preset instances, one per sex, whose other fields are all -1.
 */
package com.raldabex.base.model;

import java.io.Serializable;

public class NetScoreSystem implements Serializable {

	private static final long serialVersionUID = -6008931299068557039L;
	
	/**
	 * Created once in the static block below and shared by every caller, so setting a field on
	 * either one changes it for all its users.
	 */
	public static NetScoreSystem MISSING_LABEL_LADY;
	public static NetScoreSystem MISSING_LABEL_MAN;

	static {
		MISSING_LABEL_LADY = new NetScoreSystem();
		MISSING_LABEL_LADY.setPlayerColor(-1);
		MISSING_LABEL_LADY.setPlayerSex(PlayerSex.LADY);
		MISSING_LABEL_LADY.setSlopeValue(-1);
		MISSING_LABEL_LADY.setSssValue(-1);
		
		MISSING_LABEL_MAN = new NetScoreSystem();
		MISSING_LABEL_MAN.setPlayerColor(-1);
		MISSING_LABEL_MAN.setPlayerSex(PlayerSex.MEN);
		MISSING_LABEL_MAN.setSlopeValue(-1);
		MISSING_LABEL_MAN.setSssValue(-1);
	}
	
	/**
	 * Holds a PlayerSex constant.
	 */
	private int playerSex;		// 0 - kobieta, 1 - mezczyzna
	private int playerColor;
	private int slopeValue;			// slope
	private float sssValue;			// sss
	
	

	public int getPlayerSex() {
		return playerSex;
	}

	public void setPlayerSex(int playerSex) {
		this.playerSex = playerSex;
	}

	public int getPlayerColor() {
		return playerColor;
	}

	public void setPlayerColor(int playerColor) {
		this.playerColor = playerColor;
	}

	public int getSlopeValue() {
		return slopeValue;
	}

	public void setSlopeValue(int slopeValue) {
		this.slopeValue = slopeValue;
	}

	public float getSssValue() {
		return sssValue;
	}

	public void setSssValue(float sssValue) {
		this.sssValue = sssValue;
	}
	
}
