/*
 * Score card screen used when no satellite map is shown: the back and menu keys open a menu dialog
 * instead of leaving, a rotation opens score editing, and leaving goes through a save prompt.
 * onKeyDown records the key's down time in menuKeyDownTime, and both dialogs' key listeners read
 * it to ignore the rest of that same press. Choosing home in the menu dialog swaps it for the save
 * dialog; yes or no there calls finish, and onPause then restores data and returns to the welcome
 * screen.
 */
package com.raldabex.base.screens.mapview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.raldabex.base.R;
import com.raldabex.base.screens.details.DetailsScreenNewDesign;
import com.raldabex.base.screens.players.AssignPlayerScreen;
import com.raldabex.base.screens.scorecard.EditScoreScreen;
import com.raldabex.base.screens.scorecard.ScoreCardScreen;
import com.raldabex.base.screens.settings.SettingsActivity;
import com.raldabex.base.screens.userguide.UserGuideActivity;
import com.raldabex.base.screens.welcome.WelcomeScreen;
import com.raldabex.base.utils.GameUtils;

public class NoSatViewActivity extends ScoreCardScreen
{
	private final static String TAG = NoSatViewActivity.class.getSimpleName();

	/**
	 * Down time of the back or menu press that opened the menu; every event of one press carries
	 * the same down time, so the dialogs compare against it to skip the release of the opening
	 * press.
	 */
	private long menuKeyDownTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean res = false;

		switch (keyCode)
		{
			// Back and menu are both consumed here and never reach the parent handler, so back
			// opens the menu rather than closing the screen.
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_MENU:
				menuKeyDownTime = event.getDownTime();
				
				onClickScoreCardFinish();
				
				res = true;
				break;
				
			default:
				res = super.onKeyDown(keyCode, event);
		}

		return res;
	}

	@Override
	public void onClickScoreCardFinish()
	{
		showDialog(DIALOG_EXIT);
	}

	@Override
	protected void onRotate()
	{
		onClickScoreCardEdit();
	}
	
	@Override
	public void onClickScoreCardEdit()
	{
		Intent editScoreCardIntent = new Intent(this, EditScoreScreen.class);
		// NO_HISTORY keeps the edit screen off the back stack once the user leaves it; the
		// FromNoSat extra is passed as true.
		editScoreCardIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		editScoreCardIntent.putExtra("com.raldabex.base.screens.FromNoSat", true);

		startActivity(editScoreCardIntent);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		Log.d(TAG, "ON PAUSE CALLED");

		// Only a real finish, such as from the save dialog's yes or no buttons, resets data and
		// returns to the welcome screen; a pause for another activity leaves data untouched.
		if (isFinishing())
		{
			Log.d(TAG, "release all remaining resources");

			data.restoreOriginalState();
			
			Intent i = new Intent(this, WelcomeScreen.class);
			// CLEAR_TOP closes any activities above an existing welcome screen in the task, so the
			// user lands back on it.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(i);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dlg;
		switch (id)
		{
			// menu dialog
			case DIALOG_EXIT:
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.map_view_dialog_layout, null);
				
				Button homeScreenBtn = (Button) layout.findViewById(R.id.map_view_exit_dialog_home_btn);
				homeScreenBtn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						dismissDialog(DIALOG_EXIT);
						
						// Home does not leave directly; it replaces the menu with the save prompt,
						// whose yes and no buttons finish the activity.
						showDialog(DIALOG_ASK_SAVE);
					}
				});

				Button cancelBtn = (Button) layout.findViewById(R.id.map_view_exit_dialog_cancel_btn);
				cancelBtn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						dismissDialog(DIALOG_EXIT);
						
						allowRotate();
					}
				});

				Button scoreCardBtn = (Button) layout.findViewById(R.id.map_view_exit_dialog_score_card_btn);
				// This menu offers no score card entry; the button stays in the layout but takes
				// no space.
				scoreCardBtn.setVisibility(View.GONE);
				
				Button settingsButton = (Button) layout.findViewById(R.id.map_view_exit_dialog_settings_btn);
				settingsButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						dismissDialog(DIALOG_EXIT);
						
						startActivity(new Intent(NoSatViewActivity.this, SettingsActivity.class));
					}
				});

				Button courseDetails = (Button) layout.findViewById(R.id.map_view_exit_dialog_course_details_btn);
				courseDetails.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						dismissDialog(DIALOG_EXIT);
						
						Intent courseDetailsIntent = new Intent(NoSatViewActivity.this, DetailsScreenNewDesign.class);
						courseDetailsIntent.putExtra("com.raldabex.base.screens.details.FromSatView", true);

						startActivity(courseDetailsIntent);
					}
				});

				Button playersButton = (Button) layout.findViewById(R.id.map_view_exit_dialog_players_btn);
				playersButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						dismissDialog(DIALOG_EXIT);
						
						Intent playersIntent = new Intent(NoSatViewActivity.this, AssignPlayerScreen.class);
						playersIntent.putExtra("com.raldabex.base.screens.players.AllowEdit", false);

						startActivity(playersIntent);
					}
				});

				Button userGuideButton = (Button) layout.findViewById(R.id.map_view_exit_dialog_user_guide_btn);
				userGuideButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						dismissDialog(DIALOG_EXIT);
						
						Intent intent = new Intent(NoSatViewActivity.this, UserGuideActivity.class);
						startActivity(intent);
					}
				});
				
				dlg = getDialogBuilder(this).setView(layout).setTitle(R.string.menu).create();

				dlg.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						boolean res = false;

						switch (keyCode)
						{
							case KeyEvent.KEYCODE_BACK:
							case KeyEvent.KEYCODE_MENU:
								// The release of the press that opened the menu has the same down
								// time and would close the dialog at once; only a later press
								// dismisses it.
								if (menuKeyDownTime != event.getDownTime())
								{
									dismissDialog(DIALOG_EXIT);
									
									allowRotate();
									
									res = true;
								}
							break;
						}

						return res;
					}
				});
			break;
				
			// save game before exit dialog
			case DIALOG_ASK_SAVE:
				inflater = getLayoutInflater();
				layout = inflater.inflate(R.layout.map_view_home_dialog, null);

				Button yesBtn = (Button) layout.findViewById(R.id.home_dialog_yes_btn);
				yesBtn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// The save runs before finish, and so before onPause restores data to its
						// original state.
						GameUtils.saveCurrentGame(data, getApplicationContext());
						
						finish();
					}
				});

				Button noBtn = (Button) layout.findViewById(R.id.home_dialog_no_btn);
				noBtn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// No finishes without saving and reaches the same onPause reset.
						finish();
					}
				});

				Button cancel = (Button) layout.findViewById(R.id.home_dialog_cancel_btn);
				cancel.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						dismissDialog(DIALOG_ASK_SAVE);
						allowRotate();
					}
				});

				dlg = getDialogBuilder().setView(layout).setTitle(R.string.save_game_befor_exit).create();
				dlg.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						boolean res = false;

						switch (keyCode)
						{
							// Only back is handled here; menu and every other key go to the
							// default branch and are left to the dialog, unlike the menu dialog,
							// which also closes on menu.
							case KeyEvent.KEYCODE_BACK:
								if (menuKeyDownTime != event.getDownTime())
								{
									dismissDialog(DIALOG_ASK_SAVE);
									allowRotate();
									res = true;
								}
								break;
							default:
								res = false;
						}
						return res;
					}
				});
			break;
					
			default:
				dlg = super.onCreateDialog(id);
		}

		return dlg;

	}
}
