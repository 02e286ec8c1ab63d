/*
 * Runs an Android service, both bound and started, that fetches a golf course's map data on a
 * background thread and loads the map settings and tile images into memory for clients. Requests
 * arrive through onStartCommand, which finds the course and country from intent extras or the
 * application's current selection, or through loadCourseMaps, called directly via LocalBinder. The
 * worker thread runs doTask, which asks RaldabexService to download the data and then reads
 * descr.txt and the tile JPEG files from the course's map directory into fields that clients read
 * through the getters. A new request while the thread is alive only sets rerun, so doTask repeats
 * with the latest course instead of a second thread starting. When the work ends, isWorking is
 * cleared and the registered Command callback is invoked on the worker thread.
 */
package com.raldabex.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.model.Country;
import com.raldabex.base.model.CourseStatuses;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.MapStatuses;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Scanner;

public class MapLocalService extends Service implements Runnable{
	private static final String INTENT_EXTRA_COUNTRY_ID = "countryId";
	private static final String INTENT_EXTRA_COURSE_ID = "courseId";
	/**
	 * Created unstarted in onCreate so that isAlive() is false on the first request; a fresh
	 * Thread is made for each run because a finished Thread cannot be started again.
	 */
	private Thread workerThread;
	/**
	 * Set true just before the worker thread starts and false once doTask returns, before the
	 * callback runs.
	 */
	private boolean isWorking;
	/**
	 * Set by onDestroy while the thread is still running; doTask checks it after the download and
	 * then frees resources itself instead of loading maps.
	 */
	private boolean stopManually;
    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();

    private GolfCourse golfCourse;
    /**
     * Holds one byte[] per tile, or null where the tile file is missing, indexed row by row as i *
     * tilesInColumn + j.
     */
    private Object[] tilesByteArray;
    /**
     * countryId starts at -1 so that the first loadCourseMaps call with any real country id counts
     * as a change.
     */
    private long countryId = -1;	private int googleZoom;
	/**
	 * googleZoom and the fields below are filled from descr.txt by readDataFromFile; if reading
	 * fails partway, the values not yet read keep their previous contents.
	 */
	private double mapZoom;
	private double mapLatitude;
	private double mapLongitude;
	private int tilesInRow;
	private int tilesInColumn;

