/*
 * Keeps per-country golf course data that is stored as encrypted XML under the app's storage path,
 * parses it into model objects, and tells observers when it changes. At startup loadCourseData
 * decrypts every country folder's list.dat and fills the shared countryId-to-courses map.
 * fillCourseDetails later decrypts one course's data_<id>.dat to add its address, holes and net
 * score entries. updateCourses sends an HTTP request for one country; on success
 * updateCoursesDetailed unzips the reply into that country's folder, reparses the list, builds a
 * summary of changed and added course names and rewrites update.ver. Every parse reuses the single
 * parser field, so a parse that starts while another is running would reset its input.
 */
package com.raldabex.base.dao;

import android.content.Context;
import android.util.Log;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.encryption.GolfcourseDecryptor;
import com.raldabex.base.helper.HttpRequestHelper;
import com.raldabex.base.log.Loger;
import com.raldabex.base.model.CourseAdditionalStatuses;
import com.raldabex.base.model.CourseStatuses;
import com.raldabex.base.model.GolfAddress;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.RaldabexFile;
import com.raldabex.base.model.NetScoreSystem;
import com.raldabex.base.model.hole.AbsHoleOption;
import com.raldabex.base.model.hole.Bunker;
import com.raldabex.base.model.hole.Dogleg;
import com.raldabex.base.model.hole.EG;
import com.raldabex.base.model.hole.FG;
import com.raldabex.base.model.hole.Hole;
import com.raldabex.base.model.hole.MG;
import com.raldabex.base.model.hole.StartHole;
import com.raldabex.base.model.hole.Water;
import com.raldabex.base.model.hole.XYPoint;
import com.raldabex.base.observer.ObserverNotification;
import com.raldabex.base.utils.CountryUtils;
import com.raldabex.base.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.TreeSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import com.raldabex.base.model.PlayerSex;
import com.raldabex.base.model.DepartColor;

/**
 * Observers receive ObserverNotification objects: CoursesReloadRequired when the device language
 * no longer matches the parsed list, and CountryCoursesUpdated carrying one country's course list.
 */
public class CourseDAOImpl extends Observable implements CourseDAO, CourseConst {

	private static final String TAG = CourseDAOImpl.class.getSimpleName();

	/**
	 * Each country id maps to its whole course list, and a new parse replaces the entry rather
	 * than merging into it. getGolfCoursesList returns this map itself, so callers see later
	 * updates.
	 */
	private Map<Long, List<GolfCourse>> golfCoursesList = new HashMap<Long, List<GolfCourse>>();

	/**
	 * Holds the lowercased language in effect when list.dat was last parsed, and stays null until
	 * the first parse. getGolfCoursesList and updateCoursesDetailed compare it with the current
	 * language.
	 */
	private String loadedCoursesLocale;
	/**
	 * Holds the language of the latest detail parse; only l10n blocks whose locale equals it are
	 * applied.
	 */
	private String loadedDetailsLocale;
	/**
	 * One parser serves every list and detail parse; each parse calls setInput on it, which resets
	 * its state.
	 */
	private XmlPullParser parser;

	public CourseDAOImpl(XmlPullParser xmlParser) {
		this.parser = xmlParser;
	}

	@Override
	public synchronized Map<Long, List<GolfCourse>> getGolfCoursesList() {
		if (!getUserLocale().equals(loadedCoursesLocale)) {
			setChanged();
			notifyObservers(new ObserverNotification(
					ObserverNotification.ObservableAction.CoursesReloadRequired));
		}
		return golfCoursesList;
	}

	/**
	 * Notifies only when the country already has a list, and sends that same list object, so
	 * observers refresh from the current model.
	 */
	private synchronized void updateGolfCourseData(long countryId) {
		List<GolfCourse> data = golfCoursesList.get(countryId);
		if (data != null) {
			setChanged();
			notifyObservers(new ObserverNotification(
					ObserverNotification.ObservableAction.CountryCoursesUpdated,
					data));
		}
	}

	@Override
	public synchronized GolfCourse findGolfCourseById(long id, long countryId) {

		// Does a linear scan of one country's list and returns null when the country is not loaded
		// or no course has that id.
		List<GolfCourse> list = golfCoursesList.get(countryId);

		if (list != null) {
			for (GolfCourse golfCourse : list) {
				if (golfCourse.getId() == id) {
					return golfCourse;
				}
			}
		}
		return null;
	}

