/*
 * Checks the score card, the score entry, the score-card-only screen and sharing on rounds that
 * Rounds starts the way the app does. The PlayerResult objects from the map's data are shared by
 * every screen, so scores written by play or by EditScoreScreen show up on the card built
 * afterwards. openCard goes through the map's exit dialog and returns the controller, so tests can
 * pause and resume the card to make it reread settings. drawn records the canvas calls of a card
 * view so that text and fill colours can be asserted.
 */
package com.raldabex.base.screens.scorecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raldabex.base.R;
import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.Rounds;
import com.raldabex.base.model.GameResult;
import com.raldabex.base.model.GolfPlayer;
import com.raldabex.base.model.PlayerResult;
import com.raldabex.base.model.ScoreSystem;
import com.raldabex.base.screens.BaseActivity;
import com.raldabex.base.screens.mapview.MapViewActivity;
import com.raldabex.base.screens.mapview.NoSatViewActivity;
import com.raldabex.base.screens.welcome.WelcomeScreen;

import stubs.server.DataServer;

/**
 * The score card, score entry, the score-card-only game screen and sharing, on rounds started as
 * the app starts them. Ableiges (country 1, course 4) is a par-72 EGA course with tees; Bedford
 * (5001/8934) an English CONGU course without tees; Lakeside Nine (25/2501) a nine-hole course
 * with a bad map and no par on hole 1.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreCardTest {

	@AfterClass
	public static void stopServer() {
		// The sharing test stops the server partway through, so the tests here must not rely on it
		// staying up past that point.
		DataServer.stop();
	}

	@Test
	public void cardFromTheMapShowsEachPlayersNinesTotalsAndStrokes() throws Exception {
		GolfPlayer ann = Rounds.player("Ann", 18f);
		RaldabexApplication app = (RaldabexApplication) RuntimeEnvironment.getApplication();
		// The image path is relative, so the PNG is written under the app's data storage path,
		// where the card finds it and shows it as a BitmapDrawable; Bob has none and gets the
		// unknown drawable.
		ann.setPathToImage("ann.png");
		try (FileOutputStream out = new FileOutputStream(app.getDataStoragePath() + "ann.png")) {
			Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MapViewActivity map = Rounds.start(1, 4, ann, Rounds.player("Bob", 10f));
		PlayerResult annResult = map.getData().getPlayersResults()[0];
		// birdie, par, par, not recorded, double bogey, birdie on holes 1-6 (pars 4 4 5 3 4 5)
		play(annResult, 3, 1, 4, 2, 5, 2, 0, 0, 7, 3, 4, 1);
		// Hole 4 was stored as 0/0 and is marked not recorded here, after play, which writes "-"
		// for every hole.
		annResult.getGameResults()[3].setScoreStr(map.getString(R.string.not_recorded));

		ActivityController<ScoreCardScreen> screen = openCard(map);
		ScoreCardScreen card = screen.get();
		assertEquals("Ann", card.playerName.getText());
		assertTrue(card.playerPhoto.getDrawable() instanceof BitmapDrawable);
		assertEquals("18.0", card.currentPlayerIndexValue.getText());
		// 12 blank holes count 24 net points, the played ones 4+3+3+0+0+4: 38, two above 36
		assertEquals("17.4", card.virtualPlayerIndexValue.getText());
		assertEquals("EGA", card.scoreSystemTitle.getText());
		// Gross total is 3+4+5+0+7+4 = 23. The round score counts only the recorded holes against
		// par: pars 4+4+5+4+5 = 22, so 23 gives +1.
		assertTotals(card, "23", "+1");
		List<Integer> fills = new ArrayList<Integer>();
		String front = drawn(card.scoreCardView1, fills);
		// Each scored hole draws its score, then the running total to par: 3 is -1, 4 stays -1, 5
		// stays -1, 7 on par 4 gives +2, and 4 on par 5 gives +1. The not-recorded hole draws
		// nothing. Out is the front par of 36 with 23 and +1.
		assertTrue(front, front.contains("1 2 3 4 5 6 7 8 9 4 4 5 3 4 5 4 3 4 4 6 12 8 2 10 16 18 14 "
				+ "3 -1 4 -1 5 -1 7 +2 4 +1 Out 36 23 +1"));
		// One fill per scored hole in hole order; the not-recorded hole and the unplayed holes
		// draw none, and the double bogey uses the bogey_x colour.
		assertEquals(Arrays.asList(fill(card, R.drawable.score_card_birdie_bg), fill(card, R.drawable.score_card_par_bg),
				fill(card, R.drawable.score_card_par_bg), fill(card, R.drawable.score_card_bogey_x_bg),
				fill(card, R.drawable.score_card_birdie_bg)), fills);
		String back = drawn(card.scoreCardView2, fills);
		// The back nine has no scores: its pars add up to 36 and both totals show E.
		assertTrue(back, back.contains("10 11 12 13 14 15 16 17 18 5 4 3 4 4 5 4 3 4 13 3 11 5 7 15 1 17 9 In 36 E E"));

		click(card.grossNetSelector, R.id.textSelectorRight);
		// Net takes one stroke off each of the five scored holes: 23 - 5 = 18 against par 22, so
		// -4.
		assertTotals(card, "18", "-4");
		click(card.scoreModeSelector, R.id.textSelectorRight);
		// This mode totals the points 4+3+3+0+0+4 = 14 against 2 a hole over the first six holes,
		// 12, which gives +2; the front nine's base is 9 × 2 = 18.
		assertTotals(card, "14", "+2");
		assertTrue(drawn(card.scoreCardView1, fills).contains("Out 18 14"));
		click(card.scoreModeSelector, R.id.textSelectorRight);
		assertTotals(card, "9", "-1");
		// In this mode the gross/net selector is hidden.
		assertEquals(View.INVISIBLE, card.grossNetSelector.getVisibility());

		card.findViewById(R.id.score_card_select_next_player).performClick();
		// The player switch completes on the main looper, so the looper is idled before the name
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Bob", card.playerName.getText());
		assertEquals("10.0", card.currentPlayerIndexValue.getText());
		assertEquals(R.drawable.unknown, shadowOf(card.playerPhoto.getDrawable()).getCreatedFromResId());
		// A swipe from left to right moves back from Bob to Ann.
		fling(card, 100, 400);
		assertEquals("Ann", card.playerName.getText());

		// strokes on the stroke indexes: EGA 18 * 125 / 113 + 71.4 - 72 = 19, USGA 18 * 125 / 113 = 20, CONGU 18
		assertEquals("[1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1]", strokes(annResult));
		ScoreSystem.USGA.select(card);
		// The card picks up the changed system only after a pause and resume.
		screen.pause().resume();
		assertEquals("USGA", card.scoreSystemTitle.getText());
		// 20 strokes add a second one on stroke index 2 as well, which is hole 5.
		assertEquals("[1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1]", strokes(annResult));
		ScoreSystem.CONGU.select(card);
		screen.pause().resume();
		assertEquals("[1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1]", strokes(annResult));
	}

	@Test
	public void strokesFollowTheCountrysSystemAndMissingTeesLockNet() throws Exception {
		MapViewActivity map = Rounds.start(5001, 8934, Rounds.player("Ann", 18f));
		// England plays CONGU, which needs no tees: 18 strokes, one a hole, from the start
		assertEquals("[1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1]", strokes(map.getData().getPlayersResults()[0]));

		// under EGA this course lacks the tees' SSS and slope
		ScoreSystem.EGA.select(map);
		// Opening the card under EGA shows the missing-data dialog, which lists SSS and slope.
		ScoreCardScreen card = openCard(map).get();
		String missing = map.getString(R.string.sss) + ", " + map.getString(R.string.slope);
		assertEquals(missing, dialogText());
		assertTrue(card.grossNetSelector.isLocked());
		assertEquals(map.getString(R.string.gross), card.grossNetSelector.getSelectedText());
		Dialog shown = ShadowDialog.getLatestDialog();
		// A click on the locked selector opens a new dialog with the same text and leaves gross
		// selected.
		click(card.grossNetSelector, R.id.textSelectorRight);
		assertNotSame(shown, ShadowDialog.getLatestDialog());
		assertEquals(missing, dialogText());
		assertEquals(map.getString(R.string.gross), card.grossNetSelector.getSelectedText());
	}

	@Test
	public void scoreEntryFillsThePlayersHolesUpToTheLiteLimit() throws Exception {
		MapViewActivity map = Rounds.start(1, 4, Rounds.player("Ann", 18f), Rounds.player("Bob", 10f),
				Rounds.player("Cid", 5f));
		// the bottom panel's card button
		map.onScoreCardButtonClicked(null);
		Intent intent = shadowOf(map).getNextStartedActivity();
		EditScoreScreen edit = Robolectric.buildActivity(EditScoreScreen.class, intent).setup().get();
		// Before any score is entered every strip shows (E).
		assertEquals("(E)", strip(edit, "Ann", R.id.edit_score_total_value));
		assertEquals("(E)", strip(edit, "Cid", R.id.edit_score_total_value));

		// hole 1, par 4: Ann's bogey, then one putt; the others get par with two putts
		pick(edit, 0, "5");
		pick(edit, 1, "1");
		// The results array is live: each pick below writes straight into it.
		PlayerResult[] results = map.getData().getPlayersResults();
		assertHole(results[0], 0, 5, 1, "Bogey");
		assertHole(results[2], 0, 4, 2, "Par");
		assertEquals("5", strip(edit, "Ann", R.id.edit_score_numeric_value));
		assertEquals("(+1)", strip(edit, "Ann", R.id.edit_score_total_value));
		assertEquals("4", strip(edit, "Bob", R.id.edit_score_numeric_value));
		// Bob's not recorded
		row(edit, "Bob").performClick();
		// X stores a score and putts of 0 and labels the hole not recorded.
		pick(edit, 0, "X");
		assertHole(results[1], 0, 0, 0, map.getString(R.string.not_recorded));
		assertEquals("X", strip(edit, "Bob", R.id.edit_score_numeric_value));

		// hole 2: Cid's birdie puts him one under
		edit.onNextHoleSwitched(null);
		// The hole number is zero-based, so 1 is hole 2, and Cid's strip is empty for the new
		// hole.
		assertEquals(1, map.getData().getCurrentHoleNumber());
		assertEquals("", strip(edit, "Cid", R.id.edit_score_numeric_value));
		row(edit, "Cid").performClick();
		pick(edit, 0, "3");
		// Cid's par on hole 1 and birdie on hole 2 give (-1); Ann's total is unchanged.
		assertEquals("(-1)", strip(edit, "Cid", R.id.edit_score_total_value));
		assertEquals("(+1)", strip(edit, "Ann", R.id.edit_score_total_value));

		// the lite edition stops after hole 5
		edit.onNextHoleSwitched(null);
		edit.onNextHoleSwitched(null);
		edit.onNextHoleSwitched(null);
		assertEquals(4, map.getData().getCurrentHoleNumber());
		// A fourth switch past index 4 leaves the hole where it is and shows the free-version
		// dialog instead.
		edit.onNextHoleSwitched(null);
		assertEquals(4, map.getData().getCurrentHoleNumber());
		assertEquals(Integer.valueOf(BaseActivity.DIALOG_FREE_VERSION), shadowOf(edit).getLastShownDialogId());
		edit.findViewById(R.id.edit_score_next).performClick();
		assertEquals(4, map.getData().getCurrentHoleNumber());
		// The result code is 110 here and stays 110 after the card button below.
		assertEquals(110, shadowOf(edit).getResultCode());

		// the card button fills the defaults and shows the card
		edit = Robolectric.buildActivity(EditScoreScreen.class, intent).setup().get();
		edit.onScoreCardButtonClicked(null);
		// The card button fills par with two putts for Bob on hole 5 before starting the card and
		// finishing.
		assertHole(results[1], 4, 4, 2, "Par");
		assertEquals(ScoreCardScreen.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		assertEquals(110, shadowOf(edit).getResultCode());
		assertTrue(edit.isFinishing());
	}

	@Test
	public void scoreCardOnlyScreenForABadMapKeepsTheScoresAndSaves() throws Exception {
		Rounds.open();
		Intent intent = Rounds.go(Rounds.selectCourse(25, 2501), Rounds.player("Cid", 5f));
		ActivityController<NoSatViewActivity> screen = Robolectric.buildActivity(NoSatViewActivity.class, intent).setup();
		NoSatViewActivity card = screen.get();
		// hole 1 has no par
		assertEquals(card.getString(R.string.par), dialogText());
		assertEquals(card.getString(R.string.menu), ((TextView) card.findViewById(R.id.score_card_finish_btn)).getText());
		// A nine-hole course has no back-nine card view.
		assertNull(card.scoreCardView2);

		// a hole of par 0 is entered like a par 3
		card.findViewById(R.id.score_card_edit_btn).performClick();
		EditScoreScreen edit = Robolectric.buildActivity(EditScoreScreen.class, shadowOf(card).getNextStartedActivity())
				.setup().get();
		pick(edit, 0, "5");
		// A 5 on a par taken as 3 is a double bogey, and the putts default to 2.
		assertHole(card.data.getPlayersResults()[0], 0, 5, 2, "2x Bogey");
		assertEquals("5", strip(edit, "Cid", R.id.edit_score_numeric_value));
		edit.onScoreCardButtonClicked(null);
		// On this screen the card button starts nothing, since the card is already showing.
		assertNull(shadowOf(edit).getNextStartedActivity());
		screen.pause().resume();
		// The total to par uses the stored par of 0, so 5 shows as +5.
		assertTotals(card, "5", "+5");

		// Menu, Home, Yes: the round is saved and the home screen opens
		card.findViewById(R.id.score_card_finish_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.map_view_exit_dialog_home_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.home_dialog_yes_btn).performClick();
		assertTrue(card.isFinishing());
		// The finished activity is paused before the started screen and the save file are read.
		screen.pause();
		assertEquals(WelcomeScreen.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
		String saves = new String(Files.readAllBytes(Paths.get(
				((RaldabexApplication) card.getApplication()).getDataStoragePath(), "saves.txt")), StandardCharsets.UTF_8);
		// The save file must hold this course's id and the score of 5.
		assertTrue(saves, saves.contains("courseId=\"2501\"") && saves.contains("score=\"5\""));
	}

	@Test
	public void sharingPostsTheCardAndOffersItsLink() throws Exception {
		MapViewActivity map = Rounds.start(1, 4, Rounds.player("Ann", 18f), Rounds.player("Bob", 10f));
		// Ann scores 5 with 2 putts on hole 1 and 3 with 1 putt on hole 2.
		play(map.getData().getPlayersResults()[0], 5, 2, 3, 1);
		ScoreCardScreen card = openCard(map).get();
		card.findViewById(R.id.score_card_send).performClick();
		// The post runs off the main thread, so the test polls until the chooser has been started.
		Rounds.waitFor(() -> shadowOf(card).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertEquals(card.getString(R.string.score_card_html_caption), share.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		String prefix = "https://www.golfscores.example/app/score-card?action=show&sc=";
		assertTrue(text, text.startsWith(card.getString(R.string.click_score_link)) && text.contains(prefix));
		// The link is the run of text from the prefix up to the next whitespace.
		String link = text.substring(text.indexOf(prefix)).split("\\s")[0];

		// the stand-in keeps what was posted under the id it returned
		JSONObject posted;
		// Opening the link returns the JSON that was posted.
		try (InputStream in = new URL(link).openStream()) {
			posted = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		JSONObject details = posted.getJSONObject("details");
		assertEquals("Ableiges (Etangs )", details.getString("courseName"));
		assertEquals("EGA", details.getString("scoreSystem"));
		assertEquals(18, details.getInt("holeCount"));
		assertEquals(0, details.getInt("fullCourse"));
		JSONObject ann = posted.getJSONArray("players").getJSONObject(0);
		assertEquals("Ann", ann.getString("name"));
		assertEquals("14", ann.getString("teePosition"));
		// The gross total is 5 + 3 = 8.
		assertEquals("8", ann.getJSONObject("grossStroke").getString("total"));
		// bogey and birdie colours
		assertEquals("[\"7\",\"5\",\"\"", ann.getJSONObject("grossStroke").getJSONArray("colors").toString().substring(0, 11));
		assertEquals("Bob", posted.getJSONArray("players").getJSONObject(1).getString("name"));

		// with the server gone the sharing-error dialog shows
		DataServer.stop();
		card.findViewById(R.id.score_card_send).performClick();
		// The error dialog appears asynchronously, so the test polls for a showing AlertDialog
		// with the sharing-error message.
		Rounds.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& "Score card sharing error".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
		assertNull(shadowOf(card).getNextStartedActivity());
	}

	/** Stores score and putts for the holes from the first on, as the score entry does. */
	static void play(PlayerResult result, int... scoresAndPutts) {
		// Values are read as score and putts pairs for holes 1, 2 and so on; an odd trailing value
		// is ignored. Every filled hole gets "-" as its label, so callers override it afterwards.
		for (int i = 0; i < scoresAndPutts.length / 2; i++) {
			GameResult hole = result.getGameResults()[i];
			hole.setPutt(scoresAndPutts[2 * i + 1]);
			hole.setScore(scoresAndPutts[2 * i]);
			hole.setScoreStr("-");
		}
	}

	/** The card as the map menu's score card button opens it. */
	static ActivityController<ScoreCardScreen> openCard(MapViewActivity map) {
		// The back area opens the exit dialog, whose score card button starts the card. The card
		// is then built with setup, which creates and resumes it.
		map.findViewById(R.id.map_view_button_back_area).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.map_view_exit_dialog_score_card_btn).performClick();
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(ScoreCardScreen.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ScoreCardScreen.class, intent).setup();
	}

	public static String strokes(PlayerResult result) {
		int[] strokes = new int[result.getGameResults().length];
		for (int i = 0; i < strokes.length; i++) {
			// getGsValue is read per hole, giving text like "[1, 1, 2]" for comparison.
			strokes[i] = result.getGameResults()[i].getGsValue();
		}
		return Arrays.toString(strokes);
	}

	/** The texts a card draws, in order, and the colours of the score fills it draws. */
	public static String drawn(View card, final List<Integer> fills) {
		final StringBuilder texts = new StringBuilder();
		fills.clear();
		// The view is not attached to a window, so it is laid out at 450x150 by hand before
		// drawing.
		card.layout(0, 0, 450, 150);
		// Only drawText and drawRect(RectF) are captured; other calls draw to the bitmap as usual.
		// fills is cleared first so callers can reuse one list.
		card.draw(new Canvas(Bitmap.createBitmap(450, 150, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.append(text).append(' ');
			}

			@Override
			public void drawRect(RectF rect, Paint paint) {
				fills.add(paint.getColor());
			}
		});
		return texts.toString().trim();
	}

	static int fill(Context context, int drawable) {
		// The drawable must be a GradientDrawable; its solid colour's default is compared with the
		// recorded fills.
		return ((GradientDrawable) context.getResources().getDrawable(drawable)).getColor().getDefaultColor();
	}

	static void assertTotals(ScoreCardScreen card, String total, String round) {
		assertEquals(total, card.totalScoreLabel.getText());
		assertEquals(round, card.totalRoundScoreLabel.getText());
	}

	static void assertHole(PlayerResult result, int hole, int score, int putts, String label) {
		GameResult game = result.getGameResults()[hole];
		// Score, putts and label are compared as one string, so a failure shows all three.
		assertEquals(score + "/" + putts + " " + label, game.getScore() + "/" + game.getPutt() + " " + game.getScoreStr());
	}

	static void click(View widget, int arrow) {
		widget.findViewById(arrow).performClick();
	}

	/** The red middle line of the latest missing-data dialog. */
	static String dialogText() {
		ViewGroup lines = (ViewGroup) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		// The message sits at child 1 of the dialog's view.
		return ((TextView) lines.getChildAt(1)).getText().toString();
	}

	/** Taps the picker row of this value in column 0 (scores) or 1 (putts). */
	public static void pick(EditScoreScreen edit, int column, String value) {
		ViewGroup columns = (ViewGroup) ((ViewGroup) edit.findViewById(R.id.ui_picker_view)).getChildAt(0);
		// The lists sit at even child positions, so column n is child 2n.
		ListView list = (ListView) columns.getChildAt(column * 2);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Score rows are UiPickerScoreModel objects compared by scoreValue, while putt rows
			// are compared to the string directly.
			if (value.equals(item instanceof UiPickerScoreModel ? ((UiPickerScoreModel) item).scoreValue : item)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + value);
	}

	/** The player's row in the strip. */
	static View row(EditScoreScreen edit, String name) {
		ArrayList<View> found = new ArrayList<View>();
		edit.findViewById(R.id.edit_score_player_view_container).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		// The first view whose text matches the name is taken, and its grandparent is the row; the
		// get fails if no view matches.
		return (View) found.get(0).getParent().getParent();
	}

	static String strip(EditScoreScreen edit, String name, int label) {
		return ((TextView) row(edit, name).findViewById(label)).getText().toString();
	}

	static void fling(Activity screen, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Down, move and up, 10 ms apart at y 300, then two seconds of idling so the player switch
		// can complete.
		for (MotionEvent e : new MotionEvent[] { MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0),
				MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0),
				MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0) }) {
			screen.onTouchEvent(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
