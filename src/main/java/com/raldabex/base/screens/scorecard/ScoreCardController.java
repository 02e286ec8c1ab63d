/*
 * Computes score-card totals, Stableford points, playing-handicap strokes and a virtual index for
 * one player at a time, always the one at the static player index. Every query reads the shared
 * players-results array from the application data at that index, which getCurrentGolfPlayerIndex
 * resets to 0 when it falls outside the selected-players list. Half-card queries take a view id:
 * SCORE_CARD_FIRST covers holes 0 to 8, any other id covers hole 9 to the end of the results.
 * Handicap work runs updatePlayingHcp, then distributeGsOverHoles, which calls countGsNumber for
 * each player and spreads the strokes over holes before ESC scores are recomputed.
 */
package com.raldabex.base.screens.scorecard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.model.GameResult;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.GolfPlayer;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.PlayerResult;
import com.raldabex.base.model.ScoreSystem;
import com.raldabex.base.model.hole.Hole;
import com.raldabex.base.utils.ScoreUtils;

import java.util.Arrays;
import java.util.List;

public final class ScoreCardController {
	private final static String TAG = ScoreCardController.class.getSimpleName();

	/**
	 * Static, so every controller instance and every screen using one shares the same current
	 * player; it may hold an out-of-range value until getCurrentGolfPlayerIndex corrects it.
	 */
	private static int golfPlayerIndex;

	/**
	 * Only a default; the constructor replaces it with the persisted selection.
	 */
	private ScoreSystem scoreSystem = ScoreSystem.EGA;

	private GolfCourse selectedGolfCourse;

	private RaldabexData raldabexData;

	private static int MAX_ALLOWED_GS_ENGLAND_MEN = 28;
	private static int MAX_ALLOWED_GS_ENGLAND_WOMEN = 36;

	/**
	 * The application context must be a RaldabexApplication or the cast throws. The selected
	 * course is captured once here, and findHoleByHcp and getHoleHcps keep using that reference.
	 */
	public ScoreCardController(Context activity) {
		raldabexData = ((RaldabexApplication) activity.getApplicationContext())
				.getRaldabexData();
		selectedGolfCourse = raldabexData.getSelectedGolfCourse();
		scoreSystem = ScoreSystem.readSelected(activity);
	}

	public void setScoreSystem(ScoreSystem scoreSystem) {
		this.scoreSystem = scoreSystem;
	}

	/**
	 * Returns 0 when the current player has no result yet; the two methods below follow the same
	 * pattern, with "" as the empty value for the string form.
	 */
	public int calculateFullTotalValue() {
		int index = getCurrentGolfPlayerIndex();
		int strTotal = 0;
		PlayerResult[] playerResults = raldabexData.getPlayersResults();
		if (playerResults[index] != null) {
			strTotal = playerResults[index].getTotalScoreValue();
		}
		return strTotal;
	}

	public int calculateFullPuttValue() {
		int index = getCurrentGolfPlayerIndex();
		int strTotal = 0;
		PlayerResult[] playerResults = raldabexData.getPlayersResults();
		if (playerResults[index] != null) {
			strTotal = playerResults[index].getTotalPuttValue();
		}
		return strTotal;
	}

	public String calculateFullScoreValue() {
		String strTotal = "";
		int index = getCurrentGolfPlayerIndex();
		PlayerResult[] playerResults = raldabexData.getPlayersResults();
		if (playerResults[index] != null) {
			strTotal = playerResults[index].getTotalScoreMinusParStringValue();
		}
		return strTotal;
	}

	/**
	 * The front loop is bounded by both 9 and the array length, so a short results array is safe.
	 * The back loop starts at 9, so a 9-hole result yields 0 for the back card. Null hole entries
	 * add nothing.
	 */
	public int countTotalPuttValue(int scoreCardViewId) {
		int strTotal = 0;
		int index = getCurrentGolfPlayerIndex();
		PlayerResult[] playerResults = raldabexData.getPlayersResults();
		if (playerResults[index] != null) {
			GameResult[] gameResults = playerResults[index].getGameResults();
			int id = scoreCardViewId;
			if (id == ScoreCardScreen.SCORE_CARD_FIRST) {
				for (int i = 0; i < 9; i++) {
					if ((i < gameResults.length) && (gameResults[i] != null)) {
						strTotal += gameResults[i].getPutt();
					}
				}
			} else {
				for (int i = 9; i < gameResults.length; i++) {
					if ((i < gameResults.length) && (gameResults[i] != null)) {
						strTotal += gameResults[i].getPutt();
					}
				}
			}

		}

		return strTotal;
	}

