/*
 * Pins the score arithmetic with worked cases in two nested classes that the Enclosed runner runs
 * separately. HoleResults checks GameResult and ScoreSystem.applyEsc on plain objects.
 * HandicapStrokes builds a one-player round of par-4 holes in the application's RaldabexData and
 * asks ScoreCardController for the playing handicap and its spread of strokes over the holes.
 * round must run before strokes or distributeGsOverHoles, since it sets the data and controller
 * fields they use.
 */
package com.raldabex.base.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.model.hole.Hole;
import com.raldabex.base.screens.scorecard.ScoreCardController;

/**
 * The score arithmetic: a hole's Stableford points and net strokes, the ESC caps per system, and
 * the playing handicap and its strokes handed out over the holes.
 */
@RunWith(Enclosed.class)
public class ScoreRulesTest {

	/** Plain JUnit: no Android needed. */
	public static class HoleResults {

		@Test
		public void stablefordPointsAndNetStrokesAgainstParAndStrokes() {
			GameResult hole = new GameResult();
			hole.setPar(4);
			hole.setGsValue(1);
			hole.setScore(5);
			// Par 4, one stroke received, score 5: net 4 equals par, giving 1 gross point and 2
			// net points, with net strokes 5 - 1 = 4.
			assertEquals("1 2 4 5", points(hole));
			hole.setScore(7);
			// Score 7 is triple bogey gross and double bogey net: no points either way, and net
			// strokes of 6.
			assertEquals("0 0 6 7", points(hole));
			hole.setScore(0);
			// An unplayed hole, score 0, gives no points and net strokes of -1, the received
			// stroke taken from zero.
			assertEquals("0 0 -1 0", points(hole));
			// a stroke received after the score still counts
			hole.setScore(3);
			hole.setGsValue(2);
			// Score 3 with two strokes: net 1 is three under par for 5 points, while gross birdie
			// gives 3.
			assertEquals("3 5 1 3", points(hole));
		}

		@Test
		public void escCapsTheNetStrokesPerSystemAndHandicap() {
			// Arguments are system, playing handicap, holes, par, strokes received and score; each
			// case reports the net strokes after the cap.
			assertEquals(6, esc(ScoreSystem.USGA, 5, 18, 4, 0, 9));
			assertEquals(7, esc(ScoreSystem.USGA, 15, 18, 4, 0, 9));
			assertEquals(9, esc(ScoreSystem.USGA, 61, 18, 4, 0, 9));
			assertEquals(7, esc(ScoreSystem.CONGU, 5, 9, 4, 0, 9));
			assertEquals(7, esc(ScoreSystem.RCGA, 20, 18, 4, 0, 9));
			assertEquals(6, esc(ScoreSystem.SAGA, 10, 18, 4, 1, 9));
			assertEquals(5, esc(ScoreSystem.SAGA, 0, 18, 4, 1, 9));
			assertEquals(4, esc(ScoreSystem.SAGA, 10, 18, 4, 1, 5));
			assertEquals(9, esc(ScoreSystem.EGA, 5, 18, 4, 0, 9));
		}

		/** Gross and net points, net strokes, gross strokes. */
		private static String points(GameResult hole) {
			return hole.getGrossValue() + " " + hole.getNetValue() + " " + hole.getStrokeNet() + " " + hole.getStrokeGross();
		}

		private static int esc(ScoreSystem system, int playingHcp, int holes, int par, int strokes, int score) {
			GameResult hole = new GameResult();
			hole.setPar(par);
			hole.setGsValue(strokes);
			hole.setScore(score);
			system.applyEsc(playingHcp, holes, hole);
			return hole.getStrokeNet();
		}
	}

	/** The controller reads the round from the application's data. */
	@RunWith(RobolectricTestRunner.class)
	public static class HandicapStrokes {

		private RaldabexData data;
		private ScoreCardController controller;

