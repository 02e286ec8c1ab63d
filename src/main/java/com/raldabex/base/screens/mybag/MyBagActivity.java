/*
 * Shows the clubs in the bag and swaps the child of one root layout between that list and a single
 * club's details panel. The mode field and launchedRequestNewClub decide what the two top buttons
 * do. onItemClick and the buttons change these fields, onClick reads them, and setMode relabels
 * the buttons. Club data comes from the application's service through getClubs and is written back
 * by commitClubData, deleteClub, deleteShot and the use-average listener; refreshBagsList marks
 * when the list must be reloaded. Touches on the plus, minus and arrow images go through a
 * GestureDetector, whose listener steps the distance or picture once per tap and repeats distance
 * steps on a long press.
 */
package com.raldabex.base.screens.mybag;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.model.Club;
import com.raldabex.base.model.Shot;
import com.raldabex.base.screens.TopBarActivity;
import com.raldabex.base.screens.shottracking.ShotViewActivity;
import com.raldabex.base.screens.shottracking.ShotsListAdapter;
import com.raldabex.base.service.RaldabexService;
import com.raldabex.base.utils.DisplayUtils;
import com.raldabex.base.utils.DistanceUtils;
import com.raldabex.base.utils.ViewUtils;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own listener in three roles: onClick for the top buttons and the detail
 * fields, onItemClick for rows of the club list, and onTouch for the step and arrow images.
 */
public class MyBagActivity extends TopBarActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnTouchListener {

	private static final String				TAG									= MyBagActivity.class
																						.getSimpleName();
	/**
	 * Bundle keys that mark a delete dialog as the shot variant and carry the shot's row. Club and
	 * shot deletion share one dialog id, so these keys are what separates the two.
	 */
	private static final String				PARAM_DELETE_SHOT					= "deleteShot";
	private static final String				PARAM_SHOT_POSITION					= "shotPosition";

	// context menu item ids
	private static final int				MENU_ITEM_ID_DELETE_CLUB			= 100;
	/**
	 * Context menu item ids that onContextItemSelected switches on; each must differ from the
	 * others.
	 */
	private static final int				MENU_ITEM_ID_VIEW_SHOT				= 110;
	private static final int				MENU_ITEM_ID_DELETE_SHOT			= 120;

	/**
	 * Parent layout that holds either bagsList or bagDetailsView. Every screen switch removes one
	 * of these and adds the other.
	 */
	private LinearLayout					root;
	private InputMethodManager				inputMethodManager;

	private TextView						organizeButtonLabel;
	private TextView						homeButtonLabel;
	private FrameLayout						homeButton;
	private FrameLayout						organizeButton;
	private ListView						bagsList;
	private ListView						shotsList;

	/**
	 * Sentinel item given to the footer row. onItemClick compares the clicked item with it to tell
	 * the add-a-club row from a real club.
	 */
	private Club					footerClub					= new Club(
																		"footer",
																		-1, -1,
																		false);
	/**
	 * Set only when the organize list is opened. It stays null until then, yet refreshClubList and
	 * the Done button call commitChanges on it.
	 */
	private BagsOrganizingListAdapter		bagsOrganizingListAdapter;
	/**
	 * Distance unit read in onCreate. The value 1 selects meters, and any other value selects
	 * yards. It is passed to DistanceUtils.measured for every shown distance.
	 */
	private int								measure;
	private String							measureUnitStr;

	// bag area
	// club details are viewed
	private static final int				MODE_CLUB_DETAILS_VIEW				= 3;
	// club is edited
	private static final int				MODE_CLUB_DETAILS_EDIT				= 4;

	// club is added
	private static final int				MODE_CREATE_NEW_CLUB				= 5;
	/**
	 * These two values go into launchedRequestNewClub, never into mode. They record which list to
	 * return to and which list refreshClubList rebuilds.
	 */
	private static final int				MODE_CREATE_NEW_CLUB_FROM_CLUBS_LIST = 6;
	private static final int				MODE_CREATE_NEW_CLUB_FROM_ORGANIZE_LIST = 7;
	/**
	 * Current screen state. The initializer can use MODE_DEFAULT_CLUBS_LIST, which is declared
	 * further down, because it is a compile-time constant.
	 */
	private int								mode								= MODE_DEFAULT_CLUBS_LIST;
	private int								launchedRequestNewClub				= MODE_CREATE_NEW_CLUB_FROM_CLUBS_LIST;
	private static final int				MODE_DEFAULT_CLUBS_LIST				= 1;
	private static final int				MODE_ORGANIZE_CLUBS_LIST			= 2;

