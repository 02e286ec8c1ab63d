/*
 * Shows the stored players not yet in RaldabexData's selected players, and sends the chosen one,
 * or a blank form when creating, to EditPlayerScreen with the SELECTED_PLAYER flag set. The result
 * from EditPlayerScreen is merged into this screen's own intent and returned, so the caller gets
 * the player back under whatever extras the edit screen set. When no unselected players remain,
 * the create form opens by itself and this screen finishes as soon as that form returns, so the
 * user never lands on an empty list.
 */
package com.raldabex.base.screens.players;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.model.GolfPlayer;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.service.RaldabexService;

import java.util.List;

/**
 * Lists stored players except those already in RaldabexData's selected players. It returns the
 * picked or newly created player to the caller through this screen's own intent.
 */
public class SelectPlayerScreen extends BaseSelectPlayerScreen {

	/**
	 * The three request codes let onActivityResult tell a tapped player, a manual create and an
	 * automatic create apart, because only the automatic one finishes on cancel too.
	 */
	public static final int VIEW_EDIT_DELETE_PLAYER_REQUEST = 1;
	public static final int CREATE_PLAYER_REQUEST = 2;
	public static final int CREATE_AUTOMATICALLY_PLAYER_REQUEST = 3;
	/**
	 * Sent to EditPlayerScreen as a boolean extra on every launch from this screen.
	 */
	public static final String SELECTED_PLAYER = "com.raldabex.base.Select";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_players_screen);
		final RaldabexData data = ((RaldabexApplication) getApplication()).getRaldabexData();
		final RaldabexService raldabexService = ((RaldabexApplication) getApplication()).getRaldabexService();
		final List<GolfPlayer> allPlayers = raldabexService.getAllPlayers(getApplicationContext());

		// removeAll matches with GolfPlayer.equals and changes the list returned by the service,
		// so that list has to be modifiable.
		allPlayers.removeAll(data.getSelectedPlayers());

		players = (ListView) findViewById(R.id.select_players_list);
		setAdapter(allPlayers);
		players.setVerticalScrollBarEnabled(false);

		players.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GolfPlayer golfPlayer = (GolfPlayer) parent.getItemAtPosition(position);

				// Checks against the current selection again when a row is tapped, not only the
				// one filtered at creation.
				if (data.getSelectedPlayers().contains(golfPlayer)) {
					Toast.makeText(SelectPlayerScreen.this, getString(R.string.players_already_selected), Toast.LENGTH_SHORT).show();
				} else {
					Bundle parameters = new Bundle();
					parameters.putSerializable("com.raldabex.base.GolfPlayer", golfPlayer);
					Intent i = new Intent(SelectPlayerScreen.this, EditPlayerScreen.class);
					i.putExtras(parameters);
					i.putExtra(SelectPlayerScreen.SELECTED_PLAYER, true);
					startActivityForResult(i, VIEW_EDIT_DELETE_PLAYER_REQUEST);
				}
			}
		});

		FrameLayout cancelButton = (FrameLayout) findViewById(R.id.select_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		FrameLayout pickupButton = (FrameLayout) findViewById(R.id.select_player_screen_pick_up_button);
		pickupButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(SelectPlayerScreen.this, EditPlayerScreen.class);
				i.putExtra(SelectPlayerScreen.SELECTED_PLAYER, true);
				startActivityForResult(i, CREATE_PLAYER_REQUEST);
			}
		});

		// Runs after all listeners are set up, so the list is ready if the user cancels the create
		// form; that cancel still finishes this screen below.
		if (allPlayers.isEmpty()) {
			Intent i = new Intent(this, EditPlayerScreen.class);
			i.putExtra(SelectPlayerScreen.SELECTED_PLAYER, true);
			startActivityForResult(i, CREATE_AUTOMATICALLY_PLAYER_REQUEST);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case VIEW_EDIT_DELETE_PLAYER_REQUEST:
		case CREATE_PLAYER_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
				// Copies the edit screen's extras onto the intent that started this screen and
				// returns it, so the caller's original extras survive beside the player; this
				// assumes data is non-null whenever the result is RESULT_OK.
				setResult(resultCode, getIntent().putExtras(data.getExtras()));
				finish();
			}
			// On cancel the user stays on the list to choose again.
			break;
		case CREATE_AUTOMATICALLY_PLAYER_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
				setResult(resultCode, getIntent().putExtras(data.getExtras()));
			}
			// Finishes even on cancel; with no setResult call the caller then gets
			// RESULT_CANCELED, because an empty list leaves nothing to choose.
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("SELECT PLAYERS SCREEN", "ON DESTROY CALLED");
	}
}
