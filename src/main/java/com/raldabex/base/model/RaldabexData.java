/*
 * Keeps one shared object for the current round: the chosen course and country, the selected
 * players with their PlayerResult array, a hole cursor, the club list, a saved game and the
 * license and update status. getInstance creates it on first use. restoreState returns a
 * separately read copy and leaves the shared instance as it is. Results storage is sized from the
 * player list, so players and course must be chosen before createPlayersResultsStorage, and
 * changePlayersResultStorage rebuilds the storage when the list changes. The hole cursor wraps at
 * both ends of the course's hole list.
 */
package com.raldabex.base.model;

import android.content.Context;
import android.util.Log;

import com.raldabex.base.model.hole.Hole;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Process-wide holder of the current round, written whole to the private file "RaldabexData.ser" by
 * saveState and read back by restoreState. The transient fields savedShots and tilesByteArray are
 * not written, so they are null after a restore.
 */
public final class RaldabexData implements Serializable {

	/**
	 * Values for currentGameType. They are not in hole-count order, so compare them by equality
	 * only.
	 */
	public static final int GAME_TYPE_UNKNOWN = 4;
	public static final int GAME_TYPE_18_HOLES = 1;
	public static final int GAME_TYPE_9_HOLES = 2;
	public static final int GAME_TYPE_2_X_9_HOLES = 3;
	public static final int GAME_TYPE_6_HOLES = 6;
	public static final int GAME_TYPE_TRIAL_5_HOLES = 5;
	
	private static final long serialVersionUID = 3403203709421513537L;

	private static final String TAG = RaldabexData.class.getSimpleName();

	/**
	 * Static, so it is never written to or read from the saved file.
	 */
	private static RaldabexData instance;
	
	private List<Club> golfClubList = new ArrayList<Club>();
	
	private PlayerResult[] playersResults;
	
	private GolfCourse selectedCourse;
	
	private int currentHoleNumber = 0;
	
	private List<GolfPlayer> selectedPlayers = new ArrayList<GolfPlayer>();
	
	private transient SavedShots savedShots;
	
	private Country selectedCountry;
	
	private transient Object[] tilesByteArray;

	private SavedGame savedGame;
	
	private int currentGameType = GAME_TYPE_18_HOLES;
	
	private long geoCountryId;
	
	/**
	 * Ids of countries already updated; the two checks below recreate the set if it is null.
	 */
	private Set<Long> updatedCountrySet =  new HashSet<Long>();
	
	private int applicationLicenseStatus;
	private String applicationLicenseErrorMessage;
	
	private boolean isApplicationActivatedRaldabexServer;
	
	private String applicationUpdateURL;
	
	/**
	 * Static, so it lives for the process and is outside the saved file; restoreState sets it to
	 * true after a successful read.
	 */
	public static transient boolean justRestored = false;

	private RaldabexData() {
		Log.d(TAG, "creating " + TAG + " instance");
	}

	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static RaldabexData getInstance() {
		if (RaldabexData.instance == null) {
			RaldabexData.instance = new RaldabexData();
		}

		return RaldabexData.instance;
	}

	/**
	 * Writes the whole object graph, so the type of each non-transient field must be Serializable.
	 * Any failure is only logged, and MODE_PRIVATE replaces an earlier file.
	 */
	public void saveState(Context context) {

		try {
			Log.d(TAG, "save state");
			final FileOutputStream fos = context.openFileOutput(
					"RaldabexData.ser", Context.MODE_PRIVATE);
			final ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(this);
			os.close();
		} catch (final IOException e) {
			Log.e(TAG, "error saving global state", e);
		} catch (final Exception e) {
			Log.e(TAG, "error saving global state", e);
		}
	}

	/**
	 * Returns null on any failure, including a missing file before the first save. The object it
	 * returns is not stored in instance.
	 */
	public static RaldabexData restoreState(Context context) {
		try {
			Log.d(TAG, "restore state");
			final FileInputStream fis = context
					.openFileInput("RaldabexData.ser");
			final ObjectInputStream is = new ObjectInputStream(fis);
			RaldabexData data = (RaldabexData) is.readObject();
			is.close();
			Log.d(TAG, "restored selectedCourse: " + data.selectedCourse);
			setJustRestored(true);
			return data;
		} catch (final IOException e) {
			Log.e(TAG, "error reading global state", e);
		} catch (final ClassNotFoundException e) {
			Log.e(TAG, "error reading global state", e);
		} catch (final Exception e) {
			Log.e(TAG, "error saving global state", e);
		}
		return null;
	}

	public GolfCourse getSelectedGolfCourse() {
		// A null course is only logged, and callers still receive null.
		if (selectedCourse == null) {
			Log.e(TAG, "selected golf course is null");
		}
		return selectedCourse;
	}

