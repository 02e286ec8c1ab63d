/*
 * Drives the app's home activity: on creation it reads licensing or activation state from the
 * application object and may open a blocking registration, purchase or licensing-error dialog,
 * picks a background by screen height, and warns when GPS or Wi-Fi is off. A view flipper holds
 * two pages, the welcome menu and a second menu, and the page field and the back key keep the
 * title, the back button and visit counting in step with the page shown. Visits to the first page
 * are counted in a static field backed by shared preferences, and the visit that brings the count
 * to four opens the rate-app dialog. Each quit button goes through closeApp, which stops the GPS
 * receiver before finishing.
 */
package com.raldabex.base.screens.welcome;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.raldabex.base.AppStoreName;
import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.log.LogHttpSender;
import com.raldabex.base.log.Loger;
import com.raldabex.base.model.Country;
import com.raldabex.base.screens.TopBarActivity;
import com.raldabex.base.screens.golfselection.GolfSelectionScreen;
import com.raldabex.base.screens.info.InfoScreen;
import com.raldabex.base.screens.mybag.MyBagActivity;
import com.raldabex.base.screens.players.HomeSelectPlayerScreen;
import com.raldabex.base.screens.settings.SettingsActivity;
import com.raldabex.base.service.RaldabexService;
import com.raldabex.base.service.gps.GpsReceiver;
import com.raldabex.base.service.gps.SkyhookReceiver;
import com.raldabex.base.utils.DisplayUtils;

import java.util.List;

/**
 * Acts as its own click listener for every menu label and the back button, and as the Runnable
 * posted to the two animated images so their animations start once the views can run them.
 */
public class WelcomeScreen extends TopBarActivity implements Runnable, View.OnClickListener {

    /**
     * Number of counted home visits allowed before the rate prompt; the prompt fires when the
     * count reaches one more than this, that is 4.
     */
    private static final int MAX_VISITS_WITHOUT_REVIEW = 3;
    private static final String TAG = WelcomeScreen.class.getSimpleName();
    /**
     * Static, so the count outlives activity recreation within one process; onCreate reloads it
     * from preferences, which never hold more than MAX_VISITS_WITHOUT_REVIEW + 1.
     */
    private static int HOME_SCREEN_VIEW_COUNT = 0;
    
    private RaldabexService service;
    
    /**
     * 1 while the flipper shows the welcome page and 2 after flipScreen; onResume counts a visit
     * only on page 1.
     */
    private int page = 1;
    
    private ImageView flagImage;
    private ImageView carImage;
    private AnimationDrawable flagAnimation;
    private AnimationDrawable carAnimation;

