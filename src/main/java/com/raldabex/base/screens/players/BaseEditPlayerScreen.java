package com.raldabex.base.screens.players;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.component.pickerview.UiPickerView;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.GolfPlayer;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.NetScoreSystem;
import com.raldabex.base.model.ScoreSystem;
import com.raldabex.base.screens.TopBarActivity;
import com.raldabex.base.utils.CountryUtils;
import com.raldabex.base.utils.DisplayUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import com.raldabex.base.model.PlayerSex;
import com.raldabex.base.model.DepartColor;

/**
 * Base class for all edit Player Screen, Manage all UI.
 */
public abstract class BaseEditPlayerScreen extends TopBarActivity {
	private static final String TAG = BaseEditPlayerScreen.class.getSimpleName();

	/**
	 * Request codes must stay distinct; onActivityResult routes on them.
	 */
	protected static final int INTENT_PICK_FROM_CAMERA = 1;
	protected static final int INTENT_CROP_FROM_CAMERA = 2;
	protected static final int INTENT_PICK_FROM_GALLERY = 3;
	protected static final int INTENT_PICK_FROM_CONTACTS = 4;

	protected Uri mImageCaptureUri;

	/**
	 * GolfPlayer edited.
	 */
	protected GolfPlayer player;
	/**
	 * Markers for the index player.
	 */
	protected TextView playerIndex;
	/**
	 * Picker view for Picking the index player.
	 */
	protected UiPickerView pickerView;
	/**
	 * Picker view adapter for Picking the index holes part.
	 */
	protected UiPickerViewIndexHolePartAdapter indexHoleAdapter = null;
	/**
	 * Picker view adapter for Picking the index fraction part.
	 */
	protected UiPickerViewIndexFractionPartAdapter indexFractionAdapter = null;
	/**
	 * Picker view adapter for Picking the sex part.
	 */
	protected UiPickerViewSexAdapter sexAdapter = null;
	/**
	 * Picker view adapter for Picking the tee shot part.
	 */
	protected UiPickerViewTeeShotAdapter teeShotAdapter = null;
	/**
	 * Player name.
	 */
	protected EditText playerName;
	/**
	 * Player picture.
	 */
	protected ImageView playerPic;
	/**
	 * Player tee shot.
	 */
	protected SpinnerModel playerTeeShot;
	/**
	 * Player sex .
	 */
	protected int playerSexValue;

	/**
	 * value for the tee shot selected by default.
	 */
	private int yellowTeeShotIndex = -1;
	/**
	 * Current {@link ScoreSystem} selected;
	 */
	protected ScoreSystem scoreSystem = ScoreSystem.EGA;

	@Override
	protected void onStart() {
		super.onStart();
		// Reread on every start so a score system chosen on another screen applies to the fraction
		// limits.
		scoreSystem = ScoreSystem.readSelected(this);
	}