	public void setSelectedGolfCourse(GolfCourse selectedCourse) {
		// Resets the hole cursor so that it cannot point past the new course's last hole.
		this.selectedCourse = selectedCourse;
		setHoleIndex(0);
	}

	public List<GolfPlayer> getSelectedPlayers() {
		return selectedPlayers;
	}

	public void setSelectedPlayers(List<GolfPlayer> selectedPlayers) {
		this.selectedPlayers = selectedPlayers;
	}

	public Country getSelectedCountry() {
		return selectedCountry;
	}

	public void setSelectedCountry(Country selectedCountry) {
		this.selectedCountry = selectedCountry;
	}

	public PlayerResult[] getPlayersResults() {
		// Allocates once, with one null slot for each currently selected player; the length stays
		// fixed when the player list changes later.
		if (playersResults == null) {
			playersResults = new PlayerResult[selectedPlayers.size()];
		}
		return playersResults;
	}
	
	public boolean hasPlayersResultCreated(){
		return playersResults != null;
	}
	
	/**
	 * Fills only empty slots, pairing slot i with player i and giving each new GameResult the par
	 * of the matching hole; existing results are kept. The player list must be at least as long as
	 * the array.
	 */
	public void createPlayersResultsStorage(){
		GolfCourse g = getSelectedGolfCourse();
		if(g != null){
			List<GolfPlayer> players = getSelectedPlayers();
			PlayerResult [] playersResults = getPlayersResults();
			List<com.raldabex.base.model.hole.Hole> holes = g.getHoles();
			
			for (int i = 0; i < playersResults.length; i++) {
					
					if(playersResults[i] == null){
						playersResults[i] = new PlayerResult();
						playersResults[i].setGolfPlayer(players.get(i));
						
						GameResult[] gameResults = new GameResult[holes.size()];
						for (int j = 0; j < gameResults.length; j++) {
							gameResults[j] = new GameResult();
							Hole hole = holes.get(j);
							gameResults[j].setPar(hole.getPar());
						}
						playersResults[i].setGameResults(gameResults);
					}
									
			}
			
		}
	}
	
	public void changePlayersResultStorage(){
		GolfCourse g = getSelectedGolfCourse();
		if(g != null){
			
			// Builds a fresh array in the current player order. It reuses a player's existing
			// results, matched by id, and creates empty ones for new players, so a player dropped
			// from the list loses their scores. The lookup walks the current array, so every slot
			// must be filled before this runs.
			PlayerResult[] results = new PlayerResult[selectedPlayers.size()];
			
			List<com.raldabex.base.model.hole.Hole> holes = g.getHoles();
			
			int i = 0;
			for (GolfPlayer golfPlayer : selectedPlayers) {
				PlayerResult playerRes = ifPlayerResultsContainsPlayer(golfPlayer);
				if(playerRes == null){
					results[i] = new PlayerResult();
					results[i].setGolfPlayer(golfPlayer);
					GameResult[] gameResults = new GameResult[holes.size()];
					for (int j = 0; j < gameResults.length; j++) {
						gameResults[j] = new GameResult();
						Hole hole = holes.get(j);
						gameResults[j].setPar(hole.getPar());
					}
					results[i++].setGameResults(gameResults);
				} else {
					results[i++] = playerRes;
				}
			}
			this.playersResults = results;
		}
	}
	
	/**
	 * Searches linearly by player id and returns null when none match.
	 */
	private PlayerResult ifPlayerResultsContainsPlayer(GolfPlayer player){
		for (PlayerResult result : playersResults) {
			if(result.getGolfPlayer().getId() == player.getId()){
				return result;
			}
		}
		return null;
	}

	public void setPlayersResults(PlayerResult[] playersResults) {
		this.playersResults = playersResults;
	}

	public int getCurrentGameType() {
		return currentGameType;
	}

	public void setCurrentGameType(int mGameType) {
		this.currentGameType = mGameType;
	}

	public int getCurrentHoleNumber() {
		return currentHoleNumber;
	}
	
	/**
	 * Looks up the hole at the cursor; returns null when no course is chosen.
	 */
	public Hole getCurrentHole() {
		GolfCourse g = getSelectedGolfCourse();
		if(g != null){
			return g.getHoles().get(getCurrentHoleNumber());
		}
		
		return null;
	}
	
