/*
 * Shows one player's score card at a time and rebuilds it when the user changes player, score mode
 * or gross/net type. onCreate wires the views, the controller and the two selector widgets; every
 * selector change goes through createMainScoreCardLayout, which fills one of two flipper
 * containers, and then refreshViews, which asks the controller to recount and refills the labels.
 * Player changes come from the arrow buttons or a horizontal fling, and run onPlayerSwitched once
 * the slide animation ends. The last score mode and type are saved in onPause and restored in
 * onResume. Leaving the screen goes through onRotate, which either reopens the edit screen or
 * finishes with a result code.
 */
package com.raldabex.base.screens.scorecard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.component.TextSelectionWidget;
import com.raldabex.base.core.tasks.ScoreToServerTask;
import com.raldabex.base.log.Loger;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.GolfPlayer;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.PlayerMissedData;
import com.raldabex.base.model.ScoreSystem;
import com.raldabex.base.screens.RotationActivity;
import com.raldabex.base.screens.mapview.NoSatViewActivity;
import com.raldabex.base.utils.ScoreUtils;

import java.util.HashMap;

public class ScoreCardScreen extends RotationActivity implements View.OnClickListener {

	private static final String TAG = ScoreCardScreen.class.getSimpleName();

	/**
	 * View ids given to the first and second MultiScoreCardView built in
	 * createMainScoreCardLayout.
	 */
	public static final int SCORE_CARD_FIRST = 101;
	public static final int SCORE_CARD_SECOND = 102;

	/**
	 * Keys in getPreferences() under which onPause stores the selected mode and type ids and
	 * onResume reads them back.
	 */
	private static final String LAST_SELECTED_SCORE_MODE = "last_selected_score_mode";
	private static final String LAST_SELECTED_SCORE_TYPE = "last_selected_gross_net";
	protected ImageView playerPhoto;
	protected ImageView chooseNextPlayer;
	protected ImageView choosePreviousPlayer;
	protected TextView finishButton;
	protected ImageButton sendScoreBtn;

	/**
	 * True when the intent says the screen was opened from the edit screen; it makes onRotate
	 * reopen that screen instead of finishing, and it is cleared by the finish button.
	 */
	protected boolean launchedFromEditScore;
	protected GestureDetector gestureDetector;
	
	protected LinearLayout mainBlockView;
	/**
	 * Set when the edit screen returns RESULT_SCORE_CHANGED in saved-game view, so that onRotate
	 * finishes with that code instead of RESULT_OK.
	 */
	private boolean scoreChanged = false;

	protected View mainScoreView;
	protected TextSelectionWidget grossNetSelector;
	protected TextSelectionWidget scoreModeSelector;

	protected Animation.AnimationListener togglePlayerAnimationListener;
	protected GolfCourse selectedGolfCourse;
	protected RaldabexData data;
	protected ScoreCardController controller;
	protected TextView currentPlayerIndex, virtualPlayerIndex, playerName, totalScoreLabel, totalRoundScoreLabel;
	protected TextView currentPlayerIndexValue, virtualPlayerIndexValue, scoreSystemTitle;
	protected TextView editScoreButton;
	protected ViewFlipper containersFlipper;
	/**
	 * The two containers held by the flipper; only the one at scoreContainerIndex is rebuilt, so
	 * the other still shows the old card while the flip animates.
	 */
	protected LinearLayout[] scoreCardContainers;
	/**
	 * Always 0 or 1; the next/prev listener toggles it, and getScoreCardContainer indexes
	 * scoreCardContainers with it.
	 */
	protected int scoreContainerIndex;
	/**
	 * Chooses showNext or showPrevious in createMainScoreCardLayout, matching the direction of the
	 * last selector arrow.
	 */
	protected boolean useNextAnimation;