	/**
	 * Sums ESC strokes and ESC minus par per hole. The front card filters on raw score being
	 * non-zero, the back card on ESC score being non-zero. Example: ESC total 40 over par 36 gives
	 * "40 (+4)"; a total equal to par, or no counted holes, gives "40 (E)" or "0 (E)".
	 */
	public String countTotalScoreValue(int scoreCardViewId) {
		int egaScoreTotal = 0;
		int egaScoreValueTotal = 0;
		int index = getCurrentGolfPlayerIndex();
		PlayerResult[] playerResults = raldabexData.getPlayersResults();
		if (playerResults[index] != null) {
			GameResult[] gameResults = playerResults[index].getGameResults();
			int id = scoreCardViewId;
			if (id == ScoreCardScreen.SCORE_CARD_FIRST) {
				for (int i = 0; i < 9; i++) {
					if ((i < gameResults.length) && (gameResults[i] != null)
							&& (gameResults[i].getScore() != 0)) {
						egaScoreTotal += gameResults[i].getEscScore();
					}
					if ((i < gameResults.length) && (gameResults[i] != null)
							&& (gameResults[i].getScore() != 0)) {
						egaScoreValueTotal += (gameResults[i].getEscScore() - gameResults[i].getPar());
					}
				}
			} else {
				for (int i = 9; i < gameResults.length; i++) {

					if ((i < gameResults.length) && (gameResults[i] != null)
							&& (gameResults[i].getEscScore() != 0)) {
						egaScoreTotal += gameResults[i].getEscScore();
					}
					if ((i < gameResults.length) && (gameResults[i] != null)
							&& (gameResults[i].getEscScore() != 0)) {
						egaScoreValueTotal += (gameResults[i].getEscScore() - gameResults[i].getPar());
					}
				}
			}

		}
		return (egaScoreValueTotal != 0) ? String.format("%1$d (%2$+d)",
				egaScoreTotal, egaScoreValueTotal) : String.format(
				"%1$d (E)", egaScoreTotal);

	}

	/*
	 * just score value without plus and minus, going out or going in
	 */
	public String getTotalScoreValue(int scoreCardViewId) {
		// Uses the score mode and type held statically by MultiScoreCardView, so the result
		// changes when that view's mode changes; "" when there is no result.
		int egaScoreValueTotal = 0;
		int index = getCurrentGolfPlayerIndex();
		PlayerResult[] playerResults = raldabexData.getPlayersResults();
		if (playerResults[index] == null)
			return "";
		int id = scoreCardViewId;
		if (id == ScoreCardScreen.SCORE_CARD_FIRST) {
			egaScoreValueTotal = playerResults[index].getTotalScoreOut(
					MultiScoreCardView.getScoreMode(),
					MultiScoreCardView.getScoreType());

		} else {
			egaScoreValueTotal = playerResults[index].getTotalScoreIn(
					MultiScoreCardView.getScoreMode(),
					MultiScoreCardView.getScoreType());
		}
		return ScoreUtils.formatScoreValue(egaScoreValueTotal);

	}

	/*
	 * just round score value without plus and minus, going out or going in
	 */
	public String getTotalRoundScoreValue(int scoreCardViewId) {
		// Same flow as getTotalScoreValue, but with round-score totals and the round-score
		// formatter.
		int totalScore = 0;
		int index = getCurrentGolfPlayerIndex();
		PlayerResult[] playerResults = raldabexData.getPlayersResults();
		if (playerResults[index] == null)
			return "";
		int id = scoreCardViewId;
		if (id == ScoreCardScreen.SCORE_CARD_FIRST) {
			totalScore = playerResults[index].getTotalRoundScoreOut(
					MultiScoreCardView.getScoreMode(),
					MultiScoreCardView.getScoreType());

		} else {
			totalScore = playerResults[index].getTotalRoundScoreIn(
					MultiScoreCardView.getScoreMode(),
					MultiScoreCardView.getScoreType());
		}
		return ScoreUtils.formatRoundScoreValue(totalScore);

	}

