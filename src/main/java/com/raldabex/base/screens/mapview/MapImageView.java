package com.raldabex.base.screens.mapview;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import com.raldabex.base.R;
import com.raldabex.base.helper.NativeMapManagerHelper;
import com.raldabex.base.model.CourseStatuses;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.MapStatuses;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.screens.ZoomListener;
import com.raldabex.base.screens.mapview.opengl.HoleFlyOverActivity;
import com.raldabex.base.service.Command;
import com.raldabex.base.service.MapLocalService;

/**
 * View container for map images. This view is responsible for obtaining map data and provide
 * correct configurations for {@link NativeMapManagerHelper}. It can perform any operations, such as:
 * <ul>
 * <li>load course map
 * <li>show/hide hole map
 * <li>zoom/scroll
 * </ul>
 * Usage of this view makes the client code more clean.
 *
 */
public class MapImageView extends FrameLayout {

    private static final String TAG = MapImageView.class.getSimpleName();
    private ImageView mapView;
    private ImageView googleLogoView;
    private TextView noSatViewLabel;
    private GolfCourse golfCourse;
    private NativeMapManagerHelper mapManager;
    private int currentHoleIndex;
    private ProgressDialog loadingDialog;
    private MapLocalService mapLocalService;
    private ServiceConnection serviceConnection;
    private boolean isBoundToService;
    private MapImageViewListener listener;
    private PowerManager.WakeLock loadWakeLock;
    private AtomicBoolean loadResultsHandled;

    /**
     * Instantiates a new map image view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MapImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.map_image_view, this);
        mapView = (ImageView) findViewById(R.id.map);
        googleLogoView = (ImageView) findViewById(R.id.map_view_google_logo);
        noSatViewLabel = (TextView) findViewById(R.id.map_view_no_sat_view_label);
        noSatViewLabel.setVisibility(GONE);
        mapManager = new NativeMapManagerHelper(context);
    }

    /**
     * Sets data from renderer.
     *
     * @param rendererData the new renderer data
     */
    public void setRendererData(MapViewRendererData rendererData){
        mapManager.setRendererData(rendererData);
    }

    public void setListener(MapImageViewListener listener) {
        this.listener = listener;
    }

    /**
     * Sets zoom listener for map view.
     *
     * @param listener the new zoom listener
     */
    public void setZoomListener(ZoomListener listener) {
        mapManager.setZoomListener(listener);
    }

    /**
     * Sets the delta scale multiplier.
     *
     * @param deltaScale the new delta scale
     */
    public void setDeltaScale(double deltaScale) {
        mapManager.setDeltaScale(deltaScale);
    }

    /**
     * Loads course map using {@link MapLocalService} and shows map image
     * for specified hole number.
     *
     * @param selectedGolfCourse the selected golf course
     * @param holeIndex          hole number (hole index where view will be scrolled)
     */
    public void load(GolfCourse selectedGolfCourse, int holeIndex) {
        golfCourse = selectedGolfCourse;
        // Forces hole tiles to be rebuilt for the new course before the first render.
        mapManager.setNeedToLoadHoleTiles(true);
        currentHoleIndex = holeIndex;
        // A fresh connection is created for every load. unbindFromMapLocalService releases
        // whichever connection is current.
        serviceConnection = createServiceConnection();
        bindToMapLocalService();
    }

    /**
     * Shows map image for specified hole number (places map view on specified hole).
     * This method should be applied if map tiles were already loaded for this golf course in cache using
     * {@link MapImageView#load(GolfCourse golfCourse, int holeNumber)} method.
     *
     * @param holeIndex hole number (hole index where view will be scrolled)
     */
    public void showHoleMap(int holeIndex) {
        currentHoleIndex = holeIndex;
        new MapLoaderAsyncTask() {
            // This onPreExecute does not call super, so this path only shows the dialog. The
            // no-sat label, logo visibility and onBeforeMapLoad steps run only for loads started
            // through the service connection.
            @Override
            protected void onPreExecute() {
                loadingDialog = ProgressDialog.show(getContext(), "",
                        getContext().getString(R.string.loading_wait));
            }
        }.execute(currentHoleIndex);
    }

    /**
     * Reloads hole map tiles. Call us to apply update to cached data.
     */
    public void reloadHoleMap() {
        // Marks the cached tiles stale, so the next render rebuilds them for the current hole.
        mapManager.setNeedToLoadHoleTiles(true);
        showHoleMap(currentHoleIndex);
    }

