/*
 * Details screen for the golf course selected in the application's RaldabexData, showing its name,
 * favourite toggle, address, phone, website, times and green fee. onCreate caches the course,
 * country, service and FromSatView flag. onResume fills the views, starts MapLocalService to
 * download the map when not coming from the satellite view, and applies the country's score
 * system. Clicks toggle the favourite, open the route, dialer or browser, or move on to player
 * assignment when the course status allows. Closing either just finishes, when coming from the
 * satellite view, or stops the map service and returns to golf selection. If no course is
 * selected, an error dialog appears and its dismissal closes the screen.
 */
package com.raldabex.base.screens.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.component.DynamicTextView;
import com.raldabex.base.log.Loger;
import com.raldabex.base.model.Country;
import com.raldabex.base.model.CourseStatuses;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.ScoreSystem;
import com.raldabex.base.screens.TopBarActivity;
import com.raldabex.base.screens.golfselection.GolfSelectionScreen;
import com.raldabex.base.screens.players.AssignPlayerScreen;
import com.raldabex.base.service.MapLocalService;
import com.raldabex.base.service.RaldabexService;
import com.raldabex.base.service.gps.GpsReceiver;
import com.raldabex.base.utils.CountryUtils;
import com.raldabex.base.utils.CourseUtils;

public class DetailsScreenNewDesign extends TopBarActivity implements
		View.OnClickListener {

	/**
	 * Log tag used by every Log call in this class.
	 */
	protected static final String TAG = DetailsScreenNewDesign.class
			.getSimpleName();

	private FrameLayout goButton;

	private Button favouriteOnOff;

	protected RaldabexService service;

	private GolfCourse currentGolfCourse;

	private String courseStatusMessage;

	private Country currentCountry;

	/**
	 * Set from the FromSatView intent extra. When true, the Go button is hidden, no map download
	 * starts and onClose only finishes.
	 */
	private boolean fromSatView;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// When the activity is already finishing here, no views are inflated and no listeners are
		// attached.
		if (!isFinishing()) {
			setContentView(R.layout.details_screen_new_design);
			service = ((RaldabexApplication) getApplication())
					.getRaldabexService();

			fromSatView = getIntent().getBooleanExtra(
					"com.raldabex.base.screens.details.FromSatView", false);

			RaldabexData raldabexData = ((RaldabexApplication) getApplication())
					.getRaldabexData();
			currentGolfCourse = raldabexData.getSelectedGolfCourse();
			currentCountry = raldabexData.getSelectedCountry();

			// The title falls back to " ... " when no course is selected; onResume then shows the
			// error dialog.
			String courseName = (currentGolfCourse != null) ? currentGolfCourse
					.getName() : " ... ";
			DynamicTextView t = (DynamicTextView) findViewById(R.id.golf_details);
			t.setText(courseName);
			t.setTypeFace(Typeface.DEFAULT);
			t.setTextSize(22);

			goButton = (FrameLayout) findViewById(R.id.details_screen_go_btn);
			goButton.setOnClickListener(this);

			findViewById(R.id.golf_selection_screen_rtrn_btn)
					.setOnClickListener(this);

			favouriteOnOff = (Button) findViewById(R.id.btnFavorite);
			favouriteOnOff.setOnClickListener(this);
			findViewById(R.id.btngolf_details).setOnClickListener(this);
			findViewById(R.id.btnPhone).setOnClickListener(this);
			findViewById(R.id.btnWeb).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (currentGolfCourse == null) {
			Loger.e("currentGolfCourse is null from method DetailsScreen.onResume()");
			// course-not-found dialog
			showDialog(DIALOG_ERROR_MESSAGE);
		} else {
			// The map download is requested only outside the satellite-view flow; in that flow the
			// Go button is hidden instead.
			if (!fromSatView) {
				checkGolfcourseMapData();
			} else {
				goButton.setVisibility(View.INVISIBLE);
			}

			// The favourite state is re-read on each resume. A favourite gets the blue background,
			// white text and "on"; otherwise it gets grey, dark gray and "off".
			boolean isFavourite = ((RaldabexApplication) getApplication())
					.getRaldabexService().isFavouriteGames(currentGolfCourse,
							getApplicationContext());
			favouriteOnOff
					.setBackgroundResource(isFavourite ? R.drawable.details_btn_blue_selector
							: R.drawable.details_btn_grey_selector);
			favouriteOnOff.setTextColor(isFavourite ? Color.WHITE : Color.DKGRAY);
			favouriteOnOff.setText(getString(isFavourite ? R.string.on : R.string.off));

			Button address = (Button) findViewById(R.id.btngolf_details);
			address.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
			updateHelper(address, CourseUtils.getAddress(currentGolfCourse,currentCountry),
					R.drawable.details_screen_address);

			Button phone = (Button) findViewById(R.id.btnPhone);
			updateHelper(phone, CourseUtils.getPhone(currentGolfCourse,currentCountry), R.drawable.details_screen_phone);

			Button web = (Button) findViewById(R.id.btnWeb);
			updateHelper(web, currentGolfCourse.getWebiste(),R.drawable.details_screen_web);

			Button clock = (Button) findViewById(R.id.btnClock);
			clock.setText(currentGolfCourse.getTime());

			Button cash = (Button) findViewById(R.id.btnCash);
			cash.setText(currentGolfCourse.getGreenfee());

			// Any failure in looking up the country or selecting its score system is caught and
			// logged, so the rest of the screen still shows.
			try {

				Country country = service.findCountryById(currentGolfCourse
						.getCountryId());
				ScoreSystem scoreSystem = CountryUtils
						.getCountryScoreSystem(country);

				scoreSystem.select(this);
			} catch (Exception e) {
				Log.e(TAG, "Exception on scoreSystem selection + "
						+ e.toString());
			}

		}
	}

	/**
	 * With non-empty text, the button shows the text, becomes clickable and gets the given icon on
	 * the left and a blue arrow on the right. With null or "", it is made unclickable, shows only
	 * the left icon and keeps its previous text.
	 */
	private void updateHelper(Button btn, String txt, int id) {
		if (txt != null && txt.length() > 0) {
			btn.setText(txt);
			btn.setClickable(true);
			btn.setCompoundDrawablesWithIntrinsicBounds(id, 0,
					R.drawable.button_arrow_blue, 0);
		} else {
			btn.setClickable(false);
			btn.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
		}
	}

	/**
	 * Reads the selected course from RaldabexData again rather than the cached field. Returns
	 * false when no course is selected, or when the status is PARS_MISSING, which also stores the
	 * status description and shows the status dialog. Any other status returns true.
	 */
	private boolean courseIsValid() {
		RaldabexApplication theApp = (RaldabexApplication) getApplication();
		RaldabexData raldabexData = theApp.getRaldabexData();

		// Check the current course status
		GolfCourse selectedGolfCourse = raldabexData.getSelectedGolfCourse();
		if (selectedGolfCourse != null) {
			CourseStatuses courseStatus = selectedGolfCourse.getCourseStatus();

			if (courseStatus == CourseStatuses.PARS_MISSING) {
				courseStatusMessage = courseStatus.getDescription(this);
				// course status dialog
				showDialog(DIALOG_SHOW_COURSE_STATUS);
				return false;
			} 
			return true;
		}
		return false;
	}

	/**
	 * Launch MapLocalService to download the course map.
	 */
	private void checkGolfcourseMapData() {

		// onClose stops this same service when returning to golf selection.
		Intent i = new Intent(this, MapLocalService.class);
		i.putExtra("com.raldabex.base.screens.details.DownloadMap", true);
		startService(i);
	}

	public void onClick(View view) {
		// Flips the stored favourite state, then asks the service again instead of assuming the
		// flip worked, so the button always shows what the service reports.
		if (view.getId() == R.id.btnFavorite) {
			RaldabexService raldabexService = ((RaldabexApplication) this
					.getApplication()).getRaldabexService();
			boolean isFavourite = raldabexService.isFavouriteGames(
					currentGolfCourse, this.getApplicationContext());
			if (isFavourite) {
				raldabexService.removeFromFavourite(currentGolfCourse, this
						.getApplicationContext());
			} else {
				raldabexService.addToFavourite(currentGolfCourse, this
						.getApplicationContext());
			}

			isFavourite = raldabexService.isFavouriteGames(currentGolfCourse,
					this.getApplicationContext());
			favouriteOnOff
					.setBackgroundResource(isFavourite ? R.drawable.details_btn_blue_selector
							: R.drawable.details_btn_grey_selector);
			
			favouriteOnOff.setTextColor(isFavourite ? Color.WHITE : Color.DKGRAY);
			
			favouriteOnOff.setText(getString(isFavourite ? R.string.on : R.string.off));
		} else if (view.getId() == R.id.btngolf_details) {
			// The route screen opens only for a non-empty address and when GpsReceiver already has
			// a location; otherwise a no-GPS toast appears.
			if (currentGolfCourse != null
					&& currentGolfCourse.getAddress() != null) {
				String address = currentGolfCourse.getAddress().toString();
				if (address != null && address.length() > 0) {
					try {
						Location userLoc = GpsReceiver.getInstance().getCurrentLocation();
						if (userLoc == null) {
							Log.d(TAG, "No satellite cover.");
							Toast.makeText(this,
									getString(R.string.no_gps_cover),
									Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(this, AddressRoute.class);
							startActivity(intent);
						}
					} catch (Exception e) {
						errorHelper(e, "Can't show golf_details: " + address);
					}
				}
			}
		} else if (view.getId() == R.id.btnPhone) {
			if (currentGolfCourse != null) {
				String phone = currentGolfCourse.getPhone();
				if (phone != null && phone.length() > 0) {
					try {
						// ACTION_DIAL with a "tel:" URI opens the dialer with the number filled
						// in, without placing the call.
						Intent intent_phone = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + phone));
						startActivity(intent_phone);
					} catch (Exception e) {
						errorHelper(e, "Can't call number: " + phone);
					}
				}
			}
		} else if (view.getId() == R.id.btnWeb) {
			if (currentGolfCourse != null) {
				String site = currentGolfCourse.getWebiste();
				if (site != null && site.length() > 0) {
					// An exception from startActivity, such as no app handling the URI, is logged
					// and shown as a toast by errorHelper.
					try {
						Intent intent_site = new Intent(Intent.ACTION_VIEW,
								Uri.parse(site));
						startActivity(intent_site);
					} catch (Exception e) {
						errorHelper(e, "Can't open site: " + site);
					}
				}
			}
		} else if (view.getId() == R.id.golf_selection_screen_rtrn_btn) {
			onClose();
		}

		else if (view.getId() == R.id.details_screen_go_btn) {
			// finish comes before startActivity so this screen does not stay on the back stack
			// behind player assignment.
			if (courseIsValid()) {
				finish();
				startActivity(new Intent(this, AssignPlayerScreen.class));
			}
		}
	}

	/**
	 * Logs the message, then the exception's message, and shows the message as a short toast.
	 */
	private void errorHelper(Exception e, String m) {
		Log.e(TAG, m);
		Log.e(TAG, e.getMessage());
		Toast.makeText(this, m, Toast.LENGTH_SHORT).show();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handeled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back goes through onClose, the same path as the return button.
			onClose();
			handeled = true;
			break;
		default:
			handeled = super.onKeyDown(keyCode, event);
			break;
		}
		return handeled;
	}

	/**
	 * Both branches finish. Outside the satellite-view flow, the map download service is also
	 * stopped and the golf selection screen is started.
	 */
	private void onClose() {
		if(fromSatView){
			finish();
		} else {
			finish();
			Intent intent = new Intent(this,MapLocalService.class);
			stopService(intent);
			startActivity(new Intent(this, GolfSelectionScreen.class));			
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// onPrepareDialog runs each time a managed dialog is shown, so the status message set here
		// always matches the latest courseStatusMessage, even though the dialog is created once.
		if (id == DIALOG_SHOW_COURSE_STATUS) {
			((AlertDialog) dialog).setMessage(courseStatusMessage);
		}
		else if( id == DIALOG_ERROR_MESSAGE){
			((AlertDialog)dialog).setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					onClose();
				}
			});
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only the course status dialog is built here. Other ids, including DIALOG_ERROR_MESSAGE,
		// come from the superclass, and onPrepareDialog casts its result to AlertDialog.
		return (id == DIALOG_SHOW_COURSE_STATUS) ? createDialogMessage(courseStatusMessage)
				: super.onCreateDialog(id);
	}
}