	/**
	 * Slot j of the 9-element array holds hole startIndex + j; holes flagged as not recorded stay
	 * 0. Unlike the total methods, this requires a non-null result and non-null hole entries.
	 */
	public int[] countGrossSTBPoints(int scoreCardViewId) {
		int id = scoreCardViewId;
		int index = getCurrentGolfPlayerIndex();
		PlayerResult[] playerResults = raldabexData.getPlayersResults();
		int stbPoints[] = new int[9];
		GameResult[] gameResults = playerResults[index].getGameResults();

		int startIndex;
		int stopIndex;
		int j = 0;

		if (id == ScoreCardScreen.SCORE_CARD_FIRST) {
			startIndex = 0;
		} else {
			startIndex = 9;
		}

		if (id == ScoreCardScreen.SCORE_CARD_FIRST) {
			stopIndex = 9;
		} else {
			stopIndex = gameResults.length;
		}

		for (int i = startIndex; i < stopIndex; i++) {

			stbPoints[j] = 0;
			if (!gameResults[i].isResultNotRecorded()) {
				stbPoints[j] = gameResults[i].getGrossValue();
			}

			j++;
		}
		return stbPoints;
	}

	/**
	 * Same slot layout as countGrossSTBPoints, filled with net instead of gross points.
	 */
	public int[] countNetSTBPoints(int scoreCardViewId) {
		int id = scoreCardViewId;
		int index = getCurrentGolfPlayerIndex();
		PlayerResult[] playerResults = raldabexData.getPlayersResults();
		int stbPoints[] = new int[9];
		GameResult[] gameResults = playerResults[index].getGameResults();

		int startIndex;
		int stopIndex;
		int j = 0;

		if (id == ScoreCardScreen.SCORE_CARD_FIRST) {
			startIndex = 0;
		} else {
			startIndex = 9;
		}

		if (id == ScoreCardScreen.SCORE_CARD_FIRST) {
			stopIndex = 9;
		} else {
			stopIndex = gameResults.length;
		}

		for (int i = startIndex; i < stopIndex; i++) {

			stbPoints[j] = 0;
			if (!gameResults[i].isResultNotRecorded()) {
				stbPoints[j] = gameResults[i].getNetValue();
			}

			j++;
		}
		return stbPoints;
	}

	/**
	 * Whole-round net total; the -1 value is left out so it does not lower the sum.
	 */
	public int countNetSTBTotal() {
		int strTotal = 0;
		int index = getCurrentGolfPlayerIndex();

		PlayerResult[] playerResults = raldabexData.getPlayersResults();
		if (playerResults[index] != null) {
			GameResult[] gameResults = playerResults[index].getGameResults();
			if (gameResults != null) {
				for (GameResult gameResult : gameResults) {
					if (gameResult.getNetValue() != -1){
						strTotal += gameResult.getNetValue();
					}					
				}
			}
		}

		return strTotal;
	}

	// holes left blank count as two net points
	public int countNetSTBTotalForVirtualIndexCalculations() {
		int strTotal = 0;
		int index = getCurrentGolfPlayerIndex();
		PlayerResult[] playerResults = raldabexData.getPlayersResults();
		if (playerResults[index] != null) {
			GameResult[] gameResults = playerResults[index].getGameResults();
			if (gameResults != null) {
				for (GameResult gameResult : gameResults) {
					if (gameResult.isEmpty() || (gameResult.isNotRecorded()) ){
						if("".equals(gameResult.getScoreStr())){
							strTotal += 2;
						}						
					} else{
						strTotal += gameResult.getNetValue();
					}
				}
			}
		}
		return strTotal;
	}