	protected MultiScoreCardView scoreCardView1;
	protected MultiScoreCardView scoreCardView2;
	/**
	 * Localized selector labels, loaded in onCreate before initSelectors; the label/id mapping
	 * methods compare selected text against these exact strings.
	 */
	private String STR_GROSS;
	private String STR_NET;
	private String STR_PUTT;
	private String STR_STABLEFORD;
	private String STR_STROKE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.gc();
		super.onCreate(savedInstanceState);
		Log.d(TAG, "ON CREATE CALLED");
		STR_GROSS = getString(R.string.gross);
		STR_NET = getString(R.string.net);
		STR_STABLEFORD = getString(R.string.stableford);
		STR_STROKE = getString(R.string.stroke);
		STR_PUTT = getString(R.string.putts_capital);
		data = ((RaldabexApplication) getApplication()).getRaldabexData();
		// Only the NoSatViewActivity subclass sets up the results storage here, and it distributes
		// Gs over holes only for a new game, not one reopened from a saved game.
		if (this instanceof NoSatViewActivity ){
			data.createPlayersResultsStorage();
			boolean fromSavedGame = getIntent().getBooleanExtra("com.raldabex.screens.SatView.FromSavedGame", false);
			if (!fromSavedGame) {
				new ScoreCardController(this).distributeGsOverHoles();
			}
		}

		mainScoreView = getLayoutInflater().inflate(R.layout.score_card_screen_layout, null);
		setContentView(mainScoreView);

		selectedGolfCourse = data.getSelectedGolfCourse();

		getTopBar().setUsualLayout();
		getTopBar().setBgAlpha(255);

		editScoreButton = (TextView) findViewById(R.id.score_card_edit_btn);
		editScoreButton.setOnClickListener(this);
		finishButton = (TextView) findViewById(R.id.score_card_finish_btn);
		// In that subclass the finish button reads as a menu button, though its click still goes
		// to onClickScoreCardFinish.
		if (this instanceof NoSatViewActivity) {
			finishButton.setBackgroundResource(R.drawable.center_blue_button_selector);
			finishButton.setText(R.string.menu);
		}
		finishButton.setOnClickListener(this);

		GradientDrawable puttGradientBg = (GradientDrawable) getResources().getDrawable(R.drawable.score_card_total_putt_bg);
		// The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
		// bottom-left corners, so only the two left corners are rounded by 6.
		puttGradientBg.setCornerRadii(new float[] { 6, 6, 0, 0, 0, 0, 6, 6 });
		GradientDrawable scoreGradientBg = (GradientDrawable) getResources().getDrawable(R.drawable.score_card_total_score_bg);
		scoreGradientBg.setCornerRadii(new float[] { 6, 6, 0, 0, 0, 0, 6, 6 });

		totalScoreLabel = (TextView) findViewById(R.id.total_score);
		totalRoundScoreLabel = (TextView) findViewById(R.id.total_round_score);

		controller = new ScoreCardController(this);

		currentPlayerIndex = (TextView) findViewById(R.id.current_hcp);
		currentPlayerIndex.setText(getString(R.string.current_hcp));
		currentPlayerIndexValue = (TextView) findViewById(R.id.current_hcp_value);
		currentPlayerIndexValue.setText(String.valueOf(controller.getCurrentPlayerGameIndex()));
		virtualPlayerIndex = (TextView) findViewById(R.id.score_card_player_virtual_index);
		virtualPlayerIndex.setText(getString(R.string.virtual_hcp));

		// The player being shown, looked up through the controller's current index; used for the
		// virtual index and the net-availability check below.
		GolfPlayer golfPlayer = data.getPlayersResults()[controller.getCurrentGolfPlayerIndex()].getGolfPlayer();

		showVirtualIndex(golfPlayer);
		playerName = (TextView) findViewById(R.id.score_card_player_name);
		playerName.setText(controller.getCurrentPlayerName());

		scoreSystemTitle = (TextView) findViewById(R.id.score_system_title);

		chooseNextPlayer = (ImageView) findViewById(R.id.score_card_select_next_player);
		chooseNextPlayer.setOnClickListener(this);
		choosePreviousPlayer = (ImageView) findViewById(R.id.score_card_select_prev_player);
		choosePreviousPlayer.setOnClickListener(this);
		togglePlayerAnimationListener = createTogglePlayerAnimation();

		// With a single player there is nothing to switch to, so both arrows are hidden.
		if (data.getSelectedPlayers().size() == 1) {
			LinearLayout layouts = (LinearLayout) findViewById(R.id.score_card_toggles_container);
			chooseNextPlayer.setVisibility(View.GONE);
			choosePreviousPlayer.setVisibility(View.GONE);
		}

		playerPhoto = (ImageView) findViewById(R.id.score_card_photo_view);
		Bitmap playerPhotoBitmap = controller.getPlayerPhotoBitmap(this);
		if (playerPhotoBitmap != null) {
			playerPhoto.setImageBitmap(playerPhotoBitmap);
		}

