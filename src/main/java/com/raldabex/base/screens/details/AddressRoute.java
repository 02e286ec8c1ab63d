/*
 * Shows a map with a route from the current GPS position to the golf course selected in the
 * application data. The map is initialized on a separate thread in onCreate. Each onResume passes
 * the latest location to the map and asks it to route to the course's X/Y location. On devices
 * where Loger reports multi-touch support, a MapViewZoomAdapter forwards zoom gestures to the
 * map's zoomIn and zoomOut. The map is destroyed before the activity tears down, and both the
 * return button and the back key finish the screen.
 */
package com.raldabex.base.screens.details;

import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.component.DynamicTextView;
import com.raldabex.base.log.Loger;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.screens.MapViewZoomAdapter;
import com.raldabex.base.screens.TopBarActivity;
import com.raldabex.base.screens.ZoomAdapter;
import com.raldabex.base.screens.ZoomListener;
import com.raldabex.base.screens.golfselection.NearestMapView;
import com.raldabex.base.service.gps.GpsReceiver;

public class AddressRoute extends TopBarActivity implements View.OnClickListener {

	private NearestMapView routeMap;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.address_route);

		DynamicTextView t = (DynamicTextView) findViewById(R.id.address_route_title);
		t.setText(getString(R.string.route));
		t.setTypeFace(Typeface.DEFAULT);
		t.setTextSize(22);

		findViewById(R.id.address_route_rtrn_btn).setOnClickListener(this);

		routeMap = (NearestMapView) findViewById(R.id.address_route_map);
		// initMap runs off the UI thread so layout and listener setup are not held up while the
		// map initializes.
		new Thread(new Runnable() {
				public void run() {
					routeMap.initMap();
				}
		}).start();

		// The zoom adapter is installed only when this check is true; otherwise the map gets no
		// adapter at all.
		if(Loger.isMultiTouchSuppurt(this)){
			ZoomAdapter manager = new MapViewZoomAdapter();
			manager.setZoomListner(new ZoomListener() {
				public void out() {
					routeMap.zoomOut();
				}
				public void in() {
					routeMap.zoomIn();
				}
			});
			routeMap.setZoomAdapter(manager);
		}
	}

	@Override
	protected void onResume() {
		// This runs on every resume, so returning to the screen re-reads the current fix and
		// recomputes the route.
		Location loc = GpsReceiver.getInstance().getCurrentLocation();
		routeMap.setGPS(loc.getLatitude(), loc.getLongitude());

		RaldabexApplication application = (RaldabexApplication) this
				.getApplication();
		GolfCourse golfCourse = application.getRaldabexData()
				.getSelectedGolfCourse();

		routeMap.route(golfCourse.getLocationX(), golfCourse.getLocationY());

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The map is released before the superclass teardown runs.
		routeMap.destroy();
		super.onDestroy();
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.address_route_rtrn_btn) {
			finish();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handeled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			handeled = true;
			break;
		default:
			handeled = super.onKeyDown(keyCode, event);
			break;
		}
		return handeled;
	}
}
