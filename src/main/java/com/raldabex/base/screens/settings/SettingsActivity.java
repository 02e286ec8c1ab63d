/*
 * Shows the settings screen as five lists, each backed by its own SettingsListAdapter that is
 * rebuilt from the "raldabex_preferences" file on every resume. Tapping a chooser row opens a
 * single-choice dialog whose options come from a string array picked by the row's label. The pick
 * updates the row model, is usually written back to preferences under that same label, and
 * refreshes the list. Checkbox rows are saved by the adapter itself. When the data storage
 * location really changes, a MoveDataTask moves files between the internal and external roots
 * behind a progress dialog and reports the outcome in a toast.
 */
package com.raldabex.base.screens.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.model.ScoreSystem;
import com.raldabex.base.screens.TopBarActivity;
import com.raldabex.base.service.RaldabexService;
import com.raldabex.base.utils.FileUtils;

public class SettingsActivity extends TopBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Each list gets its own adapter, and addItems decides which rows each one holds. The dialog
	 * callbacks find a row again by its position in the adapter the row was added to.
	 */
	private SettingsListAdapter scoreListAdapter;
	private SettingsListAdapter distanceListAdapter;
	private SettingsListAdapter rangeListAdapter;
	private SettingsListAdapter coursesListAdapter;
	private SettingsListAdapter dataListAdapter;
	private ListView scoreSettingsList;
	private ListView distanceSettingsList;
	private ListView rangeSettingsList;
	private ListView coursesListView;
	private ListView dataListView;
	private TextView backButton;
	
	/**
	 * This handler is created together with the activity on the main thread, so the runnables that
	 * dismiss posts run on that thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * The task is kept so that onDestroy can close its progress dialog. Each new storage change
	 * replaces it.
	 */
	private MoveDataTask moveDataTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.seetings_activity_layout);
		
		backButton = (TextView) findViewById(R.id.settings_screen_back_label);
		scoreSettingsList = (ListView) findViewById(R.id.settings_screen_score_list);
		distanceSettingsList = (ListView) findViewById(R.id.settings_screen_distances_list);
		rangeSettingsList = (ListView) findViewById(R.id.settings_screen_range_list);
		coursesListView = (ListView) findViewById(R.id.settings_screen_courses_list);
		dataListView = (ListView) findViewById(R.id.settings_screen_data_list);
		
		scoreSettingsList.setAdapter(scoreListAdapter);
		distanceSettingsList.setAdapter(distanceListAdapter);
		rangeSettingsList.setAdapter(rangeListAdapter);
		coursesListView.setAdapter(coursesListAdapter);
		dataListView.setAdapter(dataListAdapter);
		
		// Only the back label goes to onClick. Item clicks from all five lists go to onItemClick.
		backButton.setOnClickListener(this);
		
		scoreSettingsList.setOnItemClickListener(this);
		distanceSettingsList.setOnItemClickListener(this);
		rangeSettingsList.setOnItemClickListener(this);
		coursesListView.setOnItemClickListener(this);
		dataListView.setOnItemClickListener(this);
		
	}
	
	@Override
	protected void onResume() {
		
		// New adapters are built on every resume, so values are read from preferences again each
		// time the screen returns. addItems must run after the adapters exist and before they are
		// attached below.
		scoreListAdapter = new SettingsListAdapter(getApplicationContext());
		distanceListAdapter = new SettingsListAdapter(getApplicationContext());
		rangeListAdapter = new SettingsListAdapter(getApplicationContext());
		coursesListAdapter = new SettingsListAdapter(getApplicationContext());
		dataListAdapter = new SettingsListAdapter(getApplicationContext());
		
		addItems();
		
		scoreSettingsList.setAdapter(scoreListAdapter);
		distanceSettingsList.setAdapter(distanceListAdapter);
		rangeSettingsList.setAdapter(rangeListAdapter);
		coursesListView.setAdapter(coursesListAdapter);
		dataListView.setAdapter(dataListAdapter);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// A move that is still running may still show its progress dialog. It is closed here so it
		// does not outlive the activity's window.
		if (moveDataTask != null && moveDataTask.progressDialog != null) {
			moveDataTask.progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.settings_screen_back_label) {			
			finish();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		
		// Only chooser rows react here, because checkbox rows save themselves in
		// SettingsListAdapter.onClick. The row's label picks the dialog and, through getItemsId,
		// its option array. The position is passed on so the dialog callback can find the same row
		// model later.
		SettingsRowModel item = (SettingsRowModel) adapterView.getItemAtPosition(position);
		if (item.isMultySelectable){
			if (item.key.equalsIgnoreCase(getString(R.string.distances))) {
				displayDistanceChoices(getItemsId(item.key), item.key, position);
				
			}  else if (item.key.equalsIgnoreCase(getString(R.string.data_storage))) {
				displayDataStorageChoices(getItemsId(item.key), item.key, position);
				
			} else if (item.key.equalsIgnoreCase(getString(R.string.score_system))) {
				displayScoreSystemChoices(getItemsId(item.key), item.key, position);
				
			} else if (item.key.equalsIgnoreCase(getString(R.string.score_card))) {
				displayScoreCardChoices(getItemsId(item.key), item.key, position);
				
			} else if (item.key.equalsIgnoreCase(getString(R.string.taget_club_advice))) {
				displayClubAdviceChoices(getItemsId(item.key), item.key, position);
			} else if (item.key.equalsIgnoreCase(getString(R.string.application_update))) {
				doApplicationUpdateCheck();
			}
			
		} 
	}
	
	private void doApplicationUpdateCheck() {
		// The application's service is asked on the UI thread whether an update exists. Its answer
		// picks which of two dialogs is shown.
		final RaldabexApplication raldabexApplication = (RaldabexApplication) getApplication();
		RaldabexService service = raldabexApplication.getRaldabexService();
		boolean available = service.isApplicationUpdateAvailable(this);

		showDialog(available ? DIALOG_APP_UPDATE_AVAILABLE : DIALOG_APP_UP_TO_DATE);
	}

	private void displayDistanceChoices(final int itemsId, final String title, final int itemPosition) {
		SharedPreferences pref = getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
		// This preselects the stored choice. A stored 1 maps to option 0 and 2 maps to option 1.
		// Anything else, including the -1 read when nothing is stored, falls back to option 0.
		int defaultValue = pref.getInt(title, -1);
		int index = 0;
		if (defaultValue == 1) {
			index = 0;
		} else if (defaultValue == 2) {
			index = 1;
		}
		getDialogBuilder(this).setTitle(title)
		.setSingleChoiceItems(getItemsId(title), index, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int item) {
				
				SharedPreferences pref = getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
				RaldabexApplication theApp = (RaldabexApplication) getApplication();
				
				// The application turns the picked label into its stored code. That code is saved
				// under the dialog title, which is the row label and the same key addItems reads.
				SettingsRowModel model = distanceListAdapter.getItem(itemPosition);
				String value = getResources().getStringArray(itemsId)[item];
				model.value = value;
				model.intValue = theApp.getMeasureIntValue(value);
				pref.edit().putInt(title, model.intValue).commit();
				
				distanceListAdapter.notifyDataSetChanged();
				dismiss(dialog);
			}
		})
		.create()
		.show();
	}
	
	private void displayDataStorageChoices(final int itemsId, final String title, final int itemPosition) {
		SharedPreferences pref = getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
		// The flow matches the distance dialog, with stored codes 12 and 13 mapping to options 0
		// and 1. A change of location also moves the stored files.
		int defaultValue = pref.getInt(title, -1);
		int index = 0;
		if (defaultValue == 12) {
			index = 0;
		} else if (defaultValue == 13) {
			index = 1;
		}
		getDialogBuilder(this).setTitle(title)
		.setSingleChoiceItems(getItemsId(title), index, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				
				SharedPreferences pref = getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
				RaldabexApplication theApp = (RaldabexApplication) getApplication();
				
				SettingsRowModel model = dataListAdapter.getItem(itemPosition);
				String value = getResources().getStringArray(itemsId)[item];
				model.value = value;
				model.intValue = theApp.getDataStorageSettingsIntValue(value);
				// This is read before the commit below, so it still holds the previous location.
				// Its default of 12 matches the default addItems displays.
				int oldValue = pref.getInt(title, 12);
				pref.edit().putInt(title, model.intValue).commit();
				
				dataListAdapter.notifyDataSetChanged();
				dismiss(dialog);
				
				// Move the stored data only when the storage location actually changed
				if (oldValue != model.intValue) {
					// doInBackground reads the value committed just above to choose the direction
					// of the move, so the commit must come first.
					moveDataTask = new MoveDataTask();
					moveDataTask.execute();
				}
			}
		})
		.create()
		.show();
	}
	
	private void displayScoreSystemChoices(final int itemsId, final String title, final int itemPosition) {
		SharedPreferences pref = getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
		// The dialog index is the score system code minus one, so code 1 becomes option 0.
		ScoreSystem defaultValue = ScoreSystem.fromCode(pref.getInt(title, ScoreSystem.EGA.getCode()));
		int index = defaultValue.getCode() - 1;

		getDialogBuilder(this).setTitle(title)
		.setSingleChoiceItems(getItemsId(title), index, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				
				SharedPreferences pref = getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);

				SettingsRowModel model = scoreListAdapter.getItem(itemPosition);
				String value = getResources().getStringArray(itemsId)[item];
				model.value = value;
				
				// The checked item maps back to a code by adding one. The chosen system is handed
				// to ScoreSystem.select instead of being written to preferences here.
				ScoreSystem selectedSystem = ScoreSystem.fromCode(item + 1);
				selectedSystem.select(SettingsActivity.this);
				
				scoreListAdapter.notifyDataSetChanged();
				dismiss(dialog);
			}
		})
		.create()
		.show();
	}
	
	private void displayScoreCardChoices(final int itemsId, final String title, final int itemPosition) {
		SharedPreferences pref = getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
		// Score card codes 3 and 4 map to options 0 and 1, and any other stored value maps to
		// option 0. This row belongs to scoreListAdapter.
		int defaultValue = pref.getInt(title, -1);
		int index = 0;
		if (defaultValue == 3) {
			index = 0;
		} else if (defaultValue == 4) {
			index = 1;
		}
		getDialogBuilder(this).setTitle(title)
		.setSingleChoiceItems(getItemsId(title), index, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int item) {
				
				SharedPreferences pref = getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
				RaldabexApplication theApp = (RaldabexApplication) getApplication();
				
				SettingsRowModel model = scoreListAdapter.getItem(itemPosition);
				String value = getResources().getStringArray(itemsId)[item];
				model.value = value;
				model.intValue = theApp.getScoreCardSettingsIntValue(value);
				pref.edit().putInt(title, model.intValue).commit();
				
				scoreListAdapter.notifyDataSetChanged();
				dismiss(dialog);
			}
		})
		.create()
		.show();
	}
	
	private void displayShotTrackingChoices(int itemsIs, final String title, final int itemPosition) {
		SharedPreferences pref = getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
		int defaultValue = pref.getInt(title, -1);
	}
	
	private void displayClubAdviceChoices(final int itemsId, final String title, final int itemPosition) {
		SharedPreferences pref = getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
		// Club advice codes 5, 6 and 7 map to options 0, 1 and 2, and any other value maps to
		// option 0. addItems places this row in distanceListAdapter, which is why the callback
		// edits that adapter.
		int defaultValue = pref.getInt(title, -1);
		int index = 0;
		if (defaultValue == 5) {
			index = 0;
		} else if (defaultValue == 6) {
			index = 1;
		} else if (defaultValue == 7) {
			index = 2;
		}
		getDialogBuilder(this).setTitle(title)
		.setSingleChoiceItems(getItemsId(title), index, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int item) {
				
				SharedPreferences pref = getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
				RaldabexApplication theApp = (RaldabexApplication) getApplication();
				
				SettingsRowModel model = distanceListAdapter.getItem(itemPosition);
				String value = getResources().getStringArray(itemsId)[item];
				model.value = value;
				model.intValue = theApp.getClubAdviceSettingIntValue(value);
				pref.edit().putInt(title, model.intValue).commit();
				
				distanceListAdapter.notifyDataSetChanged();
				dismiss(dialog);
			}
		})
		.create()
		.show();
	}
	
	/**
	 * Maps a row label, compared case-insensitively, to the string array holding its dialog
	 * options. Labels with no chooser, such as the update row, give 0.
	 */
	private int getItemsId(String key) {
		
		int ret = 0;
		
		if (key.equalsIgnoreCase(getString(R.string.distances))) {
			ret = R.array.array_distances;
			
		} else if (key.equalsIgnoreCase(getString(R.string.data_storage))) {
			ret = R.array.array_data_storage;
			
		} else if (key.equalsIgnoreCase(getString(R.string.score_system))) {
			ret = R.array.array_score_system;
			
		} else if (key.equalsIgnoreCase(getString(R.string.score_card))) {
			ret = R.array.array_score_card;
			
		} else if (key.equalsIgnoreCase(getString(R.string.taget_club_advice))) {
			ret = R.array.array_club_advice;
			
		}
		
		return ret;
	}
	
	private void dismiss(final DialogInterface dialog) {
		// The dismissal is posted to the main-thread handler, so it runs after the current click
		// callback has returned.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				dialog.dismiss();
			}
		});
		
	}
	
	public void addItems() {
		// Fills each adapter from preferences. Missing keys fall back to defaults: distances 1,
		// club advice 6, score system EGA's code, score card 3 and data storage 12. Every
		// preference key is the label string itself, the same key the dialogs and the checkbox
		// handler write.
		SharedPreferences pref = getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
		RaldabexApplication theApp = (RaldabexApplication) getApplicationContext();
		
		int distanceValue = pref.getInt(getString(R.string.distances), 1);
		distanceListAdapter.add(new SettingsRowModel(getString(R.string.distances), theApp.getMeasureStringValue(distanceValue), distanceValue, true));
		
		int clubAdviceValue = pref.getInt(getString(R.string.taget_club_advice), 6);
		distanceListAdapter.add(new SettingsRowModel(getString(R.string.taget_club_advice), theApp.getClubAdviceSettingStringValue(clubAdviceValue), clubAdviceValue, true));
		
		ScoreSystem scoreSystemValue = ScoreSystem.fromCode(pref.getInt(getString(R.string.score_system), ScoreSystem.EGA.getCode()));
		scoreListAdapter.add(new SettingsRowModel(getString(R.string.score_system), getString(scoreSystemValue.getDisplayStringResId()), scoreSystemValue.getCode(), true));
		
		int scoreCardValue = pref.getInt(getString(R.string.score_card), 3);
		scoreListAdapter.add(new SettingsRowModel(getString(R.string.score_card), theApp.getScoreCardSettingsStringValue(scoreCardValue), scoreCardValue, true));
		
		scoreListAdapter.add(new SettingsRowModel(getString(R.string.score_card_rotation), pref.getBoolean(getString(R.string.score_card_rotation), true), false));
		
		rangeListAdapter.add(new SettingsRowModel(getString(R.string.calibrate_compass), pref.getBoolean(getString(R.string.calibrate_compass), true), false));
		
		// The update-check row appears only when the store reports isUseKey. Tapping it runs the
		// update check rather than opening a chooser.
		if (theApp.getStore().isUseKey()) {
			coursesListAdapter.add(new SettingsRowModel(getString(R.string.application_update), getString(R.string.check_for_updates), 11, true));
		}
		coursesListAdapter.add(new SettingsRowModel(getString(R.string.automatic_data_updates), pref.getBoolean(getString(R.string.automatic_data_updates), false), false));
		
		int dataStorageValue = pref.getInt(getString(R.string.data_storage), 12);
		dataListAdapter.add(new SettingsRowModel(getString(R.string.data_storage), theApp.getDataStorageSettingsStringValue(dataStorageValue), dataStorageValue, true));
		
		// Without external storage the data list is disabled, so the storage dialog cannot be
		// opened.
		if (!FileUtils.isExternalStorageAvailable()) {
			dataListView.setEnabled(false);
		}

	}
	
	/**
	 * Moves every stored file between the internal and external data roots off the UI thread. A
	 * progress dialog shows from before the work starts until the result is known.
	 */
	private class MoveDataTask extends AsyncTask<Void, Void, Boolean> {
		
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(SettingsActivity.this, "", getString(R.string.moving_wait));
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			SharedPreferences pref = getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
			int value = pref.getInt(getString(R.string.data_storage), 12);
			
			// The external root is the device's external storage path plus the app's subpath from
			// FileUtils, ending in a separator. The internal root comes from FileUtils as it is.
			String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + FileUtils.rootExternal(SettingsActivity.this) + "/";
			String internalRoot = FileUtils.rootInternal(SettingsActivity.this);
			
			// 13 selects external storage, anything else internal storage
			boolean result = true;
			if (value == 13) {
				result = FileUtils.moveAll(internalRoot, externalRoot);
			} else {
				result = FileUtils.moveAll(externalRoot, internalRoot);
			}
			// The boolean from moveAll decides which toast onPostExecute shows.
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// onDestroy may already have closed the dialog, hence the check before dismissing.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Toast.makeText(SettingsActivity.this, result ? R.string.successful : R.string.error, Toast.LENGTH_LONG).show();
		}
		
	}
}
