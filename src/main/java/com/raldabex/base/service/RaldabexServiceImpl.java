/*
 * Acts as the single service front for player, club, shot, country, course, favourite and licence
 * data, handing each call to one of three DAOs, an XML helper or an HTTP request. Countries and
 * courses come from XML-backed DAOs, each given its own pull parser. Players, clubs, shots and
 * hole start positions go through the RaldabexDAO. Selection state (selected players and country,
 * club list, geo country, update URL) is read from and written to the application-wide
 * RaldabexData. Course lookups and the nearest-course search use the in-memory course map, so it
 * must be loaded or updated through the course DAO first.
 */
package com.raldabex.base.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.dao.CountryDAO;
import com.raldabex.base.dao.CountryDAOImpl;
import com.raldabex.base.dao.CourseDAO;
import com.raldabex.base.dao.CourseDAOImpl;
import com.raldabex.base.dao.RaldabexDAO;
import com.raldabex.base.dao.RaldabexDAOImpl;
import com.raldabex.base.encryption.LicenceDecryptor;
import com.raldabex.base.helper.FavouriteGamesXmlHelper;
import com.raldabex.base.helper.HttpRequestHelper;
import com.raldabex.base.helper.SavedGamesXmlHelper;
import com.raldabex.base.log.Loger;
import com.raldabex.base.model.Club;
import com.raldabex.base.model.Country;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.GolfPlayer;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.NearestGolfCourse;
import com.raldabex.base.model.Shot;
import com.raldabex.base.model.hole.FavouriteGame;
import com.raldabex.base.model.hole.XYPoint;
import com.raldabex.base.service.gps.GpsReceiver;
import com.raldabex.base.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.apache.http.HttpStatus;

/**
 * Service implementation class to operate with raldabex data.
 */
public class RaldabexServiceImpl implements RaldabexService {
	private static final String TAG = RaldabexServiceImpl.class.getName();

	/**
	 * Lazily created by getInstance; the context of the first call fixes the DAOs and data, and
	 * later contexts are ignored.
	 */
	private static RaldabexServiceImpl instance = null;

	private RaldabexDAO dao;
	private CountryDAO countryDao;
	private CourseDAO courseDao;
	private RaldabexData data;
	private XmlPullParser xmlParser;
	private XmlPullParser courseXmlParser;