	/**
	 * Per-half net total in which any negative hole value counts as 0 instead of lowering the
	 * total.
	 */
	public int countNetSTBTotal(int scoreCardViewId) {
		int id = scoreCardViewId;
		int strTotal = 0;
		int index = getCurrentGolfPlayerIndex();
		PlayerResult[] playerResults = raldabexData.getPlayersResults();
		if (playerResults[index] != null) {
			GameResult[] gameResults = playerResults[index].getGameResults();
			if (id == ScoreCardScreen.SCORE_CARD_FIRST) {
				for (int i = 0; i < 9; i++) {
					if ((i < gameResults.length) && (gameResults[i] != null)) {
						int netValue = gameResults[i].getNetValue();
						if (netValue < 0) {
							netValue = 0;
						}

						strTotal += netValue;
					}
				}
			} else {
				for (int i = 9; i < gameResults.length; i++) {
					if ((i < gameResults.length) && (gameResults[i] != null)) {
						int netValue = gameResults[i].getNetValue();
						if (netValue < 0) {
							netValue = 0;
						}

						strTotal += netValue;
					}
				}

			}

		}
		return strTotal;
	}

	/**
	 * Recomputes ESC scores with the current score system and then the round scores, for the
	 * current player only.
	 */
	public void updateScores() {
		int index = getCurrentGolfPlayerIndex();
		PlayerResult[] playerResults = raldabexData.getPlayersResults();
		if (playerResults[index] != null) {
			playerResults[index].updateEscScore(scoreSystem);
			playerResults[index].updateRoundScores();
		}

	}

	/**
	 * Whole-round gross total, leaving out the -1 value.
	 */
	public int countGrossSTBTotal() {
		int strTotal = 0;
		int index = getCurrentGolfPlayerIndex();
		PlayerResult[] playerResults = raldabexData.getPlayersResults();
		if (playerResults[index] != null) {
			GameResult[] gameResults = playerResults[index].getGameResults();
			for (GameResult gameResult : gameResults) {
				if (gameResult.getGrossValue() != -1){
					strTotal += gameResult.getGrossValue();
				}
				
			}
		}

		return strTotal;
	}

	/**
	 * Per-half gross total with negative hole values counted as 0, mirroring
	 * countNetSTBTotal(int).
	 */
	public int countGrossSTBTotal(int scoreCardViewId) {
		int id = scoreCardViewId;
		int grossTotal = 0;
		int index = getCurrentGolfPlayerIndex();
		PlayerResult[] playerResults = raldabexData.getPlayersResults();
		if (playerResults[index] != null) {
			GameResult[] gameResults = playerResults[index].getGameResults();
			if (id == ScoreCardScreen.SCORE_CARD_FIRST) {
				for (int i = 0; i < 9; i++) {
					if ((i < gameResults.length) && (gameResults[i] != null)) {
						int grossValue = gameResults[i].getGrossValue();
						if (grossValue < 0) {
							grossValue = 0;
						}
						grossTotal += grossValue;
					}
				}
			} else {
				for (int i = 9; i < gameResults.length; i++) {
					if ((i < gameResults.length) && (gameResults[i] != null)) {
						int grossValue = gameResults[i].getGrossValue();
						if (grossValue < 0) {
							grossValue = 0;
						}
						grossTotal += grossValue;
					}
				}
			}
		}

		return grossTotal;
	}

