/*
 * Lists the saved golf rounds from saves.txt, newest first, and acts on the round the user taps or
 * long-presses. A tap stores that row in selectedSavedGame and opens an action dialog; the context
 * menu offers the same five actions on the pressed row. Resume and shot tracking load the round
 * into the shared RaldabexData and open the map view. The score card loads the same data and, when
 * it reports a score change, updates the save. Delete and date change rewrite the whole file and
 * rebuild the list. selectedSavedGame is the state that the dialogs, the date listener and
 * onActivityResult share, so it must be set before they run.
 */
package com.raldabex.base.screens.welcome;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.helper.SavedGamesXmlHelper;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.GolfPlayer;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.PlayerResult;
import com.raldabex.base.model.SavedGame;
import com.raldabex.base.model.Shot;
import com.raldabex.base.screens.TopBarActivity;
import com.raldabex.base.screens.mapview.MapViewActivity;
import com.raldabex.base.screens.scorecard.ScoreCardScreen;
import com.raldabex.base.service.MapLocalService;
import com.raldabex.base.service.RaldabexService;
import com.raldabex.base.utils.FileUtils;
import com.raldabex.base.utils.GameUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MySavedRoundsScreen extends TopBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = MySavedRoundsScreen.class.getSimpleName();

	private TextView homeBtn;
	private ListView savedGameListView;
	private RaldabexService service;
	private RaldabexData data;
	private SavedGame selectedSavedGame;
	private boolean saveWriteFailed;

	/**
	 * Setting the day to 1 first keeps the year and month setters from rolling over. For example,
	 * if today is the 31st and February is picked, setting the month while the day is still 31
	 * would spill into March.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Date changeDate = new Date();
					changeDate.setDate(1);
					changeDate.setYear(year - 1900);
					changeDate.setMonth(monthOfYear);
					changeDate.setDate(dayOfMonth);

					// This acts on selectedSavedGame, which a tap or the context menu must have
					// set before the date dialog opened.
					changeDateSavedGame(selectedSavedGame, changeDate);
				}
		};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_saved_rounds_screen_layout);

		homeBtn = (TextView)findViewById(R.id.my_saved_rounds_home_btn);
		homeBtn.setOnClickListener(this);

		savedGameListView = (ListView)findViewById(R.id.my_saved_rounds_list);
		savedGameListView.setOnItemClickListener(this);

		// The adapter constructor parses and sorts saves.txt at once, so the list is filled before
		// the shared data and service are fetched.
		readListData();

		data = ((RaldabexApplication)getApplication()).getRaldabexData();
		service = ((RaldabexApplication)getApplication()).getRaldabexService();

		// The list_empty_label view is shown instead of the list whenever the adapter has no rows.
		savedGameListView.setEmptyView(findViewById(R.id.list_empty_label));
		registerForContextMenu(savedGameListView);
	}

	private void readListData() {
		savedGameListView.setAdapter(new ListViewAdapter(getApplicationContext()));
	}

	/**
	 * Managed dialogs are built on the first showDialog for each id and then cached by the
	 * activity, so the date picker keeps the day it was first built with.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			case DIALOG_SHOW_ACTIONS:
				// The order here is the index checked in the click handler: 0 resume, 1 score
				// card, 2 shot tracking, 3 delete, 4 change date.
				CharSequence[] items = {getString(R.string.resume), getString(R.string.score_card),
						getString(R.string.see_shot_tracking), getString(R.string.delete),
						getString(R.string.change_date)};
				dialog = getDialogBuilder(this).setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	if (item == 0) {
							loadSavedGame(selectedSavedGame, false);
				    	} else if (item == 1) {
							seeScoreCard(selectedSavedGame);
						} else if (item == 2) {
							loadSavedGame(selectedSavedGame, true);
						} else if (item == 3) {
							showDialog(DIALOG_ASK_DELETE);
						} else if (item == 4) {
							showDialog(DIALOG_CHANGE_DATE);
						}
					}
				}).create();
				break;

			case DIALOG_ASK_DELETE:
				dialog = createDialogAskDelete(getString(R.string.game), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							deleteSavedGame(selectedSavedGame);
						}
				});
				break;

			case DIALOG_CHANGE_DATE:
				if (selectedSavedGame != null) {
					// The picker starts on today's date, not on the saved game's date.
					Calendar c = Calendar.getInstance();
					dialog = new DatePickerDialog(this, mDateSetListener, 
									c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				} else {
					// no game selected: show the saved game options instead
					dialog = onCreateDialog(DIALOG_SHOW_ACTIONS);
				}
				break;
			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Only the home button is registered with this listener, so any click here finishes the
	 * screen.
	 */
	public void onClick(View v) {
		finish();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedSavedGame = (SavedGame)parent.getItemAtPosition(position);

		showDialog(DIALOG_SHOW_ACTIONS);
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater menuInflater = getMenuInflater();
		menu.setHeaderTitle(R.string.saved_game);

		menuInflater.inflate(R.menu.saved_rounds_context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result;
		// menuInfo.position is the long-pressed row. Resume, score card and shot tracking use that
		// row directly, while delete and change date first store it in selectedSavedGame because
		// their dialogs read that field.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (item.getItemId() == R.id.save_rounds_resume_game) {
        	loadSavedGame((SavedGame)savedGameListView.getItemAtPosition(menuInfo.position), false);
			result = true;
		} else if (item.getItemId() == R.id.save_rounds_see_score) {
			seeScoreCard((SavedGame)savedGameListView.getItemAtPosition(menuInfo.position));
			result = true;
		} else if (item.getItemId() == R.id.save_rounds_see_shot_tracking) {
			loadSavedGame((SavedGame)savedGameListView.getItemAtPosition(menuInfo.position), true);
			result = true;
		} else if (item.getItemId() == R.id.save_rounds_delete_game) {
			selectedSavedGame = (SavedGame)savedGameListView.getItemAtPosition(menuInfo.position);
			showDialog(DIALOG_ASK_DELETE);
			result = true;
		} else if (item.getItemId() == R.id.save_rounds_change_date) {
			selectedSavedGame = (SavedGame)savedGameListView.getItemAtPosition(menuInfo.position);
			showDialog(DIALOG_CHANGE_DATE);
			result = true;
		} else {
	        result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Loads a saved game into the shared RaldabexData and opens the map. If the course details
	 * cannot be filled, nothing after the country is stored and dialog 111 is shown instead.
	 */
	private void loadSavedGame(SavedGame savedGame, boolean showShotTracking) {
		RaldabexService service = getService();
		data.setSavedGame(savedGame);
		// the round goes on under the score system it was played with
		getPreferences().edit().putInt(getString(R.string.score_system), savedGame.getScoreSystemCode()).commit();
		data.setSelectedCountry(service.findCountryById(savedGame.getCountryId()));
		GolfCourse course = getService().findGolfCourseById(savedGame.getCourseId(), savedGame.getCountryId());
		boolean isFilled = service.fillCourseDetails(this, course);

		if (isFilled) {

			course.setIsCheckMissingInfo(savedGame.getIsCheckMissingInfo());
            data.setCurrentGameType(savedGame.getGameType());

            // game type 3: nine holes played twice
            if (savedGame.getGameType() == RaldabexData.GAME_TYPE_2_X_9_HOLES)
                course.adoptToNineHolesPlayedTwiceGame();

            data.setSelectedGolfCourse(course);

            data.setHoleIndex(savedGame.getCurrentHole());

            // Results go in as an array and players as a list built from them in the same order,
            // so index i in both refers to the same golfer.
            data.setPlayersResults(savedGame.getPlayers().toArray(new PlayerResult[0]));

            List<GolfPlayer> players = new ArrayList<GolfPlayer>();

            for (PlayerResult playerResult : savedGame.getPlayers()) {
            	players.add(playerResult.getGolfPlayer());
            }

            data.setSelectedPlayers(players);

            // Shots from any earlier round are cleared first. A shot id with no matching shot is
            // skipped, and the load does not fail.
            data.getSavedShots().clear();

            for (Long shotId : savedGame.getShotIds()) {
                Shot shot = service.getShot(shotId, false, this);
                if (shot != null)
                    data.getSavedShots().addShot(shot);
            }

            // Start service to download the map
            Intent intent = new Intent(this, MapLocalService.class);

            // The map download service is started even when the bad-map dialog is shown instead of
            // the map.
            intent.putExtra("com.raldabex.base.screens.details.DownloadMap", true);
            startService(intent);

			if (course.isBadMapOnGTool()) {
				showDialog(DIALOG_BAD_MAP_STATUS);
			} else {
				Intent satViewIntent = new Intent(this, MapViewActivity.class);
				satViewIntent.putExtra("com.raldabex.screens.SatView.FromSavedGame", true);
				// For shot tracking this screen stays open under the map; a plain resume finishes
				// it, and the map activity still starts after finish.
				if (showShotTracking) {
					satViewIntent.putExtra("showShotTracking", true);
				} else {
					finish();
				}
				startActivity(satViewIntent);
			}
		} else {
			showDialog(DIALOG_ERROR_MESSAGE);
		}

	}

	private void changeDateSavedGame(SavedGame savedGame, Date date) {
		date.setHours(savedGame.getDate().getHours());
		date.setMinutes(savedGame.getDate().getMinutes());

		// The game is stored with the new date before the old entry is removed, so the hidden-player
		// cleanup that both steps run always finds its players in a save. Only the day changes;
		// hours and minutes are kept.
		Date oldDate = savedGame.getDate();
		savedGame.setDate(date);
		// The flag is reset before each add because only addSavedGame sets it, and nothing else
		// clears it.
		saveWriteFailed = false;
		addSavedGame(savedGame);
		// The old date is put back so that the object passed to deleteSavedGame carries the date
		// of the entry being removed.
		savedGame.setDate(oldDate);
		// On a failed write nothing is deleted, and the game keeps its old date.
		if (saveWriteFailed)
			return;
		deleteSavedGame(savedGame);
		savedGame.setDate(date);
	}

	private void addSavedGame(SavedGame savedGame) {
		// This reads the whole list from storage, appends the game, and rewrites saves.txt;
		// FileOutputStream truncates the old file. A write error is logged and flagged, and the
		// list is still reloaded from storage.
		List<SavedGame> savedGames = SavedGamesXmlHelper.parseSavedGames(MySavedRoundsScreen.this);
		// List.add always appends, so the game is added even if the parsed list already holds an
		// equal entry.
		savedGames.add(savedGame);

		String buf = SavedGamesXmlHelper.writeSavedGamesToXml(savedGames);

		try {
			String path = ((RaldabexApplication)getApplicationContext()).getDataStoragePath();
			File saveFile = new File(path, "saves.txt");

			InputStream is = new ByteArrayInputStream(buf.getBytes());
			FileUtils.copyFiles(is, new FileOutputStream(saveFile));
		} catch (Exception e) {
			saveWriteFailed = true;
			Log.e(TAG, "error while writing saved games to file", e);
		}

		// The hidden status is recomputed whether or not the file write succeeded.
		service.updatePlayersHiddenStatus(getApplicationContext());

		// A new adapter reparses the file, so the list shows what storage now holds rather than
		// the in-memory list.
		readListData();
	}

	private void deleteSavedGame(SavedGame savedGame) {
		List<SavedGame> savedGames = SavedGamesXmlHelper.parseSavedGames(MySavedRoundsScreen.this);
		// remove drops only the first element equal to savedGame; if none matches, the file is
		// rewritten with the same entries.
		savedGames.remove(savedGame);

		String buf = SavedGamesXmlHelper.writeSavedGamesToXml(savedGames);

		try {
			String path = ((RaldabexApplication)getApplicationContext()).getDataStoragePath();
			File saveFile = new File(path, "saves.txt");

			InputStream is = new ByteArrayInputStream(buf.getBytes());
			FileUtils.copyFiles(is, new FileOutputStream(saveFile));
		} catch (Exception e) {
			// Unlike addSavedGame, a failed write here sets no flag; the error is only logged.
			Log.e(TAG, "error while writing saved games to file", e);
		}

		service.updatePlayersHiddenStatus(getApplicationContext());

		readListData();
	}

	/**
	 * Loads course, players and results into RaldabexData for the score card. Returns false and
	 * shows a toast when the course details cannot be filled.
	 */
	private boolean prepareScoreCardData(SavedGame savedGame) {
		boolean result = false;
        data.setSavedGame(savedGame);
        // The score-system preference is written before the fill check, so it changes even when
        // this method returns false.
        getPreferences().edit().putInt(getString(R.string.score_system), savedGame.getScoreSystemCode()).commit();
        data.setSelectedCountry(getService().findCountryById(savedGame.getCountryId()));
        GolfCourse course = getService().findGolfCourseById(savedGame.getCourseId(), savedGame.getCountryId());

        boolean isFilled = service.fillCourseDetails(this, course);

        if (isFilled) {

            course.setIsCheckMissingInfo(savedGame.getIsCheckMissingInfo());

            // game type 3: nine holes played twice
            if (savedGame.getGameType() == RaldabexData.GAME_TYPE_2_X_9_HOLES)
                course.adoptToNineHolesPlayedTwiceGame();

            data.setSelectedGolfCourse(course);

            data.setHoleIndex(savedGame.getCurrentHole());

            data.setPlayersResults(savedGame.getPlayers().toArray(new PlayerResult[0]));
            data.setCurrentGameType(savedGame.getGameType());

            List<GolfPlayer> players = new ArrayList<GolfPlayer>();

            for (PlayerResult playerResult : savedGame.getPlayers()) {
            	players.add(playerResult.getGolfPlayer());
            }

            data.setSelectedPlayers(players);

            result = true;
        } else {
        	Toast.makeText(this, "Unexpected error while reading saved game data", Toast.LENGTH_SHORT).show();
        }

        return result;
	}

	private void seeScoreCard(SavedGame savedGame) {
        // Stored so that onActivityResult knows which saved game to update; context-menu calls
        // would otherwise leave it pointing at an earlier row.
        selectedSavedGame = savedGame;
        if (prepareScoreCardData(savedGame)) {
	        Intent intent = new Intent(this, ScoreCardScreen.class);
	        intent.putExtra("com.raldabex.base.screens.SavedGameScoreView", true);
	        startActivityForResult(intent, REQUEST_SCORE_CARD);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_SCORE_CHANGED reply from the score card causes a write. this.data is
		// needed because the parameter named data hides the field that holds the shared game
		// state.
		if (requestCode == REQUEST_SCORE_CARD &&
				resultCode == TopBarActivity.RESULT_SCORE_CHANGED) {
			GameUtils.updateSavedGame(selectedSavedGame, this.data, this);
			readListData();
		}
	}

	/**
	 * Looks up each label on first use and caches it, so findViewById runs once per label per
	 * inflated row, not on every rebind.
	 */
	private static class ListViewHolder {

		View view;
		TextView courseNameLabel;
		TextView gameDateLabel;
		TextView playersLabel;

		public ListViewHolder(View view) {
			this.view = view;
		}

		TextView getCourseNameLabel() {
			if (courseNameLabel == null) {
				courseNameLabel = (TextView)view.findViewById(R.id.my_saved_rounds_course_name_label);
			}

			return courseNameLabel;
		}

		TextView getGameDateLabel() {
			if (gameDateLabel == null) {
				gameDateLabel = (TextView)view.findViewById(R.id.my_saved_rounds_save_date);
			}

			return gameDateLabel;
		}

		TextView getPlayersLabel() {
			if (playersLabel == null) {
				playersLabel = (TextView)view.findViewById(R.id.my_saved_rounds_players_label);
			}

			return playersLabel;
		}
	}

	private static class ListViewAdapter extends ArrayAdapter<SavedGame> {

		LayoutInflater inflater;
		SimpleDateFormat dateFormat;

		public ListViewAdapter(Context context) {
			// The list is parsed and sorted inside the super call, which is why getSavedGamesList
			// has to be static.
			super(context, R.layout.mys_saved_rounds_list_layout, getSavedGamesList(context));

			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Shows the day, the full month name, a four-digit year and 24-hour time; month names
			// follow the default locale.
			dateFormat = new SimpleDateFormat("dd MMMM yyyy HH:mm");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ListViewHolder viewHolder;

			if (row == null) {
				// A fresh row gets a holder stored in its tag, and recycled rows reuse that
				// holder.
				row = inflater.inflate(R.layout.mys_saved_rounds_list_layout, null);
				viewHolder = new ListViewHolder(row);
				row.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder)row.getTag();
			}

			SavedGame item = getItem(position);
			viewHolder.getCourseNameLabel().setText(item.getCourseName());
			viewHolder.getGameDateLabel().setText(dateFormat.format(item.getDate()));
			viewHolder.getPlayersLabel().setText(item.getPlayersNames());

			return row;
		}

		static List<SavedGame> getSavedGamesList(Context context) {
			List<SavedGame> games = SavedGamesXmlHelper.parseSavedGames(context);

			// newest games first
			Collections.sort(games, new Comparator<SavedGame>() {

						public int compare(SavedGame object1, SavedGame object2) {
							// The arguments are swapped compared with ascending order, so later
							// dates come first; a game from the 10th sorts before one from the
							// 5th.
							return object2.getDate().compareTo(object1.getDate());
						}
				});

			return games;
		}
	}

}
