/*
 * Sets up process-wide state when the process starts: installs the crash handler, restores or
 * creates the shared data, builds the service from it and records whether a key was activated
 * earlier. Screens then reach the data, service and store through the getters. Settings live in
 * one private preferences file. The label mapping turns the settings arrays' labels into the
 * integer codes other classes compare against, such as the club advice codes 5 to 7 used by the
 * markers views and the data storage codes 12 and 13 used below.
 */
package com.raldabex.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.raldabex.base.helper.CrashReportHandler;
import com.raldabex.base.log.Loger;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.service.RaldabexService;
import com.raldabex.base.service.RaldabexServiceImpl;
import com.raldabex.base.utils.FileUtils;

import java.io.File;
import java.util.Arrays;

/**
 * The application: holds the process-wide data and service, the build's store, the data storage
 * root, and the mapping between the settings' labels and their stored codes.
 */
public class RaldabexApplication extends Application {

	/**
	 * This is the lite edition, offered through the Market.
	 */
	private static final AppStoreName STORE = AppStoreName.Market;

	private RaldabexData raldabexData;
	private RaldabexService raldabexService;
	private boolean loading;

	@Override
	public void onCreate() {
		super.onCreate();
		// Installed first, so a failure later in onCreate also reaches the crash handler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));
		// The data must exist before the service, whose constructor reads it.
		raldabexData = RaldabexData.restoreState(this);
		if (raldabexData == null) {
			raldabexData = RaldabexData.getInstance();
		}
		raldabexService = RaldabexServiceImpl.getInstance(this);
		// New data is loaded like restored data: by the first screen (BaseActivity.onDataRestored),
		// whose loading dialog needs an activity.
		RaldabexData.setJustRestored(true);
		// A key activated earlier is known by the licence it left in the data storage.
		raldabexData.setApplicationActivatedRaldabexServer(
				raldabexService.isApplicationActivated(this, Loger.imei(this)));
	}

	public RaldabexData getRaldabexData() {
		return raldabexData;
	}

	public RaldabexService getRaldabexService() {
		return raldabexService;
	}

	public AppStoreName getStore() {
		return STORE;
	}

	/**
	 * Appended to the server requests so the server knows the store the build comes from.
	 */
	public String getUrlStorePostfix() {
		// The enum constant prints as its name, so this build appends "&store=Market".
		return "&store=" + STORE;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean isReviewed() {
		return getPreferences().getBoolean("app_reviewed", false);
	}

	public void setReviewed() {
		// commit writes synchronously; its boolean result is not checked.
		getPreferences().edit().putBoolean("app_reviewed", true).commit();
	}

	/**
	 * The folder the data files are kept in, ending with '/': the app's files folder, or its folder
	 * on the external storage when the data storage setting is 13.
	 */
	public String getDataStoragePath() {
		File dir;
		// 12 is used when nothing is stored, which gives the files folder; the codes are those of
		// getDataStorageSettingsIntValue, whose first label maps to 12 and second to 13.
		if (getPreferences().getInt(getString(R.string.data_storage), 12) == 13) {
			dir = new File(Environment.getExternalStorageDirectory(), FileUtils.rootExternal(this));
			// Runs on every lookup and its result is ignored, so a folder that cannot be made
			// still yields a path.
			dir.mkdirs();
		} else {
			dir = getFilesDir();
		}
		return dir.getAbsolutePath() + "/";
	}

	// Settings labels and their codes: the n-th label of an array stands for the first code + n.

	public int getMeasureIntValue(String value) {
		return getIntValue(R.array.array_distances, value, 1);
	}

	public String getMeasureStringValue(int value) {
		return getStringValue(R.array.array_distances, value, 1);
	}

	public int getScoreCardSettingsIntValue(String value) {
		return getIntValue(R.array.array_score_card, value, 3);
	}

	public String getScoreCardSettingsStringValue(int value) {
		return getStringValue(R.array.array_score_card, value, 3);
	}

	public int getClubAdviceSettingIntValue(String value) {
		return getIntValue(R.array.array_club_advice, value, 5);
	}

	public String getClubAdviceSettingStringValue(int value) {
		return getStringValue(R.array.array_club_advice, value, 5);
	}

	public int getDataStorageSettingsIntValue(String value) {
		return getIntValue(R.array.array_data_storage, value, 12);
	}

	public String getDataStorageSettingsStringValue(int value) {
		return getStringValue(R.array.array_data_storage, value, 12);
	}

	private int getIntValue(int arrayId, String value, int firstCode) {
		// A label not in the array has index -1 and gives firstCode - 1, e.g. 0 for the distances.
		return firstCode + Arrays.asList(getResources().getStringArray(arrayId)).indexOf(value);
	}

	private String getStringValue(int arrayId, int value, int firstCode) {
		// A code outside firstCode to firstCode + length - 1 throws
		// ArrayIndexOutOfBoundsException; e.g. club advice code 6 reads the second label.
		return getResources().getStringArray(arrayId)[value - firstCode];
	}

	private SharedPreferences getPreferences() {
		// The same file holds the review flag and the data storage setting, so both are read back
		// under the keys written here.
		return getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
	}
}
