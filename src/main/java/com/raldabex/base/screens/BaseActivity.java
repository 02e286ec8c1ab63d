/*
 * Base class for the app's screens. It gives each screen the application-wide data object and
 * service, the private preferences file, and a set of AlertDialog factories. In onCreate it checks
 * whether the shared data was just restored; if so it reloads the service, starts the GPS receiver
 * when that receiver is a SkyhookReceiver, and clears the flag. Dialogs go through the legacy
 * showDialog/onCreateDialog path keyed by the DIALOG_ constants, and every builder comes from
 * getDialogBuilder. Some dialogs lead to navigation: picking a start hole calls
 * nextSatViewActivity, which either opens the map view or shows the bad-map-status dialog.
 */
package com.raldabex.base.screens;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldabex.base.AppStoreName;
import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.core.tasks.ServiceLoadingTask;
import com.raldabex.base.log.Loger;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.screens.mapview.MapViewActivity;
import com.raldabex.base.screens.mapview.NoSatViewActivity;
import com.raldabex.base.service.RaldabexService;
import com.raldabex.base.service.gps.GpsReceiver;
import com.raldabex.base.service.gps.SkyhookReceiver;
import com.raldabex.base.utils.DisplayUtils;
import com.raldabex.base.utils.DistanceUtils;
import com.raldabex.base.utils.EmailUtils;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;

public abstract class BaseActivity extends CapptainActivity {

    // DIALOG
    public static final int DIALOG_ACTIVATION_LICENSE = 100;
    public static final int DIALOG_ACTIVATION_RETRY = 101;
    public static final int DIALOG_APP_NOT_LICENSED = 102;
    public static final int DIALOG_APP_UP_TO_DATE = 103;
    public static final int DIALOG_APP_UPDATE_AVAILABLE = 104;
    public static final int DIALOG_APPLICATION_UPDATE_AVAILABLE = 105;
    public static final int DIALOG_ASK_DELETE = 106;
    public static final int DIALOG_ASK_GAME_TYPE = 107;
    public static final int DIALOG_ASK_HOLE = 108;
    public static final int DIALOG_ASK_SAVE = 109;
    public static final int DIALOG_BAD_MAP_STATUS = 110;
    public static final int DIALOG_ERROR_MESSAGE = 111;
    public static final int DIALOG_EXIT = 112;
    public static final int DIALOG_FREE_VERSION = 113;
    public static final int DIALOG_LICENSE_EXPIRED = 114;
    public static final int DIALOG_MAP_STATUS_COMING_SOON = 115;
    public static final int DIALOG_SHOW_ACTIONS = 116;
    public static final int DIALOG_SHOW_COURSE_STATUS = 117;
    public static final int DIALOG_BAD_HOLE_DATA = 118;
    protected static final int DIALOG_RATE_APP = 119;
    protected static final int DIALOG_PICK_PICTURE = 120;
	protected static final int DIALOG_CHANGE_DATE = 122;
    
    // end DIALOG

    protected static final String INTENT_EXTRA_SHOW_SHOT_TRACKING = "showShotTracking";
    protected static final String INTENT_EXTRA_SELECTED_CLUB_ID = "selectedClubId";
    protected static final String INTENT_EXTRA_SHOT_ID = "shotId";
    protected static final String INTENT_EXTRA_HOLE_INDEX = "holeIndex";
    /**
     * Holds the same key that nextSatViewActivity writes by hand as "courseId" in its session
     * event bundle.
     */
    public static final String INTENT_EXTRA_COURSE_ID = "courseId";
    public static final String INTENT_EXTRA_COUNTRY_ID = "countryId";
    protected static final String INTENT_EXTRA_RECT_EDIT = "editRect";
    protected static final String INTENT_EXTRA_RECT_INFO = "infoRect";
    protected static final String INTENT_EXTRA_RECT_VIEW_SHOTS = "viewShotsRect";
    protected static final String INTENT_EXTRA_RECT_CLUB = "clubRect";
    protected static final String INTENT_EXTRA_ONE_BUTTON = "oneButton";

    protected static final String INTENT_EXTRA_RECT_TRACK_SHOT = "trackShotRect";
    protected static final String INTENT_EXTRA_DISTANCE = "distance";