	/**
	 * Stores the rounded playing handicap on the given result and returns it truncated to int.
	 * Example, USGA with slope 130 and index 18.0: 130 * 18 / 113 = 20.7, stored as 21; in a
	 * 9-hole game the divisor doubles, giving 10.35, stored as 10.
	 */
	public int countGsNumber(PlayerResult playerResult) {
		GolfPlayer golfPlayer = playerResult.getGolfPlayer();
		float playerIndex = playerResult.getHcp();

		// set default play mode coefficient
		float playedMode = 1.0f;
		// Nine-hole games halve the strokes through this divisor in all three formulas.
		if (raldabexData.getCurrentGameType() == RaldabexData.GAME_TYPE_9_HOLES) {
			playedMode = 2.0f;
		}

		// update gs number regarding CONGU / SAGA
		if (scoreSystem == ScoreSystem.CONGU
				|| scoreSystem == ScoreSystem.SAGA) {
			playerResult.setPlayingHcp(Math.round(playerIndex / playedMode));
			
			// update gs number regarding the USA/CANADA Golf Assoc.
		} else if(scoreSystem == ScoreSystem.USGA
				|| scoreSystem == ScoreSystem.RCGA ) {
			playerResult.setPlayingHcp(Math.round(golfPlayer.getSlope()
					* playerIndex / (113.0F * playedMode)));
			
		} else {
			// The par total comes from the current player's result, not from the result passed in.
			// It is doubled for 9-hole games before the SSS minus par term. Example: index 18,
			// slope 113, SSS 72, par 72 gives 18 + 0 = 18.
			int totalParValue = countTotalParValue();
			if (raldabexData.getCurrentGameType() == RaldabexData.GAME_TYPE_9_HOLES) {
				totalParValue *= 2;
			}

			playerResult
					.setPlayingHcp(Math.round((playerIndex
							* golfPlayer.getSlope() / 113.0F + (golfPlayer
							.getSss() - totalParValue))
							/ playedMode));
		}

		return (int) playerResult.getPlayingHcp();
	}

	/**
	 * Distributes strokes for every player, but refreshes ESC only for the current one, and does
	 * nothing when the current player has no result.
	 */
	public void updatePlayingHcp() {
		int index = getCurrentGolfPlayerIndex();
		PlayerResult playerResult = raldabexData.getPlayersResults()[index];
		if (playerResult != null) {
			distributeGsOverHoles();
			playerResult.updateEscScore(scoreSystem);
		}
	}

	/**
	 * Requires the current player to have a result; a null entry throws here.
	 */
	public int countTotalParValue() {
		int index = getCurrentGolfPlayerIndex();
		PlayerResult[] playerResults = raldabexData.getPlayersResults();

		return playerResults[index].getTotalParValue(
				0, 1);

	}

	/**
	 * Linear scan of the captured course; returns the first hole with that stroke index, or null
	 * when none matches.
	 */
	public Hole findHoleByHcp(int hcp) {

		List<Hole> holes = selectedGolfCourse.getHoles();
		for (Hole hole : holes) {
			if (hole.getHcp() == hcp) {
				return hole;
			}
		}
		return null;
	}

	/**
	 * Stroke indexes in the course's hole order, so position i lines up with game result i in
	 * distributeGsOverHoles.
	 */
	public int[] getHoleHcps() {

		List<Hole> holes = selectedGolfCourse.getHoles();
		int[] result = new int[holes.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = holes.get(i).getHcp();
		}

		return result;
	}

	/**
	 * Assumes every entry in the results array is non-null and that game result j belongs to
	 * course hole j.
	 */
	public void distributeGsOverHoles() {
		PlayerResult[] playersResults = raldabexData.getPlayersResults();

		for (PlayerResult playerResult : playersResults) {
			GolfPlayer golfPlayer = playerResult.getGolfPlayer();
			if (golfPlayer
					.isValidForNETCounting(raldabexData, getScoreSystem())) {

				// Computing this also stores the player's playing handicap as a side effect.
				int gsValue = countGsNumber(playerResult);
				int[] sortedHcps = getHoleHcps(); // stroke indexes in ascending order
				Arrays.sort(sortedHcps);
				int sortedHcpPos = 0;

				GameResult[] gameResults = playerResult.getGameResults();

				int[] courseOrderHcps = getHoleHcps(); // stroke indexes in course order
				for (int i = 0; i < gameResults.length; i++) {
					int gsVal = 0;
					// Clears earlier strokes so recalculation after a handicap change does not
					// accumulate.
					gameResults[i].setGsValue(gsVal);
				}

				// hand out one stroke per hole in stroke index order, at most 3 per hole
				for (int i = 0; i < gsValue; i++) {

					for (int j = 0; j < courseOrderHcps.length; j++) {
						// Only the hole whose stroke index equals the next one in ascending order
						// gets this stroke; if no hole matches, the position still advances.
						if (courseOrderHcps[j] != sortedHcps[sortedHcpPos]) {
							continue;
						}
						int gsVal = gameResults[j].getGsValue();
						// Caps a hole at 3 strokes. Example: 20 strokes on 18 holes give 1 to
						// every hole, then a second to stroke indexes 1 and 2; strokes beyond 54
						// are lost to the cap.
						if (gsVal < 3) {
							gsVal++;
						}
						gameResults[j].setGsValue(gsVal);
						break;
					}

					// Wraps so a handicap above the hole count starts a new pass from the lowest
					// stroke index.
					sortedHcpPos++;
					if (sortedHcpPos == sortedHcps.length)
						sortedHcpPos = 0;

				}

			}
		}

	}

