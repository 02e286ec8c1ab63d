/*
 * Builds every dialog the map view activity shows, picked by the integer id passed to create, and
 * wires each button back into MapViewActivity to save, finish, move the start position, change
 * hole or open another screen. Each handler closes its dialog with activity.dismissDialog and the
 * same id, so the ids used here must match those used with showDialog. The menu and save-prompt
 * dialogs share menuKeyDownTime, which setMenuKeyDownTime fills in. Their key listeners use it to
 * tell the key press that opened them from a new one. Paths that close the menu without leaving
 * the screen call allowCompass.
 */
package com.raldabex.base.screens.mapview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.PlayerResult;
import com.raldabex.base.screens.details.DetailsScreenNewDesign;
import com.raldabex.base.screens.players.AssignPlayerScreen;
import com.raldabex.base.screens.settings.SettingsActivity;
import com.raldabex.base.utils.DisplayUtils;
import com.raldabex.base.utils.PlayerUtils;

import java.text.DecimalFormat;
import com.raldabex.base.screens.BaseActivity;

public class MapViewDialogs {

	/**
	 * These ids share one switch with the BaseActivity dialog ids, so each value must differ from
	 * those.
	 */
	public static final int DIALOG_START_POSITION_MOVED = 122;
	public static final int DIALOG_SET_START_POSITION = 123;
	public static final int DIALOG_SET_START_POSITION_AND_START_ST = 124;
	public static final int DIALOG_LAST_HOLE = 125;
	public static final int DIALOG_ASK_SAVE_HCP = 126;

	/**
	 * Down time of the key press that opened the menu or save prompt. It stays 0 until
	 * setMenuKeyDownTime is called. The later events of that same press carry the same down time,
	 * so they are ignored instead of closing the dialog at once.
	 */
	private long menuKeyDownTime;