	/**
	 * Invoked from run on the worker thread, not the main thread, after each finished job.
	 */
	private Command activityCallback;

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        public MapLocalService getService() {
            // Return this instance of MapLocalService so clients can call public methods
            return MapLocalService.this;
        }
    }

	@Override
	public IBinder onBind(Intent intent) {
        return mBinder;
	}

    @Override
    public void onCreate() {
        Log.d("MapService", "onCreate called. New thread of execution is created.");
		workerThread = new Thread(this);
		stopManually = false;
    }


	/**
	 * Work starts only when something changed: a different country id, no course loaded yet, a
	 * null course argument, or a different course id; repeating the same course and country does
	 * nothing. The new values are stored before the thread check, so a pending rerun uses them.
	 */
	public void loadCourseMaps(GolfCourse golfCourse, long dataCountryId, boolean isUserTappedShowMap){
		if ((this.countryId != dataCountryId) || (this.golfCourse == null) || (golfCourse == null) ||
				(this.golfCourse.getId() != golfCourse.getId())){
			this.downloadData = isUserTappedShowMap;
			this.countryId = dataCountryId;
			this.golfCourse = golfCourse;
			// do not start new worker thread let old one finished
			if (!workerThread.isAlive()){
				isWorking = true;
				workerThread = new Thread(this);
				workerThread.start();
			}
			else{
				// doTask checks this flag when it finishes and runs again with the fields just
				// set.
				rerun = true;
			}
		}
	}

	private boolean rerun = false;
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("MapService", "onStartCommand called.");

		// These defaults apply when the service is restarted with a null intent: maps are
		// downloaded and the current selection is used.
		boolean isUserTappedShowMap = true;
		long countryId = -1;
		long courseId = -1;
		if (intent != null) {
			isUserTappedShowMap = intent.getBooleanExtra("com.raldabex.base.screens.details.DownloadMap", true);
			countryId = intent.getLongExtra(INTENT_EXTRA_COUNTRY_ID, countryId);
			courseId = intent.getLongExtra(INTENT_EXTRA_COURSE_ID, courseId);
		}

		RaldabexData mobdata = ((RaldabexApplication) getApplication()).getRaldabexData();
		GolfCourse golfCourse;
		// Both ids must be zero or greater to look the course up directly; otherwise the selected
		// course is used, with the country taken from the selected country, then from the course,
		// else -1.
		if ((countryId >= 0) && (courseId >= 0)) {
			RaldabexService raldabexService = ((RaldabexApplication) getApplication()).getRaldabexService();
			golfCourse = raldabexService.findGolfCourseById(courseId, countryId);
		}
		else {
			golfCourse = mobdata.getSelectedGolfCourse();
			Country selectedCountry = mobdata.getSelectedCountry();
			if (selectedCountry != null) {
				countryId = selectedCountry.getId();
			}
			else {
				if (golfCourse != null){
					countryId = golfCourse.getCountryId();
				}
				else {
					countryId = -1;
				}
			}
		}

		loadCourseMaps(golfCourse, countryId, isUserTappedShowMap);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
		Log.d("MapService", "onDestroy called. Service is stopping.");
		// if worker thread is finished then clean up resources else wait
		if (!workerThread.isAlive()){
			cleanUpResources();
		}
		else{
			// set flag to stop worker thread
			stopManually = true;
			// let old thread finish itself execution
		}
	}

	private boolean downloadData;
	/**
	 * The course and country are copied into locals so that a loadCourseMaps call during the run
	 * does not change them mid-task.
	 */
	private void doTask(){
		// prepareTiles only rebuilds the array when it is null, so it must be cleared here;
		// clients also see null tiles while a run is in progress or when downloadData is false.
		tilesByteArray = null;
		System.gc();
		if (downloadData){
			GolfCourse selectedGolfCourse = golfCourse;
			long selectedCountryId = countryId;
			if (selectedGolfCourse != null){
				CourseStatuses courseStatus = selectedGolfCourse.getCourseStatus();
				// Courses with these three statuses are not fetched and are marked as having no
				// maps, and no map status is set for them.
				if ((courseStatus != CourseStatuses.BAD_MAP_ON_GTOOL) && (courseStatus != CourseStatuses.MARKERS_MISSING) && (courseStatus != CourseStatuses.PARS_MISSING)) {
					Log.d("MapService", "Start fetching map data .");
					int mapStatus = downloadDataFromNetwork(selectedGolfCourse, selectedCountryId);
					MapStatuses ms = MapStatuses.findMapStatusByCode(mapStatus);
					Log.d("MapService", "map status: " + ms.toString());
					// Checked only after the download, so a stop request does not cut short the
					// network call itself.
					if (stopManually){
						Log.d("MapService", "Worker thread is stopped");
						cleanUpResources();
						return;
					}
					if (ms == MapStatuses.MAP_OK){
						Log.d("MapService", "Fetching map data finished successfully.");
						boolean hasMaps = loadMapsFromDisk(selectedGolfCourse);
						selectedGolfCourse.setHasMaps(hasMaps);
						// A successful download whose files cannot be read or parsed is reported
						// as MAP_UNKNOWN_ERROR.
						if (!hasMaps) {
							ms = MapStatuses.MAP_UNKNOWN_ERROR;
						}
					}
					else{
						Log.d("MapService", "Fetching map data failed.");
						selectedGolfCourse.setHasMaps(false);
					}
					selectedGolfCourse.setMapStatus(ms);
				}
				else {
					Log.d("MapService", "stop service work. " + courseStatus.toString());
					selectedGolfCourse.setHasMaps(false);
				}
			}
		}
		// Repeats the whole task with the latest golfCourse and countryId; each pending request
		// adds one level of recursion.
		if (rerun){
			rerun = false;
			doTask();
		}
	}
	
    public void run() {
    	doTask();
		// The flag is cleared before the callback, so a client that checks isWorking from inside
		// the callback sees the job as finished.
		isWorking = false;
		if (activityCallback != null) {
			activityCallback.execute();
		}
    }

	private int downloadDataFromNetwork(final GolfCourse golfCourse, long selectedCountryId){
		int mapStatusResult;
		if (golfCourse == null) {
			mapStatusResult = MapStatuses.MAP_UNKNOWN_ERROR.getStatusCode();
		}
		else {
			// Returns the service's integer status code, which doTask converts with
			// MapStatuses.findMapStatusByCode.
			mapStatusResult = ((RaldabexApplication) getApplication()).getRaldabexService().getMapData(selectedCountryId,
					golfCourse.getId(), getApplication());

		}
		return mapStatusResult;
	}
	
	private boolean loadMapsFromDisk(GolfCourse golfCourse){
		File workDir;
		boolean result = false;
		if (golfCourse == null) {
			result = false;
		}
		else {
			// prepare path to map directory
			StringBuilder buf = new StringBuilder();
			// No separator is added after the storage path, so that path needs to end with one;
			// for country 3 and course 17 the directory is
			// <storage>maps_data/country_3/golfcourse_17. The course's own country id is used
			// here, not the id passed to the download.
			String mapDataStorePath = ((RaldabexApplication) getApplicationContext()).getDataStoragePath();
			buf.append(mapDataStorePath);
			buf.append("maps_data").append("/");
			buf.append("country_").append(golfCourse.getCountryId()).append("/");
			buf.append("golfcourse_").append(golfCourse.getId());
		
			workDir = new File(buf.toString());
			
			// read settings
			Log.d("MapService", "Start reading maps settings file.");
			File settings = new File(workDir, "descr.txt");
			// Tiles are read only when the settings parse, because the tile count comes from
			// tilesInRow and tilesInColumn.
			result = readDataFromFile(settings);
			if (result) {
				Log.d("MapService", "Finish reading maps settings file.");
				// prepair byte arrays for tiles
				Log.d("MapService", "Start reading tiles to byte arrays");
				result = prepareTiles(workDir);
				Log.d("MapService", "Finish reading tiles to byte arrays");
			}
		}
		return result;
	}
	


	
	private boolean readDataFromFile(File settings){
		boolean result = true;
		try{
			// descr.txt is UTF-16 text with six whitespace-separated values in this order: Google
			// zoom, map zoom, latitude, longitude, tiles in row, tiles in column. Decimal commas
			// are turned into points, so 47,25 parses as 47.25. Any exception, including a missing
			// file or too few values, returns false.
			Scanner sc = new Scanner(settings,  "UTF-16");
			googleZoom = sc.nextInt();
			String tmp = sc.next();
			tmp = tmp.replace(',', '.');
			mapZoom = Double.parseDouble(tmp);
			tmp = sc.next();
			tmp = tmp.replace(',', '.');
			mapLatitude = Double.parseDouble(tmp);
			tmp = sc.next();
			tmp = tmp.replace(',', '.');
			mapLongitude = Double.parseDouble(tmp);
			tilesInRow = sc.nextInt();
			tilesInColumn = sc.nextInt();
		}
		catch(Exception e){
			Log.e("MapService", "error in reading descr.txt file", e);
			result = false;
		}
		return result;
	}

	private boolean prepareTiles(File workDir){
		boolean result = true;
	if (tilesByteArray == null){
			// Loop index i runs to tilesInRow and j to tilesInColumn, and tile map_i_j.jpg goes to
			// slot i * tilesInColumn + j; with tilesInRow 2 and tilesInColumn 3, map_1_2.jpg lands
			// in slot 1 * 3 + 2 = 5, the last of six.
			tilesByteArray = new Object[tilesInColumn * tilesInRow];
			String filePart = "map_%d_%d.jpg";
			Log.d("maplocalservice", "tilesInColumn = " + tilesInColumn);
			for (int i = 0 ; i < tilesInRow; i++){
				for (int j = 0; j < tilesInColumn; j++){
					try {
						int k = (i * tilesInColumn) + j;
						String fileName = String.format(filePart, i, j); 
						File tileFile = new File(workDir, fileName);
						// A missing tile leaves its slot null without failing; a read error sets
						// the result to false, but the loop goes on with the remaining tiles.
						if (tileFile.exists()){
							byte[] buf = FileUtils.readFromFile(new FileInputStream(tileFile));
							tilesByteArray[k] = buf;
						}
					}
					catch(Exception e){
						Log.e("maplocalservice", "error in preparing tiles", e);
						result = false;
					}
				}
			}
		}
		return result;
	}
	
    /** method for clients */
	public void setActivityCallback(Command activityCallback) {
		this.activityCallback = activityCallback;
	}

	public boolean isWorking(){
		return isWorking;
	}
	
	/**
	 * Returns the live array, not a copy; it is null until a run loads tiles and is cleared at the
	 * start of each run.
	 */
	public Object[] getTilesByteArray() {
		return tilesByteArray;
	}

	public double getMapLatitude() {
		return mapLatitude;
	}

	public double getMapLongitude() {
		return mapLongitude;
	}

	public double getMapZoom() {
		return mapZoom;
	}

	public int getGoogleZoom() {
		return googleZoom;
	}

	public int getTilesInRow() {
		return tilesInRow;
	}

	public int getTilesInColumn() {
		return tilesInColumn;
	}

	/**
	 * Called from onDestroy, or from doTask when a stop was requested; because the callback is
	 * cleared here, run then skips it.
	 */
	private void cleanUpResources(){
		Log.d("MapService", "cleaning up resources...");
		tilesByteArray = null;
		workerThread = null;
		activityCallback = null;
		Runtime rt = Runtime.getRuntime();
		rt.gc();
	}

}
