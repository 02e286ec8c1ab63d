/*
 * Screen for creating, editing, viewing or picking a golf player, driven by extras in the
 * launching intent. onCreate wires the name field, photo, picker columns and two buttons, then
 * fillViews copies an incoming player into them. The picker's column listeners keep playerSexValue
 * and playerTeeShot current; the OK listener copies the fields into the player and saves it
 * through RaldabexService. The delete listener removes the player, or cancels. Both listeners
 * return the player to the caller in the intent extras. The select and read-only flags, set only
 * from the extras, decide whether editing, saving and deleting are allowed.
 */
package com.raldabex.base.screens.players;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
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
import com.raldabex.base.model.PlayerSex;

public class EditPlayerScreen extends BaseEditPlayerScreen {

	private RaldabexService raldabexService;

	/**
	 * Set from the "com.raldabex.base.Select" extra; when true the second button cancels instead
	 * of deleting.
	 */
	private boolean isSelected;

	/**
	 * Set from the "readOnly" extra; disables name editing and the picker, and makes OK close
	 * without saving.
	 */
	private boolean readOnly;

	private FrameLayout okButton;

	private FrameLayout deleteButton;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.create_player_screen);

		raldabexService = ((RaldabexApplication) getApplication()).getRaldabexService();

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

		final TextView deleteButtonLabel = (TextView) findViewById(R.id.create_player_cancel_btn_label);

		deleteButton = (FrameLayout) findViewById(R.id.create_player_screen_cancel_btn);
		deleteButton.setOnClickListener(new DeleteButtonListener());

		okButton = (FrameLayout) findViewById(R.id.create_player_screen_ok_button);
		okButton.setOnClickListener(new CreateButtonListener());

		pickerView = (UiPickerView) findViewById(R.id.ui_picker_view);
		indexFractionAdapter = new UiPickerViewIndexFractionPartAdapter(getApplicationContext(), Gravity.CENTER);
		indexHoleAdapter = new UiPickerViewIndexHolePartAdapter(getApplicationContext(), Gravity.CENTER);

		sexAdapter = new UiPickerViewSexAdapter(getApplicationContext());
		teeShotAdapter = new UiPickerViewTeeShotAdapter(getApplicationContext());

		// Extra column size depends on the display: 540 width gives 64 and 50, 800 width gives 84
		// and 70, extra-high density gives 72 and 58, any other gives 54 and 40.
		int additionalWidth = 0;
		int additionalHeight = 0;
		if (DisplayUtils.isWidth540(this)) {
			additionalWidth = 10;
		} else if (DisplayUtils.isWidth800(this)) {
			additionalWidth = 30;
		} else if (DisplayUtils.isXHighDensity(this)) {
			additionalWidth = 18;
		}
		additionalHeight = additionalWidth;

		initPickerView(54 + additionalWidth, 40 + additionalHeight);

		final Bundle extras = getIntent().getExtras();
		// Without extras nothing is filled, and readOnly and isSelected stay false, so the button
		// reads delete.
		if (extras != null) {
			fillViews(extras);
		}

		// Matches DeleteButtonListener, which deletes only when neither flag is set.
		deleteButtonLabel.setText(isSelected || readOnly ? R.string.cancel : R.string.delete);
	}

	@Override
	protected void initPickerView(final int holePartWidth, final int fractionPartWidth) {
		super.initPickerView(holePartWidth, fractionPartWidth);

		int additionalWidth = 0;
		if (DisplayUtils.isWidth540(this) || DisplayUtils.isWidth800(this)) {
			additionalWidth = 10;
		}

		// Sex column width is 105 dips, or 115 on 540 or 800 width displays, converted to pixels.
		pickerView.addListView(DisplayUtils.convertDipsToPixels(75 + 30 + additionalWidth, this), sexAdapter, new UiPickerView.ItemSelectorListener() {

			@Override
			public void onItemSelected(final View selectedView, final Object selectedItem) {
				final String value = String.valueOf(selectedItem);
				Log.d("scroll", "sex value: " + value);
				// The tee list is reloaded for the chosen sex before the sex value is stored.
				populateTeeShotListWithData(value);
				// Compares with the localized strings; any other value leaves playerSexValue
				// unchanged.
				if (value.equals(getString(R.string.men))) {
					playerSexValue = PlayerSex.MEN;
				} else if (value.equals(getString(R.string.woman))) {
					playerSexValue = PlayerSex.LADY;
				}

				// Skips setTeeSot while column 3 is not yet added, e.g. if this listener fires
				// before the tee column is added below.
				if (pickerView.hasViewAt(3)) {
					setTeeSot();
				}
			}
		}, getString(R.string.men));
		// Fills the tee list for the men value that the sex column starts on, so the tee column
		// matches it when added.
		populateTeeShotListWithData(getString(R.string.men));
		pickerView.addListView(DisplayUtils.convertDipsToPixels(45 + 30 + additionalWidth, this), teeShotAdapter, new UiPickerView.ItemSelectorListener() {

			@Override
			public void onItemSelected(final View selectedView, final Object selecteItem) {
				// Tee items are SpinnerModel objects; the chosen one is kept for the OK button to
				// copy into the player.
				final SpinnerModel sm = (SpinnerModel) selecteItem;
				Log.d("scroll", "tee value: " + sm.getColor());
				playerTeeShot = sm;
			}
		}, null);
	}

	/**
	 * Needs initPickerView to have run, since it selects rows in picker columns 0 to 3 and reads
	 * the adapters.
	 */
	private void fillViews(final Bundle bundle) {
		isSelected = bundle.getBoolean("com.raldabex.base.Select");
		player = (GolfPlayer) bundle.getSerializable("com.raldabex.base.GolfPlayer");

		readOnly = bundle.getBoolean("readOnly");

		if (readOnly) {
			playerName.setEnabled(false);
			playerName.setCursorVisible(false);
			playerName.setInputType(InputType.TYPE_NULL);
		} else {
			playerName.setEnabled(true);
			playerName.setCursorVisible(true);
			playerName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		}
		pickerView.setReadOnly(readOnly);

		if (player != null) {
			final float playerIndexFloat = player.getIndex();
			// Splits the index into whole and tenth parts for columns 0 and 1: for 12.5,
			// 12.5*10/10 cast to int gives 12 and 125 % 10 gives 5.
			final int playerIndexInt = (int) (playerIndexFloat * 10 / 10);
			final int playerIndexFraction = (int) (playerIndexFloat * 10 % 10);
			int playerIndexIntPosition = indexHoleAdapter.getPosition(String.valueOf(playerIndexInt));

			// A whole part not in the list selects "36"; a tenth not in the list selects "0".
			if (playerIndexIntPosition < 0) {
				playerIndexIntPosition = indexHoleAdapter.getPosition("36");
			}
			pickerView.setSelection(playerIndexIntPosition, 0);
			int playerIndexFractionPosition = indexFractionAdapter.getPosition(String.valueOf(playerIndexFraction));
			if (playerIndexFractionPosition < 0) {
				playerIndexFractionPosition = indexFractionAdapter.getPosition("0");
			}
			pickerView.setSelection(playerIndexFractionPosition, 1);
			final int playerSex = player.getSex();
			String playerSexStr = null;
			// Any sex value other than MEN is shown as woman.
			if (playerSex == PlayerSex.MEN) {
				playerSexStr = getString(R.string.men);
			} else {
				playerSexStr = getString(R.string.woman);
			}
			final int playerSexPosition = sexAdapter.getPosition(playerSexStr);
			pickerView.setSelection(playerSexPosition, 2);

			final SpinnerModel sm = new SpinnerModel(playerSex, player.getGolfDepart(), player.getSlope(), player.getSss());

			final int position = teeShotAdapter.getPosition(sm);
			// The player's tee is looked up by sex, depart, slope and sss; when no tee item equals
			// it, setTeeSot picks instead.
			if (position == -1) {
				setTeeSot();
			} else {
				pickerView.setSelection(position, 3);
			}

			playerName.setText(player.getName());
			playerIndex.setText(String.valueOf(player.getIndex()));
			final String pathToImage = player.getPathToImage();
			if (pathToImage == null) {
				playerPic.setImageDrawable(getResources().getDrawable(R.drawable.unknown));
			} else {
				final String p = ((RaldabexApplication) getApplicationContext()).getDataStoragePath();
				playerPic.setImageDrawable(Drawable.createFromPath(p + pathToImage));
			}
		} else {
			// With no player passed, setTeeSot runs on the fresh picker.
			setTeeSot();
		}
	}

	@Override
	protected void onResume() {
		// Sends IME_MASK_ACTION to the name field each time the screen resumes, before the super
		// call.
		playerName.onEditorAction(EditorInfo.IME_MASK_ACTION);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("CREATE PLAYERS SCREEN", "ON DESTROY CALLED");
	}

	/**
	 * Listener that is called when OK button is clicked.
	 */
	private class CreateButtonListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(final View v) {
			// A read-only view changes nothing.
			if (readOnly) {
				EditPlayerScreen.this.finish();
				return;
			}
			// Null player means create: the new GolfPlayer is inserted when its id is -1.
			if (player == null) {
				player = new GolfPlayer();
			}
			String name = playerName.getText().toString();
			// An empty name or index takes the field's hint text instead.
			player.setName("".equals(name) ? playerName.getHint().toString() : name);
			String index = playerIndex.getText().toString();
			player.setIndex(Float.valueOf("".equals(index) ? playerIndex.getHint().toString() : index));

			final SpinnerModel spinnerModel = playerTeeShot;

			Log.d("create player", "player sex : " + playerSexValue);
			player.setGolfDepart(spinnerModel.getColor());
			player.setSex(playerSexValue);
			player.setSlope(spinnerModel.getSlope());
			player.setSss(spinnerModel.getSss());

			// An id of -1 means not yet stored: createPlayer returns the new id or -1 on failure.
			// On failure a toast is shown, and the method still saves the picture path and
			// finishes with RESULT_OK.
			if (player.getId() == -1) {
				final long id = raldabexService.createPlayer(player, getApplicationContext());
				if (id != -1) {
					player.setId(id);
				} else {
					Toast.makeText(EditPlayerScreen.this, getString(R.string.error) + "! " + getString(R.string.while_creating_player), Toast.LENGTH_SHORT).show();
				}
			} else {
				raldabexService.updatePlayer(player, getApplicationContext());
			}

			savePicturePath();

			final Bundle bundle = new Bundle();
			bundle.putSerializable("com.raldabex.base.GolfPlayer", player);

			// The player goes back under the same extra key it arrived with.
			getIntent().putExtras(bundle);

			setResult(RESULT_OK, getIntent());
			EditPlayerScreen.this.finish();
		}
	}

	/**
	 * Listener that is called when Delete button is clicked.
	 */
	private class DeleteButtonListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(final View v) {
			// Only a passed-in player on a screen that is neither selecting nor read-only is
			// deleted. Result code 1 then tells the caller about the deletion, unlike RESULT_OK
			// (-1) or RESULT_CANCELED (0).
			if (player != null && !isSelected && !readOnly) {
				raldabexService.deletePlayer(player, getApplicationContext());

				final Bundle bundle = new Bundle();
				bundle.putSerializable("com.raldabex.base.GolfPlayer", player);

				getIntent().putExtras(bundle);

				setResult(1, getIntent());
			} else {
				setResult(RESULT_CANCELED);
			}

			EditPlayerScreen.this.finish();
		}
	}

}