	/**
	 * If parser creation fails, the error is only logged and both parsers stay null, so the DAOs
	 * below are built with null parsers.
	 */
	public RaldabexServiceImpl(Context context) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			xmlParser = factory.newPullParser();
			// the country list is parsed on its own thread: the DAOs don't share a parser
			courseXmlParser = factory.newPullParser();
		} catch (XmlPullParserException e) {
			Log.e(TAG, "error during creatin XmlPullParser", e);
		}
		data = ((RaldabexApplication) context.getApplicationContext())
				.getRaldabexData();
		dao = new RaldabexDAOImpl(context);
		countryDao = new CountryDAOImpl(xmlParser);
		courseDao = new CourseDAOImpl(courseXmlParser);
	}

	public static RaldabexServiceImpl getInstance(Context context) {
		if (instance == null) {
			instance = new RaldabexServiceImpl(context);
		}
		return instance;
	}

	@Override
	public List<GolfPlayer> getAllPlayers(Context context) {
		return dao.getPlayers(context, false);
	}

	@Override
	public GolfPlayer getPlayerById(long id, Context context) {
		return dao.getPlayerById(id, context);
	}

	@Override
	public long createPlayer(GolfPlayer golfPlayer, Context context) {
		return dao.add(golfPlayer, context);
	}

	@Override
	public void updatePlayer(GolfPlayer golfPlayer, Context context) {
		dao.update(golfPlayer, context);
	}

	/**
	 * Makes each stored player's assigned flag match whether its id is among the selected players
	 * in the shared data, writing back only players whose flag actually changes.
	 */
	@Override
	public void updatePlayersAssignedId(Context context) {
		List<Long> selected = new ArrayList<Long>();
		for (GolfPlayer player : data.getSelectedPlayers()) {
			selected.add(player.getId());
		}
		for (GolfPlayer player : getAllPlayers(context)) {
			if (selected.contains(player.getId())) {
				if (!player.isAssigned()) {
					player.setAssigned(true);
					updatePlayer(player, context);
				}
			} else {
				if (player.isAssigned()) {
					player.setAssigned(false);
					updatePlayer(player, context);
				}
			}
		}
	}

	@Override
	public List<GolfPlayer> getAssignedPlayers(Context context) {
		return dao.getAssignedPlayers(context);
	}

	/**
	 * Players fetched with the flag set to true are deleted for good, files and row, unless some
	 * saved game still refers to them.
	 */
	@Override
	public void updatePlayersHiddenStatus(Context context) {
		List<GolfPlayer> hiddenPlayers = dao.getPlayers(context, true);
		for (GolfPlayer golfPlayer : hiddenPlayers) {
			boolean playerSaved = SavedGamesXmlHelper.isPlayerSaved(
					golfPlayer, context);
			if (!playerSaved) {
				deletePlayerPermanent(golfPlayer, context);
			}
		}
	}

	/**
	 * A player used by a saved game is only marked hidden so that game stays loadable; otherwise
	 * its files and database row are removed.
	 */
	@Override
	public void deletePlayer(GolfPlayer golfPlayer, Context context) {
		boolean playerSaved = SavedGamesXmlHelper.isPlayerSaved(golfPlayer, context);
		if (playerSaved) {
			golfPlayer.setHidden(true);
			updatePlayer(golfPlayer, context);
		} else {
			deletePlayerPermanent(golfPlayer, context);
		}
	}

	private void deletePlayerPermanent(GolfPlayer golfPlayer, Context context) {
		String storagePath = ((RaldabexApplication) context
				.getApplicationContext()).getDataStoragePath();
		// The storage path is joined without a separator, so it is expected to end with one; the
		// whole players_data/<id> folder is deleted.
		File dir = new File(storagePath
				+ "players_data" + "/" + golfPlayer.getId());
		if (dir.exists()) {
			FileUtils.deleteDir(dir, true);
		} else {
			Log.e(TAG, "dir: "
					+ dir.getAbsolutePath() + ", for playerImage: "
					+ golfPlayer.getPathToImage() + " - not found.");
		}
		dao.delete(golfPlayer, context);
	}

	@Override
	public List<Country> getCountries(Context context) {
		return this.countryDao.getCountries(context);
	}

	@Override
	public Set<FavouriteGame> getFavouriteGamesSet(Context context) {
		List<FavouriteGame> list = FavouriteGamesXmlHelper
				.parseFavouriteGamesXML(context);
		// The TreeSet orders favourites alphabetically by course name, and two favourites with
		// equal course names collapse into one entry.
		Set<FavouriteGame> set = new TreeSet<FavouriteGame>(
				new Comparator<FavouriteGame>() {
					@Override
					public int compare(FavouriteGame object1,
							FavouriteGame object2) {
						return object1.getCourseName().compareTo(
								object2.getCourseName());
					}
				});

		set.addAll(list);
		return set;
	}

	/**
	 * Returns null for a null course or missing shared data. The country id is the selected
	 * country's id when it is at least 1, otherwise the course's own; e.g. no selected country
	 * gives 0, so the course's country id is used.
	 */
	private FavouriteGame createFavoriteGame(GolfCourse course) {
		FavouriteGame game = null;
		if (course != null && data != null) {
			game = new FavouriteGame();
			Country c = data.getSelectedCountry();
			long id = c != null ? c.getId() : 0;
			game.setCountryId(id < 1 ? course.getCountryId() : id);
			game.setCourseId(course.getId());
			game.setCourseName(course.getName());
		}
		return game;
	}

	@Override
	public void addToFavourite(GolfCourse course, Context context) {
		FavouriteGame game = createFavoriteGame(course);
		if (game != null) {
			List<FavouriteGame> favouriteGames = FavouriteGamesXmlHelper
					.parseFavouriteGamesXML(context);
			// The list's contains relies on FavouriteGame equality, so an entry already present is
			// not written twice and the file is left untouched.
			if (!favouriteGames.contains(game)) {
				favouriteGames.add(game);
				String xmlString = FavouriteGamesXmlHelper
						.writeFavouriteGamesListToXML(favouriteGames);
				try {
					String storagePath = ((RaldabexApplication) context
							.getApplicationContext()).getDataStoragePath();
					File saveFile = new File(storagePath,
							"favourites.txt");
					InputStream is = new ByteArrayInputStream(
							xmlString.getBytes());
					FileUtils.copyFiles(is, new FileOutputStream(saveFile));
				} catch (Exception e) {
					Log.e(TAG, "error while writing saved games to file", e);
				}
			}
		}
	}

	/**
	 * Mirrors addToFavourite: the favourites file is rewritten in full only when the matching
	 * entry was present and removed.
	 */
	@Override
	public void removeFromFavourite(GolfCourse course, Context context) {
		FavouriteGame game = createFavoriteGame(course);
		if (game != null) {
			List<FavouriteGame> favouriteGames = FavouriteGamesXmlHelper
					.parseFavouriteGamesXML(context);
			if (favouriteGames.contains(game)) {
				favouriteGames.remove(game);
				String xmlString = FavouriteGamesXmlHelper
						.writeFavouriteGamesListToXML(favouriteGames);
				try {
					String storagePath = ((RaldabexApplication) context
							.getApplicationContext()).getDataStoragePath();
					File saveFile = new File(storagePath,
							"favourites.txt");
					InputStream is = new ByteArrayInputStream(
							xmlString.getBytes());
					FileUtils.copyFiles(is, new FileOutputStream(saveFile));
				} catch (Exception e) {
					Log.e(TAG, "error while writing saved games to file", e);
				}
			}
		}
	}

	/**
	 * Parses the favourites file on every call, and returns false when no game can be built from
	 * the course.
	 */
	@Override
	public boolean isFavouriteGames(GolfCourse course, Context context) {
		FavouriteGame game = createFavoriteGame(course);
		boolean contains = false;
		if (game != null) {
			List<FavouriteGame> favouriteGames = FavouriteGamesXmlHelper
					.parseFavouriteGamesXML(context);
			contains = favouriteGames.contains(game);
		}
		return contains;
	}

	@Override
	public void prefetchCountries(Context context) {
		this.countryDao.prefetchCountries(context);
	}

	@Override
	public Country findCountryById(long id) {
		return this.countryDao.findCountryById(id);
	}

	@Override
	public List<Country> getCountryStates(long parentId) {
		return this.countryDao.getCountryStates(parentId);
	}

	/**
	 * The cast requires the country DAO instance to be an Observable; observers are then notified
	 * by that DAO.
	 */
	@Override
	public void addCountriesObserver(Observer observer) {
		((Observable) this.countryDao).addObserver(observer);
	}

	@Override
	public void removeCountriesObserver(Observer observer) {
		((Observable) this.countryDao).deleteObserver(observer);
	}

	@Override
	public String updateCourses(Context context, long countryId,
			boolean includeAlertInfo) {
		String errorLog = courseDao.updateCourses(context, countryId,
				includeAlertInfo);
		return errorLog;
	}

	@Override
	public void loadCourseData(Context context) {
		courseDao.loadCourseData(context);
	}

	@Override
	public Map<Long, List<GolfCourse>> getGolfCoursesList() {
		return courseDao.getGolfCoursesList();
	}

	@Override
	public List<GolfCourse> getCourses(long countryId) {
		List<GolfCourse> ret = new ArrayList<GolfCourse>();
		Map<Long, List<GolfCourse>> map = courseDao.getGolfCoursesList();
		List<GolfCourse> golfCoursesList = map.get(countryId);
		if (golfCoursesList != null) {
			for (GolfCourse golfCourse : golfCoursesList) {
				// Keeps only entries of the requested country that are not clubs; an unknown
				// country id gives an empty list.
				if (golfCourse.getCountryId() == countryId)
					if (!golfCourse.isClub()) {
						ret.add(golfCourse);
					}
			}
		}
		return ret;
	}

	@Override
	public void addCoursesObserver(Observer observer) {
		((Observable) this.courseDao).addObserver(observer);
	}

	@Override
	public void removeCoursesObserver(Observer observer) {
		((Observable) this.courseDao).deleteObserver(observer);
	}

	/**
	 * Returns null with no GPS fix, an empty array when no courses are loaded, and otherwise an
	 * array of exactly 100 slots sorted by ascending distance in metres, with trailing nulls when
	 * fewer top-level courses exist. The point's x is used as latitude and y as longitude.
	 */
	@Override
	public NearestGolfCourse[] findNearestCourses() {
		NearestGolfCourse[] ret = null;
		XYPoint location = GpsReceiver.getInstance().getLocationPoint();
		if (location == null) {
			ret = null;

		} else {

			double latitude = location.x;
			double longitude = location.y;

			// get alle the courses
			Map<Long, List<GolfCourse>> golfCoursesList = courseDao
					.getGolfCoursesList();
			if (golfCoursesList.isEmpty()) {

				return new NearestGolfCourse[0];
			}

			// calculate distances and order them from low to high
			Set<Long> countrySet = golfCoursesList.keySet();

			float distance = 0;// distance in meters
			float[] distanceResults = new float[1];
			NearestGolfCourse nearestGolf = null;
			List<GolfCourse> countryGolfList = null;
			// The extra 101st slot lets a new course be inserted even when 100 are held, so the
			// farthest one is pushed past the part copied out.
			NearestGolfCourse[] toReturn = new NearestGolfCourse[100 + 1];
			int i = 0;
			for (Long countryId : countrySet) {
				countryGolfList = golfCoursesList.get(countryId);
				for (GolfCourse golfCourse : countryGolfList) {
					// Only top-level courses, with parent id 0, are ranked.
					if (golfCourse.getParentId() == 0) {
						Location.distanceBetween(latitude, longitude,
								golfCourse.getLocationX(),
								golfCourse.getLocationY(), distanceResults);
						distance = distanceResults[0];

						nearestGolf = new NearestGolfCourse();
						nearestGolf.setDistance(distanceResults[0]);
						nearestGolf.setGolfCourse(golfCourse);
						int j = 0;
						if (i > 100)
							j = 100;
						else
							j = i;
						// Insertion sort step: larger distances move up one slot until a nearer or
						// empty slot is found. For example, with 500 stored at slot 0, a course at
						// 200 gets j = 1, shifts 500 to slot 1 and lands at slot 0.
						while (j > 0) {
							if (toReturn[j - 1] != null) {
								if (toReturn[j - 1].getDistance() > distance)
									toReturn[j] = toReturn[j - 1];
								else {
									break;
								}
								j--;
							} else {
								break;
							}
						}
						toReturn[j] = nearestGolf;
						i++;
					}
				}
			}
			ret = new NearestGolfCourse[100];
			System.arraycopy(toReturn, 0, ret, 0, ret.length);
		}
		return ret;
	}

	/**
	 * Lists the courses of one country whose parent id equals the club id; distance is set to -1
	 * because none is computed, and an unknown country gives an empty array.
	 */
	@Override
	public NearestGolfCourse[] findClubCourses(long countryId, long clubId) {
		NearestGolfCourse ngc = null;
		List<NearestGolfCourse> list = new ArrayList<NearestGolfCourse>();
		Map<Long, List<GolfCourse>> golfsMap = courseDao.getGolfCoursesList();
		List<GolfCourse> coutnryGolfList = golfsMap.get(countryId);
		if (coutnryGolfList != null) {
			for (GolfCourse course : coutnryGolfList) {
				if (course.getParentId() == clubId) {
					ngc = new NearestGolfCourse();
					ngc.setDistance(-1);
					ngc.setGolfCourse(course);
					list.add(ngc);
				}
			}
		}
		return list.toArray(new NearestGolfCourse[0]);
	}

	/**
	 * Hole start positions saved through the main DAO are applied only when the course DAO reports
	 * the details as filled.
	 */
	@Override
	public boolean fillCourseDetails(Context context, GolfCourse golfCourse) {
		boolean filled = false;
		filled = courseDao.fillCourseDetails(context, golfCourse);
		if (filled) {
			Map<Integer, XYPoint> startPositions = dao.getHoleStartPositions(
					golfCourse, context);
			if (startPositions.size() > 0) {
				for (Integer index : startPositions.keySet()) {
					// A stored position is applied only when the course has a holes list whose
					// size is greater than the position's key; other entries are skipped.
					if (golfCourse.getHoles() != null
							&& golfCourse.getHoles().size() > index) {
						golfCourse.getHoleByNumber(index).setHoleStartPosition(
								startPositions.get(index));
					}
				}
			}
		}
		return filled;
	}

	@Override
	public GolfCourse findGolfCourseById(long id, long countryId) {
		return courseDao.findGolfCourseById(id, countryId);
	}

	@Override
	public void saveHoleStartPosition(GolfCourse course, int holeIndex,
			XYPoint startPosition, Context context) {
		dao.saveHoleStartPosition(course, holeIndex, startPosition, context);
	}

	@Override
	public List<Club> getClubs(Context context, boolean activeOnly) {
		return dao.getClubs(context, activeOnly);
	}

	@Override
	public void loadClubsFromDB(Context context) {
		List<Club> golfClubsList = dao.getClubs(context, true);
		data.setGolfClubList(golfClubsList);
	}

	@Override
	public int getMapData(long countryId, long golfcourseId, Context context) {
		return dao.getMapData(countryId, golfcourseId, context);
	}

	@Override
	public void updateClub(Club club, Context context) {
		dao.updateClub(club, context);
	}

	@Override
	public void addClub(Club club, Context context) {
		dao.addClub(club, context);
	}

	@Override
	public void deleteClub(Club club, Context context) {
		dao.deleteClub(club, context);
	}

	/**
	 * The request returns null unless the status is OK. On OK, the point is built from the
	 * longitude and latitude response headers, and a non-empty body is parsed as the geo country
	 * id and stored in the shared data.
	 */
	@Override
	public XYPoint getDefaultLocation(Context context) {
		HttpRequestHelper<XYPoint> requestHelper = new HttpRequestHelper<XYPoint>(
				new ResponseHandler<XYPoint>() {
					@Override
					public XYPoint handleResponse(HttpResponse response)
							throws ClientProtocolException, IOException {
						XYPoint result = null;
						HttpEntity entity = response.getEntity();
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							double longitude = Double.parseDouble(response
									.getFirstHeader("X-u-longitude")
									.getValue());
							double latitude = Double.parseDouble(response
									.getFirstHeader("X-u-latitude")
									.getValue());
							result = new XYPoint(latitude, longitude);
							String countryId = EntityUtils.toString(entity);
							if (countryId != null && !"".equals(countryId)) {
								data.setGeoCountryId(Long.parseLong(countryId));
							}
						}
						return result;
					}
				});

		return requestHelper.performGetRequest(
				"http://www.golfdata.example/getdata/getcountryid/"
						+ ((RaldabexApplication) context
								.getApplicationContext()).getUrlStorePostfix(),
				null);
	}

	@Override
	public long saveShot(Shot shot, Context context) {
		return dao.saveShot(shot, context);
	}

	/**
	 * Fills the shot's course name from the course map; a null shot or an unknown course leaves
	 * the name unchanged.
	 */
	private void loadShotCourseName(Shot shot) {
		if (shot != null) {
			GolfCourse course = courseDao.findGolfCourseById(
					shot.getGolfCourseId(), shot.getGolfCourseCountryId());
			if (course != null) {
				shot.setGolfCourseName(course.getName());
			}
		}
	}

	@Override
	public List<Shot> getShots(long clubId, Context context) {
		List<Shot> shots = dao.getShots(clubId, context);
		for (Shot shot : shots) {
			loadShotCourseName(shot);
		}
		return shots;
	}

	@Override
	public Shot getShot(long id, boolean loadCourseName, Context context) {
		Shot shot = dao.getShot(id, context);
		if (loadCourseName) {
			loadShotCourseName(shot);
		}
		return shot;
	}

	@Override
	public Map<Integer, Shot> getBestShots(GolfCourse golfCourse,
			Context context) {
		Map<Integer, Shot> shots = dao.getBestShots(golfCourse, context);
		for (Shot shot : shots.values()) {
			loadShotCourseName(shot);
		}
		return shots;
	}

	@Override
	public boolean deleteShot(long id, Context context) {
		return dao.deleteShot(id, context);
	}

	/**
	 * Each club's average is the plain mean of its shot distances, e.g. shots of 150 and 170 give
	 * 160; clubs with no shots get null.
	 */
	@Override
	public void calculateAverageDistances(List<Club> clubs, Context context) {
		for (Club club : clubs) {
			List<Shot> shots = getShots(club.getId(), context);
			if (shots != null && shots.size() > 0) {
				float summ = 0;
				for (Shot shot : shots) {
					summ += shot.getDistance();
				}
				club.setAverageDistance(summ / shots.size());
			} else {
				club.setAverageDistance(null);
			}
		}
	}

	@Override
	public boolean saveUseAverage(Club club, boolean useAverage, Context context) {
		return dao.saveUseAverage(club, useAverage, context);
	}

	/**
	 * Succeeds only when the server answers OK with a body whose decrypted IMEI, after trimming,
	 * equals the given one. In that case the raw response bytes are stored as license.dat, which
	 * isApplicationActivated later checks.
	 */
	@Override
	public boolean postActivationKey(final Context context, final String key,
			final String imei, String maxResolution, String platformCode,
			String deviceName) {
		String url = null;
		try {
			url = String.format("http://www.golfdata.example/cryptdata/?imei=%s&resolution=%s&platform=%s&device_name=%s&code=%s"
					+ ((RaldabexApplication) context
							.getApplicationContext()).getUrlStorePostfix(), URLEncoder
					.encode(imei, "UTF-8"), URLEncoder.encode(maxResolution,
					"UTF-8"), URLEncoder.encode(platformCode, "UTF-8"),
					URLEncoder.encode(deviceName, "UTF-8"), URLEncoder.encode(
							key, "UTF-8"));

		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "error while creating url for posting activation key.", e);
		}
		HttpRequestHelper<Boolean> requestHelper = new HttpRequestHelper<Boolean>(
				new ResponseHandler<Boolean>() {
					@Override
					public Boolean handleResponse(HttpResponse response)
							throws ClientProtocolException, IOException {
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							byte[] byteResponse = EntityUtils
									.toByteArray(response.getEntity());
							if (byteResponse != null && byteResponse.length > 0) {
								// TODO check that byteResponse to be valid
								// encoded license string
								String imeiToCheck = LicenceDecryptor
										.decryptImei(byteResponse).trim();
								if (imei != null && imei.equals(imeiToCheck)) {
									String storagePath = ((RaldabexApplication) context
											.getApplicationContext())
											.getDataStoragePath();
									FileUtils.copyFiles(
											new ByteArrayInputStream(
													byteResponse),
											new FileOutputStream(new File(
													storagePath,
													"license.dat")));
									return true;
								}
							}
						} else {
							Log.e(this.getClass().getName(), response
									.getStatusLine().getReasonPhrase());
						}
						return false;
					}
				});
		return requestHelper.performGetRequest(url, false);
	}

	/**
	 * Reads license.dat and compares its decrypted, trimmed IMEI with the given one. A missing
	 * file, a read or decrypt error, or a null imei (its exception is caught) all give false.
	 */
	@Override
	public boolean isApplicationActivated(Context context, String imei) {
		String storagePath = ((RaldabexApplication) context
				.getApplicationContext()).getDataStoragePath();
		File licenseFile = new File(storagePath, "license.dat");
		boolean isActivated = false;
		if (licenseFile.exists()) {
			try {
				byte[] licenseFileData = FileUtils
						.readFromFile(new FileInputStream(licenseFile));
				String imeiToCheck = new String(
						LicenceDecryptor.decryptImei(licenseFileData)).trim();
				isActivated = imei.equals(imeiToCheck);
			} catch (FileNotFoundException e) {
				Log.e(TAG, "error while reading license file.", e);
			} catch (Exception e) {
				Log.e(TAG, "error while reading license file.", e);
			}
		}
		return isActivated;
	}

	/**
	 * The update URL comes from the DAO using device, user and build details and is stored in the
	 * shared data; the returned answer is whatever that data reports afterwards.
	 */
	@Override
	public boolean isApplicationUpdateAvailable(Context context) {
		Log.d(TAG, "checking for application updates.");
		SharedPreferences pref = context.getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
		String imei = Loger.imei(context);
		String deviceName = new StringBuilder().append(Build.PRODUCT).append(" ").append(Build.MODEL).toString();
		String userId = pref.getString("app_lite_version_id", "");
		String buildType = "FULL";
		String currentApplicationVersion = "1.33";
		String buildCode = "android_build";
		String updateURL = dao.getApplicationUpdateURL(context, imei, deviceName, userId, buildType, currentApplicationVersion, buildCode);
		data.setApplicationUpdateURL(updateURL);
		Log.d(TAG, "application update URL: " + updateURL);
		return data.isApplicationUpdateAvailable();
	}
}