    /**
     * Read from a boolean resource; when it is false the animation drawables are never assigned
     * and stay null, so run and onPause check it before touching them.
     */
    private boolean showActivityAnimation;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "ON CREATE IS CALLED");

        RaldabexApplication theApp = (RaldabexApplication)getApplication();
        // Clears the application's loading flag and caches its service object, which onClick and
        // the activation dialog use for country lookups and key posting.
        theApp.setLoading(false);
        service = theApp.getRaldabexService();
        
        setContentView(R.layout.welcome_screen);

        TextView startRoundLabel = (TextView)findViewById(R.id.home_screen_start_round_label);
        TextView myRaldabexLabel = (TextView)findViewById(R.id.home_screen_my_raldabex_label);
        TextView myBagLabel = (TextView)findViewById(R.id.home_screen_my_bag_label);
        TextView playersLabel = (TextView)findViewById(R.id.home_screen_players_label);
        TextView mySavedRoundsLabel = (TextView)findViewById(R.id.home_screen_my_saved_rounds_label);
        TextView settingsLabel = (TextView)findViewById(R.id.home_screen_settings_label);
        TextView infoLabel = (TextView)findViewById(R.id.home_screen_info_label);
        TextView reviewLabel = (TextView)findViewById(R.id.home_screen_review_label);
        
        flagImage = (ImageView)findViewById(R.id.welcome_screen_flag);
        carImage = (ImageView)findViewById(R.id.welcome_screen_car);
        
        
        startRoundLabel.setOnClickListener(this);
        myRaldabexLabel.setOnClickListener(this);
        myBagLabel.setOnClickListener(this);
        playersLabel.setOnClickListener(this);
        mySavedRoundsLabel.setOnClickListener(this);
        settingsLabel.setOnClickListener(this);
        infoLabel.setOnClickListener(this);
        reviewLabel.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        
        // Same preference file that incWelcomeViewCount writes; it holds the update-check switch,
        // the one-time transfer prompt flag and the visit count.
        SharedPreferences pref = this.getSharedPreferences(
                "raldabex_preferences", Context.MODE_PRIVATE);

        // When the store uses a key and Loger.isLite is false, server activation is required:
        // without it the key-entry dialog 100 opens, and only an activated app may show the update
        // dialog, and then only while update checks are enabled (default true).
        if (theApp.getStore().isUseKey() && !Loger.isLite(this)) {
            boolean res = theApp.getRaldabexData().isApplicationActivatedRaldabexServer();
            if (!res) {
                this.showDialog(100);
            } else if (theApp.getRaldabexData().isApplicationUpdateAvailable()) {
                if (pref.getBoolean("need_to_check_application_updates", true)) {
                    this.showDialog(DIALOG_APPLICATION_UPDATE_AVAILABLE);
                }
            }
        } else {
            // Otherwise the license status code selects the outcome: 9 opens the purchase dialog
            // 102, 10 shows the stored error text through displayResult, and 8 or any other value
            // lets the screen open normally.
            int res = theApp.getRaldabexData().getApplicationLicenseStatus();
            switch (res) {
                case 8:
                    break;
                case 9:
                    this.showDialog(102);
                    break;
                case 10:
                    this.displayResult(theApp.getRaldabexData().getApplicationLicenseErrorMessage());
                    break;
            }
        }
        // The review entry is offered only for the Market store; hiding it here also blocks the
        // automatic rate prompt, because incWelcomeViewCount requires the label to be visible.
        if (!AppStoreName.Market.equals(theApp.getStore())) {
            reviewLabel.setVisibility(View.GONE);
        }
        
        // Only these exact heights swap in a matching background; any other value, for example
        // 800, keeps the layout's default.
        int displayHeight = DisplayUtils.getDisplayHeight(this);
        switch (displayHeight) {
        case 854:
            changeBackgroundForWVGA854();
            break;
        case 960:
            changeBackgroundForWVGA960();
            break;
        case 1280:
            changeBackgroundForWVGA1280();
            break;
        }
        
        showActivityAnimation = this.getResources().getBoolean(R.bool.screen_big);
        
        // The flag is committed before the dialog is shown, so the transfer suggestion appears
        // only once while these preferences are kept, even if the user leaves without reading it.
        if (!pref.getBoolean("transfer_to_sd_suggested", false)) {
            pref.edit().putBoolean("transfer_to_sd_suggested", true).commit();
            AlertDialog alert = this.createCenteredDialogMessage(this.getString(R.string.transfer_to_sd));
            alert.show();
        }
        // Restores the persisted visit count into the static field before onResume increments it.
        HOME_SCREEN_VIEW_COUNT = pref.getInt("home_screen_view_count", 0);
        
        // Only a receiver of the SkyhookReceiver type is started here; other receiver kinds are
        // left untouched.
        GpsReceiver receiver = GpsReceiver.getInstance();
        if (receiver instanceof SkyhookReceiver) {
            receiver.start(this);
        }
        
        LocationManager locManager = (LocationManager)this.getSystemService( Context.LOCATION_SERVICE );
        // Each disabled radio gets its own non-cancelable alert, so both can stack on top of any
        // licensing dialog opened above.
        if (!locManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
            this.createGpsDisabledAlert();
        }
        
        WifiManager wifi = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled()) {
            this.createWifiDisabledAlert();
        }
        
        this.getCapptainAgent().sendSessionEvent("welcome_create", null);
    }
    
    
    private void changeBackgroundForWVGA854() {
        LinearLayout root = (LinearLayout)findViewById(R.id.welcome_screen_root_view);
        root.setBackgroundResource(R.drawable.welcome_screen_bg_wvga854);
    }
    
    
    private void changeBackgroundForWVGA960() {
        LinearLayout root = (LinearLayout)findViewById(R.id.welcome_screen_root_view);
        root.setBackgroundResource(R.drawable.welcome_screen_bg_wvga960);
    }
    
    
    private void changeBackgroundForWVGA1280() {
        LinearLayout root = (LinearLayout)findViewById(R.id.welcome_screen_root_view);
        root.setBackgroundResource(R.drawable.welcome_screen_bg_wvga1280);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The drawables are applied again on every resume and the start is posted to each image,
        // so run executes after the views are attached rather than during this call.
        if (showActivityAnimation) {
            flagImage.setBackgroundResource(R.drawable.flag_animation);
            carImage.setBackgroundResource(R.drawable.car_animation);
            flagAnimation = (AnimationDrawable)flagImage.getBackground();
            flagImage.post(this);
            carAnimation = (AnimationDrawable)carImage.getBackground();
            carImage.post(this);
        }
        
        RaldabexApplication app = (RaldabexApplication)getApplication();
        // Resets shared application data each time the home screen comes back to the front.
        app.getRaldabexData().restoreOriginalState();
        
        // Once the app is marked reviewed the review label is hidden and no visit is counted; on
        // page 2 nothing is counted either, because flipScreenBack counts the return instead.
        if (app.isReviewed()) {
        	findViewById(R.id.home_screen_review_label).setVisibility(View.GONE);
        } else if (page == 1) {
        	incWelcomeViewCount();
        }
    }
    
    /**
     * Increments the in-memory count and persists it only while it is at most 4, so the stored
     * value stops at 4. Example: stored 3 is loaded in onCreate, this call makes it 4, saves it
     * and opens the rate dialog if the review label is visible; later calls reach 5, 6 and so on
     * without saving or prompting, and after a restart the stored 4 becomes 5, so the automatic
     * prompt does not come again.
     */
    private void incWelcomeViewCount() {
    	HOME_SCREEN_VIEW_COUNT++;
    	if (HOME_SCREEN_VIEW_COUNT <= MAX_VISITS_WITHOUT_REVIEW + 1) {
	    	getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE)
	    		.edit().putInt("home_screen_view_count", HOME_SCREEN_VIEW_COUNT).commit();
    	}
    	// Equality rather than a greater-or-equal test limits the automatic prompt to the single
    	// call that reaches 4.
    	if (HOME_SCREEN_VIEW_COUNT == MAX_VISITS_WITHOUT_REVIEW + 1
    			&& findViewById(R.id.home_screen_review_label).getVisibility() == View.VISIBLE) {
    		showDialog(DIALOG_RATE_APP);
    	}
    }

    @Override
    public void run() {
        if (showActivityAnimation) {
            flagAnimation.start();
            carAnimation.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("WELCOME SCREEN", "ON PAUSE");
        // Stops both animations only when onResume created them; otherwise the drawable fields are
        // null.
        if (showActivityAnimation) {
            flagAnimation.stop();
            carAnimation.stop();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs here are built on demand for the id passed to showDialog, and ids not handled
        // fall through to the parent activity; a managed dialog is created once per id and reused,
        // so the Message for id 100 is shared by every showing of that dialog.
        Dialog dlg = null;
        switch (id) {
            // Key-entry dialog: the OK handler only records the outcome in msg, and the dismissal
            // that follows the click delivers msg to the handler below, which decides whether to
            // ask again, confirm activation or show the invalid-key dialog.
            case 100:
                LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = factory.inflate(R.layout.dialog_activation_key, null);

                final EditText keyEditBox = (EditText)textEntryView.findViewById(R.id.dialog_activation_key_box);

                // Handled when the dialog is dismissed: arg1 == 1 asks again, arg2 carries the activation result
                final Message msg = Message.obtain(new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        // Skipped while finishing, so pressing Quit, which calls closeApp before
                        // the dialog dismisses, does not open another dialog.
                        if (!isFinishing()) {
                            if (msg.arg1 == 1) {
                                showDialog(100);
                            } else if (msg.arg2 == 1) {
                                RaldabexApplication theApp = (RaldabexApplication)getApplication();
                                theApp.getRaldabexData().setApplicationActivatedRaldabexServer(true);
                                Toast.makeText(WelcomeScreen.this, R.string.success, Toast.LENGTH_LONG).show();
                            } else if (msg.arg2 == 2) {
                                showDialog(101);
                            }
                        }
                    }
                });
                // Both flags start at 0, so a dismissal before any OK press takes none of the
                // three branches.
                msg.arg2 = 0;
                msg.arg1 = 0;
                dlg = this.getDialogBuilder()
                    .setTitle(R.string.registration)
                    .setCancelable(false)
                    .setView(textEntryView)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String key = keyEditBox.getText().toString();
                        String imei = Loger.imei(WelcomeScreen.this);
                        String maxResolution = String.valueOf(Math.max(DisplayUtils.getDisplayWidth(WelcomeScreen.this),
                                DisplayUtils.getDisplayHeight(WelcomeScreen.this)));
                        String platformCode = "5";
                        String deviceName = (Build.PRODUCT + " " + Build.MODEL);
                        // An empty key sets arg1 = 1 so the dialog is shown again; a non-empty key
                        // is posted with the device identifier from Loger.imei, the larger display
                        // side (800 for a 480 by 800 screen), platform code 5 and the product and
                        // model names, and the boolean reply maps to arg2 = 1 on success or 2 on
                        // failure.
                        if (key == null || "".equals(key)) {
                            msg.arg1 = 1;
                        } else {
                            // arg1 is cleared because the reused message still carries the 1 from
                            // an earlier empty attempt, which would otherwise win over arg2 in the
                            // handler.
                            msg.arg1 = 0;
                            msg.arg2 = (service.postActivationKey(WelcomeScreen.this, key, imei, maxResolution,
                                    platformCode, deviceName) ? 1 : 2);
                        }
                    }
                }).setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeApp();
                    }
                }).create();
                dlg.setDismissMessage(msg);
                break;
            // Shown after a rejected key; Retry returns to the key-entry dialog and Quit closes
            // the app.
            case 101:
                dlg = this.getDialogBuilder()
                    .setTitle(R.string.registration)
                    .setMessage(R.string.activation_key_invalid)
                    .setCancelable(false)
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showDialog(100);
                        }
                    }).setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closeApp();
                        }
                    }).create();
                break;
            // Purchase prompt for license status 9; Buy closes the app and opens the store page
            // for this package, Quit only closes.
            case 102:
                dlg = this.getDialogBuilder()
                    .setTitle(R.string.app_name)
                    .setMessage(getString(R.string.purchase_application))
                    .setCancelable(false)
                    .setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closeApp();
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                  Uri.parse("http://market.android.com/details?id=" + getPackageName()));
                            startActivity(intent);
                        }
                    }).setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closeApp();
                        }
                    }).create();
                break;
            // Non-cancelable notice whose only button closes the app.
            case 114:
                dlg = this.getDialogBuilder()
                    .setTitle(R.string.app_name)
                    .setMessage(getString(R.string.trial_period_expired))
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closeApp();
                        }
                    }).create();
                break;
            // Opened by the back key on the welcome page; No just dismisses it, since its listener
            // is null.
            case DIALOG_EXIT:
            	dlg = getDialogBuilder(this)
                    .setTitle(R.string.turn_off)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							closeApp();
						}
					})
					.setNegativeButton(R.string.no, null)
					.create();
            	break;
            default:
            	dlg = super.onCreateDialog(id);
                break;
        }
        return dlg;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	ViewFlipper flipper = (ViewFlipper)findViewById(R.id.view_flipper);
        	// Back on the second flipper page returns to the welcome page instead of asking to
        	// exit; returning true consumes the key so the default back handling does not run.
        	if (flipper.getDisplayedChild() == 1) {
        		flipScreenBack();
        	} else {
        		showDialog(DIALOG_EXIT);
        	}
        	break;
			default:
            result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    }
    


    @Override
    public void onClick(View v) {
        // Starting a round needs the country list: with countries this activity finishes and the
        // golf selection screen opens; with null or an empty list a message is shown and a
        // prefetch starts so a later tap can succeed.
        if (v.getId() == R.id.home_screen_start_round_label) {
        	List<Country> countries = service.getCountries(this);
        	if (countries != null && countries.size() > 0) {
        		this.finish();
        		startActivity(new Intent(this, GolfSelectionScreen.class));
        	} else {
        		AlertDialog alert = this.createCenteredDialogMessage(this.getString(R.string.country_list_empty));
        		alert.show();
        		service.prefetchCountries(this);
        	}
        } else if (v.getId() == R.id.home_screen_my_raldabex_label) {
        	flipScreen();
        } else if (v.getId() == R.id.home_screen_my_bag_label) {
            startActivity(new Intent(this, MyBagActivity.class));
        } else if (v.getId() == R.id.home_screen_players_label) {
            startActivity(new Intent(this, HomeSelectPlayerScreen.class));
        } else if (v.getId() == R.id.home_screen_my_saved_rounds_label) {
            startActivity(new Intent(this, MySavedRoundsScreen.class));
        } else if (v.getId() == R.id.home_screen_settings_label) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (v.getId() == R.id.home_screen_info_label) {
            startActivity(new Intent(this, InfoScreen.class));
        } else if (v.getId() == R.id.home_screen_review_label) {
        	showDialog(DIALOG_RATE_APP);
        } else if (v.getId() == R.id.send_log_label) {
            // Shows a short notice, then starts collecting and sending logs.
            Toast.makeText(this, R.string.logs_start, Toast.LENGTH_SHORT).show();
            new LogHttpSender(this).startCollecting();
        } else if (v.getId() == R.id.back_btn) {
        	flipScreenBack();
        }
    }
    
    /**
     * Moves the flipper to its next child with a push-left animation, shows the back button and
     * sets page 2, so resumes stop counting visits until flipScreenBack.
     */
    private void flipScreen() {
    	((TextView)findViewById(R.id.title_label)).setText(R.string.my_raldabex);
    	ViewFlipper flipper = (ViewFlipper)findViewById(R.id.view_flipper);
        Animation animationPushLeft = AnimationUtils.loadAnimation(this, R.anim.push_left);
        flipper.setAnimation(animationPushLeft);
        flipper.showNext();
        findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
        page = 2;
    }
    
    /**
     * Reverse of flipScreen; it counts a visit itself because returning to page 1 does not pass
     * through onResume.
     */
    private void flipScreenBack() {
    	((TextView)findViewById(R.id.title_label)).setText(R.string.welcome);
    	ViewFlipper flipper = (ViewFlipper)findViewById(R.id.view_flipper);
        Animation animationPushRight = AnimationUtils.loadAnimation(this, R.anim.push_right);
        flipper.setAnimation(animationPushRight);
        flipper.showPrevious();
        findViewById(R.id.back_btn).setVisibility(View.GONE);
        page = 1;
        incWelcomeViewCount();
    }
    
    /**
     * Non-cancelable licensing error dialog whose message is the localized prefix followed by the
     * given text, with one button that closes the app. It is built and shown directly rather than
     * through onCreateDialog, so it is not tied to a dialog id.
     */
    private void displayResult(String result) {
        Dialog alert = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.app_name))
            .setMessage(getString(R.string.error_licensing) + result)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.quit), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closeApp();
                }
            }).create();
        alert.show();
    }
    
    /**
     * The alert is non-cancelable, so the user must press a button: the positive one opens the
     * location settings screen and the negative one only closes the alert.
     */
    private void createGpsDisabledAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.gps_disabled)
               .setCancelable(false)
               .setPositiveButton(R.string.enable_gps_msg, new DialogInterface.OnClickListener() {
                   @Override
                public void onClick(DialogInterface dialog, final int id) {
                        showGpsOptions();
                   }
               });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
               }
           });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Same structure as the GPS alert, with the Wi-Fi settings screen as the target.
     */
    private void createWifiDisabledAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.wifi_disabled)
               .setCancelable(false)
               .setPositiveButton(R.string.enable_wifi_msg, new DialogInterface.OnClickListener() {
                   @Override
                public void onClick(DialogInterface dialog, final int id) {
                        showWifiOptions();
                   }
               });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
               }
           });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    private void showGpsOptions() {
        Intent gpsOptionsIntent = new Intent(  
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
            startActivity(gpsOptionsIntent);
    }
    
    private void showWifiOptions() {
        Intent WifiOptionsIntent = new Intent(  
                android.provider.Settings.ACTION_WIFI_SETTINGS);  
            startActivity(WifiOptionsIntent);
    }
    
    /**
     * Stops the shared GPS receiver before finishing, so each quit button releases it on the way
     * out.
     */
    private void closeApp() {
    	GpsReceiver.getInstance().stop(this);
    	this.finish();
    }
}