	/**
	 * Moves the cursor forward and returns it, wrapping from the last hole to the first: on 18
	 * holes, 17 becomes 0. With no course the cursor stays unchanged.
	 */
	public int getNextHoleIndex(){
		GolfCourse g = getSelectedGolfCourse();
		if(g != null){
			if(currentHoleNumber == g.getHoles().size() - 1){
				currentHoleNumber = 0;
			} else {
				currentHoleNumber += 1;
			}
		}
		
		return currentHoleNumber;
	}
	
	/**
	 * Moves the cursor back, wrapping 0 to the last index, such as 17 on an 18-hole course.
	 */
	public int getPreviousHoleIndex(){
		GolfCourse g = getSelectedGolfCourse();
		if(g != null){
			if(currentHoleNumber == 0){
				currentHoleNumber = g.getHoles().size() - 1;
			} else {
				currentHoleNumber -= 1;
			}
		}
		
		return currentHoleNumber;
	}

	public void setHoleIndex(int currentHoleNumber) {
		this.currentHoleNumber = currentHoleNumber;
	}

	public List<Club> getGolfClubList() {
		return golfClubList;
	}

	public void setGolfClubList(List<Club> golfClubList) {
		this.golfClubList = golfClubList;
	}

	public SavedShots getSavedShots() {
		// Created on demand, so after a restore it starts empty.
		if(savedShots == null){
			savedShots = new SavedShots();
		}
		return savedShots;
	}
	

	/**
	 * Clears the round choices; setSelectedGolfCourse(null) also resets the hole cursor to 0. The
	 * club list, the license and update fields, the geo country and the updated-country set are
	 * left as they are.
	 */
	public void restoreOriginalState() {
		this.setSelectedGolfCourse(null);
		this.selectedPlayers.clear();
		getSavedShots().clear();
		this.playersResults = null;
		this.selectedCountry= null;
		this.savedGame = null;
		this.currentGameType = GAME_TYPE_18_HOLES;
		this.tilesByteArray = null;
	}

	public SavedGame getSavedGame() {
		return savedGame;
	}

	public void setSavedGame(SavedGame savedGame) {
		this.savedGame = savedGame;
	}

	public Object[] getTilesByteArray() {
		return tilesByteArray;
	}

	public void setTilesByteArray(Object[] tilesByteArray) {
		this.tilesByteArray = tilesByteArray;
	}

	public long getGeoCountryId() {
		return geoCountryId;
	}

	public void setGeoCountryId(long geoCountryId) {
		this.geoCountryId = geoCountryId;
	}
	
	public void addCountryToUpdatedList(long id){
		// Recreates the set if it is null, so these calls never fail on it.
		if (updatedCountrySet == null){
			Log.w(TAG, "addCountryToUpdatedList: updatedCountrySet is null");
			updatedCountrySet = new HashSet<Long>();
		}
		updatedCountrySet.add(id);
	}
	
	public boolean checkIfCountryNotUpdated(long id){
		if (updatedCountrySet == null){
			Log.w(TAG, "checkIfCountryNotUpdated: updatedCountrySet is null");
			updatedCountrySet = new HashSet<Long>();
		}
		return !updatedCountrySet.contains(id);
	}

	public int getApplicationLicenseStatus() {
		return applicationLicenseStatus;
	}

	public void setApplicationLicenseStatus(int applicationLicenseStatus) {
		this.applicationLicenseStatus = applicationLicenseStatus;
	}

	public String getApplicationLicenseErrorMessage() {
		return applicationLicenseErrorMessage;
	}

	public void setApplicationLicenseErrorMessage(
			String applicationLicenseErrorMessage) {
		this.applicationLicenseErrorMessage = applicationLicenseErrorMessage;
	}

	public boolean isApplicationActivatedRaldabexServer() {
		return isApplicationActivatedRaldabexServer;
	}

	public void setApplicationActivatedRaldabexServer(
			boolean isApplicationActivatedRaldabexServer) {
		this.isApplicationActivatedRaldabexServer = isApplicationActivatedRaldabexServer;
	}

	public boolean isApplicationUpdateAvailable() {
		// True only for a non-null, non-empty update URL.
		return applicationUpdateURL != null && !"".equals(applicationUpdateURL);
	}

	public String getApplicationUpdateURL() {
		return applicationUpdateURL;
	}

	public void setApplicationUpdateURL(String applicationUpdateURL) {
		this.applicationUpdateURL = applicationUpdateURL;
	}
	
	public int getTotalHoles(){		
		// Takes the hole count from the first player's results, and returns 0 while that storage
		// does not exist yet.
		return playersResults != null && playersResults.length > 0 && playersResults[0] != null
				? playersResults[0].getGameResults().length : 0;
	}
	
	public static boolean isJustRestored() {
		return justRestored;
	}

	public static void setJustRestored(boolean justRestored) {
		RaldabexData.justRestored = justRestored;
	}
}
