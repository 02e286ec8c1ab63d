/*
 * Hosts a web map page and drives it through javascript: URLs. Calls made before the page finishes
 * loading are queued. onPageFinished first creates the map at the current GPS point, then flushes
 * the queue in order, and onPageStarted puts calls back into queue mode. Markers carry a link id
 * that packs country and course ids. When the page follows such a link, the id is decoded and
 * passed to the listener instead of navigating.
 */
package com.raldabex.base.screens.golfselection;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldabex.base.log.Loger;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.NearestGolfCourse;
import com.raldabex.base.model.hole.XYPoint;
import com.raldabex.base.screens.ZoomAdapter;
import com.raldabex.base.service.gps.GpsReceiver;

import java.util.LinkedList;
import java.util.Locale;

public class NearestMapView extends WebView {
	protected static final String TAG = NearestMapView.class.getSimpleName();
	private static final String JS_PREFIX = "javascript:";
	/**
	 * Guarded by its own monitor together with isLoaded, so a queued script is never dropped
	 * between the flush and the flag change.
	 */
	private LinkedList<String> jsQueue = new LinkedList<String>();
	private boolean isLoaded = false;
	private NearestMapViewListner listner = null;
	private ZoomAdapter zoomAdater = null;

	public NearestMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setLisner(NearestMapViewListner listner){
		this.listner = listner;
	}

	public void setZoomAdapter(ZoomAdapter zoomLisner){
		this.zoomAdater = zoomLisner;
	}

	private void init(){
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setPluginsEnabled(false);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLightTouchEnabled(false);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		setFocusable(false);
		setFocusableInTouchMode(false);
		setWebViewClient(new NearestMapWebViewClient());
		clearCache(true);
	}

	
	
	public void initMap(){
		// The timestamp query makes every load a distinct URL, so no cached copy of the page is
		// reused.
		String url = "http://www.golfmap.example/map/?"+Long.toString(System.currentTimeMillis());
		Loger.i("initMap url:" + url);
		this.loadUrl(url);
	}

	/**
	 * run java script for add "javascript:" prefix
	 * @param js string with JavaScript;
	 */
	public void runJavaScript(String js){
		String q = JS_PREFIX + js;
		synchronized (jsQueue) {
			if(isLoaded){
				runJS(q);
			}else{
				jsQueue.addLast(q);
			}		
		}
	}

	/**
	 * Runs immediately and bypasses the queue. It is used where the page is known to be ready.
	 */
	private void runJS(String js){
		Loger.i(js);
		try{
			this.loadUrl(js);
		}catch(Exception e){
			Log.e(TAG,"js = " + js);
			Log.e(TAG, "loadUrl(js) error: " + e);
		}
	}


	/**
	 * Called directly from onPageFinished before isLoaded is set, so the map exists before any
	 * queued call runs. For example, 35.6, 139.7, 10, true becomes
	 * mobi_Create_Map(35.6,139.7,10,true).
	 */
	private void createMap(double centerLatitude, double centerLongitude, int zoom, boolean multitouch){
		String params = centerLatitude +
			"," +
			centerLongitude +
			"," +
			zoom + "," +
			multitouch;
		
		runJS(JS_PREFIX + "mobi_Create_Map(" + params + ")");
	}
	
	public void setGPS(double latitude, double longitude){
		runJavaScript("mobi_setGPS(" + latitude + "," + longitude + ")");
	}



	public void route(double latitude, double longitude ){
		runJavaScript("mobi_route(" + latitude + "," + longitude + ")" );
	}

	public void setZoom(int zoom ){
		runJavaScript("mobi_setZoom(" + zoom + ")");
	}

	@Override
	public boolean zoomIn() {
		runJavaScript("mobi_zoomIn()");
		return true;
	}

	@Override
	public boolean zoomOut() {
		runJavaScript("mobi_zoomOut()");
		return true;
	}

	/**
	 * Builds a JavaScript array of [x, y, "name", linkId] entries and skips null entries. The
	 * separator is empty before the first entry and "," after it, and it is also reused between
	 * fields inside each entry.
	 */
	public void setMarkers(NearestGolfCourse [] ngc){
		if (ngc == null) return;
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		Loger.i("courses count: "+ngc.length);
		String separator = "";
		for(NearestGolfCourse n : ngc){
			if(n == null) continue;
			GolfCourse c = n.getGolfCourse();
			sb.append(separator);
			separator = ",";
			sb.append("[");
			sb.append(Float.toString(c.getLocationX()));
			sb.append(separator);
			sb.append(Float.toString(c.getLocationY()));
			sb.append(separator);
			sb.append(toJsString(c.getName()));
			sb.append(separator);
			long id = c.getCountryId() << 32;	
			id += c.getId();
			sb.append(id);
			sb.append("]");
		}
		sb.append("]");
		runJavaScript("mobi_setMarkers(" + sb +")");
	}

	private static String toJsString(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\'') continue;
			if (ch == '\\' || ch == '%' || ch < 0x20 || ch == '\u2028' || ch == '\u2029') {
				sb.append(String.format(Locale.US, "\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// Gestures the zoom adapter claims go to it, and everything else gets default WebView
		// handling.
		if(zoomAdater != null && zoomAdater.isZooming(ev)){
			return zoomAdater.onZoomEvent(ev);
		}else{
			return super.onTouchEvent(ev);
		}
	}

	private final class NearestMapWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Loger.d("shouldOverrideUrlLoading url: " + url);
			String nUrl = "http://www.golfmap.example/map/";
			if(url.equalsIgnoreCase(nUrl)){
				view.loadUrl(url);
			}
			else if(url.startsWith(nUrl) && nUrl.length() < url.length()){
				String sid = url.substring(nUrl.length()); 
				if(sid.length() > 0){
					try{
						long id = Long.parseLong(sid);
						// The low 32 bits hold the course id and the high bits hold the country
						// id. For example, 12884901905 decodes to country 3 and course 17.
						long courseId = id & 0xffffffffL;
						long countryId = id >> 32;
						Loger.d("mapLinkId = " + id + ", countryId = " + countryId + ", courseId = " + courseId);
						if(listner!= null){
							listner.onCourseSelected(countryId, courseId);
						}
					}catch (NumberFormatException e) {
						Log.e(TAG, "error: can't parse string \""+ sid +"\" to int.");
					}				
				}   			
			}

			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			synchronized (jsQueue) {
				// Calls made during a navigation are queued again until the new page finishes.
				isLoaded = false;
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			XYPoint l = GpsReceiver.getInstance().getLocationPoint();
			// Falls back to 0,0 when there is no GPS fix.
			createMap(l != null ? l.x : 0, l != null ? l.y : 0 , 10, Loger.isMultiTouchSuppurt(view.getContext()));
			if(l != null){
				// isLoaded is still false here, so this call is queued and runs in the flush
				// below, after the map has been created.
				setGPS(l.x, l.y);
			}
			synchronized (jsQueue) {
				isLoaded = true;
				for(String q : jsQueue){
					((NearestMapView)view).runJS(q);
				}
				jsQueue.clear();
			}
			super.onPageFinished(view, url);			
		}
	}
}
