/*
 * Persists rounds as a list of saved games: each save parses the stored list, replaces or adds one
 * entry built from the current RaldabexData, and writes the whole list back as XML to saves.txt in
 * the app's data storage path. Manual saves and autosaves share this read-modify-write cycle.
 */
package com.raldabex.base.utils;

import android.content.Context;
import android.util.Log;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.helper.SavedGamesXmlHelper;
import com.raldabex.base.model.Country;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.SavedGame;
import com.raldabex.base.model.ScoreSystem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class GameUtils {
	private static final String TAG = GameUtils.class.getSimpleName();

	private GameUtils() {
		// block
	}

	/**
	 * The game must already be stored, matched by equals; otherwise indexOf gives -1 and get
	 * throws.
	 */
	public static void updateSavedGame(SavedGame game, RaldabexData data, Context context) {
		List<SavedGame> savedGames = SavedGamesXmlHelper.parseSavedGames(context);
		SavedGame savedGame = savedGames.get(savedGames.indexOf(game));
		savedGame.setPlayers(Arrays.asList(data.getPlayersResults()));
		writeSavedGames(savedGames, context);
	}

	public static void saveCurrentGame(RaldabexData data, Context context) {
		SavedGame savedGame = createSavedGame(data, context);
		if (savedGame != null) {
			List<SavedGame> savedGames = SavedGamesXmlHelper.parseSavedGames(context);
			SavedGame currentSavedGame = data.getSavedGame();
			savedGame.setAutosave(false);
			// Same course as the loaded game replaces its entry; otherwise a new entry is
			// appended.
			if (currentSavedGame != null && savedGame.isSameCourse(currentSavedGame)) {
				int i = savedGames.indexOf(currentSavedGame);
				savedGames.set(i, savedGame);
			} else {
				savedGames.add(savedGame);
			}
			writeSavedGames(savedGames, context);
		}
	}

	// autosave special - save tabulator.
	public static void autoSaveGame(RaldabexData data, Context context) {
		SavedGame savedGame = createSavedGame(data, context);
		if (savedGame != null) {
			SavedGame currentSavedGame = data.getSavedGame();
			List<SavedGame> savedGames = SavedGamesXmlHelper.parseSavedGames(context);
			boolean found = false;
			savedGame.setAutosave(true);
			// Order of choice: the loaded game's entry for the same course, else the first
			// autosave entry, else append, so repeated autosaves reuse one slot.
			if (currentSavedGame != null && savedGame.isSameCourse(currentSavedGame)) {
				int i = savedGames.indexOf(currentSavedGame);
				savedGames.set(i, savedGame);
				found = true;
			} else {
				for (int i = 0; i < savedGames.size(); i++) {
					if (savedGames.get(i).isAutosave()) {
						savedGames.set(i, savedGame);
						found = true;
						break;
					}
				}
			}
			if (!found) {
				savedGames.add(savedGame);
			}

			// Lets the next autosave find this entry by indexOf and replace it.
			data.setSavedGame(savedGame);

			writeSavedGames(savedGames, context);
		}
	}

	/**
	 * Null when no course is selected, which makes both save methods do nothing; without a
	 * selected country the course's country id is used.
	 */
	private static SavedGame createSavedGame(RaldabexData data, Context context) {
		SavedGame savedGame = new SavedGame();
		GolfCourse g = data.getSelectedGolfCourse();
		if (g == null) {
			savedGame = null;
		} else {
			Country country = data.getSelectedCountry();
			long countryId;
			if (country != null) {
				countryId = country.getId();
			} else {
				Log.e("MapService", "Country is null.");
				countryId = g.getCountryId();
			}
			savedGame.setCountryId(countryId);
			savedGame.setCourseId((int) g.getId());
			savedGame.setCourseName(g.getName());
			savedGame.setDate(new Date());
			savedGame.setCurrentHole(data.getCurrentHoleNumber());
			// save player's results
			savedGame.setPlayers(Arrays.asList(data.getPlayersResults()));
			savedGame.setShotIds(data.getSavedShots().getSavedShotsIdsOrdered());
			savedGame.setGameType(data.getCurrentGameType());
			savedGame.setIsCheckMissingInfo(g.getIsCheckMissingInfo());
			savedGame.setScoreSystemCode(ScoreSystem.readSelected(context).getCode());
		}
		return savedGame;
	}

	/**
	 * Overwrites saves.txt with the full list; failures are only logged.
	 */
	private static void writeSavedGames(List<SavedGame> savedGames, Context context) {
		String xmlString = SavedGamesXmlHelper.writeSavedGamesToXml(savedGames);
		try {
			String p = ((RaldabexApplication) context.getApplicationContext()).getDataStoragePath();
			File saveFile = new File(p, "saves.txt");
			InputStream is = new ByteArrayInputStream(xmlString.getBytes());
			FileUtils.copyFiles(is, new FileOutputStream(saveFile));

		} catch (Exception e) {
			Log.e(TAG, "error while writing saved games to file", e);
		}
	}

	/**
	 * Accepts 0 through 4 inclusive; negatives and 5 upwards are rejected.
	 */
	public static boolean holeIsValidForFreeVersion(int holeNumber) {
		return holeNumber >= 0 && holeNumber <= 4;
	}

}