	/**
	 * Club shown in the details panel. For an existing club, onItemClick fills a fresh Club, so
	 * title, image and distance edits stay off the listed object until commitClubData saves them.
	 * For deletion, onContextItemSelected stores the listed object itself.
	 */
	private Club							selectedClub;
	/**
	 * Row of selectedClub in bagsList. The use-average listener uses it to update the listed Club
	 * in place.
	 */
	private int								selectedClubPosition;
	private TextView						detailsCurrDistanceLabel;
	private ToggleButton					toggleButtonUseAverage;
	private EditText						detailsClubTitle;
	private ImageView						detailsChoosePrevImage;
	private ImageView						detailsClubImage;
	private ImageView						detailsChooseNextImage;
	private ImageView						detailsMinusBtn;
	private ImageView						detailsPlusBtn;
	private TextView						detailsCurrMeasureSystemLabel;
	private View							bagDetailsView;
	private View							footerView;
	/**
	 * Working distance in unconverted units, changed by the plus and minus buttons within 1 to
	 * 999. It is converted only for display and saved as is by commitClubData.
	 */
	private int								distance;
	/**
	 * Index in clubImageIds of the picture shown; the arrows move it and commitClubData saves from
	 * it.
	 */
	private int								clubIndex;

	/**
	 * The five pictures the arrows cycle through. setDetailsVew searches this array for the club's
	 * reverse image id. Every id that getReverseClubImageId returns must therefore be one of
	 * these, or the search runs past the end.
	 */
	private int[]							clubImageIds						= {
			R.drawable.driver, R.drawable.wood, R.drawable.rescue,
			R.drawable.iron, R.drawable.wedge									};
	/**
	 * One listener serves all four step and arrow images. onTouch tells it which view the current
	 * gesture belongs to.
	 */
	private GestureListener					gestureListener						= new GestureListener();
	private GestureDetector					gestureDetector						= new GestureDetector(
																		gestureListener);