	/**
	 * Set up the picker view component.
	 * 
	 * @param pixelHole
	 *            width in dips of the integer part list.
	 * @param pixelFraction
	 *            width in dips of the fraction part list.
	 */
	protected void initPickerView(int pixelHole, int pixelFraction) {
		// The fraction lists built from here on follow the selected score system too.
		scoreSystem = ScoreSystem.readSelected(this);
		// add the list which will pick the integer part.
		pickerView.addListView(DisplayUtils.convertDipsToPixels(pixelHole, this), indexHoleAdapter, new UiPickerView.ItemSelectorListener() {
			@Override
			public void onItemSelected(View view, Object obj) {
				// Only numeric rows may reach this listener; the blank padding rows would not
				// parse as integers.
				int value = Integer.valueOf(String.valueOf(obj));
				Log.d("scroll", "index value: " + value);
				// refresh the data for the fraction list
				populateIndexFractionListWithData(value);
				// update the view
				String index = playerIndex.getText().toString();
				// if the text of the marker is empty then we use the hint of
				// the marker
				if ("".equals(index)) {
					index = playerIndex.getHint().toString();
				}
				float indexValue = Float.valueOf(index);
				// getting the decimal part as a long
				int fractionPart = (int) ((indexValue * 10) % 10);
				// Above 35 only whole values are allowed, so moving from 12.3 to 40 shows 40.0.
				fractionPart = correctFractionPart(value, fractionPart);
				// setting the decimal part and the fraction part to the marker
				// (TextView).
				float newIndexValue = (float) (value + (fractionPart * 0.1));
				playerIndex.setText(String.valueOf(newIndexValue));
			}
		}, "54");

		// add the list which will pick the fraction part.
		pickerView.addListView(DisplayUtils.convertDipsToPixels(pixelFraction, this), indexFractionAdapter,
				new UiPickerView.ItemSelectorListener() {
					@Override
					public void onItemSelected(View view, Object obj) {
						int value = Integer.valueOf(String.valueOf(obj));
						Log.d("scroll", "index fraction value: " + value);
						// getting the decimal part
						float fraction = (float) (0.1 * value);
						// getting the integer part
						String index = playerIndex.getText().toString();
						// if the text of the marker is empty then we use the
						// hint of the marker
						if ("".equals(index)) {
							index = playerIndex.getHint().toString();
						}
						// Keeps the integer part by truncation: "12.3" becomes 12, and choosing 7
						// shows 12.7.
						float indexValue = Float.valueOf(index) * 10;
						int integerIndexValue = (int) (indexValue / 10);
						// getting the new integer index value
						float res = integerIndexValue + fraction;
						// update the view
						playerIndex.setText(String.valueOf(res));
					}
				}, "5");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are dropped for every request code, so no crop starts and no
		// temp file is deleted.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case INTENT_PICK_FROM_CAMERA:
			cropImage(mImageCaptureUri);
			break;
		case INTENT_CROP_FROM_CAMERA:
			// The cropped bitmap arrives inline in the extras. With no extras, the current picture
			// is left unchanged.
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				playerPic.setImageBitmap(photo);
			}
			// Removes only the file recorded by the last camera capture. Temp files written for
			// contact photos are not tracked by this field.
			if(mImageCaptureUri != null){
				File f = new File(mImageCaptureUri.getPath());            
				if (f.exists()) f.delete();
			}
			break;
		case INTENT_PICK_FROM_GALLERY:
			cropImage(data.getData());
			break; 
		case INTENT_PICK_FROM_CONTACTS:
			Long id = null;
			Long photoId = null;
			ContentResolver cr = getContentResolver();
			// The projection order fixes the column indexes read below: _ID at 0, PHOTO_ID at 1.
			Cursor c = cr.query(data.getData(), new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.PHOTO_ID }, null, null, null);
			try {
				if (c.moveToFirst()) {
					id = c.getLong(0);
					photoId = c.getLong(1);
				}
			} catch (Exception e) {
				Log.e(TAG, "error reading contact data", e);
			} finally {
				c.close();
			}
			// Both ids must be positive. Otherwise there is no photo to load and the picture stays
			// as it was.
			if (id != null && id > 0 && photoId != null && photoId > 0) {
				// now load the photo at the original size and return it
				Bitmap bm = loadContactPhoto(getContentResolver(), id, photoId);
				if (bm != null) {
					// save this bitmap to a temp file and return the result
					// with this Uri
					File file = getTempImageFile();
					// Writes the contact photo as JPEG, matching the image/jpeg type that
					// cropImage sets on the Uri.
					try {
						FileOutputStream out = new FileOutputStream(file);
						bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
						out.close();
						cropImage(Uri.fromFile(file));
					} catch (Exception e) {
						Log.e(TAG, "error writing temp image from contacts", e);
					}
				} 
			} 
			break;
		}
	}

	/**
	 * Tries two sources in turn: the contact's photo stream from its contact Uri, then the raw
	 * PHOTO blob of the data row with photoId. Returns null when both give nothing.
	 */
	public static Bitmap loadContactPhoto(ContentResolver cr, long id,
			long photoId) {
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
		Bitmap bitmap;
		if (input != null) {
			bitmap = BitmapFactory.decodeStream(input);
		} else {
			Log.d(TAG, "first try failed to load photo");
			byte[] photoBytes = null;
			Uri photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
			Cursor c = cr.query(photoUri,
					new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
			try {
				if (c.moveToFirst())
					photoBytes = c.getBlob(0);
			} catch (Exception e) {
				Log.e(TAG, "failed to get photo bytes", e);
			} finally {
				c.close();
			}
			if (photoBytes != null)
				bitmap = BitmapFactory.decodeByteArray(photoBytes, 0,
						photoBytes.length);
			else {
				Log.d(TAG, "second try also failed");
				bitmap = null;
			}
		}
		return bitmap;
	}
	
	/**
	 * Every image source (camera, gallery, contacts) ends here. The result returns as
	 * INTENT_CROP_FROM_CAMERA with a 90x90 square bitmap in the "data" extra, because return-data
	 * is true.
	 */
	private void cropImage(Uri imageUri) {
		//crop the original image
		Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        intent.addCategory(Intent.CATEGORY_SELECTED_ALTERNATIVE);
        intent.setDataAndType (imageUri, "image/jpeg");		 
        intent.putExtra("outputX", 90);
        intent.putExtra("outputY", 90);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, INTENT_CROP_FROM_CAMERA);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// dialog for picking the player picture
		if (id == DIALOG_PICK_PICTURE) {
			CharSequence[] items = getResources().getStringArray(R.array.array_pick_picture);
			dialog = getDialogBuilder().setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						takePictureFromCamera();
					} else if (which == 1){
						// pick photo from gallery
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");								
						startActivityForResult(intent, INTENT_PICK_FROM_GALLERY);
					} else if (which == 2){
						// pick photo from contacts
						Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(intent, INTENT_PICK_FROM_CONTACTS);
					}
				}
			}).create();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	private File getTempImageFile() {
		// The timestamp gives each call a new file name in the external storage root.
		return new File(Environment.getExternalStorageDirectory(), "tmp_contact_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
	}
	protected void takePictureFromCamera(){
		//From camera		
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The Uri is stored before launching because onActivityResult reads it to start cropping
        // once the camera returns.
        mImageCaptureUri = Uri.fromFile(getTempImageFile());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        try {
            intent.putExtra("return-data", true);
            startActivityForResult(intent, INTENT_PICK_FROM_CAMERA);
        } catch (ActivityNotFoundException e) {
        }
	}
	/**
	 * Save player picture to internal data.
	 */
	protected void savePicturePath(){
		// The drawable must be a BitmapDrawable for this cast to succeed. The storage path is
		// joined to "players_data" with no separator, so it has to end with one. The file location
		// and the relative path saved on the player must stay in step: for id 7 and name Ann, both
		// resolve to players_data/7/7_Ann.
		Drawable d = playerPic.getDrawable();
		if(d != null){
			BitmapDrawable bitDraw = (BitmapDrawable)d;
			Bitmap pic = bitDraw.getBitmap();
			
			String p = ((RaldabexApplication) getApplicationContext()).getDataStoragePath();
			File dirFile = new File(p + "players_data" + "/" + player.getId());
			
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File picFile = new File(dirFile, player.getId() + "_" + player.getName());

			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(picFile);
				pic.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				
				// The player is updated only after the file stream opened; if it cannot be opened,
				// the previous image path is kept.
				player.setPathToImage("players_data/" + player.getId() + "/" + player.getId() + "_" + player.getName());
				
				((RaldabexApplication) getApplication()).getRaldabexService().updatePlayer(player, this.getApplicationContext());
				
			} catch (FileNotFoundException e) {
				Log.e("HomePlayersEditScreen", "error while saving player's picture to a file.", e);
			}
		}
	}

	/**
	 * Populate the fraction part list with data.
	 * 
	 * @param integerIndexValue
	 *            platy's integer index part.
	 */
	protected void populateIndexFractionListWithData(int integerIndexValue) {
		// Two blank rows on each side pad the list, as in the other picker lists. This replaces
		// the 0..5 rows the adapter was built with.
		indexFractionAdapter.clear();
		indexFractionAdapter.add("");
		indexFractionAdapter.add("");
		// By default, whole values below 54 allow .0 to .9 and 54 allows only .0. Under EGA the
		// limit is 36, so 36 shows only "0".
		int maxFraction = (integerIndexValue < 54) ? 9 : 0;

		if (getScoreSystem().equals(ScoreSystem.EGA)) {
			maxFraction = integerIndexValue < 36 ? 9 : 0;
		}

		for (int i = 0; i <= maxFraction; i++) {
			indexFractionAdapter.add(String.valueOf(i));
		}
		indexFractionAdapter.add("");
		indexFractionAdapter.add("");
	}

	/**
	 * Populate the tee shot importance list with data.
	 * 
	 * @param sexValue
	 *            label of the selected player sex.
	 */
	protected void populateTeeShotListWithData(String sexValue) {
		teeShotAdapter.clear();
		yellowTeeShotIndex = -1;
		// Compared with the localized "men" label; any other text counts as woman (0), matching
		// the sex codes of SpinnerModel.
		int currSexValue = (sexValue.equals(getString(R.string.men))) ? PlayerSex.MEN : PlayerSex.LADY;

		RaldabexApplication app = (RaldabexApplication) getApplication();
		
		GolfCourse g = app.getRaldabexData().getSelectedGolfCourse();
		List<NetScoreSystem> netScoreList = null;
		if(g != null){
			netScoreList = g.getNetScoreList();
		}
		// Without a selected course or net score list, a single "missing" row for the sex sits
		// between the padding rows.
		if (netScoreList != null) {
			teeShotAdapter.add(SpinnerModel.EMPTY_MODEL);
			teeShotAdapter.add(SpinnerModel.EMPTY_MODEL);
			for (NetScoreSystem net : netScoreList) {
				if (net.getPlayerSex() == currSexValue) {
					SpinnerModel spinnerModel = new SpinnerModel(
							net.getPlayerSex(), net.getPlayerColor(),
							net.getSlopeValue(), net.getSssValue());
					teeShotAdapter.add(spinnerModel);

					// color 2 is the yellow tee shot
					if (spinnerModel.getColor() == DepartColor.YELLOW) {
						// getPosition relies on SpinnerModel.equals, so identical rows resolve to
						// the first. The field is set back to -1 for every new list.
						yellowTeeShotIndex = teeShotAdapter.getPosition(spinnerModel);
					}

				}
			}
			teeShotAdapter.add(SpinnerModel.EMPTY_MODEL);
			teeShotAdapter.add(SpinnerModel.EMPTY_MODEL);
		} else {
			teeShotAdapter.add(SpinnerModel.EMPTY_MODEL);
			teeShotAdapter.add(SpinnerModel.EMPTY_MODEL);
 
			teeShotAdapter
					.add(currSexValue == PlayerSex.LADY ? SpinnerModel.EMPTY_MODEL_LABEL_LADY
							: SpinnerModel.EMPTY_MODEL_LABEL_MAN);
			teeShotAdapter.add(SpinnerModel.EMPTY_MODEL);
			teeShotAdapter.add(SpinnerModel.EMPTY_MODEL);
		}

	}

	/**
	 * set up the tee shot value.
	 */
	protected void setTeeSot() {
		if (getPlayer() != null) {
			for (int i = 0; i < teeShotAdapter.getCount(); i++) {
				final SpinnerModel sm = teeShotAdapter.getItem(i);
				// Selects the first row whose color equals the player's golf depart. With no
				// player or no match, the default is used.
				if (sm.getColor() == getPlayer().getGolfDepart()) {
					pickerView.setSelection(i, 3);
					return;
				}
			}
			// There is no right color match use the default
			setDefaultTeeshot();
		} else {
			setDefaultTeeshot();
		}
	}

	/**
	 * Make sure the fraction part is valid.
	 * @param integerPart index integer part
	 * @param fractionPart index fraction part
	 * @return a valid fraction part
	 */
	public int correctFractionPart(int integerPart, int fractionPart) {
		// The same limits as the fraction list: above 35 under EGA, above 53 otherwise.
		if (integerPart > (getScoreSystem().equals(ScoreSystem.EGA) ? 35 : 53) && fractionPart != 0) {
			return 0;
		}
		return fractionPart;
	}
	
	protected void setDefaultTeeshot() {
		// Position 2 is the first row after the two padding rows.
		pickerView.setSelection(yellowTeeShotIndex == -1 ? 2 : yellowTeeShotIndex, 3);
	}

	/**
	 * Getter of player.
	 * 
	 * @return {@link #player}.
	 */
	public GolfPlayer getPlayer() {
		return player;
	}

	public ScoreSystem getScoreSystem() {
		return scoreSystem;
	}

	/**
	 * SpinnerModel Class used by the spinner and contains the data needed for
	 * this model.
	 * 
	 */
	protected static class SpinnerModel {


		/**
		 * Sex 2 with color -1 marks a blank padding row. The LABEL constants carry sex 0 or 1 with
		 * color -1 and render as "missing". The two variants are told apart only through equals.
		 */
		public static final SpinnerModel EMPTY_MODEL = new SpinnerModel(2, -1, -1, -1);
		public static final SpinnerModel EMPTY_MODEL_DEFAULT = new SpinnerModel(PlayerSex.MEN, DepartColor.YELLOW, -1, -1);
		public static final SpinnerModel EMPTY_MODEL_LABEL_MAN = new SpinnerModel(PlayerSex.MEN, -1, -1, -1);
		public static final SpinnerModel EMPTY_MODEL_LABEL_LADY = new SpinnerModel(PlayerSex.LADY, -1, -1, -1);

		/**
		 * if the value is 0 => the player is a woman. if the value is 1 => the
		 * player is a man. if the value is 2 => empty {@link SpinnerModel}
		 */
		private int sex;
		/**
		 * The color value of the {@link SpinnerModel}.
		 */
		private int color;

		/**
		 * The slope value of the {@link SpinnerModel}. -1 for empty
		 * {@link SpinnerModel} instance.
		 */
		private int slope;

		/**
		 * The sss value of the {@link SpinnerModel}. -1 for empty
		 * {@link SpinnerModel} instance.
		 */
		private float sss;

		/**
		 * Constructor.
		 * 
		 * @param sex
		 *            the sex value of the spinner model.
		 * @param color
		 *            the color of the spinner model.
		 * @param slope
		 *            the slope of the spinner model.
		 * @param sss
		 *            the sss of the spinner model.
		 */
		public SpinnerModel(int sex, int color, int slope, float sss) {
			super();
			this.sex = sex;
			this.color = color;
			this.slope = slope;
			this.sss = sss;
		}

		/**
		 * @see {@link #slope}.
		 * @return {@link #slope}.
		 */
		public int getSlope() {
			return slope;
		}

		/**
		 * @see {@link #sss}.
		 * @return {@link #sss}.
		 */
		public float getSss() {
			return sss;
		}

		/**
		 * @see {@link #sex}.
		 * @return {@link #sex}.
		 */
		public int getSex() {
			return sex;
		}

		/**
		 * @see {@link #color}.
		 * @return {@link #color}.
		 */
		public int getColor() {
			return color;
		}

		/**
		 * All four fields must match, with sss compared by exact float equality, so a real tee row
		 * never equals a placeholder unless its values are all identical.
		 */
		@Override
		public boolean equals(Object o) {
			boolean res = false;
			if (o instanceof SpinnerModel) {
				SpinnerModel model = (SpinnerModel) o;
				res = (color == model.color) && (sex == model.sex)
						&& (slope == model.slope) && (sss == model.sss);
			}
			return res;
		}
	}

	protected static class UiPickerViewIndexHolePartAdapter extends
			ArrayAdapter<String> {
		int gravity;
		Context context;
		LayoutInflater inflater;

		public UiPickerViewIndexHolePartAdapter(Context context, int gravity) {
			super(context, R.layout.ui_picker_list_item, R.id.ui_picker_text_view_id);
			this.context = context;
			this.gravity = gravity;

			// first two empty items just for cosmetics
			add("");
			add("");

			// Integer part runs from 0 to 36 or 54 by country. With 54 the list holds 59 rows,
			// including four padding rows.
			for (int i = 0; i <= getMaxHcpValue(); i++) {
				add(String.valueOf(i));
			}
			// last two empty items just for cosmetics
			add("");
			add("");

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retView = convertView;
			TextViewHolder viewHolder = null;
			if (convertView == null) {
				retView = inflater.inflate(R.layout.ui_picker_list_item, null);
				viewHolder = new TextViewHolder(retView);
				retView.setTag(viewHolder);
			} else {
				viewHolder = (TextViewHolder) retView.getTag();
			}

			TextView label = viewHolder.getLabel();

			// Centered labels get a 6 dip left inset.
			label.setGravity(gravity | Gravity.CENTER_VERTICAL);
			if (gravity == Gravity.CENTER) {
				label.setPadding(
						DisplayUtils.convertDipsToPixels(6.0F, context), 0, 0, 0);
			}

			String item = this.getItem(position);
			label.setText(item);
			return retView;
		}

		public int getMaxHcpValue() {
			// This cast requires the adapter to be built with the application context, not an
			// activity.
			RaldabexData data = ((RaldabexApplication) context).getRaldabexData();
			return CountryUtils.isBelgiumOrSwitzerland(data.getSelectedCountry()) ? 36 : 54;
		}
	}

	protected static class UiPickerViewIndexFractionPartAdapter extends
			ArrayAdapter<String> {
		LayoutInflater inflater;
		int gravity;

		public UiPickerViewIndexFractionPartAdapter(Context context, int gravity) {
			super(context, R.layout.ui_picker_list_item, R.id.ui_picker_text_view_id);
			this.gravity = gravity;

			// first two empty items just for cosmetics
			add("");
			add("");

			// for the fraction part we only need 0 to 5 values (max)
			for (int i = 0; i <= 5; i++) {
				add(String.valueOf(i));
			}

			// last two empty items just for cosmetics
			add("");
			add("");

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retView = convertView;
			TextViewHolder viewHolder = null;
			if (convertView == null) {
				retView = inflater.inflate(R.layout.ui_picker_list_item, null);
				viewHolder = new TextViewHolder(retView);
				retView.setTag(viewHolder);
			} else {
				viewHolder = (TextViewHolder) retView.getTag();
			}

			TextView label = viewHolder.getLabel();

			label.setGravity(gravity | Gravity.CENTER_VERTICAL);
			if (gravity == Gravity.CENTER) {
				label.setPadding(
						DisplayUtils.convertDipsToPixels(6.0F, getContext()), 0,
						0, 0);
			}

			String item = this.getItem(position);
			label.setText(item);
			return retView;
		}
	}

	protected static class UiPickerViewSexAdapter extends
			ArrayAdapter<String> {

		LayoutInflater inflater;
		// for language check
		Context context;

		public UiPickerViewSexAdapter(Context context) {
			super(context, R.layout.ui_picker_list_item, R.id.ui_picker_text_view_id);

			// first two empty items just for cosmetics
			add("");
			add("");

			add(context.getString(R.string.woman));
			add(context.getString(R.string.men));

			// last two empty items just for cosmetics
			add("");
			add("");

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			this.context = context;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retView = convertView;
			TextViewHolder viewHolder = null;
			if (convertView == null) {
				retView = inflater.inflate(R.layout.ui_picker_list_item, null);
				viewHolder = new TextViewHolder(retView);
				retView.setTag(viewHolder);
			} else {
				viewHolder = (TextViewHolder) retView.getTag();
			}

			TextView label = viewHolder.getLabel();
			// check device language in order to
			// set text size accordingly
			String currLanguage = context.getResources().getConfiguration().locale.getLanguage();
			if (currLanguage.equals(Locale.ENGLISH.getLanguage())) {
				label.setTextSize(20);
			} else {
				label.setTextSize(16);
			}

			String item = this.getItem(position);
			label.setText(item);
			return retView;
		}
	}

	protected static class UiPickerViewTeeShotAdapter extends
			ArrayAdapter<SpinnerModel> {

		/**
		 * A layout inflater to inflate xml layouts.
		 */
		LayoutInflater inflater;
		/**
		 * The golf course selected in the application.
		 */
		GolfCourse selectedGolfCourse;

		/**
		 * Constructor.
		 * 
		 * @param context
		 *            the current context.
		 */
		public UiPickerViewTeeShotAdapter(Context context) {
			super(context, R.layout.ui_picker_tee_shot_layout, 
					R.id.ui_picker_tee_shot_label);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			selectedGolfCourse = ((RaldabexApplication) context.getApplicationContext())
					.getRaldabexData().getSelectedGolfCourse();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retView = convertView;
			SexViewHolder viewHolder = null;
			if (convertView == null) {
				retView = inflater.inflate(R.layout.ui_picker_tee_shot_layout, null);
				viewHolder = new SexViewHolder(retView);
				retView.setTag(viewHolder);
			} else {
				viewHolder = (SexViewHolder) retView.getTag();
			}
			
			TextView label = viewHolder.getLabel();
			ImageView imageView = viewHolder.getImageView();
			final SpinnerModel item = this.getItem(position);
			// Padding rows are blank. Placeholder rows show the "missing" text. Other rows show
			// the icon for color 0 to 11, with 2 being yellow.
			if (item.equals(SpinnerModel.EMPTY_MODEL)) {
				label.setText("");
				imageView.setImageDrawable(null);
			} else if (item.equals(SpinnerModel.EMPTY_MODEL_LABEL_LADY) || item.equals(SpinnerModel.EMPTY_MODEL_LABEL_MAN)) {
				label.setText(getContext().getString(R.string.missing));
				imageView.setImageDrawable(null);
			}else {
				label.setText("");
				switch (item.getColor()) {
				case DepartColor.BLACK:
					imageView.setImageResource(R.drawable.player_depart_black);
					break;
				case DepartColor.WHITE:
					imageView.setImageResource(R.drawable.player_depart_white);
					break;
				case DepartColor.YELLOW:
					imageView.setImageResource(R.drawable.player_depart_yellow);
					break;
				case DepartColor.RED:
					imageView.setImageResource(R.drawable.player_depart_red);
					break;
				case DepartColor.BLUE:
					imageView.setImageResource(R.drawable.player_depart_blue);
					break;
				case DepartColor.GOLD:
					imageView.setImageResource(R.drawable.player_depart_gold);
					break;
				case DepartColor.GREEN:
					imageView.setImageResource(R.drawable.player_depart_green);
					break;
				case DepartColor.ORANGE:
					imageView.setImageResource(R.drawable.player_depart_orange);
					break;
				case DepartColor.PINK:
					imageView.setImageResource(R.drawable.player_depart_pink);
					break;
				case DepartColor.SILVER:
					imageView.setImageResource(R.drawable.player_depart_silver);
					break;
				case DepartColor.BROWN:
					imageView.setImageResource(R.drawable.player_depart_brown);
					break;
				case DepartColor.GRAY:
					imageView.setImageResource(R.drawable.player_depart_gray);
					break;
				default:
					break;
				}
			}
			return retView;
		}
	}


