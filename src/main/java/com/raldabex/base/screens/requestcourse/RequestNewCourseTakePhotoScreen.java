/*
 * Lets the user take photos for a course request with the camera app and browse them in a grid.
 * Each capture goes to a timestamped "course_pic_" file in a directory under external storage, and
 * on success the file is also copied into the shared MediaStore images collection. Each onResume
 * rescans that directory, decodes downsampled thumbnails into the images list that ImageAdapter
 * serves, and shows the sample and instructions instead of the grid when nothing is found. Tapping
 * a thumbnail opens the matching file in an external image viewer. mCurrentImageUri is kept in the
 * saved state so the capture target survives the activity being recreated while the camera is in
 * front.
 */
package com.raldabex.base.screens.requestcourse;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldabex.base.R;
import com.raldabex.base.component.DynamicTextView;
import com.raldabex.base.screens.TopBarActivity;
import com.raldabex.base.utils.DisplayUtils;
import com.raldabex.base.utils.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RequestNewCourseTakePhotoScreen extends TopBarActivity {

	private static final int MENU_TAKE_PICTURE = Menu.FIRST;
	private static final int PICK_FROM_CAMERA = 100;

	private FrameLayout backBtn;

	private FrameLayout takePhotoBtn;
	private File imagesDir;
	private GridView imageGrid;
	/**
	 * Filled by displayGallery and read by ImageAdapter; index i matches the i-th file of the
	 * directory listing.
	 */
	private List<Bitmap> images = new ArrayList<Bitmap>();
	private ImageView photoSample;
	private TextView photoInstructionsLabel;

	private FileFilter imageFileFilter;
	private DynamicTextView titleLabel;

	/**
	 * URI of the photo directory itself; only its path is used, as the parent of each new capture
	 * file.
	 */
	private Uri mImageCaptureUri;
	/**
	 * Target file of the capture in progress, read back in onActivityResult once the camera
	 * returns.
	 */
	private Uri mCurrentImageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_new_course_take_photo_layout);
		// The activity can be destroyed while the camera app runs, so the pending target is
		// restored here or onActivityResult would have no file to copy.
		if (savedInstanceState != null) {
			mCurrentImageUri = savedInstanceState.getParcelable("current_image_uri");
		}

		titleLabel = (DynamicTextView)findViewById(R.id.take_photo_label);
		titleLabel.setText(getString(R.string.take_photo));
		
		photoInstructionsLabel = (TextView)findViewById(R.id.request_new_course_photo_instructions);
		photoSample = (ImageView) findViewById(R.id.request_new_course_photo_sample);

		takePhotoBtn = (FrameLayout) findViewById(R.id.request_new_course_take_photo_launch_camera);
		takePhotoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePictureFromCamera();
			}
		});
		
		// Only files with this prefix count as photos, so other files in the shared directory stay
		// out of the grid.
		imageFileFilter = new FileFilter() {
			public boolean accept(File file) {
				if(file.getName().startsWith("course_pic_")){
					return true;
				}else{
					return false;
				}
			}
		};

		// The result of rootExternal is appended straight to the storage path, so it must start
		// with a path separator.
		imagesDir = new File(Environment.getExternalStorageDirectory()
				.getPath() + FileUtils.rootExternal(this));
		
		

		// The directory must exist before its URI is taken and before the camera is asked to write
		// into it.
		if (!imagesDir.exists()) {
			imagesDir.mkdirs();
		}
		
		mImageCaptureUri =Uri.fromFile(imagesDir);

		imageGrid = (GridView) findViewById(R.id.request_new_course_photo_view);
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The position indexes a fresh listing, so it matches the grid only while the
				// directory still holds the same files in the same order as when displayGallery
				// ran.
				File[] allFiles = imagesDir.listFiles(imageFileFilter);
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(allFiles[position]), "image/*");
				startActivity(intent); 
			}
		});

		backBtn = (FrameLayout) findViewById(R.id.request_new_course_take_photo_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});

	}
	
	/**
	 * Rebuilds the thumbnail list from disk on every call, which picks up photos taken since the
	 * last resume.
	 */
	private void displayGallery(){
		
		images.clear();
		
		File[] allFiles = imagesDir.listFiles(imageFileFilter);
		if(allFiles != null){
			for (File file : allFiles) {
				Bitmap image = decodeFile(file);
				// A null from decodeFile is still added, so list positions stay aligned with the
				// file listing.
				images.add(image);
			}
		}
		
		if (images.isEmpty()) {
			photoInstructionsLabel.setVisibility(View.VISIBLE);
			photoSample.setVisibility(View.VISIBLE);
			imageGrid.setVisibility(View.INVISIBLE);
		} else {
			photoSample.setVisibility(View.INVISIBLE);
			photoInstructionsLabel.setVisibility(View.INVISIBLE);
			imageGrid.setVisibility(View.VISIBLE);
			// A new adapter is set each time so the grid reflects the rebuilt list.
			imageGrid.setAdapter(new ImageAdapter(getApplicationContext()));
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here covers both first display and the return from the camera or image
		// viewer.
		displayGallery();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("current_image_uri", mCurrentImageUri);
	}

	private void takePictureFromCamera() {
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// Names have one-second resolution, so two captures in the same second share a file name.
		SimpleDateFormat formatter = new SimpleDateFormat("HH_mm_ss_dd_MM_yyy");
		Calendar calendar = Calendar.getInstance();
		String photoFileName = "course_pic_" + formatter.format(calendar.getTime()) + ".jpg";
		mCurrentImageUri = Uri.fromFile(new File(mImageCaptureUri.getPath(),photoFileName));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentImageUri);
		try {
			intent.putExtra("return-data", true);
			// If no app handles the capture intent, the exception is swallowed and the tap does
			// nothing.
			startActivityForResult(intent, PICK_FROM_CAMERA);
		} catch (ActivityNotFoundException e) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture is ignored, so nothing is copied to the MediaStore.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICK_FROM_CAMERA:

				// The file is copied as it is, so the photo is never decoded whole into memory.
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				try {
					// Creates an empty JPEG entry in the shared images collection; an exception
					// from this or from the copy leaves the photo only in imagesDir.
					Uri image = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					FileUtils.copyFiles(new FileInputStream(mCurrentImageUri.getPath()), getContentResolver().openOutputStream(image));
				} catch (Exception e) {

				}

				break;

			}
		}
	}

	/**
	 * Serves the cached bitmaps; getItem and getItemId carry no data because the click handler
	 * only needs the position.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context localContext) {
			context = localContext;
		}

		public int getCount() {
			return images.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView pictureView;
			// Recycled cells keep their size and styling, so only new ImageViews are set up.
			if (convertView == null) {
				pictureView = new ImageView(context);
				// Each cell is a 90 dip square, center-cropped so thumbnails of any aspect ratio
				// fill it.
				int dimen = DisplayUtils.convertDipsToPixels(90,getApplicationContext());
				pictureView.setLayoutParams(new AbsListView.LayoutParams(dimen,dimen));
				pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				pictureView.setPadding(8, 8, 8, 8);
			} else {
				pictureView = (ImageView) convertView;
			}
			pictureView.setImageBitmap(images.get(position));
			return pictureView;
		}
	}

	/**
	 * Reads the image bounds first, then decodes a downsampled copy, so the full-size photo is
	 * never held in memory; returns null on an I/O failure.
	 */
	private Bitmap decodeFile(File file) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream stream = new FileInputStream(file);
			BitmapFactory.decodeStream(stream, null, o);
			stream.close();
			final int REQUIRED_SIZE = 300;
			int scale = 1;
			// Downsample by a power of two so the larger side ends up near REQUIRED_SIZE
			if (o.outHeight > REQUIRED_SIZE || o.outWidth > REQUIRED_SIZE) {
				scale = (int) Math
						.pow(2,
								(int) Math.round(Math.log(REQUIRED_SIZE
										/ (double) Math.max(o.outHeight,
												o.outWidth))
										/ Math.log(0.5)));
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			stream = new FileInputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(stream, null, o2);
			stream.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
	
	

}