	/**
	 * Set after a save or a delete. refreshClubList reloads only while it is true and then clears
	 * it.
	 */
	private boolean						refreshBagsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.gc();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bags_screen_layout);

		SharedPreferences pref = getSharedPreferences(
				"raldabex_preferences", MODE_PRIVATE);
		// Defaults to 1 when the preference is unset, so meters are used.
		measure = pref.getInt(getString(R.string.distances),
				1);
		measureUnitStr = measure == 1 ? getString(R.string.meter)
				: getString(R.string.yards);

		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		root = (LinearLayout) findViewById(R.id.my_bags_screen_root_view);

		homeButton = (FrameLayout) findViewById(R.id.my_bag_screen_home_btn);
		organizeButton = (FrameLayout) findViewById(R.id.my_bag_organize_btn);
		bagsList = (ListView) findViewById(R.id.my_bags_screen_list_view);
		organizeButtonLabel = (TextView) findViewById(R.id.my_bags_screen_organize_title);
		homeButtonLabel = (TextView) findViewById(R.id.my_bags_screen_home_btn_label);

		// The footer is added before setAdapter. Passing true makes the row selectable, so a tap
		// on it reaches onItemClick with footerClub as its item.
		footerView = getFooterView();
		bagsList.addFooterView(footerView, footerClub, true);
		bagsList.setAdapter(new BagsListAdapter(this, measure, measureUnitStr,
				getClubs(true)));

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent. It is attached to root only when a club is opened or created.
		bagDetailsView = inflater.inflate(R.layout.my_bags_details_layout,
				null);

		detailsClubTitle = (EditText) bagDetailsView
				.findViewById(R.id.my_bag_details_club_title);
		detailsChoosePrevImage = (ImageView) bagDetailsView
				.findViewById(R.id.my_bag_details_choose_prev);
		detailsClubImage = (ImageView) bagDetailsView
				.findViewById(R.id.my_bag_details_club_image);
		detailsChooseNextImage = (ImageView) bagDetailsView
				.findViewById(R.id.my_bag_details_choose_next);
		detailsMinusBtn = (ImageView) bagDetailsView
				.findViewById(R.id.my_bag_details_minus_btn);
		detailsPlusBtn = (ImageView) bagDetailsView
				.findViewById(R.id.my_bag_details_plus_btn);
		detailsCurrDistanceLabel = (TextView) bagDetailsView
				.findViewById(R.id.my_bag_details_curr_distance_label);
		detailsCurrMeasureSystemLabel = (TextView) bagDetailsView
				.findViewById(R.id.my_bag_details_curr_measur_system_label);
		
		toggleButtonUseAverage = (ToggleButton) bagDetailsView.findViewById(R.id.toggleButtonUseAverage);
		
		shotsList = (ListView) bagDetailsView
				.findViewById(R.id.listViewClubShots);
		// Shots can be tapped and long-pressed. The tap listener itself opens the context menu
		// while in edit mode.
		shotsList.setOnItemClickListener(shotListItemClickListener);
		registerForContextMenu(shotsList);

		homeButton.setOnClickListener(this);
		organizeButton.setOnClickListener(this);
		bagsList.setOnItemClickListener(this);

		// Long press must be enabled for onLongPress to start the repeating timer.
		gestureDetector.setIsLongpressEnabled(true);
		gestureDetector.setOnDoubleTapListener(gestureListener);

		// In view mode, tapping the title, image or distance makes that one field editable.
		detailsClubTitle.setOnClickListener(this);
		detailsClubImage.setOnClickListener(this);
		detailsCurrDistanceLabel.setOnClickListener(this);
		toggleButtonUseAverage.setOnCheckedChangeListener(useAverageChangeListener);

		// These images use touch rather than click handling so that a held press can repeat.
		detailsMinusBtn.setOnTouchListener(this);
		detailsPlusBtn.setOnTouchListener(this);
		detailsChooseNextImage.setOnTouchListener(this);
		detailsChoosePrevImage.setOnTouchListener(this);

		detailsCurrMeasureSystemLabel.setText(measureUnitStr);
		
		registerForContextMenu(bagsList);
	}

	@Override
	protected void onDestroy() {
		// A long press still held when the screen closes stops repeating.
		if (gestureListener.timer != null) {
			gestureListener.timer.cancel();
		}
		// The organizing adapter may have a long press of its own still running.
		if (bagsOrganizingListAdapter != null) {
			bagsOrganizingListAdapter.stopLongPress();
		}
		super.onDestroy();
	}

	/**
	 * Asks the service for the clubs matching the active flag, then fills their average distances
	 * before any adapter sees them. The main list passes true and the organize list passes false.
	 */
	private List<Club> getClubs(boolean active) {
		RaldabexService service = ((RaldabexApplication) getApplication())
				.getRaldabexService();
		
		List<Club> clubs = service.getClubs(this, active);
		service.calculateAverageDistances(clubs, this);
		return clubs;
	}

	/**
	 * Builds the add-a-club footer row in code, at least 65 dip high, with an icon and a white
	 * label.
	 */
	private View getFooterView() {

		LinearLayout linLayout = new LinearLayout(this);
		linLayout.setGravity(Gravity.LEFT);
		linLayout.setOrientation(LinearLayout.HORIZONTAL);
		linLayout.setMinimumHeight(DisplayUtils
				.convertDipsToPixels(65.0F, MyBagActivity.this));

		// create the ImageView
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.green_create_btn);
		iv.setPadding(5, DisplayUtils.convertDipsToPixels(20.0F, MyBagActivity.this), 5, 5);

		// create the TextView
		TextView label = new TextView(this);
		label.setText(getResources().getString(R.string.add_a_club));
		label.setTextColor(getResources().getColor(R.color.WHITE_COLOR));
		label.setTextSize(18.0F);
		label.setPadding(2, 2, 2, 2);
		label.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		label.setLayoutParams(labelParams);

		linLayout.addView(iv);
		linLayout.addView(label);

		return linLayout;
	}

	/**
	 * When editable, the click listener is removed so that taps place the cursor instead of
	 * reentering onClick. When locked, the keyboard is hidden and the input type is set to
	 * TYPE_NULL, which isTitleEditable reads back as the state.
	 */
	private void setTitleEditable(boolean editable) {
		if (editable) {
			detailsClubTitle.setInputType(InputType.TYPE_CLASS_TEXT);
			detailsClubTitle.setCursorVisible(true);
			detailsClubTitle.setOnClickListener(null);
		} else {
			inputMethodManager.hideSoftInputFromWindow(
					detailsClubTitle.getWindowToken(), 0);
			detailsClubTitle.setInputType(InputType.TYPE_NULL);
			detailsClubTitle.setCursorVisible(false);
			detailsClubTitle.setOnClickListener(this);
		}
	}

	/**
	 * The editable state is read from the widget, not kept in a field.
	 */
	private boolean isTitleEditable() {
		return detailsClubTitle.getInputType() != InputType.TYPE_NULL;
	}

	/**
	 * Arrow visibility doubles as the image-editable flag that isImageEditable reads.
	 */
	private void setImageEditable(boolean editable) {
		detailsChooseNextImage.setVisibility(editable ? View.VISIBLE
				: View.INVISIBLE);
		detailsChoosePrevImage.setVisibility(editable ? View.VISIBLE
				: View.INVISIBLE);
	}

	private boolean isImageEditable() {
		return detailsChooseNextImage.getVisibility() == View.VISIBLE;
	}

	/**
	 * Plus and minus visibility doubles as the distance-editable flag. deleteShot reads it to
	 * redraw in the same state.
	 */
	private void setDistanceEditable(boolean editable) {
		detailsMinusBtn.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
		detailsPlusBtn.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
	}

	private boolean isDistanceEditable() {
		return detailsPlusBtn.getVisibility() == View.VISIBLE;
	}

	/**
	 * Relabels both top buttons for the new mode, then stores it. MODE_CREATE_NEW_CLUB keeps the
	 * labels already set by onItemClick. Some callers assign mode and set labels directly instead.
	 */
	private void setMode(int mode) {
		switch (mode) {
		case MODE_DEFAULT_CLUBS_LIST:
			homeButtonLabel.setText(getString(R.string.home));
			organizeButtonLabel.setText(getString(R.string.organize));
			break;
		case MODE_CLUB_DETAILS_EDIT:
		case MODE_ORGANIZE_CLUBS_LIST:
			homeButtonLabel.setText(getString(R.string.cancel));
			organizeButtonLabel.setText(getString(R.string.done));
			break;
		case MODE_CLUB_DETAILS_VIEW:
			homeButtonLabel.setText(getString(R.string.back));
			organizeButtonLabel.setText(getString(R.string.modify));
			break;
		case MODE_CREATE_NEW_CLUB:
			break;

		}
		this.mode = mode;
	}

	@Override
	public void onClick(View v) {
		// home button
		if (v.getId() == R.id.my_bag_screen_home_btn) {
			// back was pressed while viewing bag details
			if (mode == MODE_CLUB_DETAILS_VIEW) {
				// replace bag details view with list view
				root.removeView(bagDetailsView);
				root.addView(bagsList);
				// Reloads the list only if a save happened while the details were open.
				refreshClubList();
				setMode(MODE_DEFAULT_CLUBS_LIST);
				// return from club details edit to club details view 
			} else if (mode == MODE_CLUB_DETAILS_EDIT) {
				// Refills the fields from selectedClub and locks them, which drops unsaved title,
				// image and distance edits. selectedClub changes only in commitClubData or through
				// the use-average toggle.
				setDetailsVew(selectedClub);
				setDetailsViewVisibleState(true);
				setMode(MODE_CLUB_DETAILS_VIEW);
				// home was pressed while viewing main list, close activity
			} else if (mode == MODE_DEFAULT_CLUBS_LIST) {
				finish();
				// cancel changes in organize/reorder lists screen
			} else if (mode == MODE_ORGANIZE_CLUBS_LIST) {
				// Building the adapter again from the service discards the unsaved reordering,
				// because commitChanges is not called.
				bagsList.setAdapter(new BagsListAdapter(this, measure, measureUnitStr,
						getClubs(true)));
				setMode(MODE_DEFAULT_CLUBS_LIST);
				// Later refreshes and deletes now target the main list again.
				launchedRequestNewClub = MODE_CREATE_NEW_CLUB_FROM_CLUBS_LIST;
				// close the creation window when cancel button was pressed
			} else if (mode == MODE_CREATE_NEW_CLUB) {
				// Nothing is saved on cancel, so the list needs no refresh.
				inputMethodManager.hideSoftInputFromWindow(
						detailsClubTitle.getWindowToken(), 0);
				// replace bag details view with list view
				root.removeView(bagDetailsView);
				root.addView(bagsList);
				// set mode according to the original
				if (launchedRequestNewClub == MODE_CREATE_NEW_CLUB_FROM_CLUBS_LIST) {
					this.setMode(MODE_DEFAULT_CLUBS_LIST);
				} else if (launchedRequestNewClub == MODE_CREATE_NEW_CLUB_FROM_ORGANIZE_LIST) {
					this.setMode(MODE_ORGANIZE_CLUBS_LIST);
				}
			}

			// organize/modify button
		} else if (v.getId() == R.id.my_bag_organize_btn) {
			// switch from default bags list to organize list
			if (mode == MODE_DEFAULT_CLUBS_LIST) {
				// The organize list is loaded with getClubs(false). Later new-club and delete
				// actions rebuild this list.
				bagsOrganizingListAdapter = new BagsOrganizingListAdapter(this,
						measure, measureUnitStr, getClubs(false));
				bagsList.setAdapter(bagsOrganizingListAdapter);
				this.mode = MODE_ORGANIZE_CLUBS_LIST;
				// deleteClub rebuilds the list that launchedRequestNewClub names, here the organize list.
				launchedRequestNewClub = MODE_CREATE_NEW_CLUB_FROM_ORGANIZE_LIST;
				homeButtonLabel.setText(getString(R.string.cancel));
				organizeButtonLabel.setText(getString(R.string.done));
				// save the order of clubs and return to default main list
			} else if (mode == MODE_ORGANIZE_CLUBS_LIST) {
				// Pending organize edits are committed before the list is read again, so the
				// reload shows them.
				bagsOrganizingListAdapter.commitChanges();
				bagsList.setAdapter(new BagsListAdapter(this, measure, measureUnitStr,
						getClubs(true)));
				this.mode = MODE_DEFAULT_CLUBS_LIST;
				launchedRequestNewClub = MODE_CREATE_NEW_CLUB_FROM_CLUBS_LIST;
				homeButtonLabel.setText(R.string.home);
				organizeButtonLabel.setText(R.string.organize);
				// modify button was pressed, set editable mode
			} else if (mode == MODE_CLUB_DETAILS_VIEW) {
				setDetailsViewVisibleState(false);
				setMode(MODE_CLUB_DETAILS_EDIT);
				// done was pressed, save changes
			} else if (mode == MODE_CLUB_DETAILS_EDIT
					|| mode == MODE_CREATE_NEW_CLUB) {
				String clubTitle = detailsClubTitle.getText().toString();
				// Only an exactly empty title is refused, so a title of spaces passes. The screen
				// stays in the same mode.
				if ("".equals(clubTitle)) {
					Toast.makeText(this, R.string.empty_club_title,
							Toast.LENGTH_SHORT).show();
				} else {
					inputMethodManager.hideSoftInputFromWindow(
							detailsClubTitle.getWindowToken(), 0);
					// save changes and/or create new club
					commitClubData();
					// replace bag details view with list view
					root.removeView(bagDetailsView);
					root.addView(bagsList);
					// set mode according to the original
					if (launchedRequestNewClub == MODE_CREATE_NEW_CLUB_FROM_CLUBS_LIST) {
						this.setMode(MODE_DEFAULT_CLUBS_LIST);
					} else if (launchedRequestNewClub == MODE_CREATE_NEW_CLUB_FROM_ORGANIZE_LIST) {
						this.setMode(MODE_ORGANIZE_CLUBS_LIST);
					}
					// commitClubData has set refreshBagsList, so this rebuilds whichever list
					// launchedRequestNewClub names.
					refreshClubList();
				}
			}
		} else if (mode == MODE_CREATE_NEW_CLUB) {
			// do nothing in this case
		} else if (v.getId() == R.id.my_bag_details_club_title) {
			setTitleEditable(true);
			setMode(MODE_CLUB_DETAILS_EDIT);
		} else if (v.getId() == R.id.my_bag_details_club_image) {
			setImageEditable(true);
			setMode(MODE_CLUB_DETAILS_EDIT);
		} else if (v.getId() == R.id.my_bag_details_curr_distance_label
				&& !selectedClub.isUseAverage()) {
			showDistanceControls(selectedClub, true);
			setMode(MODE_CLUB_DETAILS_EDIT);
		}
	}

	/**
	 * Handles the footer row and real clubs. The footer branch sets mode to MODE_CREATE_NEW_CLUB
	 * before the second check, so that block is skipped. In organize mode, a tap on a real club
	 * matches neither branch and does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Club club = (Club) parent.getItemAtPosition(position);

		// this is the footer view, so the intention is to create a new club
		if (club.equals(footerClub)) {
			selectedClub = new Club();
			// A new club starts at distance 100 with the first picture.
			selectedClub.setDistance(100);
			// The saved form of the id is stored. setDetailsVew maps it back and finds clubIndex
			// 0.
			selectedClub.setImageResId(ViewUtils.getOriginalClubImageId(clubImageIds[0]));
			setDetailsVew(selectedClub);
			// save info about which window created the intention for creating
			// new club,
			// so on the return of the way we return to the correct place
			if (mode == MODE_DEFAULT_CLUBS_LIST) {
				launchedRequestNewClub = MODE_CREATE_NEW_CLUB_FROM_CLUBS_LIST;
			} else if (mode == MODE_ORGANIZE_CLUBS_LIST) {
				launchedRequestNewClub = MODE_CREATE_NEW_CLUB_FROM_ORGANIZE_LIST;
			}
			// set specific mode for creation window
			this.mode = MODE_CREATE_NEW_CLUB;
			organizeButtonLabel.setText(getString(R.string.done));
			homeButtonLabel.setText(getString(R.string.cancel));
			root.removeView(bagsList);
			root.addView(bagDetailsView);
			// Clearing the old club's shots makes hasShots false, so the use-average panel stays
			// hidden for a new club.
			ListAdapter adapter = shotsList.getAdapter();
			if(adapter != null && adapter instanceof ArrayAdapter) {
				((ArrayAdapter<?>)adapter).clear();
			}
			setDetailsViewVisibleState(false);
		} 
		if (mode == MODE_DEFAULT_CLUBS_LIST) {
			// clone the object for safe editing
			selectedClub = new Club();
			selectedClub.setId(club.getId());
			selectedClub.setDistance(club.getDistance());
			selectedClub.setImageResId(club.getImageResId());
			selectedClub.setName(club.getName());
			selectedClub.setAverageDistance(club.getAverageDistance());
			selectedClub.setUseAverage(club.isUseAverage());
			selectedClubPosition = position;
			
			setDetailsVew(selectedClub);
			
			// switch to club details view mode
			this.mode = MODE_CLUB_DETAILS_VIEW;
	
			organizeButtonLabel.setText(getString(R.string.modify));
			homeButtonLabel.setText(getString(R.string.back));
			root.removeView(bagsList);
			root.addView(bagDetailsView);
			// Shots are loaded before setDetailsViewVisibleState, because showDistanceControls
			// decides on the shots count.
			shotsList.setAdapter(new ShotsListAdapter(this, getService().getShots(club.getId(), this)));
			setDetailsViewVisibleState(true);
		}
	}

	/**
	 * Despite the name of its parameter, true locks the title, image and distance, and false
	 * unlocks all three.
	 */
	private void setDetailsViewVisibleState(boolean readonly) {
		setTitleEditable(!readonly);
		setImageEditable(!readonly);
		showDistanceControls(selectedClub, !readonly);
	}

	/**
	 * Shows the club's name and picture and sets clubIndex and distance. The distance is taken
	 * from selectedClub, and every caller passes selectedClub.
	 */
	private void setDetailsVew(Club club) {
		detailsClubTitle.setText(club.getName());
		int imageId = ViewUtils.getReverseClubImageId(club.getImageResId());
		detailsClubImage.setImageResource(imageId);
		// The arrows and commitClubData start from the picture shown.
		clubIndex = 0;
		while (clubImageIds[clubIndex] != imageId) {
			clubIndex++;
		}
		
		this.distance = selectedClub.getDistance();
	}
	
	/**
	 * Shows the average when the club uses it and one exists, otherwise the working distance. For
	 * example, an average of 142.6 shows as measured(142, measure), because intValue truncates.
	 * The plus and minus buttons stay hidden while the average is in use and shots exist. The
	 * use-average panel appears only when there are shots, and it then expects an average that is
	 * not null.
	 */
	private void showDistanceControls(Club club, boolean editMode) {
		
		int displayDistance = this.distance;
		if(club.isUseAverage() && club.getAverageDistance() != null) {
			displayDistance = club.getAverageDistance().intValue();
		}
		detailsCurrDistanceLabel.setText(String.valueOf(DistanceUtils.measured(
						displayDistance,
						measure)));
		
		boolean hasShots = shotsList.getCount() > 0;
		setDistanceEditable(editMode && !(club.isUseAverage() && hasShots));
		
		// These ids are found through the activity, which works because bagDetailsView is attached
		// to root whenever this runs.
		View view = findViewById(R.id.separator);
		int visibility = hasShots ? View.VISIBLE : View.GONE;
		view.setVisibility(visibility);
		view = findViewById(R.id.panelUseAverage);
		view.setVisibility(visibility);
		if(hasShots) {
			((TextView)findViewById(R.id.textViewUseAverage)).setText(getString(R.string.use_average) + ": " + DistanceUtils.displayDistance(club.getAverageDistance().intValue(), this));
			toggleButtonUseAverage.setChecked(club.isUseAverage());
		}
	}

	/*
	 * select next picture from pre-defined set (photos presenting different
	 * club types)
	 */
	private int getNextClubImage() {
		if (clubIndex < clubImageIds.length - 1) {
			clubIndex++;
		} else {
			clubIndex = 0;
		}
		return clubImageIds[clubIndex];
	}

	/*
	 * select previous picture from pre-defined set (photos presenting different
	 * club types)
	 */
	private int getPreviousClubImage() {
		if (clubIndex > 0) {
			clubIndex--;
		} else {
			clubIndex = clubImageIds.length - 1;
		}
		return clubImageIds[clubIndex];
	}

	// increase distance number label in bag details
	private void increaseDistanceNumber() {
		// Capped at 999; at the cap the call changes nothing.
		if (distance < 999) {
			distance += 1;
			detailsCurrDistanceLabel.setText(String.valueOf(DistanceUtils
					.measured(distance, measure)));
		}
	}

	// decrease distance number label in bag details
	private void decreaseDistanceNumber() {
		// Floors at 1, so the distance never reaches zero.
		if (distance > 1) {
			distance -= 1;
			detailsCurrDistanceLabel.setText(String.valueOf(DistanceUtils
					.measured(distance, measure)));
		}
	}

	//propagates touch events from plus/minus buttons to gestures listener 
	//for detecting long-click and single click on these buttons
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// disable long press functionality when the finger is lifted or the press is cancelled
		if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && gestureListener.onLongPress) {
			gestureListener.onLongPress = false;
			// send release event to single tap handler
			gestureListener.onSingleTapUp(event);
		}
		gestureListener.view = v;
		return gestureDetector.onTouchEvent(event);
	}

	private class GestureListener extends
			GestureDetector.SimpleOnGestureListener {

		/**
		 * Timer of the latest long press. onSingleTapUp and onDestroy cancel it.
		 */
		Timer	timer;
		boolean	onLongPress;
		View	view;

		/**
		 * Shows the pressed image. Returning true keeps the detector receiving the rest of the
		 * gesture.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			if (view.getId() == R.id.my_bag_details_minus_btn) {
				detailsMinusBtn
						.setImageResource(R.drawable.blu_button_minus_sel);
			} else if (view.getId() == R.id.my_bag_details_plus_btn) {
				detailsPlusBtn.setImageResource(R.drawable.blu_plus_button_sel);
			} else if (view.getId() == R.id.my_bag_details_choose_prev) {
				detailsChoosePrevImage
						.setImageResource(R.drawable.blue_button_left_sel);
			} else if (view.getId() == R.id.my_bag_details_choose_next) {
				detailsChooseNextImage
						.setImageResource(R.drawable.blue_button_right_sel);
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// long click: repeat the distance change every 100 ms
			onLongPress = true;
			// Runs at once and then every 100 ms. Each run is posted to the UI thread because
			// TimerTask runs on the timer's own thread. Only plus and minus repeat; the arrows do
			// not.
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (view.getId() == R.id.my_bag_details_minus_btn) {
								decreaseDistanceNumber();
							} else if (view.getId() == R.id.my_bag_details_plus_btn) {
								increaseDistanceNumber();
							}
						}
					});
				}
			}, 0, 100);

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// single/double click
			if (view.getId() == R.id.my_bag_details_minus_btn) {
				detailsMinusBtn.setImageResource(R.drawable.blu_minus_btn);
				decreaseDistanceNumber();
			} else if (view.getId() == R.id.my_bag_details_plus_btn) {
				detailsPlusBtn.setImageResource(R.drawable.blu_plus_button);
				increaseDistanceNumber();
			} else if (view.getId() == R.id.my_bag_details_choose_prev) {
				detailsChoosePrevImage.setImageResource(R.drawable.blue_button_left);
				detailsClubImage.setImageResource(getPreviousClubImage());
			} else if (view.getId() == R.id.my_bag_details_choose_next) {
				detailsChooseNextImage.setImageResource(R.drawable.blue_button_right);
				detailsClubImage.setImageResource(getNextClubImage());
			}
			if (timer != null) {
				timer.cancel();
			}
			return true;
		}

	}

	// save changes to club
	private void commitClubData() {
		String clubTitle = detailsClubTitle.getText().toString();
		selectedClub.setName(clubTitle);
		selectedClub.setDistance(distance);
		// The saved image is the one shown, clubImageIds[clubIndex], in its *_up form. The
		// use-average flag is already on selectedClub.
		selectedClub.setImageResId(ViewUtils
				.getOriginalClubImageId(clubImageIds[clubIndex]));
		if (selectedClub.getId() == 0) {
			((RaldabexApplication) getApplication()).getRaldabexService()
					.addClub(selectedClub, this.getApplicationContext());
		} else {
			((RaldabexApplication) getApplication()).getRaldabexService()
					.updateClub(selectedClub, this.getApplicationContext());
		}
		refreshBagsList = true;
	}

	/**
	 * Does nothing unless a save or delete set refreshBagsList. It rebuilds the list that
	 * launchedRequestNewClub names.
	 */
	private void refreshClubList() {
		if (refreshBagsList) {
			if (launchedRequestNewClub == MODE_CREATE_NEW_CLUB_FROM_CLUBS_LIST) {
				bagsList.setAdapter(new BagsListAdapter(this, measure, measureUnitStr,
						getClubs(true)));
			} else if (launchedRequestNewClub == MODE_CREATE_NEW_CLUB_FROM_ORGANIZE_LIST) {
				// The list is read again from the database, so pending organize edits are saved first.
				bagsOrganizingListAdapter.commitChanges();
				bagsOrganizingListAdapter = new BagsOrganizingListAdapter(this,
						measure, measureUnitStr, getClubs(false));
				bagsList.setAdapter(bagsOrganizingListAdapter);
			}
			refreshBagsList = false;
		}
	}

	/**
	 * In edit mode, a tap opens the view-or-delete menu; otherwise it opens the shot directly.
	 */
	private AdapterView.OnItemClickListener	shotListItemClickListener			= new AdapterView.OnItemClickListener() {

																					@Override
																					public void onItemClick(
																							AdapterView<?> parent,
																							View view,
																							int position,
																							long id) {
																						if(mode == MODE_CLUB_DETAILS_EDIT) {
																							parent.showContextMenuForChild(view);
																						} else {
																							viewShot((Shot)parent.getItemAtPosition(position));
																						}
																					}
																				};
																				
	/**
	 * For a stored club (id above 0), the flag is saved at once. If saving fails, the toggle is
	 * set back, and that fires this listener again with the old value. A club not yet stored keeps
	 * the flag only in memory until commitClubData adds it.
	 */
	private CompoundButton.OnCheckedChangeListener	useAverageChangeListener	= new CompoundButton.OnCheckedChangeListener() {

																					@Override
																					public void onCheckedChanged(
																							CompoundButton buttonView,
																							boolean isChecked) {
																						if(selectedClub.getId() > 0) {
																							if(getService().saveUseAverage(
																									selectedClub, isChecked, MyBagActivity.this)) {
																								// Updates the listed Club too, so the list shows the
																								// change without a reload.
																								Club club = (Club)bagsList.getItemAtPosition(selectedClubPosition);
																								club.setUseAverage(isChecked);
																								selectedClub.setUseAverage(isChecked);
																							} else {
																								buttonView.setChecked(!isChecked);
																							}
																						} else {
																							selectedClub.setUseAverage(isChecked);
																						}
																						
																						// If only the distance was open for editing,
																						// toggling finishes that edit and returns to view
																						// mode.
																						if(!isTitleEditable() && !isImageEditable()) {
																							//single distance change
																							setMode(MODE_CLUB_DETAILS_VIEW);
																						}
																						
																						showDistanceControls(selectedClub, mode == MODE_CLUB_DETAILS_VIEW ? false : true);
																					}
																				};
																				
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The club list offers only Delete, with the club's name as the header.
		if (v.getId() == bagsList.getId()) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			Club club = (Club) bagsList.getItemAtPosition(info.position);
			menu.setHeaderTitle(club.getName());
			menu.add(0, MENU_ITEM_ID_DELETE_CLUB, 0, R.string.delete);
		} else if (v.getId() == shotsList.getId()) {
			menu.add(0, MENU_ITEM_ID_VIEW_SHOT, 0, R.string.view);
			menu.add(0, MENU_ITEM_ID_DELETE_SHOT, 1, R.string.delete);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		// The menu info carries the row of the long-pressed item in whichever list opened the
		// menu.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case MENU_ITEM_ID_VIEW_SHOT:
			viewShot((Shot) shotsList.getItemAtPosition(info.position));
			handled = true;
			break;
		case MENU_ITEM_ID_DELETE_CLUB:
			// The club to delete is held in selectedClub, because the no-argument dialog reads it
			// when confirmed.
			selectedClub = (Club)bagsList.getItemAtPosition(info.position);
			// Dialog id 106 without args asks to delete the club stored in selectedClub. Android
			// keeps a shown dialog for its id, so the last one, for a club or a shot, is removed first.
			removeDialog(DIALOG_ASK_DELETE);
			showDialog(DIALOG_ASK_DELETE);
			handled = true;
			break;
		case MENU_ITEM_ID_DELETE_SHOT:
			Bundle args = new Bundle();
			args.putBoolean(PARAM_DELETE_SHOT, true);
			// The shot's row travels in the args, because the shot dialog is built from them.
			args.putInt(PARAM_SHOT_POSITION, info.position);
			removeDialog(DIALOG_ASK_DELETE);
			showDialog(DIALOG_ASK_DELETE, args);
			handled = true;
			break;
		default:
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_ASK_DELETE) {
			return createDialogAskDelete(getString(R.string.club),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							deleteClub(selectedClub);
						}

					});
		} 
		return super.onCreateDialog(id);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		if(args == null || args.isEmpty()) {
			dialog = onCreateDialog(id);
		} else {
			if(id == DIALOG_ASK_DELETE && args.getBoolean(PARAM_DELETE_SHOT, false)) {
				final int position = args.getInt(PARAM_SHOT_POSITION);
				dialog = createDialogAskDelete(getString(R.string.shot),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								deleteShot((Shot)shotsList.getItemAtPosition(position));
							}

						});
			} else {
				dialog = super.onCreateDialog(id, args);
			}
		}
		return dialog;
	}
	
	/**
	 * Deletes through the service, then reloads the list named by launchedRequestNewClub. In
	 * organize mode, that first commits pending organize edits.
	 */
	private void deleteClub(Club club) {
		RaldabexService service = ((RaldabexApplication) getApplication()).getRaldabexService();
		service.deleteClub(club, this.getApplicationContext());
		refreshBagsList = true;
		refreshClubList();
	}

	private void viewShot(Shot shot) {
		// Opens the shot by passing its course, hole and shot ids as extras.
		Intent intent = new Intent(this, ShotViewActivity.class);
		intent.putExtra("countryId", shot.getGolfCourseCountryId());
		intent.putExtra("courseId", shot.getGolfCourseId());
		intent.putExtra("holeIndex", shot.getHoleIndex());
		intent.putExtra("shotId", shot.getId());
		startActivity(intent);
	}
	
	/**
	 * On success, recomputes the average for selectedClub alone and reloads its shots. It then
	 * redraws the distance controls in their current editable state, and marks the club list for
	 * reload when the details panel closes.
	 */
	private void deleteShot(Shot shot) {
		if(getService().deleteShot(shot.getId(), this)) {
			refreshBagsList = true;
			getService().calculateAverageDistances(Collections.singletonList(selectedClub), this);
			shotsList.setAdapter(new ShotsListAdapter(this, getService().getShots(selectedClub.getId(), this)));
			showDistanceControls(selectedClub, isDistanceEditable());
		}
	}
	
}