	private String getUserLocale() {
		// Returns only the language code, for example "en", and not the region.
		return Locale.getDefault().getLanguage().toLowerCase();
	}

	/**
	 * Builds one GolfCourse per course element, using the attributes on its start tag and deciding
	 * at the end tag whether to keep it. All exceptions are caught, so a malformed document
	 * returns the courses collected before the error.
	 */
	private List<GolfCourse> parseCourses(InputStream input, long countryId) {

		List<GolfCourse> golfCourseList = new ArrayList<GolfCourse>();

		boolean hasLocalName = false;
		try {
			parser.setInput(input, "UTF-8");

			GolfCourse golfCourse = null;

			// Records the language before parsing starts, so getGolfCoursesList stops asking for a
			// reload once this list exists.
			loadedCoursesLocale = getUserLocale();

			Log.i(TAG, "Parsing courses. User locale: " + loadedCoursesLocale);

			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events; it is only dereferenced inside the start and
				// end tag branches.
				String name = parser.getName();

				if (parser.getEventType() == XmlPullParser.START_TAG) {

					if (name.equals("course")) {
						golfCourse = new GolfCourse();
						hasLocalName = false;
						golfCourse.setCountryId(countryId);

						// reading all attributes of single course node
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {

							String atribName = parser.getAttributeName(i);
							String atribValue = parser.getAttributeValue(i);
							// use names from xml file
							if (atribName.equals("id")) {
								// A non-numeric id throws NumberFormatException, which the outer
								// catch handles, so the parse stops there and later courses are
								// lost.
								long id = Long.valueOf(atribValue);
								golfCourse.setId(id);
							} else if (atribName.equals("idparent")) {
								long idParent = Long.valueOf(atribValue);
								golfCourse.setParentId(idParent);
							} else if (atribName.equals("isclub")) {
								golfCourse
										.setClub(Integer.parseInt(atribValue) == 1);
							} else if (atribName.equals("name")) {
								// Both names start from the attribute; only name can later be
								// replaced by the localized one, so engName keeps the attribute
								// text.
								golfCourse.setName(atribValue);
								golfCourse.setEngName(atribValue);
							} else if (atribName.equals("x")) {
								golfCourse.setLocationX(Float
										.valueOf(atribValue));
							} else if (atribName.equals("y")) {
								golfCourse.setLocationY(Float
										.valueOf(atribValue));
							} else if (atribName.equals("status")) {
								golfCourse
										.setCourseStatus(CourseStatuses
												.findCourseStatusByCode(atribValue));
							} else if (atribName
									.equals("additional_status")) {
								golfCourse
										.setCourseAdditionalStatus(CourseAdditionalStatuses
												.findCourseStatusByCode(atribValue));
							} else if (atribName.equals("message")) {
								golfCourse.setStatusMessage(atribValue);
							}

						}

						// The localized name is used only when the course's locale attribute
						// equals the device language. For example, locale="ja" on a Japanese
						// device replaces name with l10nname and marks hasLocalName.
						if (loadedCoursesLocale.equals(parser
								.getAttributeValue(null, "locale"))) {
							String courseName = parser.getAttributeValue(null,
									"l10nname");
							// A missing or empty l10nname leaves the attribute name in place and
							// hasLocalName false.
							if (courseName != null && !"".equals(courseName)
									&& courseName.length() > 0) {
								golfCourse.setName(courseName);
								hasLocalName = true;
							}
						}
					}
				} else if (parser.getEventType() == XmlPullParser.END_TAG) {

					// Courses with additional status DROP are never added. When CountryUtils maps
					// the device language to an oriental country, a course is kept only if it got
					// a localized name.
					if (name.equals("course")) {
						// if course is not to drop
						CourseAdditionalStatuses courseAdditionalStatus = golfCourse
								.getCourseAdditionalStatus();
						if (courseAdditionalStatus != CourseAdditionalStatuses.DROP) {
							if (!CountryUtils
									.isOrientalCountry(CountryUtils
											.getLocaleCountryId(Locale
													.getDefault().getLanguage()))
									|| (hasLocalName)) {
								golfCourseList.add(golfCourse);
							}
						}
						// Clears the current course so that attributes of the next course element
						// cannot reach it.
						golfCourse = null;
					}
				}

			}
		} catch (FileNotFoundException e) {
			// Parse errors are only logged; the partial list below is still returned and stored by
			// the caller.
			Log.e(TAG, "exception in parsing golf course list", e);
		} catch (XmlPullParserException e) {
			Log.e(TAG, "exception in parsing golf course list", e);
		} catch (Exception e) {
			Log.e(TAG, "exception in parsing golf course list", e);
		}
		return golfCourseList;
	}

	@Override
	public synchronized boolean fillCourseDetails(final Context context,
			GolfCourse golfCourse) {
		final GolfcourseDecryptor decryptor = GolfcourseDecryptor.getInstance();
		if (golfCourse == null) {
			Log.e(TAG, "Error: Value golfCourse is null.");
			return false;
		}

		final String storagePath = ((RaldabexApplication) context
				.getApplicationContext()).getDataStoragePath();

		// With courses in country 7 and id 42, this resolves to the storage path followed by
		// "country_7/data_42.dat".
		final File dataFile = new File(storagePath + "country_"
				+ golfCourse.getCountryId() + "/" + "data_"
				+ golfCourse.getId() + ".dat");
		if (!dataFile.exists()) {
			return false;
		}

		try {
			// The flag is set before parsing, so it stays set even when the parse then fails.
			golfCourse.setIsCheckMissingInfo(true);

			// The whole file is read and decrypted in memory, and the parser reads the plain
			// bytes.
			parser.setInput(
					new ByteArrayInputStream(decryptor
							.processDecrypt(FileUtils
									.readFromFile(new FileInputStream(dataFile)))),
					"UTF-8");

			// These locals carry state between events and depend on the nesting golfcourse > hole
			// > child tags and netscoresystem > item. A hole before golfcourse, or a child before
			// hole, finds a null list; the NullPointerException is caught below and the method
			// returns false.
			Hole hole = null;
			List<AbsHoleOption> holesEntries = null;

			List<Hole> holes = null;

			List<NetScoreSystem> netScoreList = null;
			NetScoreSystem netScoreSystem = null;

			loadedDetailsLocale = getUserLocale();

			Log.i(TAG, "Parsing course details. User locale: "
					+ loadedDetailsLocale);

			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (parser.getEventType() == XmlPullParser.START_TAG) {

					if (name.equals("golfcourse")) {
						// A new address must exist before fillCourseData, which writes city,
						// street and zip code into getAddress().
						golfCourse.setAddress(new GolfAddress());
						holes = new ArrayList<Hole>();

						fillCourseData(golfCourse, parser);
					} else if (name.equals("l10n")) {
						// A matching l10n block runs fillCourseData again, so its attributes
						// overwrite the ones from golfcourse; this works only because l10n is read
						// after the golfcourse tag.
						if (loadedDetailsLocale.equals(parser.getAttributeValue(null,"locale"))) {
							fillCourseData(golfCourse, parser);
						}
					} else if (name.equals("hole")) {
						hole = new Hole();
						holesEntries = new ArrayList<AbsHoleOption>();

						int size = parser.getAttributeCount();
						for (int i = 0; i < size; i++) {
							String attribName = parser.getAttributeName(i);
							String attribValue = parser.getAttributeValue(i);

							if (attribName.equals("par")) {
								try {
									// A non-numeric par or hcp becomes 0 instead of stopping the
									// parse.
									hole.setPar(Integer.parseInt(attribValue));
								} catch (NumberFormatException e) {
									hole.setPar(0);
								}
							} else if (attribName.equals("hcp")) {
								try {
									hole.setHcp(Integer.parseInt(attribValue));
								} catch (NumberFormatException e) {
									hole.setHcp(0);
								}
							}
						}
					} else if (name.equals("start")) {
						StartHole startHole = new StartHole();
						fillHoleChildNodeWithData(startHole, parser);

						// Child elements are appended in document order to the list of the hole
						// that is open now.
						holesEntries.add(startHole);
					} else if (name.equals("water")) {
						Water waterElement = new Water();
						fillHoleChildNodeWithData(waterElement, parser);
						holesEntries.add(waterElement);
					} else if (name.startsWith("bunker")) {
						Bunker bunker = new Bunker();
						fillHoleChildNodeWithData(bunker, parser);
						holesEntries.add(bunker);
					} else if (name.startsWith("dogleg")) {
						Dogleg dogleg = new Dogleg();
						fillHoleChildNodeWithData(dogleg, parser);
						holesEntries.add(dogleg);
					} else if (name.equals("eg")) {
						EG eg = new EG();
						fillHoleChildNodeWithData(eg, parser);
						holesEntries.add(eg);
					} else if (name.equals("mg")) {
						MG mg = new MG();
						fillHoleChildNodeWithData(mg, parser);
						holesEntries.add(mg);
					} else if (name.equals("fg")) {
						FG fg = new FG();
						fillHoleChildNodeWithData(fg, parser);
						holesEntries.add(fg);
					} else if (name.equals("netscoresystem")) {
						netScoreList = new ArrayList<NetScoreSystem>();
					} else if (name.equals("item")) {
						netScoreSystem = new NetScoreSystem();
						// The item is only filled here and joins the list at its end tag.
						fillNetScoreItemWithData(netScoreSystem, parser);
					}
				} else if (parser.getEventType() == XmlPullParser.END_TAG) {

					if (name.equals("hole")) {
						// The finished hole gets its element list, and both references are cleared
						// so the next hole starts empty.
						hole.setHoleElements(holesEntries);
						holes.add(hole);
						hole = null;
						holesEntries = null;
					} else if (name.equals("item")) {
						netScoreList.add(netScoreSystem);
					} else if (name.equals("netscoresystem")) {
						// The two MISSING_LABEL entries always come after the parsed items, one
						// for each sex.
						netScoreList.add(NetScoreSystem.MISSING_LABEL_LADY);
						netScoreList.add(NetScoreSystem.MISSING_LABEL_MAN);
						golfCourse.setNetScoreList(netScoreList);
					} else if (name.equals("golfcourse")) {
						// Holes are attached only when golfcourse closes, so a document cut off
						// earlier leaves the course's previous holes.
						golfCourse.setHoles(holes);
						holes = null;
					}
				}
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "data file to parse not found", e);
			return false;
		} catch (XmlPullParserException e) {
			Log.e(TAG, "xml pull parser exception", e);
			return false;
		} catch (IOException e) {
			Log.e(TAG, "IOException during parsing", e);
			return false;
		} catch (Exception e) {
			Log.e(TAG, "exceptin thrown during parsing", e);
			return false;
		}
		return true;
	}

	/**
	 * Fill GolfCourse object by data from xml data file
	 * 
	 **/
	private void fillCourseData(GolfCourse course, XmlPullParser parser) {

		// Reads only the current start tag's attributes; a missing attribute leaves the existing
		// value. This lets a later l10n pass override just the fields it carries. The closeddays
		// attribute is stored through setTime.
		final int size = parser.getAttributeCount();

		for (int i = 0; i < size; i++) {
			String attrName = parser.getAttributeName(i);
			String attrValue = parser.getAttributeValue(i);
			if ("name".equals(attrName)) {
				course.setName(attrValue);
			} else if ("city".equals(attrName)) {
				course.getAddress().setCity(attrValue);
			} else if ("address".equals(attrName)) {
				course.getAddress().setAddress(attrValue);
			} else if (attrName.equals("zipcode")) {
				course.getAddress().setZipCode(attrValue);
			} else if (attrName.equals("phone")) {
				course.setPhone(attrValue);
			} else if (attrName.equals("website")) {
				course.setWebiste(attrValue);
			} else if ("closeddays".equals(attrName)) {
				course.setTime(attrValue);
			} else if (attrName.equals("greenfee")) {
				course.setGreenfee(attrValue);
			}
		}
	}

	/**
	 * Method to fill single hole's child node object by data from xml data file
	 * <pre>
	 * <hole par="..." hcp="...">
	 *     <water x="66.224160" y="69.890534" />
	 * </hole>
	 * </pre>
	 * @param hole
	 *            Single hole's child node object
	 * @param parser
	 *            Currently active pull parser instance
	 */
	private void fillHoleChildNodeWithData(AbsHoleOption hole,
			XmlPullParser parser) {

		// A missing or non-numeric x or y keeps the XYPoint's initial value for that axis; the
		// error is logged and parsing goes on.
		XYPoint xyPoint = new XYPoint();

		int size = parser.getAttributeCount();
		for (int i = 0; i < size; i++) {
			String attribName = parser.getAttributeName(i);
			String attribValue = parser.getAttributeValue(i);

			if (attribName.equals("x")) {
				try {
					xyPoint.x = Double.parseDouble(attribValue);
				} catch (NumberFormatException e) {
					Log.e(TAG, "exception in parsing string to double value", e);
				}
			} else if (attribName.equals("y")) {
				try {
					xyPoint.y = Double.parseDouble(attribValue);
				} catch (NumberFormatException e) {
					Log.d(TAG, "exception in parsing string to double value", e);
				}
			}
		}
		hole.setXyPoint(xyPoint);
	}
	
	
	/**
	 * Unknown sex or color values leave those fields unset; "gray" and "grey" both give GRAY. A
	 * non-numeric slope or sss is logged and skipped.
	 */
	private void fillNetScoreItemWithData(NetScoreSystem netScore, XmlPullParser parser){
		int size = parser.getAttributeCount();
		for (int i = 0; i < size; i++) {
			String attribName = parser.getAttributeName(i);
			String attribValue = parser.getAttributeValue(i);
			if (attribName.equals("sex")) {
				if (attribValue.equals("men")) {
					netScore.setPlayerSex(PlayerSex.MEN);
				} else if(attribValue.equals("ladies")){
					netScore.setPlayerSex(PlayerSex.LADY);
				}
			} else if (attribName.equals("color")) {
				if (attribValue.equals("black")) {
					netScore.setPlayerColor(DepartColor.BLACK);
				} else if(attribValue.equals("white")){
					netScore.setPlayerColor(DepartColor.WHITE);
				} else if(attribValue.equals("yellow")){
					netScore.setPlayerColor(DepartColor.YELLOW);
				} else if(attribValue.equals("red")){
					netScore.setPlayerColor(DepartColor.RED);
				} else if(attribValue.equals("blue")){
					netScore.setPlayerColor(DepartColor.BLUE);
				}else if(attribValue.equals("gold")){
					netScore.setPlayerColor(DepartColor.GOLD);
				}else if(attribValue.equals("green")){
					netScore.setPlayerColor(DepartColor.GREEN);
				}else if(attribValue.equals("orange")){
					netScore.setPlayerColor(DepartColor.ORANGE);
				} else if(attribValue.equals("pink")){
					netScore.setPlayerColor(DepartColor.PINK);
				} else if(attribValue.equals("silver")){
					netScore.setPlayerColor(DepartColor.SILVER);
				} else if(attribValue.equals("brown")){
					netScore.setPlayerColor(DepartColor.BROWN);
				} else if(attribValue.equals("gray")){
					netScore.setPlayerColor(DepartColor.GRAY);
				} else if(attribValue.equals("grey")){
					netScore.setPlayerColor(DepartColor.GRAY);
				}
			} else if (attribName.equals("slope")){
				try {
					netScore.setSlopeValue(Integer.parseInt(attribValue));
				} catch (NumberFormatException e){
					Log.d(TAG, "exception during converting string to integer");
				}
			} else if (attribName.equals("sss")){
				try {
					netScore.setSssValue(Float.parseFloat(attribValue));
				} catch (NumberFormatException e){
					Log.d(TAG, "exception during converting string to float");
				}
			}
		}
	}

	@Override
	public String updateCourses(final Context context, final long countryId, final boolean includeAlertInfo) {
		String storagePath = ((RaldabexApplication) context.getApplicationContext()).getDataStoragePath();
		final File updateDir = new File(storagePath + "country_" + countryId);
		File dateFile = new File(updateDir, "update.ver");
		// The date stays empty, asking for a full download, unless update.ver exists and the
		// folder still holds data_ files. Reading errors also leave it empty.
		String date = "";
		if (dateFile.exists()) {
			// Rather than relying on a set date value,
			// the app checks if there are no data files in the local directory,
			// and if there are none requests all data.
			String[] fileNames = updateDir.list(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					return filename.indexOf("data_") != -1;
				}
			});

			// list returns null when the folder cannot be listed; that case counts the same as
			// having no data files.
			if (fileNames == null || fileNames.length == 0) {
				dateFile.delete();
			} else {
				try {
					date = new String(
							FileUtils
									.readFromFile(new FileInputStream(dateFile)));
				} catch (Exception e) {
					Log.e(TAG, "exception while reading update.ver file: ", e);
				}
			}

		}
		// Falls back to "0" when no user id is stored.
		String userIDStr = context.getSharedPreferences(
				"raldabex_preferences", Context.MODE_PRIVATE)
				.getString("app_lite_version_id", "0");

		String url = null;
		// Every query value is URL-encoded as UTF-8. If encoding fails, url stays null and is
		// still handed to the request helper.
		try {
			url = String
					.format("http://www.golfdata.example/getdata/dataupdate/?update=country&version=%1$s&user_id=%2$s&ccode=%3$s&date=%4$s&imei=%5$s&status=1"
							+ ((RaldabexApplication) context
									.getApplicationContext())
									.getUrlStorePostfix(),
							URLEncoder.encode("full", "UTF-8"),
							URLEncoder.encode(userIDStr, "UTF-8"),
							URLEncoder.encode(String.valueOf(countryId),
									"UTF-8"), URLEncoder.encode(date, "UTF-8"),
							URLEncoder.encode(Loger.imei(context), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "error while creating url for course update.", e);
		}

		HttpRequestHelper<String> requestHelper = new HttpRequestHelper<String>(
				new ResponseHandler<String>() {

					@Override
					public String handleResponse(HttpResponse response)
							throws ClientProtocolException, IOException {
						HttpEntity entity = response.getEntity();
						String retVal = null;
						int statusCode = response.getStatusLine()
								.getStatusCode();

						// With status 200 and a body, the whole response goes to
						// updateCoursesDetailed; a 200 without a body gives null. Any other status
						// returns the update_failed text and re-sends the current list so
						// observers redraw.
						if (statusCode == HttpStatus.SC_OK) {
							if (entity != null) {
								retVal = updateCoursesDetailed(context,
										response, countryId, includeAlertInfo);
							}
						} else {
							retVal = context.getString(R.string.update_failed);
							CourseDAOImpl.this.updateGolfCourseData(countryId);
						}
						return retVal;
					}
				});
		return requestHelper.performGetRequest(url, context.getString(R.string.update_failed));
	}

	/*
	 * 1. Save tmpFile 2. reads updates 3. update LIST file too 4. update list
	 * on map 5. Forms data alerts 6. Save update.ver to file
	 */
	private String updateCoursesDetailed(Context context,
			HttpResponse response, long countryId, boolean includeAlertInfo)
			throws IllegalStateException, FileNotFoundException, IOException {

		// date
		String date = response.getFirstHeader("Content-Type").getValue();

		String storagePath = ((RaldabexApplication) context
				.getApplicationContext()).getDataStoragePath();
		final File dir = new File(storagePath + "country_" + countryId);

		if (!dir.exists()) {
			// mkdir creates one level only, so the storage path itself must already exist.
			dir.mkdir();
		}

		// save downloaded archive
		File tmpFile = new File(dir, "tmpFile.dat");

		// The archive is written to disk, unzipped into memory as RaldabexFile entries, and then
		// the temporary file is removed.
		FileUtils.copyFiles(response.getEntity().getContent(),
				new FileOutputStream(tmpFile));

		Log.d(TAG, "course updates downloaded.");

		List<RaldabexFile> list = FileUtils.unzip(new FileInputStream(tmpFile));

		Log.d(TAG, "course updates unzipped.");

		// Deleting tmp file after all data from it is in the unzipped list
		tmpFile.delete();

		Log.d(TAG, "course tmp file deleted.");

		StringBuilder alertInfo = new StringBuilder();

		// A language change since the last list parse forces rewriting and reparsing even when the
		// archive brings nothing new.
		boolean reloadRequired = !getUserLocale().equals(loadedCoursesLocale);
		
		// a single empty file means there is nothing new
		if ((list.size() != 1) || (list.get(0).getData().length != 0) || reloadRequired) {
			// the course files stored before this download: found among them means "updated"
			String[] fileNames = dir.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.indexOf("data_") != -1;
				}
			});
			// binarySearch in findChangedAndAddedCourseNames needs this listing sorted. It is
			// taken before the new entries are written, so it shows only the files that already
			// existed.
			Arrays.sort(fileNames);
			// A single builder is reused for each entry path and cleared after toString.
			StringBuilder sb = new StringBuilder();
			for (RaldabexFile raldabexFile : list) {
				String saveName = sb.append(storagePath)
						.append("country_").append(countryId).append("/")
						.append(raldabexFile.getName()).toString();
				sb.delete(0, sb.length());
				// Entries whose resolved path falls outside the country folder, such as a name
				// with "../", are logged and never written.
				if (!isInsideDirectory(dir, new File(saveName))) {
					Log.w(TAG, "skipping archive entry outside country folder: "
							+ raldabexFile.getName());
					continue;
				}
				// An entry with an existing file's name overwrites that file.
				FileOutputStream fos = new FileOutputStream(saveName);
				FileUtils.copyFiles(new ByteArrayInputStream(
						raldabexFile.getData()), fos);
			}

			// list.dat is reparsed from disk, so the alert names below come from the updated list.
			updateGofCourseListModel(context, countryId);

			// Without includeAlertInfo this branch returns an empty string.
			if (includeAlertInfo) {

				// TreeSets sort names alphabetically and merge duplicates.
				TreeSet<String> changedCourseNames = new TreeSet<String>();
				TreeSet<String> addedCourseNames = new TreeSet<String>();

				findChangedAndAddedCourseNames(fileNames, changedCourseNames,
						addedCourseNames, list, countryId);

				// With two changed courses A and B this appends "2", a space, the updated text, a
				// blank line, "A", "B" on their own lines, and a closing blank line.
				if (!changedCourseNames.isEmpty()) {

					alertInfo.append(changedCourseNames.size());
					alertInfo.append(" ");

					String title = context.getResources().getString(
							R.string.updated);

					alertInfo.append(title);
					alertInfo.append("\n\n");

					for (String courseName : changedCourseNames) {
						alertInfo.append(courseName);
						alertInfo.append("\n");
					}
					alertInfo.append("\n");
				}
				if (!addedCourseNames.isEmpty()) {
					alertInfo.append(addedCourseNames.size());
					alertInfo.append(" ");

					String title = context.getResources().getString(
							R.string.added);
					if (addedCourseNames.size() == 1) {
						title = context.getResources().getString(
								R.string.added);
					}
					alertInfo.append(title);
					alertInfo.append("\n\n");
					for (String courseName : addedCourseNames) {
						alertInfo.append(courseName);
						alertInfo.append("\n");
					}

				}

				// When no course name was found, for example when only list.dat arrived, the
				// generic data_updated message is used.
				if (alertInfo.length() == 0) {
					alertInfo.append(context.getString(R.string.data_updated));
					alertInfo.append(".");
				}
			}

		} else {
			// Nothing new arrived: observers get the current list again and the caller gets
			// data_updated.
			this.updateGolfCourseData(countryId);
			alertInfo.append(context.getString(R.string.data_updated));
			alertInfo.append(".");
		}

		// update.ver is rewritten only after all entries are stored; an exception earlier leaves
		// the old file, so the next request sends the older date.
		File file = new File(dir, "update.ver");

		FileUtils.copyFiles(new ByteArrayInputStream(date.getBytes()),
				new FileOutputStream(file));

		return alertInfo.toString();
	}

	private static boolean isInsideDirectory(File dir, File file)
			throws IOException {
		// Canonical paths resolve "." and ".." parts before comparing. The trailing separator
		// stops a folder "country_1" from accepting a path inside "country_10".
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath
				: dirPath + File.separator);
	}

	/**
	 * Fills the given collections with the names of changed and added courses
	 */
	private void findChangedAndAddedCourseNames(String[] fileNames,
			TreeSet<String> changed, TreeSet<String> added,
			List<RaldabexFile> updatedGolfs, long countryId) {
		// list.dat entries are skipped. The id is the text between the first '_' and the first
		// '.', so "data_42.dat" gives 42.
		for (RaldabexFile golfCourse : updatedGolfs) {
			String golfName = golfCourse.getName();
			if (golfName.indexOf("list.dat") == -1) {
				try {
					long id = Long.valueOf(golfName.substring(
							golfName.indexOf('_') + 1, golfName.indexOf('.')));

					// The lookup uses the freshly parsed list, so a course that is no longer in it
					// is left out of both sets.
					GolfCourse found = this.findGolfCourseById(id, countryId);
					if (found != null) {

						// A name already present before the download counts as changed, any other
						// name as added.
						if (Arrays.binarySearch(fileNames, golfName) >= 0) {
							changed.add(found.getName());
						} else {
							added.add(found.getName());
						}
					}
					// else already dropped
				} catch (Exception e) {
					// A name without '_' or '.' or with a non-numeric id is logged and skipped;
					// the other entries are still checked.
					Log.e(TAG, "error in finding ids of updated golf courses:",
							e);
				}
			}
		}
	}

	/**
	 * Every file whose name contains "list.dat" is parsed and stored under the same country id, so
	 * the last one parsed wins. A missing folder makes listFiles return null; the resulting
	 * exception is caught and logged, and nothing is notified.
	 */
	private synchronized void updateGofCourseListModel(Context context, long countryId) {
		try {
			String storagePath = ((RaldabexApplication) context
					.getApplicationContext()).getDataStoragePath();

			File dir = new File(storagePath + "country_" + countryId);

			FilenameFilter filter = new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					return filename.indexOf("list.dat") != -1;
				}
			};

			File[] fileList = dir.listFiles(filter);
			GolfcourseDecryptor decryptor = GolfcourseDecryptor.getInstance();

			// getGolfCoursesList may post CoursesReloadRequired here, before the language is
			// refreshed by parseCourses.
			Map<Long, List<GolfCourse>> golfCoursesMap = getGolfCoursesList();

			// reading all list.dat files
			byte[] fileData;
			byte[] decrypt;
			for (int i = 0; i < fileList.length; i++) {
				fileData = FileUtils
						.readFromFile(new FileInputStream(fileList[i]));
				decrypt = decryptor.processDecrypt(fileData);

				List<GolfCourse> golfCourseList = parseCourses(
						new ByteArrayInputStream(decrypt), countryId);
				golfCoursesMap.put(countryId, golfCourseList);
			}
			// update data
			this.updateGolfCourseData(countryId);
		} catch (Exception e) {
			Log.e(TAG, "error in updating golf courses", e);
		}

	}

	@Override
	public void loadCourseData(Context context) {

		final GolfcourseDecryptor decryptor = GolfcourseDecryptor.getInstance();

		String storagePath = ((RaldabexApplication) context
				.getApplicationContext()).getDataStoragePath();
		File root = new File(storagePath);
		// Goes through all country folders

		File[] listFiles = root.listFiles();

		// On the first call the stored language is still null, so this posts CoursesReloadRequired
		// before anything is loaded.
		Map<Long, List<GolfCourse>> golfCoursesMap = getGolfCoursesList();

		if (listFiles != null) {
			for (File aFile : listFiles) {

				if (aFile.isDirectory()
						&& aFile.getName().indexOf("country_") != -1) {
					try {

						String path = aFile.getPath();

						byte[] decrypt = decryptor
								.processDecrypt(FileUtils
										.readFromFile(new FileInputStream(
												path + "/list.dat")));

						// The id is the text after the first '_', so "country_12" gives 12. A
						// non-numeric suffix throws, which reaches the general catch and removes
						// the folder.
						long countryId = Long.parseLong(aFile.getName().substring(
								aFile.getName().indexOf('_') + 1));

						List<GolfCourse> golfCourseList = parseCourses(
								new ByteArrayInputStream(decrypt), countryId);
						golfCoursesMap.put(countryId, golfCourseList);

					} catch (FileNotFoundException e) {
						Log.e(TAG, "list.dat file not found", e);
						FileUtils.deleteDir(aFile, true);
					} catch (Exception e) {
						Log.e(TAG, "exception in loading golf course data", e);
						FileUtils.deleteDir(aFile, true);
					}
				}
			}
		}
	}

}