	/**
	 * Returns null for an id not listed here. args is read only for DIALOG_MAP_STATUS_COMING_SOON,
	 * where it must be non-null and hold "mapStatusDescription".
	 */
	protected Dialog create(final MapViewActivity activity, int id, final Bundle args) {
		Dialog retval = null;
		switch (id) {
		case BaseActivity.DIALOG_ASK_DELETE: {
			// ask to delete the selected shot
			retval = activity.createDialogAskDelete(activity.getString(R.string.shot).toLowerCase(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					activity.deleteSelectedShot();
				}
			});

			break;
		}
		case BaseActivity.DIALOG_ASK_SAVE: {
			// ask to save the game before leaving
			LayoutInflater li = activity.getLayoutInflater();
			View dialogLayout = li.inflate(R.layout.map_view_home_dialog, null);
			Button yesBtn = (Button) dialogLayout.findViewById(R.id.home_dialog_yes_btn);
			yesBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					activity.saveGame();
				}
			});
			Button noBtn = (Button) dialogLayout.findViewById(R.id.home_dialog_no_btn);
			noBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					activity.finish();
				}
			});
			Button cancelBtn = (Button) dialogLayout.findViewById(R.id.home_dialog_cancel_btn);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cancel closes only this prompt and gives compass updates back, leaving the
					// player on the map.
					activity.dismissDialog(BaseActivity.DIALOG_ASK_SAVE);
					activity.allowCompass();
				}
			});
			retval = getDialogBuilder(activity).setView(dialogLayout).setTitle(R.string.save_game_befor_exit).create();
			retval.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// ignore the key event that opened the dialog
					if (keyCode == KeyEvent.KEYCODE_BACK && menuKeyDownTime != event.getDownTime()) {
						activity.dismissDialog(BaseActivity.DIALOG_ASK_SAVE);
						activity.allowCompass();
						// Returning true consumes the back key, so the dialog's default cancel
						// does not also run.
						return true;
					}
					// Any other key, or a repeat of the opening press, falls through to the
					// dialog's default handling.
					return false;
				}
			});
			break;
		}
		case BaseActivity.DIALOG_EXIT: {
			// map view menu
			LayoutInflater li = activity.getLayoutInflater();
			View dialogLayout = li.inflate(R.layout.map_view_dialog_layout, null);
			Button homeScreenBtn = (Button) dialogLayout.findViewById(R.id.map_view_exit_dialog_home_btn);
			homeScreenBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The menu is dismissed before the save prompt is shown, so only one of the
					// two is up at a time.
					activity.dismissDialog(BaseActivity.DIALOG_EXIT);
					activity.showDialog(BaseActivity.DIALOG_ASK_SAVE);
				}
			});
			Button cancelBtn = (Button) dialogLayout.findViewById(R.id.map_view_exit_dialog_cancel_btn);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					activity.dismissDialog(BaseActivity.DIALOG_EXIT);
					activity.allowCompass();
				}
			});
			Button scoreCardBtn = (Button) dialogLayout.findViewById(R.id.map_view_exit_dialog_score_card_btn);
			scoreCardBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					activity.dismissDialog(BaseActivity.DIALOG_EXIT);
					activity.showScoreCard();
				}
			});
			Button settingsBtn = (Button) dialogLayout.findViewById(R.id.map_view_exit_dialog_settings_btn);
			settingsBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					activity.dismissDialog(BaseActivity.DIALOG_EXIT);
					activity.startActivity(new Intent(activity, SettingsActivity.class));
				}
			});
			Button courseDetailsBtn = (Button) dialogLayout.findViewById(R.id.map_view_exit_dialog_course_details_btn);
			courseDetailsBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					activity.dismissDialog(BaseActivity.DIALOG_EXIT);
					Intent courseIntent = new Intent(activity, DetailsScreenNewDesign.class);
					// The extra flags the details screen as opened from the map view.
					courseIntent.putExtra("com.raldabex.base.screens.details.FromSatView", true);
					activity.startActivity(courseIntent);
				}
			});
			Button playersBtn = (Button) dialogLayout.findViewById(R.id.map_view_exit_dialog_players_btn);
			playersBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					activity.dismissDialog(BaseActivity.DIALOG_EXIT);
					Intent playersIntent = new Intent(activity, AssignPlayerScreen.class);
					// The players screen opens read-only. Its result returns to the activity under
					// REQUEST_ASSIGN_PLAYERS.
					playersIntent.putExtra("com.raldabex.base.screens.players.AllowEdit", false);
					activity.startActivityForResult(playersIntent, BaseActivity.REQUEST_ASSIGN_PLAYERS);
				}
			});
			Button userGuideBtn = (Button) dialogLayout.findViewById(R.id.map_view_exit_dialog_user_guide_btn);
			userGuideBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					activity.dismissDialog(BaseActivity.DIALOG_EXIT);
					activity.showUserGuide(0);
				}
			});
			// The guide button is made visible here whatever visibility the layout gives it.
			userGuideBtn.setVisibility(View.VISIBLE);
			retval = getDialogBuilder(activity).setView(dialogLayout).setTitle(R.string.menu).create();
			retval.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// ignore the key event that opened the dialog
					if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) && menuKeyDownTime != event.getDownTime()) {
						activity.dismissDialog(BaseActivity.DIALOG_EXIT);
						activity.allowCompass();
						return true;
					}
					return false;
				}
			});
			break;
		}
		case BaseActivity.DIALOG_MAP_STATUS_COMING_SOON:
			// map status message
			retval = getDialogBuilder(activity).setMessage(args.getString("mapStatusDescription")).setPositiveButton(R.string.ok, null).create();
			break;
		case MapViewDialogs.DIALOG_START_POSITION_MOVED:

			// OK keeps the moved start position through saveStartPosition. Cancel calls
			// cancelStartPositionMove instead.
			retval = getDialogBuilder(activity).setMessage(R.string.start_position_moved).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.saveStartPosition();
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.cancelStartPositionMove();
				}
			}).create();
			break;
		case MapViewDialogs.DIALOG_SET_START_POSITION:
		case MapViewDialogs.DIALOG_SET_START_POSITION_AND_START_ST:
			// Both ids share one builder. The id is passed so that each button dismisses the
			// dialog under the id it was shown with.
			retval = createSetStartPositionDialog(activity, id);
			break;
		case MapViewDialogs.DIALOG_LAST_HOLE:
			// The lowercased end-of-round text is fed into the save prompt's format string. Save
			// stores the game and leaves the screen. The other button cancels the dialog and moves
			// on to the next hole.
			retval = createDialogLastHole(activity.getString(R.string.end_of_round).toLowerCase(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					activity.saveGame();
					activity.finish();
				}
			}, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					activity.goToNextHole();
				}
			}, activity);
			break;
		case DIALOG_ASK_SAVE_HCP:
			retval = createSaveHcpDialog(activity);
			break;
		}
		return retval;
	}

	/**
	 * Requires the application object to be a RaldabexApplication, or the cast throws.
	 */
	private RaldabexData getRaldabexData(Context context) {
		return ((RaldabexApplication) context.getApplicationContext()).getRaldabexData();
	}

	private AlertDialog.Builder getDialogBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}

	public void setMenuKeyDownTime(long time) {
		this.menuKeyDownTime = time;
	}

	private AlertDialog createDialogLastHole(final String msg, android.content.DialogInterface.OnClickListener onSaveClick, android.content.DialogInterface.OnClickListener onSkipSaveClick,
			Context context) {

		// The resource is used as a format pattern. If it holds no placeholder, String.format
		// silently drops msg.
		String message = String.format(context.getString(R.string.save_game_befor_exit), msg);
		// Not cancelable, so back cannot dismiss it and the player must pick one of the two
		// buttons.
		return getDialogBuilder(context).setIcon(android.R.drawable.ic_menu_save).setTitle(R.string.end_of_round).setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.save, onSaveClick).setNegativeButton(R.string.keep_playing, onSkipSaveClick).create();
	}

	private Dialog createSetStartPositionDialog(final MapViewActivity activity, final int id) {
		LayoutInflater li = activity.getLayoutInflater();
		View dialogLayout = li.inflate(R.layout.tee_moved_dialog, null);
		// The save-and-track button appears only when no start position has been saved yet.
		// Otherwise it is hidden.
		if (!activity.hasSavedPosition()) {

			View buttonSaveAndTrack = dialogLayout.findViewById(R.id.buttonSaveAndTrack);
			buttonSaveAndTrack.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					activity.saveStartPosition();
					activity.startTracking();
					activity.dismissDialog(id);
				}
			});

		} else {
			dialogLayout.findViewById(R.id.buttonSaveAndTrack).setVisibility(View.GONE);
		}
		Button buttonSavePos = ((Button) dialogLayout.findViewById(R.id.buttonSavePositionOnly));
		buttonSavePos.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				activity.saveStartPosition();
				activity.dismissDialog(id);
			}
		});
		// With a saved position, the save button is relabelled because it now replaces an existing
		// position.
		if (activity.hasSavedPosition()) {
			buttonSavePos.setText(R.string.save_position);
		}
		dialogLayout.findViewById(R.id.buttonCancel).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				activity.dismissDialog(id);
			}
		});

		// The message depends on hasSavedPosition, not on id. The two ids that reach this method
		// therefore differ only in which id the buttons dismiss.
		int message = activity.hasSavedPosition() ? R.string.set_start_position : R.string.set_start_position_and_start_st;
		TextView textViewMsg = ((TextView) dialogLayout.findViewById(R.id.textViewMsg));
		textViewMsg.setText(message);

		return getDialogBuilder(activity).setView(dialogLayout).create();

	}

	/**
	 * Lists each player whose handicap may be updated as "name - new (current)". For example, a
	 * virtual index of 12.3456 and a current index of 14.0 show as "- 12.35 (14)". Update calls
	 * saveHcp. No finishes the activity without saving.
	 */
	private AlertDialog createSaveHcpDialog(final MapViewActivity activity) {
		PlayerResult[] playerResults = getRaldabexData(activity).getPlayersResults();
		android.content.DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				activity.saveHcp();
			}
		};
		android.content.DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				activity.finish();
			}
		};	

		LinearLayout l = new LinearLayout(activity);
		l.setOrientation(LinearLayout.VERTICAL);
		int textPadding = DisplayUtils.convertDipsToPixels(7, activity);

		// Null results give -1, so the loop below runs zero times and the dialog shows only its
		// title and buttons.
		int j = playerResults == null ? -1 : playerResults.length;

		DecimalFormat df = new DecimalFormat("#.##");
		// Read once outside the loop and passed to every isHcpUpdatable check.
		int totalHoles = getRaldabexData(activity).getTotalHoles(); 
		for (int i = 0; i < j; i++) {
			// Players that fail the check get no row. If every player fails, the layout stays
			// empty.
			if (!PlayerUtils.isHcpUpdatable(playerResults[i], totalHoles)) {
				continue;
			}
			StringBuilder result = new StringBuilder();
			result.append(playerResults[i].getGolfPlayer().getName()).append(" - ").append(df.format(playerResults[i].getVirtualIndex()));
			result.append(" (").append(df.format(playerResults[i].getGolfPlayer().getIndex())).append(")");
			TextView tv = new TextView(activity);
			tv.setPadding(textPadding, textPadding, textPadding, textPadding);
			tv.setGravity(Gravity.CENTER);
			// Rows are not focusable, so key focus stays on the dialog buttons.
			tv.setFocusable(false);
			tv.setText(result.toString());
			tv.setTextColor(Color.WHITE);
			// TextView.setTextSize(float) takes scaled pixels, so this size follows the user's
			// font scale.
			tv.setTextSize(20);
			l.addView(tv);
			
		}

		return getDialogBuilder(activity).setTitle(activity.getString(R.string.update_players_hcp)).setCancelable(false).setPositiveButton(activity.getString(R.string.update), okClickListener)
				.setNegativeButton(activity.getString(R.string.no), cancelClickListener).setView(l).create();
	}
}
