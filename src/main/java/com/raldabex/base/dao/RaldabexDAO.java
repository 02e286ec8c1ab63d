/*
 * Declares the persistence operations the app relies on for golf clubs, shots, per-hole start
 * positions, players, map data and an update URL. Every method takes an Android Context, so
 * implementations receive it on each call and do not hold one, and callers must always have one at
 * hand.
 */
package com.raldabex.base.dao;

import android.content.Context;

import com.raldabex.base.model.Club;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.GolfPlayer;
import com.raldabex.base.model.Shot;
import com.raldabex.base.model.hole.XYPoint;

import java.util.List;
import java.util.Map;

public interface RaldabexDAO {
	/**
	 * Get club instances for application user.
	 * @param context
	 * @return List of all clubs for user.
	 */
	List<Club> getClubs(Context context, boolean activeOnly);
	
	/**
	 * Save club to DB.
	 * @param club
	 * @param context
	 */
	long addClub(Club club, Context context);
	
	/**
	 * Delete club from DB.
	 * @param club
	 * @param context
	 * @return Was the operation successful?
	 */
	boolean deleteClub(Club club, Context context);
	
	/**
	 * Call to update club in DB
	 * @param club
	 * @param context
	 * @return Was the operation successful?
	 */
	boolean updateClub(Club club, Context context);
	
	/**
	 * Save shot record into DB.
	 * @param shot
	 * @param context
	 */
	long saveShot(Shot shot, Context context);
	
	/**
	 * Call to retrieve all shots taken with the given club.
	 * @param clubId club id
	 * @param context
	 * @return List of shots
	 */
	List<Shot> getShots(long clubId, Context context);
	
	/**
	 * Call to retrieve the best shot for each hole in the golfcourse
	 * @param gc golf course
	 * @param context 
	 */
	Map<Integer, Shot> getBestShots(GolfCourse gc, Context context);
	
	/**
	 * Get choosen start position for specific hole in given golf course
	 * @param gc
	 * @param holeNumber
	 * @param context
	 */
	XYPoint getHoleStartPosition(GolfCourse gc, int holeNumber, Context context);
	
	/**
	 * Write counterpart of getHoleStartPosition, addressed by the same course and hole number pair
	 * plus the point to store.
	 */
	void saveHoleStartPosition(GolfCourse gc, int holeNumber, XYPoint point, Context context);
	
	/**
	 * Stores the useAverage flag for one club and returns a boolean result, like updateClub and
	 * deleteClub.
	 */
	boolean saveUseAverage(Club c, boolean useAverage, Context context);
	
	/**
	 * Bulk form of getHoleStartPosition for a whole course, giving the points keyed by Integer.
	 */
	Map<Integer, XYPoint> getHoleStartPositions(GolfCourse gc, Context context);
	
	/**
	 * Returns shot with given id. If not found, null is returned.
	 * @param id
	 */
	Shot getShot(long id, Context context);
	
	/**
	 * Removes a shot given only its id, unlike deleteClub, which takes the whole object.
	 */
	boolean deleteShot(long id, Context context);
	
	/**
	 * Takes every device and build detail as a String, so callers must format any numeric values
	 * first.
	 */
	String getApplicationUpdateURL(Context context, String imei, String deviceName, String userId, String buildType, String currentApplicationVersion, String buildCode);
	
	int getMapData(long countryId, long golfCourseId, Context context);
	
	/**
	 * Player calls differ from the club ones: add returns a long, while delete and update return
	 * nothing, so callers get no success flag.
	 */
	long add(GolfPlayer player, Context context);
	
	void delete(GolfPlayer player, Context context);
	
	void update(GolfPlayer player, Context context);

    /**
     * Takes a boolean filter flag, as getClubs does with activeOnly.
     */
    List<GolfPlayer> getPlayers(Context context, boolean forShowHidden);
    
    List<GolfPlayer> getAssignedPlayers(Context context);
    
    /**
     * Looks up one player by the same long type that add returns.
     */
    GolfPlayer getPlayerById(long id, Context context);
}