protected static class SexViewHolder {

	/**
	 * View being under holder attention.
	 */
	View view;

	/**
	 * TextView containing the label of the spinner item.
	 */
	TextView label;

	/**
	 * ImageView containing the picture of the item in the spinner.
	 */
	ImageView imageView;

	public SexViewHolder(View view) {
		super();
		this.view = view;
	}

	/**
	 * The lookup runs once per row view and is then cached.
	 */
	public TextView getLabel() {
		if (label == null) {
			label = (TextView) view.findViewById(R.id.ui_picker_tee_shot_label);
		}
		return label;
	}

	public ImageView getImageView() {
		if (imageView == null) {
			imageView = (ImageView) view.findViewById(R.id.ui_picker_tee_shot_image);
		}
		return imageView;
	}

}
	
	protected static class TextViewHolder {
		/**
		 * TextView containing the label of the spinner item.
		 */
		TextView label;
		/**
		 * View being under holder attention.
		 */
		View view;
		public TextViewHolder(View view) {
			super();
			this.view = view;
		}
		/**
		 * The lookup runs once per row view and is then cached.
		 */
		public TextView getLabel(){
			if(label == null ){
				label = (TextView) view.findViewById(R.id.ui_picker_text_view_id);
			}
			return label;
		}
	}
}
