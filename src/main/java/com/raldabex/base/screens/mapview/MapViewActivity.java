/*
 * Runs the aerial course map screen for a round of golf, with a hole map and markers, a
 * saved-shots editor, an augmented-reality camera overlay and bottom, left and hole-selector
 * panels. onCreate wires each view to this activity as listener, builds a MarkersManager and a
 * SavedShotsManager over the shared MapViewRendererData, then starts loadMap. The map view calls
 * back through onBeforeMapLoad, onMapLoad and onMapLoaded, which set up the markers and panels for
 * the hole now held in RaldabexData. GPS listeners are registered in onResume and removed in
 * onPause. Screens opened for a result, such as club pickers and score cards, report back through
 * onActivityResult, keyed by request code.
 */
package com.raldabex.base.screens.mapview;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.component.DialogResultListener;
import com.raldabex.base.helper.MarkersManager;
import com.raldabex.base.helper.SavedShotsManager;
import com.raldabex.base.log.Loger;
import com.raldabex.base.model.Club;
import com.raldabex.base.model.CourseStatuses;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.GpsAccuracy;
import com.raldabex.base.model.MapStatuses;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.PlayerResult;
import com.raldabex.base.model.ScoreSystem;
import com.raldabex.base.model.Shot;
import com.raldabex.base.model.hole.Hole;
import com.raldabex.base.model.hole.XYPoint;
import com.raldabex.base.screens.MapViewZoomAdapter;
import com.raldabex.base.screens.RotationActivity;
import com.raldabex.base.screens.ZoomListener;
import com.raldabex.base.screens.mapview.augmentedreality.ARSurfaceView;
import com.raldabex.base.screens.mapview.augmentedreality.ARView;
import com.raldabex.base.screens.mybag.MyBagActivity;
import com.raldabex.base.screens.scorecard.EditScoreScreen;
import com.raldabex.base.screens.scorecard.ScoreCardController;
import com.raldabex.base.screens.scorecard.ScoreCardScreen;
import com.raldabex.base.screens.shottracking.ConfirmTeeShotPosDialog;
import com.raldabex.base.screens.shottracking.HoleSelectorPanel;
import com.raldabex.base.screens.shottracking.NoShotPanel;
import com.raldabex.base.screens.shottracking.SaveShotDialog;
import com.raldabex.base.screens.shottracking.SavedShotsView;
import com.raldabex.base.screens.shottracking.ShotClubActivity;
import com.raldabex.base.screens.shottracking.ShotInfoPanel;
import com.raldabex.base.screens.shottracking.ShotsEditorDialog;
import com.raldabex.base.screens.userguide.UserGuideActivity;
import com.raldabex.base.screens.welcome.WelcomeScreen;
import com.raldabex.base.service.RaldabexService;
import com.raldabex.base.service.gps.GpsLocationListener;
import com.raldabex.base.service.gps.GpsReceiver;
import com.raldabex.base.utils.ClickSpan;
import com.raldabex.base.utils.DistanceUtils;
import com.raldabex.base.utils.GameUtils;
import com.raldabex.base.utils.PlayerUtils;

import java.util.Collections;
import java.util.List;

