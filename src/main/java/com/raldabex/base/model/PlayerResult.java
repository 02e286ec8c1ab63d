/*
 * Holds one player's per-hole GameResult array and derives totals from it for the whole round, for
 * the front nine (indices 0-8) or for the back nine (from index 9, capped at 18).
 * updateRoundScores writes running totals into each hole, and getTotalRoundScore then reads them,
 * so updateRoundScores has to run first. hcp and virtualPlayerIndex start at -1 as an unset
 * marker.
 */
package com.raldabex.base.model;

import java.io.Serializable;
import java.text.DecimalFormat;

public final class PlayerResult implements Serializable {
	
	private static final long serialVersionUID = 4355891736609122436L;
	
	/**
	 * Keeps at most one fraction digit and drops a zero one, so 12.0 formats as 12 and 5.4 as 5.4.
	 */
	private static final DecimalFormat DECIMAL_FORMAT  = new DecimalFormat("#.#");

	private GameResult[] gameResults;

	private GolfPlayer golfPlayer;
	
	private float virtualPlayerIndex = -1;
	private float hcp = -1;
	private float playingHcp = 0;
	
	private String formatedIndex;
	private String formatedVirtualIndex;
	
	/**
	 * True when no hole has a score above zero, which includes an empty array.
	 */
	private boolean checkGameNotPlayed(){
		boolean ret = true;
		for(GameResult gameResult : gameResults){
			if(gameResult.getScore() > 0){
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * Two results are equal when their players share an id, whatever their scores.
	 */
	@Override
	public boolean equals(Object o){
		boolean ret = false;
		if(o instanceof PlayerResult){
			PlayerResult pr = (PlayerResult) o;
			if(golfPlayer.getId() == pr.getGolfPlayer().getId()){
				ret = true;
			}
		}
		return ret;
	}

	public GameResult[] getGameResults() {
		return gameResults;
	}

	public GolfPlayer getGolfPlayer() {
		return golfPlayer;
	}	

	public float getHcp() {
		return hcp;
	}

	public String getFormatedIndex() {
		return formatedIndex;
	}

	public String getFormatedVirtualIndex() {
		return formatedVirtualIndex;
	}
	
	public float getPlayingHcp() {
		return playingHcp;
	}
	
	public int getTotalGrossStbValue() {
		int grossStbTotal = 0;
		for (GameResult gameResult : gameResults) {
			// A hole with a gross value of -1 is skipped so that it does not lower the total.
			if (gameResult.getGrossValue() != -1) {
				grossStbTotal += gameResult.getGrossValue();
			}
		}
		return grossStbTotal;
	}
	
	public int getTotalNetStbValue() {
		int netStbTotal = 0;
		if (gameResults == null) return netStbTotal;
		for (GameResult gameResult : gameResults) {
			if (gameResult.getNetValue() != -1) {
				netStbTotal += gameResult.getNetValue();
			}
		}
		return netStbTotal;
	}
	
	public int getTotalParValue(int scoreMode, int scoreType) {
		return getTotalParValue(0, gameResults.length, scoreMode, scoreType);
	}
	
	public int getTotalParOut(int scoreMode, int scoreType) {
		return getTotalParValue(0, getEndIndexOut(), scoreMode, scoreType);
	}
	
	public int getTotalParIn(int scoreMode, int scoreType) {
		return hasInValues() ? getTotalParValue(9, getEndIndexIn(), scoreMode, scoreType) : 0;
	}
	
	protected int getTotalParValue(int startIndex, int endIndex, int scoreMode, int scoreType) {
		int totalParValue = 0;
		// modes 1 and 2 count a fixed value of 2 per hole
		if (scoreMode == 1 ||
				scoreMode == 2) {
			totalParValue = (endIndex - startIndex) * 2;
			return totalParValue;
		} 
		// Otherwise sums hole pars over [startIndex, endIndex); on a 27-hole array the back nine
		// covers indices 9 to 17.
		for (int i = startIndex; i < endIndex; i++) {
			totalParValue += gameResults[i].getPar();
		}
		
		return totalParValue;
	}
	
	public int getTotalPuttValue() {
		return getTotalScore(2, 0);
	}
	
	public int getTotalScoreOut(int scoreMode, int scoreType) {
		return getTotalScore(0, getEndIndexOut(), scoreMode, scoreType);
	}
	
	public int getTotalScoreIn(int scoreMode, int scoreType) {
		return hasInValues() ? getTotalScore(9, getEndIndexIn(), scoreMode, scoreType) : 0;
	}

	public int getTotalScore(int scoreMode, int scoreType) {
		return getTotalScore(0, getGameResults().length, scoreMode, scoreType);
	}
	
	/**
	 * Adds each hole's score for the given mode and type over [startIndex, endIndex), leaving out
	 * null holes, holes with no value and negative values.
	 */
	protected int getTotalScore(int startIndex, int endIndex, int scoreMode, int scoreType) {
		int totalScore = 0;
		for (int i = startIndex; i < endIndex; i++) {
			if (gameResults[i] == null) {
				continue;
			}
			if (gameResults[i].hasValue()) {
				int value = gameResults[i].getScoreValue(scoreMode, scoreType);
				// validate value if it is valid
				// then add to total score
				if (value >= 0) {
					totalScore += value;
				}
			}
		}
		return totalScore;
	}
	
	public int getTotalRoundScoreIn(int scoreMode, int scoreType) {
		return hasInValues() ? getTotalRoundScore(9, getEndIndexIn(), scoreMode, scoreType) : 0;
	}
	
	public int getTotalRoundScoreOut(int scoreMode, int scoreType) {
		return getTotalRoundScore(0, getEndIndexOut(), scoreMode, scoreType);
	}

	public int getTotalRoundScore(int scoreMode, int scoreType) {
		return getTotalRoundScore(0, getGameResults().length, scoreMode, scoreType);
	}
	
	/**
	 * Round values are running totals, so the last hole in range that has a value already holds
	 * the sum, and the loop walks backward to find it. For the back nine it subtracts the running
	 * total stored at index 8: 5 after hole 9 and 12 after hole 18 give 7. A range with no value
	 * yields 0.
	 */
	public int getTotalRoundScore(int startIndex, int endIndex, int scoreMode, int scoreType) {
		int totalScore = 0;
		int baseValue = 0;
		
		if (startIndex >= 9) {
			baseValue = gameResults[8].getRoundScoreValue(scoreMode, scoreType);
		}
		for (int i = endIndex - 1; i >= startIndex; --i) {
			if (gameResults[i] == null) {
				continue;
			}
			if (gameResults[i].hasValue()) {
				totalScore = gameResults[i].getRoundScoreValue(scoreMode, scoreType) - baseValue;
				break;
			}
		}
		return totalScore;
	}
	
	/**
	 * A 6-hole array ends the front nine at 6 and has no back nine.
	 */
	protected int getEndIndexOut() {
		return getGameResults().length <= 9 ? getGameResults().length : 9;
	}

	protected int getEndIndexIn() {
		return getGameResults().length <= 18 ? getGameResults().length : 18;
	}
	
	protected boolean hasInValues() {
		return getGameResults().length > 9;
	}
	
	/**
	 * Shows E both for a round at par and for a round with nothing scored. Otherwise the value is
	 * signed, so 3 gives (+3) and -2 gives (-2).
	 */
	public String getTotalScoreMinusParStringValue(){
		String ret;
		int res = getTotalScoreParDiffValue();
		if(res == Integer.MIN_VALUE){
			ret = "(E)";
		} else if(res == 0){
			ret = "(E)";
		} else {
			ret = String.format("(%+d)", res);
		}
		return ret;
	}
	
	/**
	 * Returns Integer.MIN_VALUE when nothing was scored. Otherwise sums ESC score minus par over
	 * the holes whose ESC score is nonzero, so an unplayed hole does not add its par.
	 */
	public int getTotalScoreParDiffValue(){
		int fullScoreValue = 0;
		if(checkGameNotPlayed()){
			fullScoreValue = Integer.MIN_VALUE;
		} else {
			for(GameResult gameResult : gameResults){
				if(gameResult.getEscScore() != 0)
					fullScoreValue += gameResult.getEscScore() - gameResult.getPar();
			}
		}
		return fullScoreValue;
	}

	public int getTotalScoreValue() {
		int totalScoreValue = 0;
		for(GameResult gameResult : gameResults){
			totalScoreValue += gameResult.getEscScore();
		}
		return totalScoreValue;
	}
	
	/**
	 * Takes the player's index lazily while the field is still -1; this path does not set
	 * formatedVirtualIndex.
	 */
	public float getVirtualIndex(){
		if(virtualPlayerIndex == -1){
			virtualPlayerIndex = golfPlayer.getIndex();
		}
		return virtualPlayerIndex;
	}

	public void setGameResults(GameResult[] gameResults) {
		this.gameResults = gameResults;
	}

	/**
	 * Fills hcp only while it is negative, so calling setHcp first keeps that value instead of the
	 * player's index.
	 */
	public void setGolfPlayer(GolfPlayer golfPlayer) {
		this.golfPlayer = golfPlayer;
		
		if(hcp < 0){
			setHcp(golfPlayer.getIndex());
		}
	}

	public void setHcp(float hcp) {
		this.hcp = hcp;
		this.formatedIndex = DECIMAL_FORMAT.format(hcp);
	}

	public void setPlayingHcp(float playingHcp) {
		this.playingHcp = playingHcp;
	}
	public void setVirtualPlayerIndex(float virtualPlayerIndex) {
		this.virtualPlayerIndex = virtualPlayerIndex;
		this.formatedVirtualIndex = DECIMAL_FORMAT.format(virtualPlayerIndex);
	}

	public void updateEscScore(ScoreSystem scoreSystem){
		for(GameResult gr : getGameResults()){
			scoreSystem.applyEsc((int)getPlayingHcp(), getGameResults().length, gr);
		}
	}
	
	/**
	 * Writes into each hole the running totals through that hole: stroke values against par, putts
	 * against 2 and Stableford points against 2. Stroke and putt sums take only holes that are
	 * neither empty nor unrecorded, Stableford sums take any non-empty hole, and a skipped hole
	 * carries the previous total. Gross strokes of 5 on a par 4 and then 3 on a par 3 give a
	 * running gross stroke value of 1 on both holes.
	 */
	public void updateRoundScores() {
		if (gameResults == null) return;
		int i;
		int roundStbNet = 0;
		int roundStbGross = 0;
		int roundStrokeNet = 0;
		int roundStrokeGross = 0;
		int roundPutt = 0;
		GameResult gr;
		for(i = 0; i < gameResults.length; i++) {
			gr = gameResults[i];
			if (gr == null) {
				continue;
			}
			if (gr != null) {
				if (!gr.isEmpty() && !gr.isNotRecorded()) {
					roundStrokeNet += gr.getStrokeNet() - gr.getPar();
					roundStrokeGross += gr.getStrokeGross() - gr.getPar();
					roundPutt += gr.getPutt() - 2;
				}
			}
			if ((gr != null) && (!gr.isEmpty())) {
				roundStbNet += gr.getNetValue() - 2;
				roundStbGross += gr.getGrossValue() - 2;
			}
			gr.setRoundPutt(roundPutt);
			gr.setRoundStbGross(roundStbGross);
			gr.setRoundStbNet(roundStbNet);
			gr.setRoundStrokeGross(roundStrokeGross);
			gr.setRoundStrokeNet(roundStrokeNet);
		}
	}

	public float getSlope() {
		return getGolfPlayer().getSlope();
	}
	
	public float getSss() {
		return getGolfPlayer().getSss();
	}
	
	public int getTeeshotColor() {
		return getGolfPlayer().getTeeshotColor();
	}
}
