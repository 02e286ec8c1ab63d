/*
 * Screen for editing a player's name, photo and index. onCreate wires the views and picker, and
 * fillViews copies in the player passed in the extras. The pick button saves through
 * createOrUpdateGolfPlayer, then finishes with RESULT_OK whether or not the save succeeded. The
 * back button just finishes, without setting a result.
 */
package com.raldabex.base.screens.players;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.component.pickerview.UiPickerView;
import com.raldabex.base.model.GolfPlayer;
import com.raldabex.base.service.RaldabexService;
import com.raldabex.base.utils.DisplayUtils;

public class HomeEditPlayerScreen extends BaseEditPlayerScreen {

	private TextView backButton;

	private FrameLayout pickButton;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_players_screen_edit_layout);

		playerPic = (ImageView) findViewById(R.id.player_picture);
		playerPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				showDialog(DIALOG_PICK_PICTURE);
			}
		});

		playerName = (EditText) findViewById(R.id.players_screen_player_name);
		// Names are capped at 8 characters.
		playerName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		playerIndex = (TextView) findViewById(R.id.player_screen_index_label_value);

		backButton = (TextView) findViewById(R.id.home_players_screen_back_label);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});

		pickButton = (FrameLayout) findViewById(R.id.home_players_screen_pick_label);
		pickButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				createOrUpdateGolfPlayer();
				setResult(RESULT_OK);
				HomeEditPlayerScreen.this.finish();
			}
		});

		pickerView = (UiPickerView) findViewById(R.id.ui_picker_view);
		indexFractionAdapter = new UiPickerViewIndexFractionPartAdapter(getApplicationContext(), Gravity.LEFT);
		indexHoleAdapter = new UiPickerViewIndexHolePartAdapter(getApplicationContext(), Gravity.RIGHT);

		// Column sizes: 140 and 160 by default, 160 and 180 on 540 width, 200 and 220 on 800
		// width.
		int additional = 0;
		if (DisplayUtils.isWidth540(this)) {
			additional = 20;
		} else if (DisplayUtils.isWidth800(this)) {
			additional = 60;
		}

		initPickerView(140 + additional, 160 + additional);

		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fillViews(extras);
		}
	}

	/**
	 * Expects the extras to hold a player under the HomeEditPlayersScreen.player key, since its
	 * index is read straight away.
	 */
	private void fillViews(final Bundle bundle) {
		player = (GolfPlayer) bundle.getSerializable("com.raldabex.base.screens.players.HomeEditPlayersScreen.player");

		final float playerIndexFloat = player.getIndex();
		// Splits the index for columns 0 and 1: 12.5 gives whole 12 (12.5*10/10 cast to int) and
		// tenth 5 (125 % 10).
		final int playerIndexInt = (int) (playerIndexFloat * 10 / 10);
		final int playerIndexFraction = (int) (playerIndexFloat * 10 % 10);
		int playerIndexIntPosition = indexHoleAdapter.getPosition(String.valueOf(playerIndexInt));
		// Unlisted values fall back to "36" for the whole part and "0" for the tenth.
		if (playerIndexIntPosition < 0) {
			playerIndexIntPosition = indexHoleAdapter.getPosition("36");
		}
		pickerView.setSelection(playerIndexIntPosition, 0);
		int playerIndexFractionPosition = indexFractionAdapter.getPosition(String.valueOf(playerIndexFraction));
		if (playerIndexFractionPosition < 0) {
			playerIndexFractionPosition = indexFractionAdapter.getPosition("0");
		}
		pickerView.setSelection(playerIndexFractionPosition, 1);

		playerName.setText(player.getName());
		playerIndex.setText(String.valueOf(player.getIndex()));
		final String pathToImage = player.getPathToImage();
		if (pathToImage == null) {
			playerPic.setImageDrawable(getResources().getDrawable(R.drawable.unknown));
		} else {
			final String p = ((RaldabexApplication) getApplicationContext()).getDataStoragePath();
			playerPic.setImageDrawable(Drawable.createFromPath(p + pathToImage));
		}
	}

	/**
	 * A new player takes sex, color, slope and sss from SpinnerModel.EMPTY_MODEL_DEFAULT; an
	 * existing player keeps its own.
	 */
	private void createOrUpdateGolfPlayer() {
		if (player == null) {
			player = new GolfPlayer();
			final SpinnerModel spinnerModel = SpinnerModel.EMPTY_MODEL_DEFAULT;
			player.setSex(spinnerModel.getSex());
			player.setGolfDepart(spinnerModel.getColor());
			player.setSlope(spinnerModel.getSlope());
			player.setSss(spinnerModel.getSss());
		}
		String name = playerName.getText().toString();
		// An empty name takes the hint text. The index text is parsed as a float with no hint
		// fallback, so it must hold a number.
		player.setName("".equals(name) ? playerName.getHint().toString() : name);
		String index = playerIndex.getText().toString();
		player.setIndex(Float.valueOf(index));

		// An id of -1 means the player is not yet stored. The picture path is saved only once an
		// id is known; a failed create shows a toast and skips it.
		if (player.getId() == -1) {
			final RaldabexService raldabexService = ((RaldabexApplication) getApplication()).getRaldabexService();
			final long id = raldabexService.createPlayer(player, getApplicationContext());
			if (id != -1) {
				player.setId(id);
				savePicturePath();
			} else {
				Toast.makeText(this, getString(R.string.error) + "! " + getString(R.string.while_creating_player), Toast.LENGTH_SHORT).show();
			}
		} else {
			((RaldabexApplication) getApplication()).getRaldabexService().updatePlayer(player, getApplicationContext());
			savePicturePath();
		}
	}

}
