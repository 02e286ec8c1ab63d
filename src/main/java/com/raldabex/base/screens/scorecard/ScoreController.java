package com.raldabex.base.screens.scorecard;

import android.app.Activity;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.model.GameResult;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.PlayerResult;

/**
 * Controller for score manipulations on {@link EditScoreScreen}.
 */
public class ScoreController {

	private PlayerResult[] playerResults;
	private EditScoreScreen view;
	private ScoreCardController controller;
	private UiPickerController uiPickerController;
	
	private RaldabexData data;
	
	/**
	 * The context must be the EditScoreScreen itself, and its application a RaldabexApplication, or
	 * the casts below throw ClassCastException. The player results array is read once here and
	 * reused for every later call.
	 */
	public ScoreController(Activity context) {
		RaldabexApplication app = (RaldabexApplication) context.getApplicationContext();
		data = app.getRaldabexData();
		playerResults = data.getPlayersResults();
		view = (EditScoreScreen) context;
		controller = new ScoreCardController(context);
		uiPickerController = new UiPickerController(context);
	}
	
	/**
	 * Saves player's score.
	 * 
	 * @param playerIndex index of player
	 * @param score score of a single player
	 * @param putt putt
	 * @param scoreLabel formatted string; E, SK, etc.
	 */
	public void savePlayerResult(int playerIndex, int score, int putt, String scoreLabel) {
		// The score is stored before the view is updated, because updatePlayerView reads the
		// running total from the stored results.
		saveScore(score, putt, scoreLabel, playerIndex);
		updatePlayerView(score, putt, scoreLabel, playerIndex);
		// Any other player who has no score on this hole yet is given the default score.
		saveDefaultOtherPlayersResult(playerIndex);
	}
	
	/**
	 * Saves default results for other players that were not selected in previous
	 * screens.
	 */
	public void saveDefaultPlayersResult() {
		// -1 matches no player, so every player gets a default result
		saveDefaultOtherPlayersResult(-1);
	}
	
	/**
	 * Save default score for all players when none of the score button was clicked.
	 */
	private void saveDefaultOtherPlayersResult(int excludedPlayerIndex) {
		int currentHoleNumber = data.getCurrentHoleNumber();
		for (int i = 0; i < playerResults.length; i++) {
			if (excludedPlayerIndex != i) {
				GameResult[] gameResults = playerResults[i].getGameResults();
				// Only holes not yet played get the default, so a score already entered for
				// another player is never overwritten.
				if (gameResults[currentHoleNumber].isHoleNotPlayed()) {
					UiPickerScoreModel defaultScoreLabel = uiPickerController.getDefaultScoreLabel();
					// Default results always use 2 putts. scoreValue must parse as an int, or
					// NumberFormatException is thrown.
					saveScore(Integer.parseInt(defaultScoreLabel.scoreValue),
							2,
							defaultScoreLabel.scoreTitle,
							i);
					updatePlayerView(Integer.parseInt(defaultScoreLabel.scoreValue),
							2,
							defaultScoreLabel.scoreTitle,
							i);
				} 
			}
		}
	}
	
	/**
	 * Saves current score to the current hole.
	 */
	private void saveScore(int score, int putt, String scoreLabel, int playerIndex) {
		GameResult[] gameResults = playerResults[playerIndex].getGameResults();
		int currentHoleNumber = data.getCurrentHoleNumber();
		gameResults[currentHoleNumber].setPutt(putt);
		gameResults[currentHoleNumber].setScore(score);
		gameResults[currentHoleNumber].setScoreStr(scoreLabel);
		// The virtual player index is recounted only for players valid for NET counting under the
		// current score system. The player index must be set first, because the count works on it,
		// and is put back after, because it is the player the score card shows.
		if (playerResults[playerIndex].getGolfPlayer().isValidForNETCounting(data, controller.getScoreSystem())) {
			int shownPlayerIndex = controller.getCurrentGolfPlayerIndex();
			controller.setPlayerIndex(playerIndex);
			controller.countVirtualPlayerIndex();
			controller.setPlayerIndex(shownPlayerIndex);
		}
	}
	
	/**
	 * The player view of the {@link EditScoreScreen} is updated with the current score.
	 * 
	 * @param score score of a single player
	 * @param putt putt
	 * @param scoreLabel formatted string; E, SK, etc.
	 * @param playerIndex index of player
	 */
	private void updatePlayerView(int score, int putt, String scoreLabel,
			int playerIndex) {
		String total = playerResults[playerIndex].getTotalScoreMinusParStringValue();
		String scoreToDisplay = String.valueOf(score);
		String scoreLabelToDisplay = scoreLabel;
		// A score and putt of both zero is shown as "X" instead of "0".
		if (putt == 0 && score == 0) scoreToDisplay = "X";
		view.setPlayerViewData(playerIndex, scoreToDisplay, scoreLabelToDisplay,
				total);
	}
	
	/**
	 * Returns result of a player / index of player must be specified.
	 * 
	 * @param playerIndex index of player
	 * @return game result of the given player for the current hole
	 */
	public GameResult getPlayerResultForCurrenHole(int playerIndex) {
		GameResult[] gameResults = playerResults[playerIndex].getGameResults();
		int currentHoleNumber = data.getCurrentHoleNumber();
		return gameResults[currentHoleNumber];
	}
}
