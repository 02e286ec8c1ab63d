/*
 * Horizontal bar showing a battery image, the current time and a GPS-accuracy image. The
 * constructor builds the three child views, lets init add them in layout order, then fetches the
 * shared time and battery receivers and creates observers that update the views. startServices
 * registers those receivers and observers and the GPS listeners; pauseServices undoes exactly the
 * same set, so the two calls must be paired. GPS callbacks choose one of five signal images from
 * fix accuracy.
 */
package com.raldabex.base.component;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldabex.base.R;
import com.raldabex.base.receivers.BatteryLevelReceiver;
import com.raldabex.base.receivers.TimeReceiver;
import com.raldabex.base.service.gps.GpsLocationListener;
import com.raldabex.base.service.gps.GpsReceiver;
import com.raldabex.base.service.gps.GpsSatelliteListener;
import com.raldabex.base.utils.DateTimeUtils;
import com.raldabex.base.utils.DisplayUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * TopBar is a component that displays the battery status,
 * current time and GPS accuracy.
 */
public class TopBar extends LinearLayout implements
		GpsLocationListener, GpsSatelliteListener {

	/**
	 * The child views are protected so TopBarAdvanced can add them in its own order and adjust
	 * their layout params.
	 */
	protected ImageView topBarBatteryImage;
	protected ImageView topBarGpsSatelliteBar;
	protected TextView topBarTime;
	protected TimeReceiver timeReceiver;
	protected Observer timeObserver;
	protected BatteryLevelReceiver batteryLevelReceiver;
	protected Observer batteryObserver; 
	/**
	 * Filters used by startServices to register the shared receivers for minute ticks and battery
	 * changes.
	 */
	protected IntentFilter timeTickFilter;
	protected IntentFilter networkStateFilter;
	protected IntentFilter batteryLevelFilter;
	/**
	 * Kept as a field so TopBarAdvanced can change its alpha.
	 */
	protected Drawable bg;

	public TopBar(final Context context, final AttributeSet attrSet) {
		super(context, attrSet);

		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setLayoutParams(params);

		// getBackgroundId is overridable, so a subclass picks the drawable before any child is
		// created.
		bg = this.getResources().getDrawable(getBackgroundId());
		setBackgroundDrawable(bg);

		topBarTime = initTobBarTimeView(context, attrSet);
		topBarBatteryImage = initTopBarBatteryView(context, attrSet);
		topBarGpsSatelliteBar = initTopBarGpsSatelliteLabel(context, attrSet);

		// Children must exist before init runs, because init only adds the already-built views.
		this.init(context, attrSet);
		// create time receiver and setup the filter 
		timeReceiver = TimeReceiver.getInstance();
		timeTickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);

		// create battery receiver and setup the filter	
		batteryLevelReceiver = BatteryLevelReceiver.getInstance();
		batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

		// Setup observers
		timeObserver = getTimeObserver();
		batteryObserver = getBatteryObserver();
	}

	protected void init(final Context context, final AttributeSet attrSet) {
		addView(topBarBatteryImage);
		addView(topBarTime);
		addView(topBarGpsSatelliteBar);
	}

	protected int getBackgroundId() {
		return R.drawable.top_bar_image;
	}

	private ImageView initTopBarGpsSatelliteLabel(final Context context,
			final AttributeSet attrs) {
		ImageView gpsStatus = new ImageView(context, attrs);
		Drawable d = context.getResources().getDrawable(R.drawable.gps0);
		gpsStatus.setImageDrawable(d);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
		// Layout choices depend on the concrete class, because these builders run inside the
		// superclass constructor.
		layoutParams.gravity = this instanceof TopBarAdvanced ? Gravity.TOP : Gravity.CENTER;
		layoutParams.setMargins(0, 0, DisplayUtils.convertDipsToPixels(5, context), 0);

		gpsStatus.setLayoutParams(layoutParams);

		return gpsStatus;
	}

	/**
	 * Initialize time text view
	 */
	private TextView initTobBarTimeView(final Context context, final AttributeSet attrs) {

		TextView textView = new TextView(context, attrs);
		textView.setTextColor(Color.WHITE);
		textView.setTypeface(Typeface.DEFAULT_BOLD);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// In the plain bar the time takes weight 1 and spreads over the spare width between
		// battery and GPS; the advanced bar keeps it compact at the top.
		if (this instanceof TopBarAdvanced) {
			layoutParams.rightMargin = 5;
			layoutParams.gravity = Gravity.TOP;
		}
		else {
			textView.setPadding(0, 0, DisplayUtils.convertDipsToPixels(12, context), 0);
			layoutParams.weight = 1;

			layoutParams.gravity = Gravity.CENTER_VERTICAL;
		}
		textView.setGravity(Gravity.CENTER);

		textView.setLayoutParams(layoutParams);

		return textView;
	}

	private ImageView initTopBarBatteryView(final Context context, final AttributeSet attrs) {
		ImageView topBarImage = new ImageView(context, attrs);

		LinearLayout.LayoutParams topBarImageMargins = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Advanced bar pads to the right and lifts the image 9dp; plain bar pads 10dp on the left.
		if (this instanceof TopBarAdvanced) {
			topBarImage.setPadding(0, 0, DisplayUtils.convertDipsToPixels(10, context), 0);
			topBarImageMargins.bottomMargin = DisplayUtils.convertDipsToPixels(9, context);
		}
		else {
			topBarImageMargins.weight = 0;
			topBarImage.setPadding(DisplayUtils.convertDipsToPixels(10, context), 0, 0, 0);
		}

		topBarImageMargins.gravity = Gravity.CENTER_VERTICAL;


		topBarImage.setLayoutParams(topBarImageMargins);

		return topBarImage;
	}

	/**
	 * Overridable so subclasses can change how time ticks are shown; called once from the
	 * constructor.
	 */
	protected Observer getTimeObserver() {
		return new Observer() {
			@Override
			public void update(final Observable observable, final Object data) {
				topBarTime.setText(DateTimeUtils.getCurrentTime());
			}
		};
	}

	protected Observer getBatteryObserver() {
		return new Observer() {
			@Override
			public void update(final Observable arg0, final Object arg1) {

				// Expects the receiver to pass the level as an Integer percent.
				int batteryLevelPercent = (Integer) arg1;

				// maps 0..100 percent onto the seven battery images
				int index = batteryLevelPercent * 7 / 101;

				switch (index) {
				case 0:
					topBarBatteryImage.setImageResource(R.drawable.battery_level1);
					break;
				case 1:
					topBarBatteryImage.setImageResource(R.drawable.battery_level2);
					break;
				case 2:
					topBarBatteryImage.setImageResource(R.drawable.battery_level3);
					break;
				case 3:
					topBarBatteryImage.setImageResource(R.drawable.battery_level4);
					break;
				case 4:
					topBarBatteryImage.setImageResource(R.drawable.battery_level5);
					break;
				case 5:
					topBarBatteryImage.setImageResource(R.drawable.battery_level6);
					break;
				case 6:
					topBarBatteryImage.setImageResource(R.drawable.battery_level7);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Must follow startServices: Context.unregisterReceiver throws IllegalArgumentException for a
	 * receiver that is not registered.
	 */
	public void pauseServices() {
		// unregister this view not to receive time change events
		timeReceiver.removeObserver(timeObserver);
		// unregister this view not to receive battery change events
		batteryLevelReceiver.removeObserver(batteryObserver);

		// stop recieving time tick and battery change events
		Context c = getContext();
		c.unregisterReceiver(timeReceiver);
		c.unregisterReceiver(batteryLevelReceiver);

		GpsReceiver.getInstance().removeLocationListener(this);
		GpsReceiver.getInstance().removeSatelliteListener(this);
	}

	/**
	 * Observers are attached before registration so the first broadcast already reaches them.
	 */
	public void startServices() {

		// register for time ticks & set timeReciever to update the text
		timeReceiver.addObserver(timeObserver);
		// register	for battery events and update battery image
		batteryLevelReceiver.addObserver(batteryObserver);

		Context c = getContext();
		c.registerReceiver(timeReceiver, timeTickFilter);
		c.registerReceiver(batteryLevelReceiver, batteryLevelFilter);

		// Sets the time at once instead of waiting up to a minute for the next tick.
		topBarTime.setText(DateTimeUtils.getCurrentTime());

		GpsReceiver.getInstance().addLocationListener(this);
		GpsReceiver.getInstance().addSatelliteListener(this);
	}

	/**
	 * Only a count of zero is acted on, resetting the icon to no signal; other counts leave the
	 * icon to location updates.
	 */
	@Override
	public void satellitesChanged(int satellitesNumber) {
		if(satellitesNumber == 0) {
			topBarGpsSatelliteBar.setImageResource(R.drawable.gps0);
			// postInvalidate lets this run from a thread other than the UI thread.
			topBarGpsSatelliteBar.postInvalidate();
		}
		
	}

	@Override
	public void onGpsLocationChanged(Location location) {
		// Fixes without accuracy are ignored and the icon stays as it was.
		if(location != null && location.hasAccuracy()) {
			float accuracy = location.getAccuracy();
			int resourceId = R.drawable.gps0;
			// Accuracy is in metres, smaller being better; e.g. 30 m gives gps2, 8 m gives gps4,
			// and 0 keeps gps0.
			if(accuracy > 0) {
				// low accuracy
				if (accuracy > 50) {
					resourceId = R.drawable.gps1;
				// medium accuracy
				}else if (accuracy > 25) {
					resourceId = R.drawable.gps2;
				// high accuracy
				}else if (accuracy > 10) {
					resourceId = R.drawable.gps3;
				// very high accuracy
				}else {
					resourceId = R.drawable.gps4;
				}
			}
			topBarGpsSatelliteBar.setImageResource(resourceId);
			topBarGpsSatelliteBar.postInvalidate();
		}
	}

}