		@Test
		public void playingHandicapPerSystemAndGameType() {
			PlayerResult result = round(10f, 125, 72f, ableigesIndexes());
			// Index 10, slope 125, SSS 72 on a par-72 course: 10 * 125 / 113 is about 11.06,
			// rounded to 11.
			assertEquals(11, strokes(ScoreSystem.EGA, result));
			result.setHcp(18f);
			result.getGolfPlayer().setSlope(130);
			// Index 18 at slope 130: 18 * 130 / 113 is about 20.7, so 21.
			assertEquals(21, strokes(ScoreSystem.USGA, result));
			assertEquals(21, strokes(ScoreSystem.RCGA, result));
			result.setHcp(12.4f);
			assertEquals(12, strokes(ScoreSystem.CONGU, result));
			assertEquals(12, strokes(ScoreSystem.SAGA, result));
			// nine holes
			data.setCurrentGameType(2);
			assertEquals(6, strokes(ScoreSystem.CONGU, result));
			result.setHcp(18f);
			// Nine holes at index 18, slope 130: half of 20.7 is about 10.35, giving 10.
			assertEquals(10, strokes(ScoreSystem.USGA, result));
			// EGA doubles the nine holes' par: (10 * 125 / 113 + 72 - 2 * 36) / 2
			result = round(10f, 125, 72f, 1, 3, 5, 7, 9, 11, 13, 15, 17);
			data.setCurrentGameType(2);
			// Tracing it: (11.06 + 0) / 2 is about 5.53, rounded to 6.
			assertEquals(6, strokes(ScoreSystem.EGA, result));
		}

		@Test
		public void strokesGoToTheLowestStrokeIndexesThreeAHoleAtMost() {
			PlayerResult result = round(20f, 0, 0f, ableigesIndexes());
			controller.setScoreSystem(ScoreSystem.CONGU);
			controller.distributeGsOverHoles();
			// 20 strokes over 18 holes: one each, and the two extra go to stroke indexes 1 and 2,
			// the sixteenth and fifth holes.
			assertEquals("[1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1]", holeStrokes(result));
			result.setHcp(60f);
			controller.distributeGsOverHoles();
			// Handicap 60 would give more than three a hole, but each hole stops at 3.
			assertEquals("[3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3]", holeStrokes(result));
			// no slope: not counted under EGA, the strokes stay
			controller.setScoreSystem(ScoreSystem.EGA);
			result.setHcp(5f);
			controller.distributeGsOverHoles();
			assertEquals("[3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3]", holeStrokes(result));

			// stroke indexes missing: all on the first hole
			result = round(5f, 0, 0f, new int[18]);
			controller.setScoreSystem(ScoreSystem.CONGU);
			controller.distributeGsOverHoles();
			// Five strokes, yet the first hole takes only 3 and the other two are not placed
			// elsewhere.
			assertEquals("[3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]", holeStrokes(result));
		}

		/** One player with this index and tee on a course of par-4 holes with these stroke indexes. */
		private PlayerResult round(float index, int slope, float sss, int... strokeIndexes) {
			RaldabexApplication app = (RaldabexApplication) RuntimeEnvironment.getApplication();
			data = app.getRaldabexData();
			// round can be called twice in one test, so the data is reset each time.
			data.restoreOriginalState();
			List<Hole> holes = new ArrayList<Hole>();
			for (int strokeIndex : strokeIndexes) {
				Hole hole = new Hole();
				hole.setPar(4);
				// A hole's setHcp holds its stroke index.
				hole.setHcp(strokeIndex);
				holes.add(hole);
			}
			GolfCourse course = new GolfCourse();
			course.setHoles(holes);
			course.setNetScoreList(Arrays.asList(new NetScoreSystem()));
			data.setSelectedGolfCourse(course);
			GolfPlayer player = new GolfPlayer();
			player.setIndex(index);
			player.setSlope(slope);
			player.setSss(sss);
			data.getSelectedPlayers().add(player);
			// Built after the course and player are set, giving one PlayerResult per selected
			// player with a GameResult per hole.
			data.createPlayersResultsStorage();
			controller = new ScoreCardController(app);
			controller.setPlayerIndex(0);
			return data.getPlayersResults()[0];
		}

		private int strokes(ScoreSystem system, PlayerResult result) {
			controller.setScoreSystem(system);
			return controller.countGsNumber(result);
		}

		private static int[] ableigesIndexes() {
			return new int[] { 4, 6, 12, 8, 2, 10, 16, 18, 14, 13, 3, 11, 5, 7, 15, 1, 17, 9 };
		}

		private static String holeStrokes(PlayerResult result) {
			int[] strokes = new int[result.getGameResults().length];
			for (int i = 0; i < strokes.length; i++) {
				strokes[i] = result.getGameResults()[i].getGsValue();
			}
			return Arrays.toString(strokes);
		}
	}
}