		// Receives every touch from onTouchEvent; only onFling adds behaviour, the other overrides
		// keep the default.
		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return super.onDown(e);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

				return super.onScroll(e1, e2, distanceX, distanceY);
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {

				return super.onSingleTapUp(e);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float startX = e1.getX();
				float stopX = e2.getX();
				float diff = stopX - startX;
				boolean needToInvalidate = false;
				Animation viewAnimation = null;
				// With one player a fling does nothing.
				if (data.getSelectedPlayers().size() == 1) {
					return super.onFling(e1, e2, velocityX, velocityY);
				}
				// A rightward fling (stopX greater than startX, e.g. 300 then 120 gives diff -180,
				// a leftward fling) selects the next player; diff 0 switches nobody.
				if (diff > 0) {
					needToInvalidate = controller.switchPreviousPlayer();
					viewAnimation = AnimationUtils.loadAnimation(ScoreCardScreen.this, R.anim.score_card_push_left_out);
				} else if (diff < 0) {
					needToInvalidate = controller.switchNextPlayer();
					viewAnimation = AnimationUtils.loadAnimation(ScoreCardScreen.this, R.anim.score_card_push_left_in);
				}
				// The controller returns false when no switch happened, and in that case the null
				// animation from a zero diff is never used; onPlayerSwitched runs only when the
				// slide ends.
				if (needToInvalidate) {
					mainBlockView.startAnimation(viewAnimation);
					viewAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mainScoreView.invalidate();
							onPlayerSwitched();
						}
					});
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		});
		mainBlockView = (LinearLayout) findViewById(R.id.score_card_main_block);

		scoreCardContainers = new LinearLayout[2];
		scoreCardContainers[0] = (LinearLayout) findViewById(R.id.score_card_container);
		scoreCardContainers[1] = (LinearLayout) findViewById(R.id.score_card_second_container);
		scoreContainerIndex = 0;

		SharedPreferences pref = getSharedPreferences("raldabex_preferences", MODE_PRIVATE);
		// The score-card preference stores 3 for stroke and 4 for stableford; a missing value
		// counts as 3, so a first run starts in stroke mode.
		int value = pref.getInt(getString(R.string.score_card), 3);

		initSelectors();
		MultiScoreCardView.setScoreMode(value == 3 ? MultiScoreCardView.SCORE_MODE_STROKE : MultiScoreCardView.SCORE_MODE_STABLEFORD);

		// The missing-info dialog is shown once per course, then the course flag is cleared.
		if ((selectedGolfCourse != null) && selectedGolfCourse.getIsCheckMissingInfo()) {
			displayMissedInfoDialog();
			selectedGolfCourse.setIsCheckMissingInfo(false);
		}

		launchedFromEditScore = getIntent().getBooleanExtra("com.raldabex.base.screens.FromEditScore", false);

		sendScoreBtn = (ImageButton) findViewById(R.id.score_card_send);
		sendScoreBtn.setOnClickListener(this);
		containersFlipper = (ViewFlipper) findViewById(R.id.score_container_flipper);

		// When net scoring cannot be computed for this course, score system and player, the
		// gross/net selector is locked and gross is forced.
		if (!ScoreUtils.isNetScoreAvailable(this, selectedGolfCourse, ScoreSystem.readSelected(this), golfPlayer)) {
			grossNetSelector.setLocked(true);
			MultiScoreCardView.setScoreType(MultiScoreCardView.SCORE_TYPE_GROSS);
		}
	}

	/**
	 * Fills both selectors with their labels and installs listeners that set MultiScoreCardView's
	 * static mode and type before rebuilding the card.
	 */
	protected void initSelectors() {
		grossNetSelector = (TextSelectionWidget) findViewById(R.id.grossNetSelector);
		scoreModeSelector = (TextSelectionWidget) findViewById(R.id.scoreModeSelector);

		grossNetSelector.add(STR_GROSS);
		grossNetSelector.add(STR_NET);

		scoreModeSelector.add(STR_STROKE);
		scoreModeSelector.add(STR_STABLEFORD);
		scoreModeSelector.add(STR_PUTT);

		scoreModeSelector.setTextSelectionListener(new TextSelectionWidget.TextSelectionListener() {
			@Override
			public void onTextSelected(String s, boolean b) {
				// Unknown text maps to -1, which leaves the current mode unchanged, but the card
				// is still rebuilt.
				int scoreMode = getScoreModeId(s);
				if (scoreMode >= 0) {
					MultiScoreCardView.setScoreMode(scoreMode);
					// Gross/net has no meaning for putts, so the type selector is hidden, keeping
					// its space, while putt mode is on.
					grossNetSelector.setVisibility(scoreMode == MultiScoreCardView.SCORE_MODE_PUTT ? View.INVISIBLE : View.VISIBLE);
				}
				onScoreModeChanged(b);
			}

			@Override
			public void onLockedClicked() {

			}
		});

		grossNetSelector.setTextSelectionListener(new TextSelectionWidget.TextSelectionListener() {
			@Override
			public void onTextSelected(String s, boolean b) {
				int scoreType = getScoreTypeId(s);
				if (scoreType >= 0) {
					MultiScoreCardView.setScoreType(scoreType);
				}
				onScoreTypeChanged(b);
			}

			@Override
			public void onLockedClicked() {
				// Tapping the locked gross/net selector explains which course or player data is
				// missing.
				displayMissedInfoDialog();
			}
		});

		// Both selectors share this listener, so either arrow flips the same pair of containers.
		TextSelectionWidget.NextPrevListener nextPrevListener = new TextSelectionWidget.NextPrevListener() {
			@Override
			public void onPrev() {
				// With two containers this is the same toggle as onNext, 0 to 1 and 1 to 0; only
				// the animation direction differs.
				scoreContainerIndex = scoreContainerIndex - 1 < 0 ? 1 : 0;
				useNextAnimation = false;
				containersFlipper.setAnimation(AnimationUtils.loadAnimation(ScoreCardScreen.this, R.anim.push_left));
			}

			@Override
			public void onNext() {
				scoreContainerIndex = (scoreContainerIndex + 1) % 2;
				useNextAnimation = true;
				containersFlipper.setAnimation(AnimationUtils.loadAnimation(ScoreCardScreen.this, R.anim.push_right));
			}
		};

		grossNetSelector.setNextPrevListener(nextPrevListener);
		scoreModeSelector.setNextPrevListener(nextPrevListener);

	}

	/**
	 * Returns -1 for text that matches no label; onPause can therefore store -1, which
	 * getScoreModeText turns back into null.
	 */
	private int getScoreModeId(String s) {
		if (STR_STABLEFORD.equals(s)) {
			return MultiScoreCardView.SCORE_MODE_STABLEFORD;
		} else if (STR_STROKE.equals(s)) {
			return MultiScoreCardView.SCORE_MODE_STROKE;
		} else if (STR_PUTT.equals(s)) {
			return MultiScoreCardView.SCORE_MODE_PUTT;
		} else {
			return -1;
		}
	}

	private int getScoreTypeId(String s) {
		if (STR_NET.equals(s)) {
			return MultiScoreCardView.SCORE_TYPE_NET;
		} else if (STR_GROSS.equals(s)) {
			return MultiScoreCardView.SCORE_TYPE_GROSS;
		} else {
			return -1;
		}
	}

	/**
	 * Inverse of getScoreModeId; returns null for an unknown id.
	 */
	private String getScoreModeText(int scoreMode) {
		if (scoreMode == MultiScoreCardView.SCORE_MODE_STABLEFORD) {
			return STR_STABLEFORD;
		} else if (scoreMode == MultiScoreCardView.SCORE_MODE_STROKE) {
			return STR_STROKE;
		} else if (scoreMode == MultiScoreCardView.SCORE_MODE_PUTT) {
			return STR_PUTT;
		} else {
			return null;
		}
	}

	private String getScoreTypeText(int scoreType) {
		if (scoreType == MultiScoreCardView.SCORE_TYPE_NET) {
			return STR_NET;
		} else if (scoreType == MultiScoreCardView.SCORE_TYPE_GROSS) {
			return STR_GROSS;
		} else {
			return null;
		}
	}

	/**
	 * Rebuilds the card, persists the mode for the next onCreate, then refreshes the labels.
	 */
	protected void onScoreModeChanged(boolean fromUI) {
		createMainScoreCardLayout(fromUI);
		SharedPreferences pref = getSharedPreferences("raldabex_preferences", MODE_PRIVATE);
		// Putt mode is stored as 3, the stroke value, so a new onCreate starts it in stroke mode.
		int scoreModeValue = MultiScoreCardView.getScoreMode() == MultiScoreCardView.SCORE_MODE_STABLEFORD ? 4 : 3;
		pref.edit().putInt(getString(R.string.score_card), scoreModeValue).commit();
		refreshViews();
	}

	/**
	 * Shows at most one dialog, checked in priority order: missing handicap or par, too few holes,
	 * no tees chosen, then any other missing item; an empty map shows nothing.
	 */
	protected void displayMissedInfoDialog() {
		HashMap<PlayerMissedData, Boolean> map = ScoreUtils.getMissedInfoMap(this, selectedGolfCourse, ScoreSystem.readSelected(this),
				controller.getCurrentGolfPlayer());
		if (map.containsKey(PlayerMissedData.HCP) || map.containsKey(PlayerMissedData.PAR)) {
			createDialogMissingInfo(ScoreUtils.createMissedInfoString(this, map)).show();
		} else if (map.containsKey(PlayerMissedData.NOT_ENOUGH_HOLES)) {
			createCenteredDialogMessage(getString(R.string.msg_not_enough_holes)).show();
		} else if (map.containsKey(PlayerMissedData.NO_CHOOSEN_TEES)) {
			String missedInfoString = getString(R.string.msg_choose_tees);
			createCenteredDialogMessage(missedInfoString).show();
		} else if (map.size() > 0) {
			createDialogMissingInfo(ScoreUtils.createMissedInfoString(this, map)).show();
		}
	}

	protected void onScoreTypeChanged(boolean fromUI) {
		createMainScoreCardLayout(fromUI);
		refreshViews();
	}

	/**
	 * Recomputes the current player's figures through the controller and copies them into every
	 * label, the name and the photo.
	 */
	protected void refreshViews() {
		// The controller is brought up to date before any label below reads its totals or indexes.
		controller.updatePlayingHcp();

		GolfPlayer golfPlayer = data.getPlayersResults()[controller.getCurrentGolfPlayerIndex()].getGolfPlayer();

		controller.updateScores();
		controller.countVirtualPlayerIndex();
		currentPlayerIndexValue.setText(String.valueOf(controller.getCurrentPlayerGameIndex()));
		totalScoreLabel.setText(controller.getTotalScore());
		totalRoundScoreLabel.setText(controller.getTotalRoundScore());

		showVirtualIndex(golfPlayer);

		// The virtual index row is shown only under the EGA score system.
		if (controller.getScoreSystem() == ScoreSystem.EGA) {
			setPlayerIndexVisibility(View.VISIBLE);
		} else {
			setPlayerIndexVisibility(View.INVISIBLE);
		}

		playerName.setText(controller.getCurrentPlayerName());
		// Long names get a smaller font, e.g. a nine-letter name is drawn at 15 and a five-letter
		// one at 20.
		if(controller.getCurrentPlayerName().length() > 6){
			playerName.setTextSize(15);
		}else {
			playerName.setTextSize(20);
		}
		scoreSystemTitle.setText(controller.getScoreSystem().toString());

		Bitmap playerPhotoBitmap = controller.getPlayerPhotoBitmap(this);
		if (playerPhotoBitmap != null) {
			playerPhoto.setImageBitmap(playerPhotoBitmap);
		} else {
			// Falls back to the unknown-player image so a previous player's photo is not left in
			// place.
			playerPhoto.setImageResource(R.drawable.unknown);
		}
	}

	/**
	 * Looks the value view up on first use; onCreate calls this before setPlayerIndexVisibility,
	 * so the field is set by then.
	 */
	private void showVirtualIndex(GolfPlayer golfPlayer) {
		if (virtualPlayerIndexValue == null) {
			virtualPlayerIndexValue = (TextView) findViewById(R.id.score_card_player_virtual_index_value);
		}
		// The value is shown to one decimal, e.g. 12.34 as "12.3", only when the player qualifies
		// for net counting under EGA; otherwise a dash.
		if (golfPlayer.isValidForNETCounting(data, controller.getScoreSystem()) && (controller.getScoreSystem() == ScoreSystem.EGA)) {
			virtualPlayerIndexValue.setText(String.format("%.1f", controller.getVirtualPlayerIndex()));
		} else {
			virtualPlayerIndexValue.setText("   -");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnFlag;
		// The back key takes the same exit path as the finish button, through onRotate.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onRotate();
			returnFlag = true;
		} else {
			returnFlag = super.onKeyDown(keyCode, event);
		}
		return returnFlag;
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "ON RESUME CALLED");
		super.onResume();
		getTopBar().setCourseLabelSelected(true);
		ScoreSystem scoreSystem = ScoreSystem.readSelected(this);
		controller.setScoreSystem(scoreSystem);
		// Restores the last mode and type selections saved by onPause, defaulting to stroke and
		// gross, and then refreshes the shown player.
		scoreModeSelector.setSelectedText(getScoreModeText(getPreferences().getInt(LAST_SELECTED_SCORE_MODE, MultiScoreCardView.SCORE_MODE_STROKE)));
		grossNetSelector.setSelectedText(getScoreTypeText(getPreferences().getInt(LAST_SELECTED_SCORE_TYPE, MultiScoreCardView.SCORE_TYPE_GROSS)));
		onPlayerSwitched();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "ON PAUSE CALLED");
		SharedPreferences.Editor editor = getPreferences().edit();
		// Saves the selections as ids rather than labels.
		editor.putInt(LAST_SELECTED_SCORE_MODE, getScoreModeId(scoreModeSelector.getSelectedText()));
		editor.putInt(LAST_SELECTED_SCORE_TYPE, getScoreTypeId(grossNetSelector.getSelectedText()));
		editor.commit();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "ON DESTROY CALLED");
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {		
		if (v.getId() == R.id.score_card_finish_btn) {
			onClickScoreCardFinish();
		} else if (v.getId() == R.id.score_card_edit_btn) {
			onClickScoreCardEdit();
		} else if (v.getId() == R.id.score_card_select_next_player) {
			boolean needToInvalidate = controller.switchNextPlayer();
			Animation viewAnimation = AnimationUtils.loadAnimation(ScoreCardScreen.this, R.anim.score_card_push_left_in);
			if (needToInvalidate) {
				mainBlockView.startAnimation(viewAnimation);
				viewAnimation.setAnimationListener(togglePlayerAnimationListener);
			}
		} else if (v.getId() == R.id.score_card_select_prev_player) {
			boolean needToInvalidate = controller.switchPreviousPlayer();
			Animation viewAnimation = AnimationUtils.loadAnimation(ScoreCardScreen.this, R.anim.score_card_push_left_out);
			if (needToInvalidate) {
				mainBlockView.startAnimation(viewAnimation);
				viewAnimation.setAnimationListener(togglePlayerAnimationListener);
			}
		} else if (v.getId() == R.id.score_card_send) {
			this.setResult(RESULT_OK);
			new ScoreToServerTask().execute(ScoreCardScreen.this, getActivityHandler());
		}
	}

	/**
	 * Re-checks whether the new player allows net scoring and locks or unlocks the gross/net
	 * selector to match. An unlocked selector is locked and set to gross; an already locked one is
	 * just refreshed; a lock no longer needed is lifted before refreshing.
	 */
	protected void onPlayerSwitched() {
		GolfPlayer golfPlayer = data.getPlayersResults()[controller.getCurrentGolfPlayerIndex()].getGolfPlayer();
		if (!golfPlayer.isValidForNETCounting(data, controller.getScoreSystem())) {
			if (!grossNetSelector.isLocked()) { // after its init or if before it
				// was not locked
				grossNetSelector.setLocked(true);
				grossNetSelector.setSelectedText(STR_GROSS);
			} else {
				refreshViews();
			}
		} else if (grossNetSelector.isLocked()) {
			grossNetSelector.setLocked(false);
			refreshViews();
		} else {
			refreshViews();
		}
	}

	/**
	 * Leaves the screen; when it was opened from the edit screen the flag is cleared first, so
	 * onRotate finishes instead of reopening that screen.
	 */
	public void onClickScoreCardFinish() {

		if (launchedFromEditScore) {
			int indexToGo = data.getNextHoleIndex();
			// In lite mode a next hole index above 4 (e.g. 5) moves the hole index back to the
			// previous hole.
			if (Loger.isLite(this) && indexToGo > 4) {
				data.setHoleIndex(data.getPreviousHoleIndex());
			}
			launchedFromEditScore = false;
		}
		onRotate();
	}

	/**
	 * Opens the edit screen for a result, passing on whether this is a saved-game view.
	 */
	public void onClickScoreCardEdit() {
		boolean savedGameScoreView = getIntent().getBooleanExtra("com.raldabex.base.screens.SavedGameScoreView", false);

		Intent intent = new Intent(this, EditScoreScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("com.raldabex.base.screens.SavedGameScoreView", savedGameScoreView);
		intent.putExtra("com.raldabex.base.screens.FromScoreCard", true);

		startActivityForResult(intent, REQUEST_EDIT_SCORE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// In saved-game view the screen stays open and refreshes, remembering a changed score;
		// otherwise it passes the edit screen's result code up and closes.
		if ((requestCode == REQUEST_EDIT_SCORE)) {
			boolean savedGameScoreView = getIntent().getBooleanExtra("com.raldabex.base.screens.SavedGameScoreView", false);
			if (savedGameScoreView) {
				if (resultCode == RESULT_SCORE_CHANGED) {
					scoreChanged = true;
				}
				refreshViews();
			} else {
				setResult(resultCode);
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Reopens the edit screen if this screen was launched from it; otherwise finishes with
	 * RESULT_SCORE_CHANGED or RESULT_OK depending on scoreChanged.
	 */
	@Override
	protected void onRotate() {


		if (launchedFromEditScore) {
			onClickScoreCardEdit();
		} else {
			if (scoreChanged) {
				setResult(RESULT_SCORE_CHANGED);
			} else {
				setResult(RESULT_OK);
			}
			finish();
		}
	}

	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {
		// Returning true consumes the down event, which the detector needs in order to see the
		// rest of the gesture and report a fling.
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Replaces the contents of the current container with fresh card views that read the static
	 * mode and type set by the selectors. When useFlipper is true the flipper then moves to the
	 * rebuilt container.
	 */
	protected void createMainScoreCardLayout(boolean useFlipper) {
		getScoreCardContainer().removeAllViews();

		scoreCardView1 = new MultiScoreCardView(getApplicationContext());
		scoreCardView1.setId(SCORE_CARD_FIRST);

		scoreCardView2 = new MultiScoreCardView(getApplicationContext());
		LinearLayout.LayoutParams secondLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		secondLayoutParams.topMargin = 5;
		secondLayoutParams.weight = 1;
		scoreCardView2.setId(SCORE_CARD_SECOND);
		int currentGameType = data.getCurrentGameType();
		// Two cards (front and back nine) unless the game is nine holes or the course has fewer
		// than nine holes; e.g. a nine-hole game gets one card and an empty placeholder.
		if ((currentGameType != RaldabexData.GAME_TYPE_9_HOLES) && ((selectedGolfCourse == null) || (selectedGolfCourse.getHoles().size() >= 9))) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			layoutParams.bottomMargin = 2;
			getScoreCardContainer().addView(scoreCardView1, secondLayoutParams);
			getScoreCardContainer().addView(scoreCardView2, secondLayoutParams);
		} else {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			getScoreCardContainer().addView(scoreCardView1, layoutParams);
			// placeholder keeping the height equal to a two-row score card
			getScoreCardContainer().addView(new View(this), secondLayoutParams);
			// Null marks that only one card exists in this layout.
			scoreCardView2 = null;
		}
		// Only selector changes from the UI flip; rebuilds caused by code stay on the current
		// container.
		if (useFlipper) {
			if (useNextAnimation) {
				containersFlipper.showNext();
			} else {
				containersFlipper.showPrevious();
			}
		}
	}

	protected void setPlayerIndexVisibility(int visibility) {
		virtualPlayerIndex.setVisibility(visibility);
		virtualPlayerIndexValue.setVisibility(visibility);
	}

	public LinearLayout getScoreCardContainer() {
		return scoreCardContainers[scoreContainerIndex];
	}

	/**
	 * Shared listener for the arrow buttons; like the fling listener, it redraws and runs
	 * onPlayerSwitched once the slide ends.
	 */
	protected Animation.AnimationListener createTogglePlayerAnimation() {
		return new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mainScoreView.invalidate();
				onPlayerSwitched();
			}
		};
	}

	/**
	 * A non-null message object is offered as plain text through the system share chooser; empty
	 * messages are ignored.
	 */
	@Override
	protected void handleMessage(Message msg) {
		if (msg.obj != null) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.score_card_html_caption));
			shareIntent.putExtra(Intent.EXTRA_TEXT, msg.obj.toString());
			startActivity(Intent.createChooser(shareIntent, getString(R.string.score_card_html_caption)));
			super.handleMessage(msg);
		}
	}

	@Override
	protected Handler getActivityHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					ScoreCardScreen.this.handleMessage(msg);
				}
			};
		}
		return handler;
	}

}