    private ServiceConnection createServiceConnection() {
        return new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                Log.d(TAG, "service is connected.");
                mapLocalService = (((MapLocalService.LocalBinder) service).getService());

                PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                // A new wake lock is created for each connection. It is held from before loading
                // starts until the results are handled.
                final PowerManager.WakeLock wl = pm.newWakeLock(
                        PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                        MapViewActivity.class.getName());
                final AtomicBoolean resultsHandled = new AtomicBoolean(false);
                loadWakeLock = wl;
                loadResultsHandled = resultsHandled;
                // holds device lock from going to sleep until map loading was completed
                wl.acquire();

                mapLocalService.setActivityCallback(new Command() {
                    public void execute() {
                        // results are handled once, by whichever path reaches them first
                        if (!resultsHandled.compareAndSet(false, true)) {
                            return;
                        }
                        // release wake lock that holds device lock from going to sleep
                        wl.release();
                        obtainResultsFromMapLocalService(mapLocalService);

                        // Posted so the AsyncTask is created and executed on this view's UI
                        // thread, as AsyncTask requires, whatever thread runs the callback.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // build map image after results from map local service was loaded
                                new MapLoaderAsyncTask().execute(currentHoleIndex);
                            }
                        });
                        // Results are copied into mapManager before unbinding and stopping the
                        // service, because this view no longer reads from the service afterwards.
                        unbindFromMapLocalService();
                        getContext().stopService(new Intent(getContext(), MapLocalService.class));
                    }
                });

                // The completion callback is registered before loading starts, so a load that
                // finishes in the background still reaches it. When the load has already finished
                // on return, the else branch below handles the results inline instead.
                mapLocalService.loadCourseMaps(golfCourse, golfCourse.getCountryId(), true);


                // Only an unfinished load shows the dialog. The callback then releases the lock,
                // copies the results and starts rendering.
                if (mapLocalService.isWorking()) {
                    loadingDialog = ProgressDialog.show(getContext(), "",
                            getContext().getString(R.string.loading_wait));
                } else if (resultsHandled.compareAndSet(false, true)) {
                    wl.release();
                    // activity does not need mapLocalService service object anymore
                    obtainResultsFromMapLocalService(mapLocalService);
                    new MapLoaderAsyncTask().execute(currentHoleIndex);
                    unbindFromMapLocalService();
                    getContext().stopService(new Intent(getContext(), MapLocalService.class));
                }
            }

            public void onServiceDisconnected(ComponentName className) {
                Log.w(TAG, "service is disconnected.");
                mapLocalService = null;
            }
        };
    }

    private class MapLoaderAsyncTask extends AsyncTask<Integer, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Integer... args) {
            int holeNumber = args[0];
            // golfCourse is set only by load(), so showHoleMap needs an earlier load call.
            mapManager.setHole(golfCourse.getHoleByNumber(holeNumber), holeNumber);
            // Runs on the background thread. The listener must be set before load or showHoleMap,
            // because it is not null-checked.
            listener.onMapLoad();
            return mapManager.renderMap();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            mapView.setImageBitmap(bitmap);
            loadingDialog.dismiss();
            listener.onMapLoaded();
            System.gc();

            Log.d(TAG, "map loader post execute finished");
        }

        @Override
        protected void onPreExecute() {
            if (mapManager.hasMapTiles()) {
                noSatViewLabel.setVisibility(GONE);
            } else {
                setNoSatViewMessage(mapManager.getMapStatus());
                // Course status is applied after map status, so a MARKERS_MISSING background
                // replaces any map-status background.
                setNoSatViewMessage(golfCourse.getCourseStatus());
                noSatViewLabel.setVisibility(VISIBLE);
            }

            listener.onBeforeMapLoad(mapManager.getMapStatus(), mapManager.getCourseStatus());

            // Missing markers hide the logo whatever the map status is. Otherwise the logo shows
            // only for MAP_OK.
            if (mapManager.getCourseStatus() == CourseStatuses.MARKERS_MISSING) {
                googleLogoView.setVisibility(GONE);
            } else {
                googleLogoView.setVisibility(mapManager.getMapStatus() == MapStatuses.MAP_OK ? VISIBLE : GONE);
            }

            // The load path may already be showing the dialog opened while the service was
            // working. A second dialog is opened only when none is showing, which also guarantees
            // onPostExecute has one to dismiss.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = ProgressDialog.show(getContext(), "",
                        getContext().getString(R.string.loading_wait));
            }
        }
    }

    /**
     * Renders synchronously on the caller's thread, with no dialog or listener calls. It is used
     * for zoom and scroll redraws.
     */
    private void updateMapImage() {
        mapManager.setNeedToLoadHoleTiles(true);
        mapView.setImageBitmap(mapManager.renderMap());
        System.gc();
    }

    /**
     * Zooms map in.
     */
    public void zoomIn() {
        mapManager.zoomIn();
        updateMapImage();
    }

    /**
     * Zooms map out.
     */
    public void zoomOut() {
        mapManager.zoomOut();
        updateMapImage();
    }

    /**
     * Only these three statuses change the label background. Any other status, or null, leaves it
     * as it was.
     */
    private void setNoSatViewMessage(MapStatuses mapStatus) {
        if (mapStatus != null) {
            switch (mapStatus) {
                case MAP_COMING_SOON: // coming soon
                case MAP_GETTER_FAILURE: // no sat view available
                case MAP_UNKNOWN_ERROR: // unavailable
                    noSatViewLabel.setBackgroundResource(R.drawable.golfer_white);
                    break;
            }
        }
    }

    /**
     * Only MARKERS_MISSING sets a background and text. For other statuses, the text is left as it
     * was.
     */
    private void setNoSatViewMessage(CourseStatuses courseStatuses) {
        if (courseStatuses != null) {
            switch (courseStatuses) {
                case MARKERS_MISSING:
                    noSatViewLabel.setBackgroundResource(R.drawable.golfer_grey);
                    noSatViewLabel.setText(courseStatuses.getDescription(getContext()));
                    break;
            }
        }
    }

    private void obtainResultsFromMapLocalService(MapLocalService mapLocalService) {
        boolean hasViewMaps = golfCourse.hasGoogleViewMaps();
        Log.d(TAG, "set hasMaps to : " + hasViewMaps);
        mapManager.setHasMapTiles(hasViewMaps);
        mapManager.setMapStatus(golfCourse.getMapStatus());
        mapManager.setCourseStatus(golfCourse.getCourseStatus());
        mapManager.setTilesByteArray(mapLocalService.getTilesByteArray());
        mapManager.setMapSettings(mapLocalService.getMapLatitude(), mapLocalService.getMapLongitude(), mapLocalService.getMapZoom(), mapLocalService.getGoogleZoom(),
                mapLocalService.getTilesInRow(), mapLocalService.getTilesInColumn());
    }

    private void bindToMapLocalService() {
        getContext().bindService(new Intent(getContext(), MapLocalService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        // The flag is set when binding is requested, not when the connection arrives. isBusy
        // therefore reports true from this call until unbinding.
        isBoundToService = true;
    }

    private void unbindFromMapLocalService() {
        // Guards against unbinding twice. Unbinding is reached from either the callback path or
        // the inline path.
        if (isBoundToService) {
            getContext().unbindService(serviceConnection);
            isBoundToService = false;
        }
    }

    /**
     * Checks if some process that bound to {@link MapLocalService} service is running.
     * Usually checks that map is loading at the moment.
     *
     * @return true, if some process that bound to {@link MapLocalService} service is running.
     */
    public boolean isBusy() {
        return isBoundToService;
    }

    /**
     * Checks if map image view has image of current hole.
     *
     * @return true, if it has map image.
     */
    public boolean hasMapImage() {
        return mapManager.hasMapTiles();
    }

    /**
     * Creates intent for hole fly-over activity using specified intent data.
     * For correct work of fly-over activity, intent data param should contain all arguments required by flyover screen.
     *
     * @param data intent data preceded from previous activity, where it was created.
     * @return intent, ready to start {@link HoleFlyOverActivity} using this intent.
     */
    public Intent createFlyOverIntent(RaldabexData data) {
        Intent flyOverIntent = new Intent(getContext(), HoleFlyOverActivity.class);
        flyOverIntent.putExtra("com.raldabex.base.StartFlyOver.mapVO", mapManager.assembleMapDataVO());
        flyOverIntent.putIntegerArrayListExtra("com.raldabex.base.StartFlyOver.tileIndexes", mapManager.getHoleTilesIndexes());
        // The tile bytes travel through the shared data object rather than as an intent extra. The
        // caller must pass that same data on to the fly-over screen.
        data.setTilesByteArray(mapManager.getTilesByteArray());
        return flyOverIntent;
    }

    /**
     * Scrolls map on specified X and Y delta.
     *
     * @param distanceX the scroll destination on X axis.
     * @param distanceY the scroll destination on Y axis.
     */
    public void scroll(float distanceX, float distanceY) {
        // Scrolling is ignored until the map is zoomed.
        if (mapManager.isMapZoomed()) {
            mapManager.scrollMap(distanceX, distanceY);
            updateMapImage();
        }
    }

    /**
     * Checks if map is already zoomed.
     *
     * @return true, if map is zoomed
     */
    public boolean isZoomed() {
        return mapManager.isMapZoomed();
    }

    /**
     * Cleanup resources to prevent memory leaks.
     */
    public void cleanup() {
        // A load still in progress is abandoned: its results are marked handled and its wake
        // lock is released before unbinding.
        if (isBoundToService) {
            if (loadResultsHandled != null && loadResultsHandled.compareAndSet(false, true)) {
                loadWakeLock.release();
            }
            unbindFromMapLocalService();
        }
        // The bitmap is detached before mapManager frees its resources, so the view no longer
        // holds the rendered image.
        mapView.setImageBitmap(null);
        mapManager.cleanupResources();
    }

    /**
     * Notifies map image view about occurred double tap event.
     */
    public void onDoubleTap() {
        mapManager.onDoubleTap();
    }
}
