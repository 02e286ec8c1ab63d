/*
 * Declares the application's data operations: country and course lists with java.util.Observer
 * registration, clubs, shots and best shots, players, favourite games, activation and update
 * checks, and map downloads. Most calls take an Android Context. MapLocalService gets an
 * implementation from RaldabexApplication and uses two of these operations, findGolfCourseById and
 * getMapData.
 */
package com.raldabex.base.service;

import android.content.Context;

import com.raldabex.base.model.Club;
import com.raldabex.base.model.Country;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.GolfPlayer;
import com.raldabex.base.model.NearestGolfCourse;
import com.raldabex.base.model.Shot;
import com.raldabex.base.model.hole.FavouriteGame;
import com.raldabex.base.model.hole.XYPoint;

import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

public interface RaldabexService {

	/**
	 * Countries and courses are observed separately, each with its own add and remove method
	 * taking a java.util.Observer.
	 */
	void addCountriesObserver(Observer countriesObserver);

	void addCoursesObserver(Observer coursesObserver);

	void removeCountriesObserver(Observer countriesObserver);

	void removeCoursesObserver(Observer coursesObserver);

	void loadCourseData(Context context);

	void updatePlayersHiddenStatus(Context context);

	boolean isApplicationActivated(Context context, String currentDeviceId);

	List<Club> getClubs(Context context, boolean activeOnly);

	void addClub(Club club, Context context);

	void loadClubsFromDB(Context context);

	long saveShot(Shot shot, Context context);

	void updateClub(Club club, Context context);

	void deleteClub(Club club, Context context);

	void updatePlayersAssignedId(Context context);

	boolean saveUseAverage(Club selectedClub, boolean useAverage,
			Context context);

	List<GolfPlayer> getAllPlayers(Context context);

	List<GolfPlayer> getAssignedPlayers(Context context);

	void deletePlayer(GolfPlayer player, Context context);

	List<Shot> getShots(long clubId, Context context);

	List<Country> getCountries(Context context);

	Map<Long, List<GolfCourse>> getGolfCoursesList();

	XYPoint getDefaultLocation(Context context);

	Map<Integer, Shot> getBestShots(GolfCourse golfCourse, Context context);

	void calculateAverageDistances(List<Club> clubsList, Context context);

	void prefetchCountries(Context applicationContext);

	boolean fillCourseDetails(Context context, GolfCourse golfCourse);

	String updateCourses(Context applicationContext, long countryId, boolean includeAlertInfo);

	Shot getShot(long shotId, boolean withDetails, Context context);

	long createPlayer(GolfPlayer player, Context context);

	void updatePlayer(GolfPlayer player, Context context);

	List<Country> getCountryStates(long countryId);

	/**
	 * Returns an int status code rather than an enum; MapLocalService converts it with
	 * MapStatuses.findMapStatusByCode and treats only MAP_OK as success, after which it reads
	 * descr.txt and the tiles from the course's map directory on disk.
	 */
	int getMapData(long countryId, long golfCourseId, Context context);

	GolfPlayer getPlayerById(long playerId, Context context);

	boolean deleteShot(long shotId, Context context);

	void saveHoleStartPosition(GolfCourse golfCourse, int holeNumber, XYPoint startPosition, Context context);

	boolean postActivationKey(Context context, String activationKey,
			String deviceId, String email, String name, String surname);

	boolean isApplicationUpdateAvailable(Context context);

	List<GolfCourse> getCourses(long countryId);

	Country findCountryById(long countryId);

	Set<FavouriteGame> getFavouriteGamesSet(Context context);

	void addToFavourite(GolfCourse selectedGolfCourse, Context context);

	void removeFromFavourite(GolfCourse selectedGolfCourse, Context context);

	boolean isFavouriteGames(GolfCourse selectedGolfCourse, Context context);

	NearestGolfCourse[] findNearestCourses();

	/**
	 * Takes the course id first and the country id second; MapLocalService calls it only when both
	 * intent ids are zero or greater and passes the result unchanged to loadCourseMaps, where a
	 * null course leads to no download.
	 */
	GolfCourse findGolfCourseById(long courseId, long countryId);

	NearestGolfCourse[] findClubCourses(long countryId, long clubId);

}