public class MapViewActivity extends RotationActivity implements MapViewBottomControlListener,
		HoleSelectorView.HoleSelectorListener, MapViewLeftControlPanel.PanelOnClickListener, GpsLocationListener,
		MarkersViewListener, SavedShotsView.SavedShotsViewListener, MapImageViewListener,
		BaseMarkersView.MarkersTouchListener, MapViewLeftControlPanel.ClubAdviceChangeListener {

	static {
		// Loads the native library when the class is first initialized, before any instance is
		// created.
		System.loadLibrary("native_map_lib");
	}

	public static final String PARAM_MAP_STATUS_DESCRIPTION = "mapStatusDescription";

	/**
	 * MENU_LOAD_NEXT_HOLE is used below as the request code for both score card screens, so
	 * onActivityResult can check whether the current hole changed while one of them was open.
	 */
	public static final int MENU_LOAD_MAP = 100;
	public static final int MENU_LOAD_NEXT_HOLE = 200;
	public static final int MENU_LOAD_PREVIOUS_HOLE = 300;
	private static final String TAG = MapViewActivity.class.getSimpleName();

	/**
	 * Shared round state taken from getData(); the current hole index, the selected course, the
	 * club list and the player results all come from it.
	 */
	private RaldabexData data;
	private MapViewDialogs dialogs;
	private List<Club> golfClubsList;
	private GolfClubDistanceComparator distanceComparator;

	// Main view elements
	private MapImageView mapImageView;
	private MarkersView markersView;
	private MapViewBottomControlPanel bottomControlPanel;
	private MapViewLeftControlPanel leftControlPanel;
	private SavedShotsView savedShotsView;
	private NoShotPanel noShotPanel;
	private HoleSelectorPanel holeSelectorPanel;
	private ZoomButtonView zoomButtonView;
	private HoleSelectorView holeSelectorView;

	/**
	 * Zero-based index of the hole whose markers were last set up. It stays -1 until onMapLoad
	 * runs, and setSavedShotsViewVisible skips filling the shots view while it is negative.
	 */
	private int currentHoleNumber = -1;
	/**
	 * Distance unit read from preferences: 1 gives meters; any other value is shown as yards, and
	 * findAdvisedClub converts when it is 2. It is 0 before the first onResume, and onResume uses
	 * that to skip the first unit-change check.
	 */
	private int measure;
	private String measureUnitStr;
	private int clubAdviceSetting;
	/**
	 * True when the intent asked to open shot tracking directly; then the back key and menu key
	 * leave the activity instead of returning to the map.
	 */
	private boolean shotsEditorFromSavedGames = false;

	private MapViewRendererData mapRendererData;

	private MarkersManager markersManager;

	private SavedShotsManager savedShotsManager;
	// AR
	private LinearLayout arCam;
	private SurfaceView camera;
	private ARView arUI;
	/**
	 * Hole index at creation. onNextHoleSwitched compares against it to detect that the next hole
	 * would wrap back to where the round started.
	 */
	private int startHoleIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requests garbage collection before the layout and map are built; a request only, with no
		// effect on the logic.
		System.gc();
		super.onCreate(savedInstanceState);
		// Returns before setting the layout when super.onCreate has already finished the activity,
		// so none of the views below are touched.
		if (isFinishing()) {
			return;
		}
		Log.d(TAG, "ON CREATE ACTIVITY");
		setContentView(R.layout.map_view_layout);

		dialogs = new MapViewDialogs();

		data = getData();

		GolfCourse golfCourse = data.getSelectedGolfCourse();
		startHoleIndex = data.getCurrentHoleNumber();
		// AR views are created inside a try block, so a failure here only logs an error and the
		// rest of the screen is still built.
		try {
			// AR
			arCam = (LinearLayout) findViewById(R.id.linearLayout1);
			camera = new ARSurfaceView(this);
			arUI = (ARView) findViewById(R.id.arview01);
			arUI.setParent(this);

		} catch (Exception e) {
			Log.e(TAG, "error create AR obects");
		}

		markersView = (MarkersView) findViewById(R.id.map_view_markers_view);

		markersView.setMarkersViewListener(this);
		markersView.setTouchListener(this);

		savedShotsView = (SavedShotsView) findViewById(R.id.map_view_saved_shots_view);
		savedShotsView.setTouchListener(this);
		savedShotsView.setListener(this);

		noShotPanel = (NoShotPanel) findViewById(R.id.no_shot_panel);
		noShotPanel.setClickSpanListener(new ClickSpan.OnClickListener() {

			@Override
			public void onClick() {
				noShotPanel.setVisibility(View.GONE);
				manualAddNewShot();
			}
		});

		mapRendererData = new MapViewRendererData(this);

		mapImageView = (MapImageView) findViewById(R.id.map_image_view);
		mapImageView.setRendererData(mapRendererData);
		mapImageView.setListener(this);

		// The markers manager drives both the markers view and the saved shots view, and converts
		// between screen and geographic points through the same renderer data the map image uses.
		markersManager = new MarkersManager(this, markersView, savedShotsView, mapRendererData);

		if (golfCourse != null) {
			markersManager.setGolfCourseStatus(golfCourse.getCourseStatus());
		}

		zoomButtonView = (ZoomButtonView) findViewById(R.id.map_view_zoom_btns);
		// Both directions zoom the map first and then move the markers to match it. The target
		// marker may follow scrolling only while the map is not zoomed, as allowMoveTarget
		// decides.
		ZoomListener zoomListener = new ZoomListener() {

			public void out() {
				mapImageView.zoomOut();
				markersManager.updateMarkerPositions();
				markersView.setMoveTargetOnScroll(allowMoveTarget());
			}

			public void in() {
				mapImageView.zoomIn();
				markersManager.updateMarkerPositions();
				markersView.setMoveTargetOnScroll(allowMoveTarget());
			}
		};
		mapImageView.setZoomListener(zoomListener);

		// On devices with multi-touch, pinch zoom replaces the zoom buttons: one adapter with the
		// same listener is shared by both overlay views, and the map takes finer scale steps of
		// 0.1.
		if (Loger.isMultiTouchSuppurt(this)) {
			zoomButtonView.setVisibility(View.GONE);
			MapViewZoomAdapter adapter = new MapViewZoomAdapter();
			adapter.setSensitivity(10f);
			adapter.setZoomListner(zoomListener);
            markersView.setZoomAdapter(adapter);
            savedShotsView.setZoomAdapter(adapter);
	        mapImageView.setDeltaScale(0.1);

		} else {
			zoomButtonView.setZoomListener(zoomListener);
		}

		RaldabexApplication app = ((RaldabexApplication) getApplication());
		RaldabexService service = app.getRaldabexService();

		savedShotsManager = new SavedShotsManager(this, data, service, markersManager);

		golfClubsList = data.getGolfClubList();

		distanceComparator = new GolfClubDistanceComparator();

		leftControlPanel = (MapViewLeftControlPanel) findViewById(R.id.map_view_left_control_panel);
		leftControlPanel.setOnClickListener(this);
		markersView.setLeftControlPanel(leftControlPanel);

		bottomControlPanel = (MapViewBottomControlPanel) findViewById(R.id.map_view_bottom_control_panel);
		bottomControlPanel.setBottomControlListener(this);

		holeSelectorPanel = (HoleSelectorPanel) findViewById(R.id.map_view_hole_selector_panel);
		holeSelectorPanel.setListener(this);
		holeSelectorPanel.setEditButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noShotPanel.setVisibility(View.GONE);
				showEditShotsDialog();
			}
		});

		holeSelectorView = (HoleSelectorView) findViewById(R.id.map_view_hole_selector);
		holeSelectorView.setHoleSelectorListener(this);

		View backArea = findViewById(R.id.map_view_button_back_area);
		backArea.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackClick();
			}
		});

		// Creates the per-player results storage before the score card controller or any hole
		// logic may read it.
		data.createPlayersResultsStorage();

		// A fresh round spreads the players' handicap strokes over the holes; a round restored
		// from a saved game skips this step.
		boolean fromSavedGame = getIntent().getBooleanExtra("com.raldabex.screens.SatView.FromSavedGame", false);
		if (!fromSavedGame) {
			new ScoreCardController(getApplicationContext()).distributeGsOverHoles();
		}
		if (golfCourse != null) {
			Log.i("demon", "course name " + golfCourse.getName() + ", corse id:" + golfCourse.getId() + ", country id:"
					+ golfCourse.getCountryId());
		}
		shotsEditorFromSavedGames = getIntent().getBooleanExtra("showShotTracking", false);
		// In shots-editor mode the main panels are hidden from the start; onMapLoad later opens
		// the saved shots view once the hole is known.
		if (shotsEditorFromSavedGames) {
			leftControlPanel.setVisibility(View.INVISIBLE);
			bottomControlPanel.setVisibility(View.INVISIBLE);
		}
		loadMap();

		SharedPreferences prefs = getPreferences();
		// The flag is written before the guide opens, so the aerial view guide is shown at most
		// once for this preference store.
		if (!prefs.getBoolean("aerial_view_user_guide_showed", false)) {
			prefs.edit().putBoolean("aerial_view_user_guide_showed", true).commit();
			showUserGuide(UserGuideActivity.AERIAL_VIEW_PAGE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "ON RESUME ACTIVITY");
		Loger.w(Loger.infoGPS(this));
		// Keeps the previous unit so a change can be detected. Example: measure was 1, the
		// preference now holds 2, so distances are recalculated. On the first resume measurePre is
		// 0 and nothing is recalculated.
		int measurePre = measure;
		SharedPreferences pref = getPreferences();
		// Defaults to 1 (meters) and a club advice setting of 6 when the preferences hold no
		// value.
		measure = pref.getInt(getString(R.string.distances), 1);

		boolean measureChanged = false;
		if (measurePre != measure && measurePre != 0) {
			measureChanged = true;
		}

		measureUnitStr = (measure == 1) ? getString(R.string.meter) : getString(R.string.yards);
		clubAdviceSetting = pref.getInt(getString(R.string.taget_club_advice), 6);

		arUI.setAllowCheckCompass();

		markersView.setMeasureSystem(measure);
		markersView.setClubAdviceSetting(clubAdviceSetting);
		markersView.getMapViewLeftControlPanel().setClubAdviceChangeListener(this);
		// Only a unit change needs distances and green labels recomputed in the new unit; a plain
		// resume just hands the settings to the views.
		if (measureChanged) {
			markersView.recalculateDistances();
			markersManager.updateDistances();
			markersView.updateGreenDistanceLabelValues();
			markersView.postInvalidate();
		}

		savedShotsView.setMeasureSystem(measure);
		savedShotsView.setClubAdviceSetting(clubAdviceSetting);

		// Registered here and removed in onPause, so GPS updates reach this activity and the
		// markers manager only while it is in the foreground.
		GpsReceiver.getInstance().addLocationListener(markersManager);
		GpsReceiver.getInstance().addLocationListener(this);
		// Passes false, so AR data is refreshed only when the AR layer is already showing.
		updateAR(false);
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.d(TAG, "ON PAUSE ACTIVITY");
		GpsReceiver.getInstance().removeLocationListener(markersManager);
		GpsReceiver.getInstance().removeLocationListener(this);
		// Stops compass checks in the AR view while paused; allowCompass or setArVisible turn them
		// back on.
		arUI.setAllowCheckCompass(false);

		// Runs only when the activity is really closing: round data is put back in its original
		// state, map resources are released, and the welcome screen is brought forward with
		// CLEAR_TOP. The last step is skipped in shots-editor mode so the user returns to the
		// screen that opened it.
		if (isFinishing()) {

			Log.d(TAG, "release all remaining resources");
			data.restoreOriginalState();
			mapImageView.cleanup();

			// only if shot tracking was not started from saved games (user should stay there)
			if (!shotsEditorFromSavedGames) {
				startActivity(new Intent(this, WelcomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		}

	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "ON DESTROY ACTIVITY");
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps a reference to the round data on the map view as its tag, not in the bundle;
		// onRestoreInstanceState reads it back only to log whether it was null.
		mapImageView.setTag(data);
		outState.putBoolean("onSaveInstance", true);
		Log.d(TAG, "ON SAVE INSTANCE STATE");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		RaldabexData data = (RaldabexData) mapImageView.getTag();

		Log.d(TAG, "ON RESTORE INSTANCE STATE");
		Log.d(TAG, "RALDABEX DATA : " + (data == null));

	};

	@Override
	public void onBeforeMapLoad(MapStatuses mapStatus, CourseStatuses courseStatus) {

		// The coming-soon dialog appears only when no map image is loaded yet and the loader gave
		// a status, and the status text is passed to the dialog through the bundle.
		if (!mapImageView.hasMapImage() && mapStatus != null) {
			Bundle params = new Bundle();
			params.putString(PARAM_MAP_STATUS_DESCRIPTION, mapStatus.getDescription(this));
			showDialog(DIALOG_MAP_STATUS_COMING_SOON, params);
		}

		// A course without markers keeps only the navigation bar: the left panel and zoom buttons
		// are hidden and the markers view is disabled. Otherwise the controls are enabled only
		// when the map status is MAP_OK, and flyover is hidden when it is not.
		if (courseStatus == CourseStatuses.MARKERS_MISSING) {
			leftControlPanel.setVisibility(View.INVISIBLE);
			if (!Loger.isMultiTouchSuppurt(this)) {
				zoomButtonView.setVisibility(View.INVISIBLE);
			}
			markersView.setEnabled(false);
			bottomControlPanel.setHideAllExceptNavigationBar(true);
		} else {
			boolean exist = mapStatus == MapStatuses.MAP_OK;
			if (!Loger.isMultiTouchSuppurt(this)) {
				zoomButtonView.setVisibility(exist ? View.VISIBLE : View.INVISIBLE);
			}
			leftControlPanel.setEnabled(exist);
			markersView.setEnabled(exist);
			bottomControlPanel.setHideFlyover(!exist);
		}
	}

	public void onMapLoad() {

		// Posted to the UI thread because it touches views and may be called from the loading
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {

				currentHoleNumber = data.getCurrentHoleNumber();
				// The markers manager uses 1-based hole numbers, so index 0 becomes hole 1.
				markersManager.setHoleNumber(currentHoleNumber + 1);

				if (!CourseStatuses.MARKERS_MISSING.equals(data.getSelectedGolfCourse().getCourseStatus())) {

					markersManager.initHoleMarkers();
					savedShotsManager.initHoleMarkers();

					// The track-shot button flashes while this hole has no recorded position yet,
					// prompting the user to start tracking.
					bottomControlPanel.setTrackShotFlashing(!savedShotsManager.hasSavedPosition());

					markersView.setMoveTargetOnScroll(true);

					// The extra is removed after its first use, so a later load of another hole
					// does not reopen the shots view; if the view is already open, its shots are
					// refreshed for the new hole.
					if (getIntent().getBooleanExtra("showShotTracking", false)) {
						getIntent().removeExtra("showShotTracking");
						setSavedShotsViewVisible(true);
					} else if (savedShotsView.getVisibility() == View.VISIBLE) {
						savedShotsManager.showSavedShots();
						noShotPanel.setVisibility(savedShotsManager.hasSavedPosition() ? View.GONE : View.VISIBLE);
					}
				}

			}
		});

	}

	@Override
	public void onMapLoaded() {
		updateHoleParamsView();
		getTopBar().setCourseLabelSelected(true);
	}

	/**
	 * Loads the map of the current hole for the selected course and does nothing when no course is
	 * selected. A NullPointerException from loading is taken as bad hole data and shown as a
	 * dialog on the UI thread.
	 */
	private void loadMap() {
		GolfCourse g = data.getSelectedGolfCourse();
		if (g != null) {
			try {
				mapImageView.load(g, data.getCurrentHoleNumber());
			} catch (NullPointerException e) {
				runOnUiThread(new Runnable() {
					public void run() {
						showDialog(DIALOG_BAD_HOLE_DATA);

					}
				});
			}

		}
	}

	private void updateHoleParamsView() {
		Hole hole = getCurrentHole();
		if (hole != null) {
			// Hole numbers are shown 1-based; the hole selector panel is updated only while it is
			// visible, and setSavedShotsViewVisible fills it when it opens.
			bottomControlPanel.setHoleParams(data.getCurrentHoleNumber() + 1, hole.getPar(), hole.getHcp());
			if (holeSelectorPanel.getVisibility() == View.VISIBLE) {
				holeSelectorPanel.setHoleParams(data.getCurrentHoleNumber() + 1, hole.getPar(), hole.getHcp());
			}
		}
	}

	/**
	 * Returns null when no course is selected; otherwise it indexes the course's holes by the
	 * current zero-based hole number.
	 */
	private Hole getCurrentHole() {
		GolfCourse g = data.getSelectedGolfCourse();
		return g != null ? g.getHoles().get(data.getCurrentHoleNumber()) : null;
	}

	/**
	 * Scrolls the map and then re-projects every marker, so markers stay on the same ground
	 * points.
	 */
	public void setMapScrollDistances(float distanceX, float distanceY) {

		mapImageView.scroll(distanceX, distanceY);
		markersManager.updateMarkerPositions();
	}

	public boolean allowMoveTarget() {
		return !mapImageView.isZoomed();
	}

	@Override
	public void onDistanceFromStartToTarget(double newDistance) {
		// Called with the new start-to-target distance; the advised club is shown only when one is
		// found, that is when the club list is not empty.
		final Club min = findAdvisedClub(newDistance);

		if (min != null) {
			this.runOnUiThread(new Runnable() {
				public void run() {
					bottomControlPanel.setClubImage(min);
					bottomControlPanel.setClubTitle(min.getName());
					int distance = min.getDistance();
					bottomControlPanel.setClubDistance(String.format("%d %s",
							DistanceUtils.measured(distance, measure), measureUnitStr));
					bottomControlPanel.invalidateClubArea();
				}
			});
		}
	}

	/**
	 * Starts from the club the comparator ranks highest and replaces it with any club longer than
	 * the target whose surplus is smaller. Example with clubs of 100, 130 and 160 meters, 160
	 * ranked highest, and target 120: 130 leaves 10 against 40, so 130 is chosen. For a target of
	 * 170 no club is longer, so 160 is kept.
	 */
	private Club findAdvisedClub(double targetDistance) {

		// Club distances are compared in meters, so a target given in yards is converted first.
		if (measure == 2) {
			targetDistance = DistanceUtils.yardsToMeters(targetDistance);
		}
		if (golfClubsList.isEmpty()) {
			return null;
		} else {
			Club max = Collections.max(golfClubsList, distanceComparator);
			for (Club club : golfClubsList) {
				if (club.getDistance() > targetDistance && club.getDistance() - targetDistance < max.getDistance() - targetDistance) {
					max = club;
				}
			}

			return max;
		}
	}

	@Override
	public void onClubClicked(View club) {
		startActivityForResult(new Intent(this, MyBagActivity.class), REQUEST_CLUB_BAG);
	}

	private void showShotClubActivity(int request, Club selectedClub, int distance) {
		Intent intent = new Intent(this, ShotClubActivity.class);

		intent.putExtra("distance", distance);

		if (selectedClub != null) {
			intent.putExtra("selectedClubId", selectedClub.getId());
		}

		startActivityForResult(intent, request);
	}

	/**
	 * Saves the new club advice target under the same key that onResume reads, then hands it to
	 * both overlay views so their advice matches at once.
	 */
	public void onClubAdviceChange(int clubAdviceTarget) {
		SharedPreferences pref = getSharedPreferences("raldabex_preferences", MODE_PRIVATE);
		pref.edit().putInt(getString(R.string.taget_club_advice), clubAdviceTarget).commit();
		clubAdviceSetting = clubAdviceTarget;
		markersView.setClubAdviceSetting(clubAdviceSetting);
		savedShotsView.setClubAdviceSetting(clubAdviceSetting);
	}

	private void showMenuDialog() {
		// Compass checks stop while the exit menu dialog is open.
		arUI.setAllowCheckCompass(false);
		showDialog(DIALOG_EXIT);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		// If shotsEditorFromSavedGames (came from Saved Games screen) -> shots edit (saved shots view) is opened all the
		// time whilst it's visible native Android functions are disabled
		if (savedShotsView.getVisibility() == View.VISIBLE && shotsEditorFromSavedGames) {
			if (keyCode == KeyEvent.KEYCODE_BACK) { // Back button
				this.finish();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		}

		// Outside that mode, Back first closes an open saved-shots view. Back and Menu otherwise
		// both open the menu dialog, with the key's down time passed to the dialog helper first.
		if (keyCode == KeyEvent.KEYCODE_BACK && savedShotsView.getVisibility() == View.VISIBLE) {
			setSavedShotsViewVisible(false);
			result = true;

		} else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			dialogs.setMenuKeyDownTime(event.getDownTime());
			showMenuDialog();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog creation goes to MapViewDialogs; ids it does not handle fall through to the base
		// activity.
		Dialog dialog = dialogs.create(this, id, null);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// A call without arguments goes to the one-argument overload, so both paths build the same
		// dialogs.
		if (args == null) {
			return onCreateDialog(id);
		} else {
			Dialog dialog = dialogs.create(this, id, args);
			return dialog != null ? dialog : super.onCreateDialog(id, args);
		}
	}

	public void allowCompass() {
		allowRotate();
		arUI.setAllowCheckCompass();
	}

	public void saveGame() {
		GameUtils.saveCurrentGame(data, getApplicationContext());
		finish();
	}

	public void deleteSelectedShot() {
		savedShotsManager.deleteShot(savedShotsView.getSelectedShotIndex());
	}

	/**
	 * Saves the game first. Under the EGA score system the handicap dialog appears only when
	 * player results exist and a handicap changed over the course's holes; in every other case the
	 * activity just finishes.
	 */
	public void saveGameBeforeExit() {
		GameUtils.saveCurrentGame(data, getApplicationContext());

		if (ScoreSystem.EGA.equals(ScoreSystem.readSelected(this))) {
			PlayerResult playerResults[] = ((RaldabexApplication) getApplicationContext()).getRaldabexData()
					.getPlayersResults();
			if (playerResults != null && PlayerUtils.isHcpChanged(playerResults, data.getTotalHoles())) {
				showDialog(MapViewDialogs.DIALOG_ASK_SAVE_HCP);
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Updates the stored handicaps only when player results exist, and finishes either way.
	 */
	public void saveHcp() {
		if (data.getPlayersResults() != null) {
			RaldabexService service = ((RaldabexApplication) getApplication()).getRaldabexService();
			PlayerUtils.updatePlayersHcp(this, service, data.getPlayersResults(), data.getTotalHoles());
		}
		finish();
	}

	public boolean hasSavedPosition() {
		return savedShotsManager.hasSavedPosition();
	}

	/**
	 * Commits the start position the markers view is holding, through the same path as a dragged
	 * start marker, and then redraws it.
	 */
	public void saveStartPosition() {
		onNewStartPosition(markersView.getStartPositionPoint());
		markersView.invalidate();
	}

	public void cancelStartPositionMove() {
		markersView.cancelStartPositionMove();
	}

	/**
	 * Records the current position as the start of tracking and stops the track-shot button
	 * flashing, since a saved position now exists.
	 */
	public void startTracking() {
		savedShotsManager.recordPosition();
		bottomControlPanel.setTrackShotFlashing(false);
		markersView.invalidate();
	}

	public void onFlyOverButtonClicked(View v) {
		if (mapImageView.hasMapImage()) {
			startActivity(mapImageView.createFlyOverIntent(data));
		}
	}

	public void onViewShotsButtonClicked(View v) {
		setSavedShotsViewVisible(true);
	}

	/**
	 * Does nothing when the view is already in the asked state. Opening hides the AR layer first
	 * and fills the shots, hole details and no-shot hint only once a hole has been loaded. Closing
	 * hides the shot info and no-shot panels as well. The main panels and markers are shown only
	 * while the shots view is closed.
	 */
	private void setSavedShotsViewVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		if (savedShotsView.getVisibility() != visibility) {
			if (visible) {
				setArVisible(false);
				if (currentHoleNumber >= 0) {
					savedShotsManager.showSavedShots();
					Hole hole = getCurrentHole();
					holeSelectorPanel.setHoleParams(data.getCurrentHoleNumber() + 1, hole.getPar(), hole.getHcp());
					noShotPanel.setVisibility(savedShotsManager.hasSavedPosition() ? View.GONE : View.VISIBLE);
				}
			} else {
				savedShotsView.setVisibility(View.GONE);
				findViewById(R.id.shot_info_panel).setVisibility(View.GONE);
				noShotPanel.setVisibility(View.GONE);
				bottomControlPanel.setTrackShotFlashing(!savedShotsManager.hasSavedPosition());
			}
			holeSelectorPanel.setVisibility(visible ? View.VISIBLE : View.GONE);

			int panelVisibility = visible ? View.GONE : View.VISIBLE;

			leftControlPanel.setVisibility(panelVisibility);
			bottomControlPanel.setVisibility(panelVisibility);
			markersView.setVisibility(panelVisibility);
		}
	}

	public void onAugmentedRealityButtonClicked(View v) {
		// A null view means AR is not ready, so only a message is shown; otherwise the AR layer is
		// toggled.
		if (v == null) {
			createCenteredDialogMessage(getString(R.string.ar_not_ready)).show();
		} else {
			setArVisible(arCam.getVisibility() == View.GONE);
		}
	}

	/**
	 * The camera surface is added to its container only while AR is shown and removed when it is
	 * hidden; the state check prevents adding it twice. Showing AR hides the map, the markers and
	 * the zoom buttons (when they are used) and the track-shot button; hiding it brings them back.
	 */
	private void setArVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		if (arCam.getVisibility() != visibility) {
			if (visible) {
				arCam.addView(camera);
				arCam.setVisibility(View.VISIBLE);
				arUI.setVisibility(View.VISIBLE);
				arUI.setAllowCheckCompass();
				updateAR(true);
			} else {
				arCam.setVisibility(View.GONE);
				arCam.removeView(camera);
				arUI.setVisibility(View.GONE);
				arUI.setAllowCheckCompass(false);
			}
			visibility = visible ? View.GONE : View.VISIBLE;

			if (!Loger.isMultiTouchSuppurt(this)) {
				zoomButtonView.setVisibility(visibility);
			}
			mapImageView.setVisibility(visibility);
			markersView.setVisibility(visibility);
			bottomControlPanel.setTrackShotButtonVisible(!visible);
		}
	}

	/**
	 * Shows a progress dialog, checks connectivity off the UI thread, and on completion marks the
	 * AR view ready only when online. When offline with fewer than one satellite seen, it warns
	 * that GPS is not ready for AR.
	 */
	private class CheckOnline extends AsyncTask<Void, Void, Boolean> {

		private boolean isOnline;
		private ProgressDialog progressDialog;

		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(MapViewActivity.this, "", getString(R.string.loading) + "...");
		};

		@Override
		protected Boolean doInBackground(Void... arg0) {
			return Loger.isOnline(getApplicationContext());
		}

		protected void onPostExecute(Boolean res) {
			super.onPostExecute(res);
			progressDialog.dismiss();
			isOnline = res.booleanValue();
			arUI.setReady(isOnline);
			if (!isOnline) {
				if (GpsReceiver.getInstance().getLatestSatelliteNumber() < 1)
					createCenteredDialogMessage(getString(R.string.gps_do_not_ready_AR)).show();
			}
		}
	}

	/**
	 * With always false the AR view is refreshed only if visible. It receives the current
	 * location, club advice, unit (yards whenever measure is not 1) and the 1-based hole number.
	 */
	private void updateAR(boolean always) {
		if (always || arCam.getVisibility() == View.VISIBLE) {
			arUI.setLocation(GpsReceiver.getInstance().getCurrentLocation());
			arUI.clubAdvice = clubAdviceSetting;
			ARView.isMeasureYard = (measure != 1);
			arUI.setHoleNumber(data.getCurrentHoleNumber() + 1);
			arUI.setHole(data.getCurrentHole());
		}
	}

	/**
	 * GPS fixes reach the AR view only while it is shown, and each one also marks it ready.
	 */
	public void onGpsLocationChanged(Location location) {
		if (arCam.getVisibility() == View.VISIBLE) {
			Loger.i("update gps on AR");
			arUI.setReady(true);
			arUI.setLocation(location);
		}
	}

	@Override
	public void onNextHoleSwitched(View v) {
		// When the next hole would be the hole the activity started on, the round has gone all the
		// way around, so the last-hole dialog is shown instead of moving on.
		int indexToGo = data.getNextHoleIndex();
		if (indexToGo == startHoleIndex) {
			showDialog(MapViewDialogs.DIALOG_LAST_HOLE);
			data.getCurrentHoleNumber();
		} else {
			goToNextHole();
		}
	}

	public void goToNextHole() {
		int indexToGo = data.getCurrentHoleNumber();
		// In the lite build, holes whose index is above 4 are blocked: the hole index is set back
		// and a dialog is shown in place of the map.
		if (Loger.isLite(this) && indexToGo > 4) {
			data.setHoleIndex(data.getPreviousHoleIndex());
			showDialog(113);
		} else {
			mapImageView.showHoleMap(indexToGo);
		}
		updateAR(false);
	}

	@Override
	public void onPreviousHoleSwitched(View v) {
		int indexToGo = data.getPreviousHoleIndex();
		// Same lite-build limit for the previous direction; here the index is set to the next hole
		// instead.
		if (Loger.isLite(this) && indexToGo > 4) {
			data.setHoleIndex(data.getNextHoleIndex());
			showDialog(113);
		} else {
			mapImageView.showHoleMap(indexToGo);
		}
		updateAR(false);
	}

	@Override
	public void onScoreCardButtonClicked(View v) {
		// Opens the score editor without a history entry, so it is not kept on the back stack; the
		// request code lets onActivityResult follow a hole change made there.
		Intent intent = new Intent(this, EditScoreScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivityForResult(intent, MENU_LOAD_NEXT_HOLE);
	}

	public void showScoreCard() {
		// The score card opens only while the map is not busy, which also drops a rotation that
		// arrives during loading.
		if (!mapImageView.isBusy()) {
			Intent intent = new Intent(this, ScoreCardScreen.class);
			startActivityForResult(intent, MENU_LOAD_NEXT_HOLE);
		}
	}

	public void onTrackShotButtonClicked(View v) {
		// Each rejection explains why shot tracking is unavailable, checked in order: GPS off,
		// player outside the hole, GPS accuracy not Green. Only after these pass does it save the
		// next shot when a position already exists, or confirm the tee shot position when none
		// does.
		bottomControlPanel.setTrackShotFlashing(false);

		if (!GpsReceiver.getInstance().isGpsEnabled()) {
			createCenteredDialogMessage(getString(R.string.enable_gps), getString(R.string.shot_tracking_not_available)).show();
		} else if (!markersManager.isPlayerInsideHole()) {
			createCenteredDialogMessage(getString(R.string.shot_tracking_outside_hole),
					getString(R.string.shot_tracking_not_available)).show();
		} else if (!GpsAccuracy.Green.equals(markersManager.getGpsAccuracy())) {
			createCenteredDialogMessage(getString(R.string.shot_tracking_bad_accuracy),
					getString(R.string.shot_tracking_not_available)).show();
		} else if (savedShotsManager.hasSavedPosition()) {
			new SaveShotDialog(this, new DialogResultListener() {

				@Override
				public void OnDialogResult(int result) {
					if (result == SaveShotDialog.RESULT_SAVE) {
						showShotClubActivity(REQUEST_SHOT_CLUB, null, markersView.getShotDistance());
					}
				}
			}).setShotNumber(savedShotsManager.getCurrentShotNumber()).show();
		} else {
			showConfirmTeeShotPosDialog();
		}
	}

	/**
	 * Confirming records the current position; choosing to save a shot records a default start
	 * position and opens the club picker with the shot distance.
	 */
	private void showConfirmTeeShotPosDialog() {
		new ConfirmTeeShotPosDialog(this, new DialogResultListener() {

			@Override
			public void OnDialogResult(int result) {
				if (result == ConfirmTeeShotPosDialog.RESULT_POSITION_CONFIRMED) {
					savedShotsManager.recordPosition();
				} else if (result == ConfirmTeeShotPosDialog.RESULT_SAVE_SHOT) {
					savedShotsManager.recordDefaultStartPosition();
					showShotClubActivity(REQUEST_SHOT_CLUB, null, markersView.getShotDistance());
				}
			}
		}).show();
	}

	/**
	 * Remove and modify act at once on a selected shot; with no selection a request flag is set on
	 * the view instead, and dispatchTouchEvent clears it after the next touch.
	 */
	private void showEditShotsDialog() {
		new ShotsEditorDialog(this, new DialogResultListener() {

			@Override
			public void OnDialogResult(int result) {
				if (result == ShotsEditorDialog.RESULT_ADD_SHOT) {
					manualAddNewShot();
				} else if (result == ShotsEditorDialog.RESULT_REMOVE_SHOT) {
					if (savedShotsView.isShotSelected()) {
						showDialog(DIALOG_ASK_DELETE);
					} else {
						savedShotsView.setShotDeleteRequested(true);
					}
				} else if (result == ShotsEditorDialog.RESULT_MODIFY_SHOT) {
					if (savedShotsView.isShotSelected()) {
						savedShotsView.startShotEditing(savedShotsView.getSelectedShotIndex());
					} else {
						savedShotsView.setShotModifyRequested(true);
					}
				}
			}
		}).show();
	}

	/**
	 * Adds a shot with a club id of -1 and opens it for editing at once in the saved shots view.
	 */
	private void manualAddNewShot() {
		savedShotsManager.addNewShot(-1L);
		savedShotsView.startShotEditing(savedShotsManager.getCurrentShotNumber() - 2);
	}

	/**
	 * While a shot is dragged, its screen point is converted to geographic coordinates so the
	 * renderer can draw the moving rest position.
	 */
	public void onShotMoving(PointF screenCoord) {
		mapRendererData.setMovingShotRestPosition(markersManager.getGeoCoordinates(screenCoord));
	}

	/**
	 * After the move, the club picker opens with the shot distance in the user's unit and the
	 * shot's current club preselected; its result comes back as REQUEST_MOVED_SHOT_CLUB.
	 */
	public void onShotMoved(int shotIndex, PointF screenCoord) {
		Shot shot = savedShotsManager.shotMoved(shotIndex, markersManager.getGeoCoordinates(screenCoord));
		showShotClubActivity(REQUEST_MOVED_SHOT_CLUB, shot.getClub(), DistanceUtils.measured(shot.getDistanceInt(), measure));
		markersManager.updateSavedShotsView();
	}

	@Override
	public void onStartPositionMoving(PointF screenCoord) {
		mapRendererData.setMovingStartPosition(markersManager.getGeoCoordinates(screenCoord));

	}

	@Override
	public void onStartPositionMoved() {
		// The dialog depends on where the player is: inside the hole it offers setting the start
		// position, together with starting tracking when no position is saved yet; outside the
		// hole a separate dialog is shown.
		if (markersManager.isPlayerInsideHole()) {
			if (!savedShotsManager.hasSavedPosition()) {
				showDialog(MapViewDialogs.DIALOG_SET_START_POSITION_AND_START_ST);
			} else {
				showDialog(MapViewDialogs.DIALOG_SET_START_POSITION);
			}
		} else {
			showDialog(MapViewDialogs.DIALOG_START_POSITION_MOVED);
		}
	}

	/**
	 * Converts the screen point to geographic coordinates and applies it to the hole model, the
	 * markers and the saved shots. Distances are recomputed in between, and the new position is
	 * saved through the service for this course and hole.
	 */
	public void onNewStartPosition(PointF screenCoord) {
		XYPoint startPosition = markersManager.getGeoCoordinates(screenCoord);
		getCurrentHole().setHoleStartPosition(startPosition);
		markersManager.setHoleStartPosition(startPosition);
		markersManager.updateDistances();
		savedShotsManager.startPositionMoved(startPosition);
		getService().saveHoleStartPosition(data.getSelectedGolfCourse(), data.getCurrentHoleNumber(), startPosition,
				this);
	}

	@Override
	public void onShotForDeleteSelected() {
		showDialog(DIALOG_ASK_DELETE);
	}

	@Override
	protected void onRotate() {
		// Rotation opens the score card only while the AR layer is hidden.
		if (arCam.getVisibility() != View.VISIBLE) {
			showScoreCard();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d(TAG, "onActivityResult : " + requestCode);

		// After a score card screen, a score change triggers an auto-save. If the hole index went
		// down, for example from 17 to 0, the round has wrapped and the last-hole dialog appears;
		// if it went up, the new hole's map is shown.
		if (requestCode == MENU_LOAD_NEXT_HOLE) {
			if (resultCode == RESULT_SCORE_CHANGED) {
				GameUtils.autoSaveGame(this.data, this);
			}
			if (currentHoleNumber != this.data.getCurrentHoleNumber()) {
				if (this.data.getCurrentHoleNumber() - currentHoleNumber < 0) {
					showDialog(MapViewDialogs.DIALOG_LAST_HOLE);
				} else {
					mapImageView.showHoleMap(this.data.getCurrentHoleNumber());
				}
			}

		} else if (requestCode == REQUEST_CLUB_BAG) {
			// The club list is reloaded from the database after the bag screen, so later club
			// advice and distances use the edited bag.
			RaldabexApplication app = (RaldabexApplication) getApplication();
			RaldabexService service = app.getRaldabexService();
			service.loadClubsFromDB(getApplicationContext());
			this.golfClubsList = this.data.getGolfClubList();
			markersView.recalculateDistances();
		} else if (requestCode == REQUEST_ASSIGN_PLAYERS) {
			new ScoreCardController(getApplicationContext()).distributeGsOverHoles();
		} else if (requestCode == REQUEST_TRACK_SHOT_HELP) {
			showConfirmTeeShotPosDialog();
		} else if (requestCode == REQUEST_SHOT_CLUB) {
			if (resultCode == RESULT_OK) {
				// A missing result intent or club id saves the shot with club id -1.
				savedShotsManager.saveShot(data != null ? data.getLongExtra("selectedClubId", -1L) : -1L);
			}
		} else if (requestCode == REQUEST_MOVED_SHOT_CLUB) {
			if (resultCode == RESULT_OK) {
				savedShotsManager.setShotClub(
						savedShotsView.getSelectedShotIndex(),
						data != null ? data.getLongExtra("selectedClubId", -1L) : -1L);
			}
			// The selected shot is cleared whether or not a club was picked.
			savedShotsView.unselectShot();
		}
	}

	public void showUserGuide(int page) {
		Intent intent = new Intent(this, UserGuideActivity.class);
		intent.putExtra("page", page);
		startActivity(intent);
	}

	@Override
	public void onHolePickerSelected(View v) {
		// Toggles between INVISIBLE and VISIBLE only; while the selector is GONE nothing happens.
		// Opening marks the bottom panel as overlapped and slides the selector in over 250 ms.
		int visibility = holeSelectorView.getVisibility();

		if (visibility == View.VISIBLE) {
			holeSelectorView.setVisibility(View.INVISIBLE);
			bottomControlPanel.setOverlaped(false);
		} else if (visibility == View.INVISIBLE) {
			bottomControlPanel.setOverlaped(true);
			holeSelectorView.setVisibility(View.VISIBLE);
			Animation an = AnimationUtils.makeInChildBottomAnimation(this);
			an.setDuration(250);
			holeSelectorView.startAnimation(an);

		}
	}

	@Override
	public void onHoleSelected(View v, int holeIndex) {
		holeSelectorView.setVisibility(View.INVISIBLE);
		bottomControlPanel.setOverlaped(false);

		// Choosing the hole already shown only closes the selector; a different hole changes the
		// index, loads its map and refreshes AR.
		if (data.getCurrentHoleNumber() != holeIndex) {
			data.setHoleIndex(holeIndex);
			mapImageView.showHoleMap(holeIndex);
			updateAR(false);
		}
	}

	@Override
	public void onSetDefaultMapView() {
		mapImageView.reloadHoleMap();

	}

	public void onBestShotMarkerClick() {
		ShotInfoPanel shotInfoPanel = (ShotInfoPanel) findViewById(R.id.shot_info_panel);
		shotInfoPanel.setPosition(markersView.getBestShotPoint());
		shotInfoPanel.setShotData(savedShotsManager.getBestShot(), true, true);
		shotInfoPanel.setVisibility(View.VISIBLE);
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Pending delete or modify requests last only while one touch event is dispatched; they
		// are cleared afterwards so a later tap does not act on an old request.
		boolean result = super.dispatchTouchEvent(ev);
		savedShotsView.setShotDeleteRequested(false);
		savedShotsView.setShotModifyRequested(false);
		return result;
	};

	protected void onBackClick() {
			// Matches the Back key: in shots-editor mode it closes the activity, otherwise it
			// closes the shots view or opens the menu.
			if (savedShotsView.getVisibility() == View.VISIBLE) {
				// If shotsEditorFromSavedGames (came from Saved Games screen) -> shots edit is opened all the time
				if (shotsEditorFromSavedGames) {
					finish();
				} else {
					setSavedShotsViewVisible(false);
				}
			} else {
				showMenuDialog();
			}
	}

	public void onDoubleTap() {
		mapImageView.onDoubleTap();
	}

	@Override
	public void onScrollEvent(MotionEvent e, float distanceX, float distanceY) {
		setMapScrollDistances(distanceX, distanceY);
	}

	@Override
	public void onMarkerMoved() {
		markersManager.updateDistances();
	}

	@Override
	public void onSingleTapUp() {
		// A single tap recomputes the target marker position from the markers manager's current
		// state.
		markersManager.calculateTargetPosition();
	}

}
