/*
 * Stores and reads the golf app's clubs, players, recorded shots and per-hole start positions in a
 * local SQLite database, and fetches map tile archives and update information over HTTP. Every
 * data method reaches the database through getDatabaseInstance, which opens one writable database
 * through DBHelper on first use and caches it in the db field. The creation callbacks may fill
 * that field first, so the seeding code writes to the database that is being created. The query
 * methods share one pattern: build a selection, copy cursor rows into model objects, log and
 * swallow exceptions, and return whatever was collected. Shots are linked back to clubs through
 * the club list held in the application's RaldabexData, not through a join.
 */
package com.raldabex.base.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.helper.HttpRequestHelper;
import com.raldabex.base.log.Loger;
import com.raldabex.base.model.Club;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.GolfPlayer;
import com.raldabex.base.model.MapStatuses;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.Shot;
import com.raldabex.base.model.hole.HoleDB;
import com.raldabex.base.model.hole.XYPoint;
import com.raldabex.base.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.apache.http.HttpStatus;

/**
 * Implements RaldabexDAO for the app and registers itself with DBHelper, so that it can seed
 * default rows and run migrations while the schema is being built.
 */
public class RaldabexDAOImpl implements RaldabexDAO, DBHelper.DatabaseCreationListener {
	private static final String TAG = RaldabexDAOImpl.class.getSimpleName();
	/**
	 * Cached writable database, filled lazily by getDatabaseInstance or by a creation callback;
	 * once it is non-null, the DBHelper is never built again.
	 */
	private SQLiteDatabase db = null;
	private DBHelper dbHelper;
	/**
	 * Application-wide data whose club list shotsQuery uses to turn stored club ids back into Club
	 * objects.
	 */
	private RaldabexData data;

	public RaldabexDAOImpl(Context context) {
		// The database is opened before data is assigned, so any creation callback that runs
		// inside this call sees data as null and must not rely on it.
		getDatabaseInstance(context);
		data = ((RaldabexApplication) context.getApplicationContext()).getRaldabexData();
	}

	/**
	 * Returns the cached database and builds the helper only while db is null. The context passed
	 * on later calls is ignored once the database is open.
	 */
	private SQLiteDatabase getDatabaseInstance(Context context) {
		if (db == null) {
			dbHelper = new DBHelper(context);
			dbHelper.setCreationListener(this);
			// The listener is set before getWritableDatabase, so any creation or upgrade callbacks
			// fired while the database opens can reach this object.
			db = dbHelper.getWritableDatabase();
		}
		return db;
	}

	/**
	 * Resolves the name from a string resource id and stores the club through addClub. The
	 * creation callbacks use it to seed the default bag.
	 */
	private long addGolfClub(final int nameId, final int imageResId, final int distance, final boolean active,
			final Context context) {
		Club club = new Club(context.getString(nameId), imageResId, distance, active);
		return addClub(club, context);
	}

	@Override
	public long addClub(final Club club, final Context context) {
		long rowId = -1;
		SQLiteDatabase db = getDatabaseInstance(context);
		ContentValues values = new ContentValues();
		values.put("_name", club.getName());
		values.put("_imgResName", club.getImageResName(context));
		values.put("_distance", club.getDistance());
		values.put("_active", club.isActive() ? 1 : 0);
		values.put("_useAverage", club.isUseAverage() ? 1 : 0);
		try {
			rowId = db.insertOrThrow("golf_clubs", null, values);
		} catch (Exception e) {
			Log.e(TAG, "exception in adding  golf club to DB", e);
		}
		return rowId;
	}

	@Override
	public boolean updateClub(final Club club, final Context context) {
		SQLiteDatabase db = getDatabaseInstance(context);
		ContentValues values = new ContentValues();
		values.put("_name", club.getName());
		values.put("_imgResName", club.getImageResName(context));
		values.put("_distance", club.getDistance());
		values.put("_active", club.isActive() ? 1 : 0);
		values.put("_useAverage", club.isUseAverage() ? 1 : 0);
		return db.update("golf_clubs", values, "_id=" + club.getId(), null) > 0;
	}