	public float getCurrentPlayerGameIndex() {
		int index = getCurrentGolfPlayerIndex();
		PlayerResult playerResult = raldabexData.getPlayersResults()[index];
		return playerResult.getHcp();
	}

	/**
	 * Nine-hole games add 18 points before comparing with 36. Each point above 36 subtracts the
	 * coefficient of the current category, and the category is re-evaluated after every step.
	 * Example: 39 points in category 2 take off 3 × 0.2 = 0.6 if the index stays in that category.
	 * Below 36, a single table amount is added whatever the shortfall. The result is clamped at 0
	 * and stored on the player's result when one exists.
	 */
	public float countVirtualPlayerIndex(){
		int index = getCurrentGolfPlayerIndex();
		PlayerResult[] playerResults = raldabexData.getPlayersResults();
		List<GolfPlayer> selectedGolfPlayers = raldabexData.getSelectedPlayers();
		GolfPlayer currentGolfPlayer = selectedGolfPlayers.get(index);
		int netStbTotal = countNetSTBTotalForVirtualIndexCalculations();
		if (raldabexData.getCurrentGameType() == RaldabexData.GAME_TYPE_9_HOLES) {
			netStbTotal += 18;
		}

		// Without a result, the player's profile index is the starting point and the net total is
		// 0.
		float startHcp = (playerResults[index] != null) ? playerResults[index].getHcp()
				: currentGolfPlayer.getIndex();

		float virtualIndex = 0;

		float indexDiffernce = 36 - netStbTotal;

		int indexCategory = ScoreUtils.getIndexCategory(startHcp);

		if (indexDiffernce < 0) {
			virtualIndex = startHcp;
			for (int i = 0; i < Math.abs(indexDiffernce); i++) {
				virtualIndex -= calculateReducingCoefficient(indexCategory);
				indexCategory = ScoreUtils.getIndexCategory(virtualIndex);
			}
		} else if (indexDiffernce > 0) {
			virtualIndex = startHcp;
			if(raldabexData.getCurrentGameType() == RaldabexData.GAME_TYPE_9_HOLES){
				virtualIndex += calculatePointsToAddNineHoles(indexCategory, netStbTotal);
				
			} else{
				virtualIndex += calculatePointsToAdd(indexCategory, netStbTotal);
				
			}
		} else {
			virtualIndex = startHcp;
		}

		if (virtualIndex < 0) {
			virtualIndex = 0;
		}

		if (playerResults[index] != null) {
			playerResults[index].setVirtualPlayerIndex(virtualIndex);
		}
		return virtualIndex;
	}

	/**
	 * Returns the last stored value without recalculating; a player with no result falls back to
	 * their profile index.
	 */
	public float getVirtualPlayerIndex() {
		int index = getCurrentGolfPlayerIndex();
		PlayerResult[] playerResults = raldabexData.getPlayersResults();
		List<GolfPlayer> selectedGolfPlayers = raldabexData.getSelectedPlayers();
		GolfPlayer golfPlayer = selectedGolfPlayers.get(index);
		float virtualIndex = 0;
		if (playerResults[index] != null) {
			virtualIndex = playerResults[index].getVirtualIndex();
		} else {
			virtualIndex = golfPlayer.getIndex();

		}
		return virtualIndex;
	}

	/**
	 * Categories 1 to 5 map to 0.1 to 0.5 per point and category 6 to 1; any other category
	 * subtracts nothing.
	 */
	public float calculateReducingCoefficient(int category) {
		float coefficient = 0f;

		switch (category) {
		case 1:
			coefficient = 0.1f;
			break;
		case 2:
			coefficient = 0.2f;
			break;
		case 3:
			coefficient = 0.3f;
			break;
		case 4:
			coefficient = 0.4f;
			break;
		case 5:
			coefficient = 0.5f;
			break;
		case 6:
			coefficient = 1;
			break;
		default:
			break;
		}

		return coefficient;

	}

