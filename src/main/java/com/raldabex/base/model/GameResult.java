/*
 * Holds one hole's result for a player: raw score, putts, par and an allowance gsValue that is
 * added to net points and subtracted from the net stroke count, plus round totals set from
 * outside. setScore, setPar and setGsValue each recompute derived values from the current fields,
 * so call order matters; setPar refreshes both point values but leaves the net stroke count alone.
 * getScoreValue and getRoundScoreValue pick one value by scoring mode and type.
 */
package com.raldabex.base.model;

import android.text.TextUtils;

import java.io.Serializable;

public final class GameResult implements Serializable {
	private static final long serialVersionUID = 3897249275589300486L;
	public static final int EMPTY = -100;
	private int score;
	private int putt;
	private int par;
	/**
	 * Points stay -1 until setScore, setPar or, for net, setGsValue runs; after that they are
	 * never below 0.
	 */
	private int netValue = -1;


	private int grossValue = -1;
	private int gsValue;
	private String scoreStr = "";

	private int  hcp;
	private int roundStbNet = 0;
	private int roundStbGross = 0;
	private int roundStrokeNet = 0;
	private int roundStrokeGross = 0;
	private int roundPutt = 0;
	
	private int scoreNet;
	private int escScore;
	
	public GameResult() {
		
	}
	public GameResult(int score, int putt, int par) {
		this.score = score;
		this.putt = putt;
		this.par = par;
	}

	public int getScore() {
		return score;
	}

	public int getStrokeGross() {
		return getEscScore();
	}
	
	public int getStrokeNet() {
		return scoreNet;
	}

	public void setStrokeNet(int strokeNet) {
		this.scoreNet = strokeNet;
	}
	
	/**
	 * Points use the new score with the current par and gsValue, and the ESC score is reset to the
	 * raw score, so any adjusted ESC value must be set after this call.
	 */
	public void setScore(int score) {
		this.score = score;
		updateGrossSTBValue();
		updateNetValue();
		setEscScore(score);
		// Example: score 5 with gsValue 1 gives a net stroke count of 4.
		scoreNet = score - gsValue;
	}

	public int getEscScore() {
		return escScore;
	}
	
	public void setEscScore(int escScore) {
		this.escScore = escScore;
	}
	
	public int getPutt() {
		return putt;
	}

	public void setPutt(int putt) {
		this.putt = putt;
	}

	public int getPar() {
		return par;
	}

	/**
	 * scoreNet depends only on score and gsValue, so it is not touched here.
	 */
	public void setPar(int par) {
		this.par = par;
		updateGrossSTBValue();
		updateNetValue();
	}

	public int getNetValue() {
		return netValue;
	}

	public int getGrossValue() {
		return grossValue;
	}

	public int getGsValue() {
		return gsValue;
	}

	/**
	 * Gross points ignore the allowance, so only the net values are refreshed.
	 */
	public void setGsValue(int gsValue) {
		this.gsValue = gsValue;
		scoreNet = score - gsValue;
		updateNetValue();
	}

	private void updateGrossSTBValue() {
		// Example: par 4, score 5 gives 4+2-5 = 1 point; score 7 gives -1, clamped to 0, and an
		// unset score of 0 also yields 0.
		this.grossValue = par + 2 - score;
		if (grossValue < 0 || score == 0) {
			this.grossValue = 0;
		}
	}

	private void updateNetValue() {
		// Example: par 4, gsValue 1, score 5 gives 4+2+1-5 = 2 points.
		this.netValue = par + 2 + gsValue - score;
		if (netValue < 0 || score == 0) {
			this.netValue = 0;
		}
	}

	/**
	 * Score 3 on par 4 gives "-1"; positive differences carry no plus sign.
	 */
	public String getDiff() {
		int result = score - par;
		String val = String.valueOf(result);
		return val;
	}

	public String getScoreStr() {
		return scoreStr;
	}

	public void setScoreStr(String scoreStr) {
		this.scoreStr = scoreStr;
	}

	/**
	 * Text entered with no numbers means not recorded, while no text at all means not played;
	 * TextUtils.isEmpty treats null as empty.
	 */
	public boolean isResultNotRecorded() {
		return score == 0 && putt == 0 && !TextUtils.isEmpty(scoreStr);
	}

	public boolean isHoleNotPlayed() {
		return score == 0 && putt == 0 && TextUtils.isEmpty(scoreStr);
	}

	@Override
	public String toString() {
		// Renders only the allowance, not the score.
		return String.valueOf(gsValue);
	}

	public int getRoundStbNet() {
		return roundStbNet;
	}

	public void setRoundStbNet(int roundStbNet) {
		this.roundStbNet = roundStbNet;
	}

	public int getRoundStbGross() {
		return roundStbGross;
	}

	public void setRoundStbGross(int roundStbGross) {
		this.roundStbGross = roundStbGross;
	}

	public int getRoundStrokeNet() {
		return roundStrokeNet;
	}

	public void setRoundStrokeNet(int roundStrokeNet) {
		this.roundStrokeNet = roundStrokeNet;
	}

	public int getRoundStrokeGross() {
		return roundStrokeGross;
	}

	public void setRoundStrokeGross(int roundStrokeGross) {
		this.roundStrokeGross = roundStrokeGross;
	}

	public int getRoundPutt() {
		return roundPutt;
	}

	public void setRoundPutt(int roundPutt) {
		this.roundPutt = roundPutt;
	}
	
	public boolean isEmpty() {
		// Unlike isHoleNotPlayed, putts are ignored and a null scoreStr does not count as empty.
		return 0 == score && "".equals(getScoreStr());
	}
	
	public boolean isNotRecorded() {
		return 0 == score && 0 == putt;
	}
	
	public boolean hasValue() {
		// True when the score is nonzero, or when it is 0 but putts are nonzero and scoreStr is
		// not "".
		return !isEmpty() && !isNotRecorded(); 
	}
	
	public int getHcp() {
		return hcp;
	}
	
	public void setHcp(int hcp) {
		this.hcp = hcp;
	}	
		
	// scoreMode: 1 = stableford, 2 = putt, otherwise stroke; scoreType: 0 = net, otherwise gross
	public int getScoreValue(int scoreMode, int scoreType) {
		if (scoreMode == 1) {
			return scoreType == 0 ? getNetValue() : getGrossValue();
		} else if (scoreMode == 2) {
			return getPutt();
		}
		return scoreType == 0 ? getStrokeNet() : getStrokeGross();
	}
	
	/**
	 * Same mode and type selection as getScoreValue, applied to the round totals.
	 */
	public int getRoundScoreValue(int scoreMode, int scoreType) {
		if (scoreMode == 1) {
			return scoreType == 0 ? getRoundStbNet() : getRoundStbGross();
		} else if (scoreMode == 2) {
			return getRoundPutt();
		}
		return scoreType == 0 ? getRoundStrokeNet() : getRoundStrokeGross();
	}
	
}
