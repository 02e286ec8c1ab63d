/*
 * Plays rounds through the real activities and checks both the saves file and the saved-rounds
 * screen built from it. Each round is started, scored through EditScoreScreen and closed with the
 * map's exit dialogs. Results are handed back to the calling screen by hand through receiveResult,
 * because activities built by Robolectric only record the intents they start. The helpers open the
 * list from a fresh home screen, tap a row and pick an option from its dialog, render a row
 * through the adapter, and read saves.txt as text.
 */
package com.raldabex.base.screens.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.raldabex.base.R;
import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.Rounds;
import com.raldabex.base.model.GolfPlayer;
import com.raldabex.base.model.PlayerResult;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.ScoreSystem;
import com.raldabex.base.screens.details.DetailsScreenNewDesign;
import com.raldabex.base.screens.mapview.MapViewActivity;
import com.raldabex.base.screens.mapview.NoSatViewActivity;
import com.raldabex.base.screens.scorecard.EditScoreScreen;
import com.raldabex.base.screens.scorecard.ScoreCardScreen;
import com.raldabex.base.screens.scorecard.ScoreCardTest;

import stubs.server.DataServer;

/**
 * Rounds saved on exit and after a score change, and the saved-rounds list the home screen opens:
 * newest first, resume, the score card with an edit written back, delete and change date.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedRoundsTest {

	/**
	 * Runs once after every test in the class.
	 */
	@AfterClass
	public static void stopServer() {
		DataServer.stop();
	}

	@Test
	public void roundsSavedOnExitAndAfterAScoreAreListedNewestFirstAndResumed() throws Exception {
		MapViewActivity map = Rounds.start(1, 4, Rounds.player("Ann", 18f), Rounds.player("Bob", 10f));
		// The score card button launches EditScoreScreen, whose intent is taken from the map's
		// shadow and reused for the result below.
		map.onScoreCardButtonClicked(null);
		Intent intent = shadowOf(map).getNextStartedActivity();
		EditScoreScreen edit = Robolectric.buildActivity(EditScoreScreen.class, intent).setup().get();
		ScoreCardTest.pick(edit, 0, "5");
		edit.findViewById(R.id.edit_score_next).performClick();
		// The map only learns of the new score when its onActivityResult runs, which receiveResult
		// triggers with the edit screen's result code.
		shadowOf(map).receiveResult(intent, shadowOf(edit).getResultCode(), null);
		String saves = saves();
		// The score change alone has already written a save, marked as an autosave at hole 1.
		assertTrue(saves, saves.contains("currentHole=\"1\"") && saves.contains("autosave=\"true\"")
				&& saves.contains("score=\"5\""));
		exitSaving(map);
		saves = saves();
		// Splitting on the tag gives one more piece than there are tags, so the minus one counts
		// saves. One here means the exit replaced the autosave rather than adding a second entry.
		assertEquals(1, saves.split("<save>").length - 1);
		assertTrue(saves, saves.contains("autosave=\"false\""));
		// the saves keep the time to the second
		Thread.sleep(1100);
		// A second round on another course, saved later so that it sorts first.
		exitSaving(Rounds.start(5001, 8934, Rounds.player("Cid", 5f)));

		MySavedRoundsScreen rounds = openSavedRounds();
		// Row 0 is the newer round, so the list runs newest first.
		assertEquals("Bedford", row(rounds, 0, R.id.my_saved_rounds_course_name_label));
		assertEquals("Cid", row(rounds, 0, R.id.my_saved_rounds_players_label));
		assertEquals("Ableiges (Etangs )", row(rounds, 1, R.id.my_saved_rounds_course_name_label));
		assertEquals("Ann, Bob", row(rounds, 1, R.id.my_saved_rounds_players_label));

		// Switching the setting to CONGU before resuming proves that the resumed round takes its
		// score system from the save and not from the settings.
		chooseCongu();
		// Row 1 is the older, two-player round; option 0 resumes it on the map.
		choose(rounds, 1, 0);
		MapViewActivity resumed = Rounds.map(shadowOf(rounds).getNextStartedActivity());
		// played under EGA, resumed under EGA
		assertEquals(ScoreSystem.EGA, ScoreSystem.readSelected(resumed));
		RaldabexData data = resumed.getData();
		assertEquals("Ableiges (Etangs )", data.getSelectedGolfCourse().getName());
		assertEquals(1, data.getCurrentHoleNumber());
		PlayerResult ann = data.getPlayersResults()[0];
		assertEquals("Ann 5", ann.getGolfPlayer().getName() + " " + ann.getGameResults()[0].getScore());
		assertEquals("[1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1]", ScoreCardTest.strokes(ann));
	}

	@Test
	public void savedRoundsCardWritesAnEditBackAndKeepsItsPlayer() throws Exception {
		exitSaving(Rounds.start(1, 4, Rounds.player("Ann", 18f), Rounds.player("Bob", 10f)));
		MySavedRoundsScreen rounds = openSavedRounds();
		chooseCongu();
		choose(rounds, 0, 1);
		Intent cardIntent = shadowOf(rounds).getNextStartedActivity();
		ScoreCardScreen card = Robolectric.buildActivity(ScoreCardScreen.class, cardIntent).setup().get();
		// The card keeps the round's EGA even though CONGU is now selected.
		assertEquals("EGA", ((TextView) card.findViewById(R.id.score_system_title)).getText().toString());

		// Bob's card open, Ann's score entered (the strip starts with her), Bob's default with it
		card.findViewById(R.id.score_card_select_next_player).performClick();
		// Moves the main looper's clock on by two seconds, so delayed work posted by the player
		// switch runs before the edit button is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		card.findViewById(R.id.score_card_edit_btn).performClick();
		Intent editIntent = shadowOf(card).getNextStartedActivity();
		EditScoreScreen edit = Robolectric.buildActivity(EditScoreScreen.class, editIntent).setup().get();
		ScoreCardTest.pick(edit, 0, "6");
		// Leaves the edit screen through its score card button rather than next, returning to the
		// card.
		edit.onScoreCardButtonClicked(null);
		shadowOf(card).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
		assertEquals("Bob", ((TextView) card.findViewById(R.id.score_card_player_name)).getText());
		assertEquals("4", ((TextView) card.findViewById(R.id.total_score)).getText());
		card.findViewById(R.id.score_card_finish_btn).performClick();
		// The saves file is read only after the card's result has reached the list screen.
		shadowOf(rounds).receiveResult(cardIntent, shadowOf(card).getResultCode(), null);
		String saves = saves();
		assertTrue(saves, saves.contains("score=\"6\" putt=\"2\"") && saves.contains("score=\"4\" putt=\"2\""));

		// the long-press menu's card, on a new list with no row tapped, writes its edit back too
		rounds = openSavedRounds();
		// With no row long-pressed there is no real menu info, so the item returns an
		// AdapterContextMenuInfo for position 0 (no view, id 0), as a long press on the first row
		// would.
		rounds.onContextItemSelected(new RoboMenuItem(R.id.save_rounds_see_score) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return new AdapterContextMenuInfo(null, 0, 0);
			}
		});
		cardIntent = shadowOf(rounds).getNextStartedActivity();
		card = Robolectric.buildActivity(ScoreCardScreen.class, cardIntent).setup().get();
		card.findViewById(R.id.score_card_edit_btn).performClick();
		editIntent = shadowOf(card).getNextStartedActivity();
		edit = Robolectric.buildActivity(EditScoreScreen.class, editIntent).setup().get();
		ScoreCardTest.pick(edit, 0, "7");
		edit.onScoreCardButtonClicked(null);
		shadowOf(card).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
		card.findViewById(R.id.score_card_finish_btn).performClick();
		shadowOf(rounds).receiveResult(cardIntent, shadowOf(card).getResultCode(), null);
		saves = saves();
		assertTrue(saves, saves.contains("score=\"7\" putt=\"2\""));
	}

	@Test
	public void changingTheDateKeepsAHiddenPlayerAndDeletingRemovesTheRound() throws Exception {
		GolfPlayer cid = Rounds.player("Cid", 5f);
		Rounds.open();
		DetailsScreenNewDesign details = Rounds.selectCourse(25, 2501);
		// nine holes played twice, as the full edition's dialog 107 sets them up
		details.getData().setCurrentGameType(3);
		details.getData().getSelectedGolfCourse().adoptToNineHolesPlayedTwiceGame();
		// Both players enter this round; the second is the one deleted below.
		Intent intent = Rounds.go(details, Rounds.player("Ann", 18f), cid);
		NoSatViewActivity noSat = Robolectric.buildActivity(NoSatViewActivity.class, intent).setup().get();
		// On this screen the finish button opens the exit dialog; home and yes then save the
		// round, as exitSaving does on the map.
		noSat.findViewById(R.id.score_card_finish_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.map_view_exit_dialog_home_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.home_dialog_yes_btn).performClick();
		RaldabexApplication app = (RaldabexApplication) RuntimeEnvironment.getApplication();
		// deleted on the players screen while a save refers to him: only hidden
		app.getRaldabexService().deletePlayer(cid, app);

		// the card of the saved round has both nines: holes 10-18 with the unused stroke indexes
		MySavedRoundsScreen rounds = openSavedRounds();
		choose(rounds, 0, 1);
		ScoreCardScreen card = Robolectric.buildActivity(ScoreCardScreen.class, shadowOf(rounds).getNextStartedActivity())
				.setup().get();
		assertTrue(ScoreCardTest.drawn(card.getScoreCardContainer().findViewById(102), new ArrayList<Integer>())
				.contains("10 11 12 13 14 15 16 17 18 0 4 3 5 4 4 3 5 4 8 4 16 2 12 18 6 10 14"));

		// Option 4 opens a DatePickerDialog, picked up as the latest dialog.
		choose(rounds, 0, 4);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 0 is January.
		picker.updateDate(2020, 0, 15);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the date change run before the row is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(row(rounds, 0, R.id.my_saved_rounds_save_date).startsWith("15 January 2020"));
		// The hidden player still shows in the round's players and is still found by id.
		assertEquals("Ann, Cid", row(rounds, 0, R.id.my_saved_rounds_players_label));
		assertNotNull(app.getRaldabexService().getPlayerById(cid.getId(), app));

		// Option 3 asks for confirmation; the positive button deletes.
		choose(rounds, 0, 3);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ListView) rounds.findViewById(R.id.my_saved_rounds_list)).getCount());
		assertEquals(View.VISIBLE, rounds.findViewById(R.id.list_empty_label).getVisibility());
		// No save tag is left in the file, so the round was removed from disk as well as from the
		// list.
		assertEquals(-1, saves().indexOf("<save>"));
		// no save refers to the hidden player any more
		assertNull(app.getRaldabexService().getPlayerById(cid.getId(), app));
	}

	/** Menu, Home, Yes on the map. */
	private static void exitSaving(MapViewActivity map) {
		// Each click opens the next dialog and getLatestDialog picks it up, so the three steps
		// must run in this order.
		map.findViewById(R.id.map_view_button_back_area).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.map_view_exit_dialog_home_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.home_dialog_yes_btn).performClick();
		assertTrue(map.isFinishing());
	}

	/** CONGU chosen in the settings for another round. */
	private static void chooseCongu() {
		RaldabexApplication app = (RaldabexApplication) RuntimeEnvironment.getApplication();
		// Writes the same preference file and key the app reads; commit writes synchronously, so
		// the next screen built sees CONGU.
		app.getSharedPreferences("raldabex_preferences", 0).edit()
				.putInt(app.getString(R.string.score_system), ScoreSystem.CONGU.getCode()).commit();
	}

	/** The saved-rounds list as the home screen's label opens it. */
	private static MySavedRoundsScreen openSavedRounds() {
		WelcomeScreen home = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		// The saved-rounds label is tapped only after the my-raldabex label, as WelcomeScreenTest
		// does to reach it.
		home.findViewById(R.id.home_screen_my_raldabex_label).performClick();
		home.findViewById(R.id.home_screen_my_saved_rounds_label).performClick();
		// A fresh home screen each call, so every list is built anew from the saves on disk.
		return Robolectric.buildActivity(MySavedRoundsScreen.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** Taps the row and picks the option: resume, score card, shot tracking, delete, change date. */
	private static void choose(MySavedRoundsScreen rounds, int row, int option) {
		ListView list = (ListView) rounds.findViewById(R.id.my_saved_rounds_list);
		// The row is clicked with a null view, which is enough to open the option dialog for that
		// position.
		list.performItemClick(null, row, row);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(option);
		// Runs the work the chosen option posted, so its dialog or started activity is there when
		// the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Renders one row straight from the adapter with no recycled view, so rows that are not laid
	 * out on screen can be read too.
	 */
	private static String row(MySavedRoundsScreen rounds, int row, int label) {
		ListView list = (ListView) rounds.findViewById(R.id.my_saved_rounds_list);
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(label)).getText().toString();
	}

	private static String saves() throws Exception {
		RaldabexApplication app = (RaldabexApplication) RuntimeEnvironment.getApplication();
		// saves.txt in the app's data storage path, read whole as UTF-8.
		return new String(Files.readAllBytes(Paths.get(app.getDataStoragePath(), "saves.txt")), StandardCharsets.UTF_8);
	}
}