    // Request codes
    public static final int REQUEST_SCORE_CARD = 200;
    /**
     * Request codes start at 200, so they do not overlap the dialog ids, which start at 100.
     */
    public static final int REQUEST_CLUB_BAG = 201;
    public static final int REQUEST_EDIT_SCORE = 202;
    public static final int REQUEST_ASSIGN_PLAYERS = 203;
    public static final int REQUEST_TRACK_SHOT_HELP = 204;
    public static final int REQUEST_SHOT_CLUB = 205;
    public static final int REQUEST_MOVED_SHOT_CLUB = 206;
    // Result codes
    protected static int RESULT_SCORE_CHANGED = 110;

    /**
     * Never assigned in this class, so getActivityHandler returns null unless a subclass sets it.
     */
    protected Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The shared data can be null here, so it is checked before the restored flag is read.
    	if(getData() != null ) {
    		if (getData().isJustRestored()) {
    			onDataRestored();
    			// The flag lives on the application-wide data, not on this activity. Clearing it
    			// means only the first screen created after a restore reloads the service and
    			// receiver.
    			getData().setJustRestored(false);
    		}
    	}
    }
    
    /**
     * A subclass can override this hook. The task receives this activity and the application as
     * its two parameters.
     */
    protected void onDataRestored(){
    	// Load service
		new ServiceLoadingTask().execute(this, (RaldabexApplication) this.getApplication());
		// Start GPS receiver if needed.
		final GpsReceiver receiver = GpsReceiver.getInstance();
		// Only a receiver of the SkyhookReceiver type is started here; any other receiver type
		// returned by getInstance is left as it is.
		if (receiver instanceof SkyhookReceiver) {
			receiver.start(this);
		}
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The application-wide data writes itself through its own saveState, apart from the
        // Bundle; getData is not null-checked here as it is in onCreate.
        getData().saveState(this);
    }

    protected SharedPreferences getPreferences() {
        // RotationActivity and the update dialog open the same preference file name directly, so
        // all three share one store.
        return getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
    }

    public int getPrefMeasure() {
        SharedPreferences prefs = getPreferences();
        // The key is the text of the distances string resource, and 1 is returned when the user
        // has never chosen a unit.
        return prefs.getInt(getString(R.string.distances), 1);
    }

    public String getMeasureUnitStr(final int measure) {
        return DistanceUtils.measureUnitStr(measure, this);
    }

    public String getPrefMeasureUnitStr() {
        return getMeasureUnitStr(getPrefMeasure());
    }

    public RaldabexData getData() {
        // The cast requires the application object to be a RaldabexApplication; any other class
        // throws ClassCastException.
        return ((RaldabexApplication) getApplication()).getRaldabexData();
    }

    public RaldabexService getService() {
        return ((RaldabexApplication) getApplication()).getRaldabexService();
    }

    protected boolean isServiceRunning(Class<? extends Service> clazz) {
        final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no limit on the list, and the check compares fully qualified
        // class names.
        for (RunningServiceInfo rsi : am.getRunningServices(Integer.MAX_VALUE)) {
            if (clazz.getName().equals(rsi.service.getClassName()))
                return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // BEGIN Dialog
    protected final AlertDialog.Builder getDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    protected final AlertDialog.Builder getDialogBuilder() {
        // Uses the activity itself as the dialog context.
        return getDialogBuilder(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // For an id with no case below, such as DIALOG_EXIT or DIALOG_ASK_DELETE, dialog stays
        // null and that null is returned.
        AlertDialog dialog = null;
        switch (id) {
            case DIALOG_ASK_HOLE:
                dialog = createDialogAskHole();
                break;
            case DIALOG_ERROR_MESSAGE:
                dialog = createDialogErrorMessage();
                break;
            case DIALOG_FREE_VERSION:
                dialog = createDialogFreeVersion();
                break;
            case DIALOG_APP_UP_TO_DATE:
                dialog = createDialogAppUpToDate();
                break;
            case DIALOG_APP_UPDATE_AVAILABLE:
                dialog = createDialogAppUpdateAvailable();
                break;
            case DIALOG_APPLICATION_UPDATE_AVAILABLE:
                dialog = createDialogAppicationUpdateAvailable();
                break;
            case DIALOG_BAD_MAP_STATUS:
                dialog = createDialogBadMapStatus();
                break;
            case DIALOG_BAD_HOLE_DATA:
                dialog = createDialogBadHoleMessage();
                break;
		case DIALOG_RATE_APP:
				dialog = createDialogRateApp();
				break;
        }
        return dialog;
    }

    // AlertDialog
    protected final AlertDialog createDialogAppUpToDate() {
        // The OK button has a null listener, so pressing it only closes the dialog, and back can
        // also dismiss it.
        return getDialogBuilder().setTitle(R.string.update).setMessage(R.string.using_latest_version)
                .setCancelable(true).setPositiveButton(R.string.ok, null).create();
    }

    protected final AlertDialog createDialogAppUpdateAvailable() {

        // Not cancelable, so the user must press Download or Cancel. Download opens the URL only
        // while the data still reports an update; otherwise the press just closes the dialog.
        return getDialogBuilder().setTitle(R.string.update).setMessage(R.string.new_version_available)
                .setCancelable(false)
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        RaldabexData dt = ((RaldabexApplication) getApplication()).getRaldabexData();
                        boolean canContinueDownload = false;
                        if (dt.isApplicationUpdateAvailable()) {
                            canContinueDownload = true;
                        }
                        if (canContinueDownload) {
                            // The URL from the data is parsed and handed to whichever app handles
                            // ACTION_VIEW for it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dt.getApplicationUpdateURL()));
                            startActivity(intent);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).create();
    }

    protected final AlertDialog createConfirmDialog(final int msgRes, final int titleRes,
            final int positiveButtonTextRes, final int negativeButtonTextRes, final DialogInterface.OnClickListener positiveListener,
            final OnClickListener negativeListener) {
        // setCancelable(false) forces a choice between the two supplied buttons; either listener
        // may be null to just close.
        return getDialogBuilder().setTitle(titleRes).setMessage(msgRes).setCancelable(false)
                .setPositiveButton(positiveButtonTextRes, positiveListener)
                .setNegativeButton(negativeButtonTextRes, negativeListener).create();
    }

    protected final AlertDialog createDialogAppicationUpdateAvailable() {

        // Same download behaviour as createDialogAppUpdateAvailable, but here Cancel also turns
        // off future automatic update checks.
        return getDialogBuilder().setTitle(R.string.update).setMessage(R.string.new_version_available)
                .setCancelable(false)
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        RaldabexData dt = ((RaldabexApplication) getApplication()).getRaldabexData();
                        boolean canContinueDownload = false;
                        if (dt.isApplicationUpdateAvailable()) {
                            canContinueDownload = true;
                        }
                        if (canContinueDownload) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dt.getApplicationUpdateURL()));
                            startActivity(intent);
                        }
                    }
                }).setNegativeButton(R.string.cancel, new OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Disable automatic update checks
                        SharedPreferences prefs = getSharedPreferences("raldabex_preferences",
                                Context.MODE_PRIVATE);
                        // commit writes the flag synchronously, so it is already stored when the
                        // toast tells the user to check for updates manually.
                        prefs.edit().putBoolean("need_to_check_application_updates", false).commit();
                        Toast.makeText(getApplicationContext(), R.string.manually_check_updates, Toast.LENGTH_LONG)
                                .show();

                    }
                }).create();
    }

    /**
     * Builds an {@link AlertDialog} for deleting.
     * 
     * @param msg
     * @param positive
     * @return {@link AlertDialog} for delete action.
     */
    public final AlertDialog createDialogAskDelete(final String msg, final DialogInterface.OnClickListener positive) {

        // msg is substituted into the localized template, so the template must hold one format
        // placeholder for it.
        String message = String.format(getString(R.string.this_game_will_be_deleted), msg);

        return getDialogBuilder().setIcon(android.R.drawable.ic_menu_delete).setTitle(R.string.delete)
                .setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.ok, positive)
                .setNegativeButton(R.string.cancel, new OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        // cancel, unlike dismiss, also fires any cancel listener attached to the
                        // dialog.
                        dialog.cancel();
                    }
                }).create();
    }

    /**
     * Starts the next activity.
     * <p />
     * Starts the satellite view activity, or shows the bad map status dialog.
     * 
     * @see #createDialogBadMapStatus()
     */
    protected void nextSatViewActivity() {

        final RaldabexData md = ((RaldabexApplication) getApplication()).getRaldabexData();
        final GolfCourse g = md.getSelectedGolfCourse();
        // A missing selected course goes to the else branch, just like a course flagged as having
        // a bad map.
        if (g != null && !g.isBadMapOnGTool()) {
            // The activity is finished before the map view starts, so back does not return to this
            // screen.
            finish();
            startActivity(new Intent(this, MapViewActivity.class)); // MapViewActivity

            Bundle bundle = new Bundle();
            bundle.putLong("courseId", g.getId());
            bundle.putString("courseName", g.getEngName());
            // Sends a session event named new_game with the course id and English name through the
            // agent from the parent activity.
            getCapptainAgent().sendSessionEvent("new_game", bundle);
        } else {
            showDialog(DIALOG_BAD_MAP_STATUS);
        }
    }

    /**
     * Dialog for choosing Front or Back nine.
     * 
     * @return askHole dialog.
     */
    protected final AlertDialog createDialogAskHole() {
        // Item positions in this resource array decide the start hole in the listener below.
        CharSequence[] items = getResources().getStringArray(R.array.array_choose_holes);

        return getDialogBuilder().setTitle(R.string.choose_start_hole)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        RaldabexData md = ((RaldabexApplication) getApplication())
                                .getRaldabexData();

                        // Position 0 starts at hole index 0 and position 1 at index 9. Any other
                        // position leaves the index unchanged but still goes on to
                        // nextSatViewActivity.
                        if (which == 0) {
                            md.setHoleIndex(0);
                        } else if (which == 1) {
                            md.setHoleIndex(9);
                        }
                        nextSatViewActivity();
                    }
                }).setCancelable(false).create();
    }

    /**
     * get the reason why golf course has a bad status.
     * 
     * @return
     */
    protected final AlertDialog createDialogBadMapStatus() {
        RaldabexData md = ((RaldabexApplication) getApplication()).getRaldabexData();
        final GolfCourse g = md.getSelectedGolfCourse();
        String s;
        if (g != null) {
            // The course status supplies its own localized explanation, using this activity as the
            // context.
            s = g.getCourseStatus().getDescription(this);
        } else {
            // With no course selected, the message joins the error string, "! " and the
            // not-selected text.
            s = getString(R.string.error) + "! " + getString(R.string.err_gc_not_sel);
        }

        // Only the OK button leads to the no-satellite screen; closing the dialog another way
        // stays on this screen.
        AlertDialog ad = getDialogBuilder().setMessage(s)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    // The activity finishes first, so back from NoSatViewActivity does not return
                    // here.
                    finish();
                    startActivity(new Intent(BaseActivity.this, NoSatViewActivity.class));
                }
        }).create();

        return ad;
    }

    /**
     * Default message for errors.
     * 
     * @return {@link AlertDialog} with the error message.
     */
    protected final AlertDialog createDialogErrorMessage() {
        // The array needs at least two entries: index 0 is the title and index 1 the message.
        String[] values = getResources().getStringArray(R.array.error_dialog_msg);

        return getDialogBuilder().setTitle(values[0]).setMessage(values[1])
                .setPositiveButton(R.string.ok, null).create();
    }

    /**
     * Dialog message for free version.
     * 
     * @return {@link AlertDialog} offering the full version.
     */
    protected final AlertDialog createDialogFreeVersion() {
        return getDialogBuilder().setTitle(R.string.free_version)
                .setMessage(R.string.did_you_enjoy_full_version)
                .setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        Intent intent;

                        // The default URL points to the Android market listing. It is replaced
                        // only when the application reports the store enum value checked below.
                        String url = "http://market.android.com/details?id=com.raldabex.app";
                        // Here the application context, not getApplication, is cast to
                        // RaldabexApplication to read the store.
                        if ((((RaldabexApplication) getApplicationContext()).getStore())
                                .equals(AppStoreName.Amazon)) {
                            url = "http://www.amazon.com/gp/mas/dl/android?p=com.raldabex.app";
                        }

                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        BaseActivity.this.startActivity(intent);
                    }
                }).setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // No action needed
                    }
                }).create();
    }

    /**
     * Dialog message handling.
     * 
     * @param message message to show in the dialog.
     * @return {@link AlertDialog} with the defined message.
     */
    protected final AlertDialog createDialogMessage(final String message) {
        return getDialogBuilder().setMessage(message)
                .setPositiveButton(R.string.ok, null).create();
    }

    /**
     * Dialog message for warnings caused by missing information.
     * 
     * @param message message to show in the dialog.
     * @return {@link AlertDialog} with the defined message.
     */
    protected final AlertDialog createDialogMissingInfo(final String message) {
        // The array needs three entries. The middle one is replaced by message, so the dialog
        // shows the first entry, the caller's text in red, and the third entry.
        String[] values = getResources().getStringArray(R.array.missing_info_dialog_msg);
        values[1] = message;

        LinearLayout enclosingLayout = new LinearLayout(this);
        enclosingLayout.setOrientation(LinearLayout.VERTICAL);

        // Padding of 7 dp, turned into pixels for this screen, is applied to each text row.
        int p = DisplayUtils.convertDipsToPixels(7.0f, this);
        for (int i = 0; i < 3; i++) {
            TextView text = new TextView(this);
            text.setPadding(p, p, p, p);
            text.setGravity(Gravity.CENTER);
            text.setFocusable(false);

            // Only row 1, which now holds the caller's message, is coloured red.
            if (i == 1) {
                text.setTextColor(Color.RED);
            }
            text.setText(values[i]);
            enclosingLayout.addView(text);
        }
        return getDialogBuilder().setPositiveButton(R.string.ok, null).setView(enclosingLayout).create();
    }

    /**
     * Dialog message handling.
     * 
     * @param message message to show in the dialog.
     * @return {@link AlertDialog} with the defined message.
     */
    public final AlertDialog createCenteredDialogMessage(final String message) {

        // A custom view is used instead of setMessage so the text can be centered.
        LinearLayout enclosingLayout = new LinearLayout(this);
        enclosingLayout.setOrientation(LinearLayout.VERTICAL);

        int p = DisplayUtils.convertDipsToPixels(7.0f, this);

        TextView text = new TextView(this);
        text.setPadding(p, p, p, p);
        text.setGravity(Gravity.CENTER);
        text.setFocusable(false);
        text.setText(message);

        enclosingLayout.addView(text);

        return getDialogBuilder(this).setPositiveButton(R.string.ok, null).setView(enclosingLayout).create();
    }

    public final AlertDialog createCenteredDialogMessage(final String message, String title) {
        // This overload has a title and uses the builder's standard message area, so the text is
        // not centered the way the one-argument version is.
        return getDialogBuilder(this).setTitle(title).setPositiveButton(R.string.ok, null).setMessage(message).create();
    }

    protected final AlertDialog createDialogBadHoleMessage() {
        // Title and message are literal strings, not resources.
        return getDialogBuilder().setTitle("Error").setMessage("Incorrect hole data. Please, contact with support.")
                .setPositiveButton(R.string.ok, null).create();
    }

	/**
     * Dialog offering to rate the app or to send a review by e-mail.
     * 
     * @return {@link AlertDialog} with the rating choices.
     */
    protected final AlertDialog createDialogRateApp() {
		CharSequence[] items = this.getResources().getStringArray(R.array.array_rate_app);
		// Kept for the Loger.isLite calls inside the listener, where this would mean the listener.
		final BaseActivity activity = this;
		
		return getDialogBuilder().setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				// Only the first two items do anything and mark the app as reviewed; any other
				// position just closes the dialog without recording a review.
				if(which == 0 || which == 1){
					if (which == 0) {
						// Rate app
						try {
							String url;
							
							// The market package id differs between the lite and full builds, as
							// decided by Loger.isLite.
							if (Loger.isLite(activity)) {
								url = "market://details?id=com.raldabex.lite.app";
							} else {
								url = "market://details?id=com.raldabex.app";
							}
							
							// The market: scheme needs an app that handles it. Without one,
							// ActivityNotFoundException leads to the catch below, which opens the
							// same listing over http.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException e) {
							final String url;
							if (Loger.isLite(activity)) {
								url = "http://market.android.com/details?id=com.raldabex.lite.app";
							} else {
								url = "http://market.android.com/details?id=com.raldabex.app";
							}
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					} else if (which == 1) {
						// Opens an email to the support address with the review string as subject;
						// the two null arguments leave the remaining fields empty.
						EmailUtils.sendEmail(BaseActivity.this, "contact@company.example",
								BaseActivity.this.getString(R.string.review), null, null);
					}
					((RaldabexApplication) getApplication()).setReviewed();
				}
			}
		}).create();
	}
    
    /**
     * Default empty Handler implementation.
     * 
     * @param msg handler to be performed.
     */
    protected void handleMessage(Message msg) {
        // Empty do nothing
    }

    /**
     * Returns the activity handler.
     * 
     * @return activity handler.
     */
    protected Handler getActivityHandler() {
        // Returns the handler field, null until a subclass assigns it.
        return handler;
    }

    // End Dialog

}