	/**
	 * The lower bound drops by one per category, from 35 for category 1 to 31 for category 5, with
	 * 36 as the upper bound; any other category returns false.
	 */
	public boolean isNetStbTotalInBufferZone(int category, int netStbTotalValue) {
		boolean result = false;
		switch (category) {
		case 1:
			if (netStbTotalValue >= 35 && netStbTotalValue <= 36)
				result = true;
			else
				result = false;
			break;
		case 2:
			if (netStbTotalValue >= 34 && netStbTotalValue <= 36)
				result = true;
			else
				result = false;
			break;
		case 3:
			if (netStbTotalValue >= 33 && netStbTotalValue <= 36)
				result = true;
			else
				result = false;
			break;
		case 4:
			if (netStbTotalValue >= 32 && netStbTotalValue <= 36)
				result = true;
			else
				result = false;
			break;
		case 5:
			if (netStbTotalValue >= 31 && netStbTotalValue <= 36)
				result = true;
			else
				result = false;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Same buffer bounds as isNetStbTotalInBufferZone: inside the buffer nothing is added, below
	 * it 0.1 is added, or 0.2 for category 5. Example: category 3 with 30 points adds 0.1.
	 */
	public float calculatePointsToAdd(int category, int scoreStablefordNet) {

		float ret = 0f;
		switch (category) {
		case 1:
			if (scoreStablefordNet >= 35 && scoreStablefordNet <= 36)
				ret = 0f;
			else
				ret = 0.1f;
			break;
		case 2:
			if (scoreStablefordNet >= 34 && scoreStablefordNet <= 36)
				ret = 0f;
			else
				ret = 0.1f;
			break;
		case 3:
			if (scoreStablefordNet >= 33 && scoreStablefordNet <= 36)
				ret = 0f;
			else
				ret = 0.1f;
			break;
		case 4:
			if (scoreStablefordNet >= 32 && scoreStablefordNet <= 36)
				ret = 0f;
			else
				ret = 0.1f;
			break;
		case 5:
			if (scoreStablefordNet >= 31 && scoreStablefordNet <= 36)
				ret = 0f;
			else
				ret = 0.2f;
			break;
		default:
			ret = 0f;
			break;
		}
		return ret;
	}

	/**
	 * Expects the total that already includes the 18 added for the unplayed nine. Only categories
	 * 3 to 5 can add anything. Example: 14 points + 18 = 32 in category 4 (buffer 34 to 36) adds
	 * 0.1.
	 */
	public float calculatePointsToAddNineHoles(int category, int scoreStablefordNet) {

		float ret = 0f;
		switch (category) {
		case 3:
			if (scoreStablefordNet >= 35 && scoreStablefordNet <= 36)
				ret = 0f;
			else
				ret = 0.1f;
			break;
		case 4:
			if (scoreStablefordNet >= 34 && scoreStablefordNet <= 36)
				ret = 0f;
			else
				ret = 0.1f;
			break;
		case 5:
			if (scoreStablefordNet >= 33 && scoreStablefordNet <= 36)
				ret = 0f;
			else
				ret = 0.2f;
			break;
		default:
			ret = 0f;
			break;
		}
		return ret;
	}

	public String getCurrentPlayerName() {
		List<GolfPlayer> selectedGolfPlayers = raldabexData.getSelectedPlayers();
		GolfPlayer currentGolfPlayer = selectedGolfPlayers
				.get(getCurrentGolfPlayerIndex());
		return currentGolfPlayer.getName();
	}

	/**
	 * The image path is appended directly to the storage path. Null is returned when the player
	 * has no image path, when decoding fails, or when any exception is caught and printed.
	 */
	public Bitmap getPlayerPhotoBitmap(Context context) {
		Bitmap bitmap = null;

		try {
			List<GolfPlayer> selectedGolfPlayers = raldabexData
					.getSelectedPlayers();
			GolfPlayer currentGolfPlayer = selectedGolfPlayers
					.get(getCurrentGolfPlayerIndex());
			String path2image = currentGolfPlayer.getPathToImage();

			if (path2image != null) {
				String dataStoragePath = ((RaldabexApplication) context
						.getApplicationContext()).getDataStoragePath();
				bitmap = BitmapFactory.decodeFile(dataStoragePath + path2image);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;

	}

	/**
	 * Always false when no players are selected.
	 */
	public boolean isGolfPlayerIndexValid(int newInd) {
		List<GolfPlayer> selectedGolfPlayers = raldabexData.getSelectedPlayers();
		int players = selectedGolfPlayers.size();
		return ((newInd >= 0) && (newInd < players));
	}

	/**
	 * Wraps past the last player back to 0. Example: with 3 players, index 2 becomes 0. The return
	 * value is always true.
	 */
	public boolean switchNextPlayer() {
		int newInd = golfPlayerIndex + 1;
		if (!isGolfPlayerIndexValid(newInd)) {
			newInd = 0;
		}
		golfPlayerIndex = newInd;
		return true;
	}

	/**
	 * Wraps below 0 to the last player. Example: with 3 players, index 0 becomes 2.
	 */
	public boolean switchPreviousPlayer() {
		int newInd = golfPlayerIndex - 1;
		if (!isGolfPlayerIndexValid(newInd)) {
			newInd = raldabexData.getSelectedPlayers().size() - 1;
		}
		golfPlayerIndex = newInd;
		return true;
	}

	/**
	 * Writes the correction back into the shared static index, so every later call sees the reset.
	 */
	public int getCurrentGolfPlayerIndex() {
		if (!isGolfPlayerIndexValid(golfPlayerIndex)) {
			golfPlayerIndex = 0;
		}
		return golfPlayerIndex;
	}

	/**
	 * Returns 36 for 18-hole and 2×9 games and 18 otherwise.
	 */
	@Deprecated
	public int getTotalInAndOutForGrossStableford() {
		int count = 18;
		if ((raldabexData.getCurrentGameType() == RaldabexData.GAME_TYPE_18_HOLES)
				|| (raldabexData.getCurrentGameType() == RaldabexData.GAME_TYPE_2_X_9_HOLES)) {
			count = 18 * 2;
		}
		return count;
	}

	/**
	 * No range check here; an invalid value is reset to 0 on the next read through
	 * getCurrentGolfPlayerIndex.
	 */
	public void setPlayerIndex(int index) {
		golfPlayerIndex = index;
	}

	/**
	 * Unlike getTotalScoreValue, a missing result is formatted as a score of 0 instead of
	 * returning "".
	 */
	public String getTotalScore() {

		int index = getCurrentGolfPlayerIndex();
		PlayerResult[] playerResults = raldabexData.getPlayersResults();

		int strTotal = 0;
		if (playerResults[index] != null) {
			strTotal = playerResults[index].getTotalScore(
					MultiScoreCardView.getScoreMode(),
					MultiScoreCardView.getScoreType());
		}

		return ScoreUtils.formatScoreValue(strTotal);

	}

	public String getTotalRoundScore() {
		int totalScore = 0;
		int index = getCurrentGolfPlayerIndex();
		PlayerResult[] playerResults = raldabexData.getPlayersResults();

		if (playerResults[index] != null) {
			totalScore = playerResults[index].getTotalRoundScore(
					MultiScoreCardView.getScoreMode(),
					MultiScoreCardView.getScoreType());
		}

		return ScoreUtils.formatRoundScoreValue(totalScore);

	}

	public ScoreSystem getScoreSystem() {
		return this.scoreSystem;
	}

	/**
	 * Zero is shown as "E"; any other value goes through the given format string.
	 */
	public static String format(String strFormat, int value) {
		return (value == 0) ? "E" : String.format(strFormat, value);
	}

	/**
	 * Null only when the data object itself is null; a null result entry for the current player
	 * throws instead.
	 */
	public GolfPlayer getCurrentGolfPlayer() {
		return (raldabexData == null) ? null : raldabexData.getPlayersResults()[getCurrentGolfPlayerIndex()]
				.getGolfPlayer();
	}

}