	@Override
	public boolean deleteClub(final Club club, final Context context) {
		SQLiteDatabase db = getDatabaseInstance(context);
		db.beginTransaction();
		try {
			db.delete("shots", "_clubId=" + club.getId(), null);
			boolean deleted = db.delete("golf_clubs", "_id=" + club.getId(), null) > 0;
			// Marks success only after both deletes have run. The return value reflects only
			// whether the club row itself existed.
			db.setTransactionSuccessful();
			return deleted;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public List<Club> getClubs(final Context context, final boolean activeOnly) {
		SQLiteDatabase db = getDatabaseInstance(context);
		Cursor c = null;
		List<Club> golfClubs = new ArrayList<Club>();
		try {
			final String orderBy = "_distance DESC";
			if (activeOnly) {
				final String selection = "_active=?";
				final String[] selectionArgs = new String[] { "1" };
				c = db.query("golf_clubs", DBHelper.GOLF_CLUBS_TABLE_COLS, selection, selectionArgs,
						null, null, orderBy);
			} else {
				c = db.query("golf_clubs", DBHelper.GOLF_CLUBS_TABLE_COLS, null, null, null, null, orderBy);
			}
			// Reads the row count first and advances manually, so a result with zero rows skips
			// the loop without ever reading a field.
			int rowCount = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < rowCount; i++) {
				Club club = new Club();
				// Columns are read by position, so this mapping depends on the order of
				// DBHelper.GOLF_CLUBS_TABLE_COLS: id, name, image name, distance, active,
				// useAverage.
				club.setId(c.getLong(0));
				club.setName(c.getString(1));
				// Turns the stored resource name back into an id. Android's getIdentifier returns
				// 0 when no resource has that name.
				club.setImageResId(context.getResources().getIdentifier(c.getString(2), null, null));
				club.setDistance(c.getInt(3));
				club.setActive(c.getInt(4) == 1);
				club.setUseAverage(c.getInt(5) == 1);
				golfClubs.add(club);
				c.moveToNext();
			}
		} catch (Exception e) {
			Log.e(TAG, "exception in retreiving golf clubs from DB", e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return golfClubs;
	}

	@Override
	public boolean saveUseAverage(final Club club, final boolean useAverage, final Context context) {
		SQLiteDatabase db = getDatabaseInstance(context);
		ContentValues values = new ContentValues();
		values.put("_useAverage", useAverage ? 1 : 0);
		String whereClause = "_id=" + club.getId();
		return db.update("golf_clubs", values, whereClause, null) > 0;
	}

	// ---------------------------------------------------------------
	// --- GolfPlayer methods
	// ---------------------------------------------------------------
	@Override
	public long add(final GolfPlayer golfPlayer, final Context context) {
		long rowId = -1;
		SQLiteDatabase db = getDatabaseInstance(context);
		ContentValues values = new ContentValues();
		values.put("_name", golfPlayer.getName());
		values.put("_index", golfPlayer.getIndex());
		values.put("_depart", golfPlayer.getGolfDepart());
		values.put("_sex", golfPlayer.getSex());
		values.put("_path_to_pic", golfPlayer.getPathToImage());
		values.put("_slope", golfPlayer.getSlope());
		values.put("_sss", golfPlayer.getSss());
		values.put("_hidden", golfPlayer.isHidden() ? 1 : 0);
		values.put("_assigned", golfPlayer.isAssigned() ? 1 : 0);
		try {
			rowId = db.insertOrThrow("golf_players", null, values);
		} catch (Exception e) {
			Log.e(TAG, "exception in adding golf player to DB", e);
		}
		return rowId;
	}

	@Override
	public void update(final GolfPlayer golfPlayer, final Context context) {
		SQLiteDatabase db = getDatabaseInstance(context);
		ContentValues values = new ContentValues();
		values.put("_name", golfPlayer.getName());
		values.put("_index", golfPlayer.getIndex());
		values.put("_depart", golfPlayer.getGolfDepart());
		values.put("_sex", golfPlayer.getSex());
		values.put("_path_to_pic", golfPlayer.getPathToImage());
		values.put("_slope", golfPlayer.getSlope());
		values.put("_sss", golfPlayer.getSss());
		values.put("_hidden", golfPlayer.isHidden() ? 1 : 0);
		values.put("_assigned", golfPlayer.isAssigned() ? 1 : 0);
		// The number of rows affected is discarded, so updating a player without a saved row
		// passes silently.
		db.update("golf_players", values, "_id=" + golfPlayer.getId(), null);
	}

	@Override
	public void delete(final GolfPlayer golfPlayer, final Context context) {
		SQLiteDatabase db = getDatabaseInstance(context);
		db.delete("golf_players", "_id=" + golfPlayer.getId(), null);
	}

	@Override
	public GolfPlayer getPlayerById(final long playerId, final Context context) {
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(playerId) };
		List<GolfPlayer> players = playersQuery(context, selection, selectionArgs);
		if (players.size() != 1) {
			Log.e(TAG, "Found " + players.size() + " players for id = " + playerId);
			return null;
		} else {
			return players.get(0);
		}
	}

	@Override
	public List<GolfPlayer> getPlayers(final Context context, final boolean forShowHidden) {
		final String selection = "_hidden=?";
		final String[] selectionArgs = new String[] { forShowHidden ? "1" : "0" };
		return playersQuery(context, selection, selectionArgs);
	}

	@Override
	public List<GolfPlayer> getAssignedPlayers(final Context context) {
		// returns list of players which are not hidden and are assigned
		final String selection = "_hidden=0 AND _assigned=1";
		return playersQuery(context, selection, null);
	}

	/**
	 * Shared reader for all player lookups. It maps columns by position in the order of
	 * DBHelper.PLAYERS_TABLE_COLS, with _index and _sss read as floats, and returns an empty or
	 * partial list on error.
	 */
	private List<GolfPlayer> playersQuery(Context context, final String selection, final String[] selectionArgs) {
		SQLiteDatabase db = getDatabaseInstance(context);
		Cursor c = null;
		List<GolfPlayer> golfPlayers = new ArrayList<GolfPlayer>();
		try {
			c = db.query("golf_players", DBHelper.PLAYERS_TABLE_COLS, selection, selectionArgs,
					null, null, null);
			int rowCount = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < rowCount; i++) {
				GolfPlayer golfPlayer = new GolfPlayer();
				golfPlayer.setId(c.getLong(0));
				golfPlayer.setName(c.getString(1));
				golfPlayer.setIndex(c.getFloat(2));
				golfPlayer.setGolfDepart(c.getInt(3));
				golfPlayer.setSex(c.getInt(4));
				golfPlayer.setPathToImage(c.getString(5));
				golfPlayer.setSlope(c.getInt(6));
				golfPlayer.setSss(c.getFloat(7));
				golfPlayer.setHidden(c.getInt(8) == 1);
				golfPlayer.setAssigned(c.getInt(9) == 1);
				golfPlayers.add(golfPlayer);
				c.moveToNext();
			}
		} catch (Exception e) {
			Log.e(TAG, "exception in retreiving golf players from DB", e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return golfPlayers;
	}

	// ---------------------------------------------------------------
	// --- Shot saving methods
	// ---------------------------------------------------------------
	@Override
	public long saveShot(final Shot shot, final Context context) {
		long id = -1;
		SQLiteDatabase db = getDatabaseInstance(context);
		ContentValues values = new ContentValues();
		values.put("_golfCourseCountryId", shot.getGolfCourseCountryId());
		values.put("_golfCourseId", shot.getGolfCourseId());
		values.put("_holeIndex", shot.getHoleIndex());
		values.put("_shotPointX", shot.getShotPoint().x);
		values.put("_shotPointY", shot.getShotPoint().y);
		values.put("_restPointX", shot.getRestPoint().x);
		values.put("_restPointY", shot.getRestPoint().y);
		if (shot.getClub() != null) {
			values.put("_clubId", shot.getClub().getId());
		} else {
			// A shot without a club is stored with a NULL _clubId, and shotsQuery then leaves its
			// club unset.
			values.putNull("_clubId");
		}
		// The time is stored as epoch milliseconds, the value shotsQuery orders by and turns back
		// into a Date.
		values.put("_time", shot.getDate().getTime());
		values.put("_teeShot", shot.isTeeShot() ? 1 : 0);
		values.put("_distance", shot.getDistance());
		try {
			if (shot.getId() >= 0) {
				// A non-negative id that matches no row updates nothing, but that id is still
				// returned.
				db.update("shots", values, "_id=" + shot.getId(), null);
				id = shot.getId();
			} else {
				id = db.insertOrThrow("shots", null, values);
				shot.setId(id);
			}
		} catch (Exception e) {
			Log.e(TAG, "exception in adding a shot to DB", e);
		}
		return id;
	}

	@Override
	public List<Shot> getShots(final long clubId, final Context context) {
		String selection = "_clubId=?";
		String[] selectionArgs = new String[] { String.valueOf(clubId) };
		return shotsQuery(context, selection, selectionArgs);
	}

	@Override
	public Shot getShot(final long shotID, final Context context) {
		String selection = "_id=?";
		String[] selectionArgs = new String[] { String.valueOf(shotID) };
		List<Shot> shots = shotsQuery(context, selection, selectionArgs);
		if (shots != null && shots.size() > 0) {
			return shots.get(0);
		} else {
			return null;
		}
	}

	@Override
	public Map<Integer, Shot> getBestShots(final GolfCourse golfCourse, final Context context) {
		if (golfCourse == null) {
			return Collections.emptyMap();
		}
		StringBuilder sb = new StringBuilder();
		sb.append("_golfCourseCountryId").append("=").append(golfCourse.getCountryId());
		sb.append(" AND ");
		sb.append("_golfCourseId").append("=").append(golfCourse.getId());
		sb.append(" AND ");
		sb.append("_teeShot").append("=1");
		sb.append(" AND ");
		sb.append("_distance").append(" IS NOT NULL");
		sb.append(" AND ");
		sb.append("_holeIndex").append("=?");
		String selection = sb.toString();

		int holesCount = golfCourse.getHoles().size();
		Map<Integer, Shot> bestShots = new HashMap<Integer, Shot>(holesCount);
		for (int holeIndex = 0; holeIndex < holesCount; holeIndex++) {
			List<Shot> shots = shotsQuery(context, selection, new String[] { String.valueOf(holeIndex) });
			Shot bestShot = null;
			for (Shot shot : shots) {
				// The strict comparison keeps the first of equal distances, and because shotsQuery
				// returns the newest shots first, the latest of tied shots wins.
				if (bestShot == null || shot.getDistance() > bestShot.getDistance()) {
					bestShot = shot;
				}
			}
			// Holes without a qualifying shot still get a key with a null value, so callers can
			// tell a visited index from one outside the course.
			bestShots.put(holeIndex, bestShot);
		}

		return bestShots;
	}

	/**
	 * These helpers look columns up by name. A name missing from the query makes getColumnIndex
	 * return -1, and reading index -1 throws into the caller's catch.
	 */
	private double getDouble(String colName, Cursor c) {
		return c.getDouble(c.getColumnIndex(colName));
	}

	private long getLong(String colName, Cursor c) {
		return c.getLong(c.getColumnIndex(colName));
	}

	private int getInt(String colName, Cursor c) {
		return c.getInt(c.getColumnIndex(colName));
	}

	private boolean getBoolean(String colName, Cursor c) {
		return c.getInt(c.getColumnIndex(colName)) == 1;
	}

	private boolean isNull(String colName, Cursor c) {
		return c.isNull(c.getColumnIndex(colName));
	}

	/**
	 * Shared reader for shots, newest first by _time. The constructor takes the shot point and
	 * course keys, and the remaining fields are set afterwards.
	 */
	private List<Shot> shotsQuery(Context context, String selection, String[] selectionArgs) {
		SQLiteDatabase db = getDatabaseInstance(context);
		Cursor c = null;
		List<Shot> shots = new ArrayList<Shot>();
		try {
			String orderBy = "_time DESC";
			c = db.query("shots", DBHelper.SHOTS_TABLE_COLS, selection, selectionArgs, null, null,
					orderBy);
			int rowCount = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < rowCount; i++) {
				Shot shot = new Shot(new XYPoint(getDouble("_shotPointX", c), getDouble("_shotPointY", c)),
						getLong("_golfCourseCountryId", c), getLong("_golfCourseId", c),
						getInt("_holeIndex", c));
				shot.setId(getLong("_id", c));
				if (!isNull("_clubId", c)) {
					long clubId = getLong("_clubId", c);
					// The club is matched by id against the in-memory club list. A _clubId with no
					// matching club in that list leaves the shot without a club.
					for (Club club : data.getGolfClubList()) {
						if (club.getId() == clubId) {
							shot.setClub(club);
							break;
						}
					}
				}
				shot.setRestPoint(new XYPoint(getDouble("_restPointX", c), getDouble("_restPointY", c)));
				shot.setDate(new Date(getLong("_time", c)));
				shot.setTeeShot(getBoolean("_teeShot", c));
				shots.add(shot);
				c.moveToNext();
			}
		} catch (Exception e) {
			Log.e(TAG, "exception in retreiving shots from DB", e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return shots;
	}

	@Override
	public boolean deleteShot(final long shotId, final Context context) {
		// Returns true only if a row with this id existed and was removed.
		SQLiteDatabase db = getDatabaseInstance(context);
		return db.delete("shots", "_id=" + shotId, null) > 0;
	}

	/**
	 * Finds the holes row for one course and hole index and copies it into a HoleDB. Only the
	 * first matching row is used, and the result is null when none matches or the query fails.
	 */
	private HoleDB getHole(GolfCourse course, int holeIndex, Context context) {
		HoleDB hole = null;
		StringBuilder sb = new StringBuilder();
		sb.append("_countryId").append("=").append(course.getCountryId());
		sb.append(" AND ");
		sb.append("_courseId").append("=").append(course.getId());
		sb.append(" AND ");
		sb.append("_holeIndex").append("=").append(holeIndex);
		SQLiteDatabase db = getDatabaseInstance(context);
		Cursor c = null;
		try {
			c = db.query("holes", DBHelper.HOLES_TABLE_COLS, sb.toString(), null, null, null, null);
			if (c.moveToFirst()) {
				hole = new HoleDB();
				hole.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
				hole.setCountryId(c.getLong(c.getColumnIndexOrThrow("_countryId")));
				hole.setCourseId(c.getLong(c.getColumnIndexOrThrow("_courseId")));
				hole.setHoleIndex(c.getInt(c.getColumnIndexOrThrow("_holeIndex")));
				XYPoint pos = new XYPoint();
				pos.x = c.getDouble(c.getColumnIndexOrThrow("_startPositionX"));
				pos.y = c.getDouble(c.getColumnIndexOrThrow("_startPositionY"));
				hole.setStartPosition(pos);
			}
		} catch (Exception e) {
			Log.e(TAG, "exception in retreiving hole from DB", e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return hole;
	}

	@Override
	public Map<Integer, XYPoint> getHoleStartPositions(GolfCourse course, Context context) {
		Map<Integer, XYPoint> positions = new HashMap<Integer, XYPoint>();
		StringBuilder sb = new StringBuilder();
		sb.append("_countryId").append("=").append(course.getCountryId());
		sb.append(" AND ");
		sb.append("_courseId").append("=").append(course.getId());
		SQLiteDatabase db = getDatabaseInstance(context);
		Cursor c = null;
		try {
			c = db.query("holes", DBHelper.HOLES_TABLE_COLS, sb.toString(), null, null, null, null);
			int rowCount = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < rowCount; i++) {
				XYPoint pos = new XYPoint();
				pos.x = c.getDouble(c.getColumnIndexOrThrow("_startPositionX"));
				pos.y = c.getDouble(c.getColumnIndexOrThrow("_startPositionY"));
				positions.put(c.getInt(c.getColumnIndexOrThrow("_holeIndex")), pos);
				c.moveToNext();
			}
		} catch (Exception e) {
			Log.e(TAG, "exception in retreiving hole from DB", e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return positions;
	}

	@Override
	public void saveHoleStartPosition(GolfCourse course, int holeIndex, XYPoint startPosition, Context context) {
		HoleDB hole = getHole(course, holeIndex, context);
		SQLiteDatabase db = getDatabaseInstance(context);
		ContentValues values = new ContentValues();
		if (hole != null) {
			values.put("_id", hole.getId());
		} else {
			// A new row carries a null _id.
			values.putNull("_id");
		}
		values.put("_countryId", course.getCountryId());
		values.put("_courseId", course.getId());
		values.put("_holeIndex", holeIndex);
		values.put("_startPositionX", startPosition.x);
		values.put("_startPositionY", startPosition.y);
		try {
			if (hole != null) {
				db.update("holes", values, "_id=" + hole.getId(), null);
			} else {
				db.insertOrThrow("holes", null, values);
			}
		} catch (Exception e) {
			Log.e(TAG, "exception in saving a hole start position to DB", e);
		}
	}

	@Override
	public XYPoint getHoleStartPosition(GolfCourse course, int holeIndex, Context context) {
		HoleDB hole = getHole(course, holeIndex, context);
		return hole != null ? hole.getStartPosition() : null;
	}

	// ----------------------------------------------------------------------------------
	// --- Database creation
	// ----------------------------------------------------------------------------------
	@Override
	public void onDatabaseCreating(Context context, SQLiteDatabase db) {
		// Only a missing handle is replaced; a database that is already open is kept.
		if (this.db == null) {
			this.db = db;
		}
		onClubsCreating(context, db);
		onPlayersCreating(context, db);
	}

	@Override
	public void onClubsCreating(Context context, SQLiteDatabase db) {
		if (this.db == null) {
			this.db = db;
		}
		addGolfClub(R.string.driver, R.drawable.driver_up, 220, true, context);
		addGolfClub(R.string.wood_3, R.drawable.wood_up, 200, true, context);
		addGolfClub(R.string.wood_5, R.drawable.wood_up, 185, true, context);
		addGolfClub(R.string.rescue, R.drawable.rescue_up, 180, true, context);
		addGolfClub(R.string.wood_7, R.drawable.wood_up, 175, true, context);
		addGolfClub(R.string.iron_3, R.drawable.iron_up, 170, true, context);
		addGolfClub(R.string.iron_4, R.drawable.iron_up, 160, true, context);
		addGolfClub(R.string.iron_5, R.drawable.iron_up, 150, true, context);
		addGolfClub(R.string.iron_6, R.drawable.iron_up, 140, true, context);
		addGolfClub(R.string.iron_7, R.drawable.iron_up, 130, true, context);
		addGolfClub(R.string.iron_8, R.drawable.iron_up, 120, true, context);
		addGolfClub(R.string.iron_9, R.drawable.iron_up, 110, true, context);
		addGolfClub(R.string.pw, R.drawable.wedge_up, 100, true, context);
		addGolfClub(R.string.gw, R.drawable.wedge_up, 95, true, context);
		addGolfClub(R.string.sw, R.drawable.wedge_up, 90, true, context);
		addGolfClub(R.string.lw, R.drawable.wedge_up, 70, true, context);
	}

	@Override
	public void onPlayersCreating(Context context, SQLiteDatabase db) {
		if (this.db == null) {
			this.db = db;
		}
	}

	@Override
	public void onPlayersAddAssignedColumn(Context context, SQLiteDatabase db) {
		// The whole import runs only when no handle was cached yet; once db is set, this method
		// does nothing.
		if (this.db == null) {
			this.db = db;
			try {
				String dataStoragePath = ((RaldabexApplication) context.getApplicationContext())
						.getDataStoragePath();
				File file = new File(dataStoragePath, "assigned_players_ids.txt");
				if (file.exists()) {
					FileInputStream fis = new FileInputStream(file);
					Scanner scanner = new Scanner(fis);
					while (scanner.hasNext()) {
						// A token that is not an integer makes nextInt throw. The catch below logs
						// it, and the file is neither closed here nor deleted, so it remains for a
						// later run.
						int playerId = scanner.nextInt();
						GolfPlayer player = getPlayerById(playerId, context);
						// Ids with no matching player are skipped, because getPlayerById returns
						// null for them.
						if (player != null) {
							player.setAssigned(true);
							update(player, context);
						}
					}
					fis.close();
					file.delete();
				}
			} catch (Exception e) {
				Log.e(TAG, "error while reading saved players ids from file", e);
			}
		}
	}

	// ----------------------------------------------------------------------------------
	// --- Map utils
	// ----------------------------------------------------------------------------------
	@Override
	public int getMapData(long countryID, long golfCourseID, Context context) {
		String dataStoragePath = ((RaldabexApplication) context.getApplicationContext()).getDataStoragePath();
		final String basePath = dataStoragePath + "maps_data";
		// a leftover temp file means an unfinished download: clear the folder
		final String pathToTiles = basePath + "/country_" + countryID + "/golfcourse_" + golfCourseID;
		final File pathToTilesFile = new File(pathToTiles);
		// Downloads first land in a temp_*.dat file, which is deleted only after the handler
		// finishes. Finding one here means an earlier attempt stopped midway, so the folder is
		// cleared before a new fetch.
		if (FileUtils.findFile(pathToTilesFile, "temp_", ".dat")) {
			Log.w(TAG, "found temp_ file in maps folder: " + pathToTiles);
			FileUtils.deleteDir(pathToTilesFile, false);
			Log.i(TAG, "complete delete folder: " + pathToTiles);
		}
		// read the update version file
		String modifDate = "";
		// update.ver holds the data version written after the last successful install. It is sent
		// as the date parameter, and an empty value is sent when the file is missing or
		// unreadable.
		final File VERSION = new File(pathToTiles + "/update.ver");
		if (VERSION.exists()) {
			try {
				final FileInputStream currentDateFis = new FileInputStream(VERSION);
				byte[] buffer = FileUtils.readFromFile(currentDateFis);
				final String stringDate = new String(buffer);
				modifDate = stringDate;
			} catch (final FileNotFoundException e) {
				Log.e(TAG, "date file for fething map tiles does not exist", e);
			} catch (final Exception e) {
				Log.e(TAG, "error occured while reading date file", e);
			}
		}

		// generate the HTTP GET request to fetch the tiles
		SharedPreferences pref = context.getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
		// The user id falls back to "0" when the preference was never stored.
		String userIDStr = pref.getString("app_lite_version_id", "0");
		String fullURL = null;
		try {
			// All parameters are URL-encoded as UTF-8, and the application's store postfix is
			// appended to the query string.
			fullURL = String
					.format("http://www.golfdata.example/getdata/dataupdate/?update=map&ccode=%1$s&cocode=%2$s&date=%3$s&user_id=%4$s&imei=%5$s&status=1"
							+ ((RaldabexApplication) context.getApplicationContext()).getUrlStorePostfix(),
							URLEncoder.encode(String.valueOf(countryID), "UTF-8"),
							URLEncoder.encode(String.valueOf(golfCourseID), "UTF-8"),
							URLEncoder.encode(modifDate, "UTF-8"), URLEncoder.encode(userIDStr, "UTF-8"),
							URLEncoder.encode(Loger.imei(context), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "error while creating creating url for map tiles update.", e);
		}
		// The anonymous handler captures this context to find the storage path when the response
		// arrives.
		final Context appCtx = context;
		// handles the downloaded map data
		ResponseHandler<Integer> handler = new ResponseHandler<Integer>() {
			@Override
			public Integer handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
				HttpEntity entity = response.getEntity();
				int responseCode = response.getStatusLine().getStatusCode();
				int retVal = MapStatuses.MAP_UNKNOWN_ERROR.getStatusCode();
				// Only a 200 response with a body installs data. Any other code returns MAP_OK,
				// and a 200 response without a body returns MAP_UNKNOWN_ERROR.
				if (responseCode == HttpStatus.SC_OK) {
					if (entity != null) {
						File file, tmpFile;
						String fileName;
						System.gc();
						// the Content-Type header carries the new data version
						String stringDate = response.getFirstHeader("Content-Type").getValue();
						final String dataStoragePath = ((RaldabexApplication) appCtx.getApplicationContext())
								.getDataStoragePath();
						final String pathToInstall = dataStoragePath + "maps_data" + "/country_" + countryID
								+ "/golfcourse_" + golfCourseID;
						// check that "destination" has been already created,
						// check for maps dir
						final File pathToInstallFile = new File(pathToInstall);
						// mkdirs is needed because the folder may not exist, or may have been
						// removed by the cleanup above, before the archive is written.
						if (!pathToInstallFile.exists())
							pathToInstallFile.mkdirs();
						file = new File(pathToInstallFile, "update.ver");
						fileName = "temp_" + System.currentTimeMillis() + ".dat";
						tmpFile = new File(pathToInstallFile, fileName);
						System.gc();
						Log.d(TAG, "start copy tiles, lenght: " + entity.getContentLength());
						// The body is written whole to the temp file before unzipping, so an
						// interrupted download leaves the temp_ marker that the next call detects.
						entity.writeTo(new FileOutputStream(tmpFile));
						Log.d(TAG, "tiles downloaded");
						File dirToSave = new File(dataStoragePath + "maps_data/" + "country_" + countryID + "/"
								+ "golfcourse_" + golfCourseID);
						// The archive is unpacked into the same course folder that holds the temp
						// file and update.ver.
						boolean res = FileUtils.unzip(new FileInputStream(tmpFile), dirToSave);
						if (!res) {
							retVal = MapStatuses.MAP_UNKNOWN_ERROR.getStatusCode();
						} else {
							Log.d(TAG, "tiles unzipped");
							// update.ver is written only after a successful unzip, so a failed
							// install keeps the old version and the next request asks for the same
							// data again.
							FileUtils.copyFiles(
									new ByteArrayInputStream(stringDate.getBytes()), new FileOutputStream(file));
							String status = response.getFirstHeader("X-map-status").getValue();
							// The result comes from the X-map-status header. When that header is
							// empty, the result stays MAP_UNKNOWN_ERROR even after a successful
							// unzip.
							if (status != null && !"".equals(status)) {
								retVal = Integer.parseInt(status);
							}
						}
						// The temp file is deleted whether or not unzipping succeeded, which
						// removes the marker for an unfinished download.
						res = tmpFile.delete();
						Log.d(TAG, "temp file deleted : " + res);
					}
				} else {
					// any other response code is reported as map OK
					retVal = MapStatuses.MAP_OK.getStatusCode();
				}
				return retVal;
			}
		};
		HttpRequestHelper<Integer> helper = new HttpRequestHelper<>(handler);
		// Runs the request through HttpRequestHelper with this handler, passing MAP_OK as the
		// second argument.
		return helper.performGetRequest(fullURL, MapStatuses.MAP_OK.getStatusCode());
	}

	@Override
	public String getApplicationUpdateURL(Context context, String imei, String deviceName, String userId,
			String buildType, String currentApplicationVersion, String buildCode) {
		String fullURL = null;
		try {
			fullURL = String
					.format("http://www.golfdata.example/getdata/dataupdate/?update=build&imei=%1$s&device_name=%2$s&userid=%3$s&type=%4$s&version=%5$s&pmodel=android_build" +
							((RaldabexApplication) context.getApplicationContext()).getUrlStorePostfix(),
							URLEncoder.encode(imei, "UTF-8"),
							URLEncoder.encode(deviceName, "UTF-8"),
							URLEncoder.encode(userId, "UTF-8"),
							URLEncoder.encode(buildType, "UTF-8"),
							URLEncoder.encode(currentApplicationVersion, "UTF-8"),
							URLEncoder.encode(buildCode, "UTF-8"));
		} catch (Exception e) {
			Log.e(TAG, "error while creating url for checking application update", e);
		}
		ResponseHandler<String> handler = new ResponseHandler<String>() {
			@Override
			public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
				String stringUpdateResponse;
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					stringUpdateResponse = EntityUtils.toString(response.getEntity());
				} else {
					Log.e(this.getClass().getName(), response.getStatusLine().getReasonPhrase());
					stringUpdateResponse = null;
				}
				return stringUpdateResponse;
			}
		};
		HttpRequestHelper<String> helper = new HttpRequestHelper<>(handler);
		// Passes null as the second argument, matching the null the handler returns for responses
		// other than 200.
		return helper.performGetRequest(fullURL, null);
	}

}
