/*
 * Lists the stored players for viewing and editing outside of a round, and opens
 * HomeEditPlayerScreen either empty from the pick label or with a chosen player from a tap or the
 * context menu's edit item. The context menu's delete item keeps the long-pressed player in
 * selectedGolfPlayer and shows the shared confirm dialog, whose positive button deletes that
 * player through the application's service. After a confirmed delete, or an edit screen that
 * returns RESULT_OK, the list is rebuilt with the same setAdapter(null) call used at creation.
 */
package com.raldabex.base.screens.players;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.model.GolfPlayer;

public class HomeSelectPlayerScreen extends BaseSelectPlayerScreen implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * EDIT_ID serves both as the context menu item id and as the request code for every edit
	 * screen launch, so onActivityResult only has to check this one value.
	 */
	private final static int EDIT_ID = Menu.FIRST + 1;
	private final static int DELETE_ID = Menu.FIRST + 2;
	/**
	 * Holds the player between choosing delete and confirming it, because the dialog's listener
	 * cannot get the list position.
	 */
	private GolfPlayer selectedGolfPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_players_screen_layout);
		TextView backlabel = (TextView) findViewById(R.id.home_players_screen_back_label);
		backlabel.setOnClickListener(this);
		FrameLayout pickUpButton = (FrameLayout) findViewById(R.id.home_players_screen_pick_label);
		pickUpButton.setOnClickListener(this);

		players = (ListView) findViewById(R.id.home_players_screen_list);
		setAdapter(null);
		players.setOnItemClickListener(this);
		// Registering the ListView makes the context menu info an AdapterContextMenuInfo, which
		// the cast in both context menu methods depends on.
		registerForContextMenu(players);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.home_players_screen_back_label) {
			finish();
		} else if (v.getId() == R.id.home_players_screen_pick_label) {
			Intent i = new Intent(this, HomeEditPlayerScreen.class);
			startActivityForResult(i, EDIT_ID);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		GolfPlayer player = (GolfPlayer) players.getItemAtPosition(info.position);

		menu.setHeaderTitle(player.getName());

		menu.add(0, EDIT_ID, 0, R.string.edit);
		menu.add(0, DELETE_ID, 0, R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {
		case EDIT_ID:
			GolfPlayer player = (GolfPlayer) players.getItemAtPosition(info.position);
			editPlayer(player);
			return true;
		case DELETE_ID:
			// Stored in a field rather than passed on because showDialog keeps a managed dialog
			// per id and reuses it, so its listener must read the current player when clicked.
			selectedGolfPlayer = (GolfPlayer) players.getItemAtPosition(info.position);
			showDialog(DIALOG_ASK_DELETE);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_ASK_DELETE) {
			// Built once per id for the activity's managed dialogs, and the listener reads
			// selectedGolfPlayer only on confirm, so later deletes act on the newly chosen player.
			return createDialogAskDelete(getString(R.string.player).toLowerCase(),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							deletePlayer();
							// Rebuilds the list right after deleting so the removed row disappears
							// without leaving the screen.
							refreshPlayersList();
						}
					});
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled edit, or a result with any other request code, leaves the list as it is.
		if (requestCode == EDIT_ID && resultCode == Activity.RESULT_OK) {
			refreshPlayersList();
		}
	}

	private void refreshPlayersList() {
		setAdapter(null);
	}

	private void deletePlayer() {
		((RaldabexApplication) getApplication()).getRaldabexService().deletePlayer(selectedGolfPlayer, getApplicationContext());
	}

	private void editPlayer(GolfPlayer p) {
		Bundle parameters = new Bundle();
		// The player travels serialized in a Bundle, so whatever reads it must use this exact key.
		parameters.putSerializable("com.raldabex.base.screens.players.HomeEditPlayersScreen.player", p);
		Intent intent = new Intent(this, HomeEditPlayerScreen.class);
		intent.putExtras(parameters);
		startActivityForResult(intent, EDIT_ID);
	}

	/**
	 * A plain tap goes to the same edit path as the context menu's edit item.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GolfPlayer player = (GolfPlayer) parent.getItemAtPosition(position);
		editPlayer(player);
	}
}
