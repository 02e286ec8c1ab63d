/*
 * Keeps a marker overlay and a saved-shots overlay in step with the map renderer data and with GPS
 * fixes. Callers set the hole number and course status, then call initHoleMarkers, which copies
 * marker points from the renderer data and stores the dogleg target in map coordinates. It then
 * replays the current GPS fix when GPS is enabled. updateMarkerPositions reprojects the stored
 * map-coordinate points (target, last saved shot, best shot) back into screen points. A GPS fix
 * inside the hole moves the start marker to the player and recomputes green distances, while a fix
 * outside only updates the accuracy shown.
 */
package com.raldabex.base.helper;

import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.util.Log;
import android.view.View;

import com.raldabex.base.model.CourseStatuses;
import com.raldabex.base.model.GpsAccuracy;
import com.raldabex.base.model.Shot;
import com.raldabex.base.model.hole.XYPoint;
import com.raldabex.base.screens.mapview.MapViewRendererData;
import com.raldabex.base.screens.mapview.MarkersView;
import com.raldabex.base.screens.mapview.MarkersViewRendererData;
import com.raldabex.base.screens.shottracking.SavedShotsView;
import com.raldabex.base.service.gps.GpsLocationListener;
import com.raldabex.base.service.gps.GpsReceiver;

/**
 * onGpsLocationChanged is the listener callback, and initHoleMarkers also calls it directly with
 * the receiver's current fix.
 */
public class MarkersManager implements GpsLocationListener {

	private MarkersView markersView;
	/**
	 * Created here in the constructor and never replaced; it holds the map-coordinate copies that
	 * survive reprojection, while markersView holds only screen points.
	 */
	private MarkersViewRendererData markersRendererData;
	private SavedShotsView savedShotsView;
	private MapViewRendererData mapRendererData;
	private GpsReceiver gpsReceiver;

	/**
	 * Null until setGolfCourseStatus is called, and null is not MARKERS_MISSING, so GPS fixes are
	 * processed while it is unset.
	 */
	private CourseStatuses golfCourseStatus;
	/**
	 * Stays 0 until setHoleNumber is called; initHoleMarkers and showSavedShots copy it into the
	 * views, so set it first.
	 */
	private int holeNumber;

	private GpsAccuracy gpsAccuracy = GpsAccuracy.None;
	private boolean playerInsideHole = false;
	/**
	 * Set in calculateMarkersPositions and read only by checkIfNeedToHideDogleg; null when the
	 * hole has no nearest dogleg, which turns the hide test off.
	 */
	private XYPoint originalDoglegPositionInMapCS;
	
	public MarkersManager(Context context, MarkersView markersView, SavedShotsView savedShotsView, MapViewRendererData mapRendererData)
	{		
		this.markersView = markersView;
		this.savedShotsView = savedShotsView;
		this.mapRendererData = mapRendererData;
		this.markersRendererData = new MarkersViewRendererData();

		gpsReceiver = GpsReceiver.getInstance();
	}
	
	public void setGolfCourseStatus(CourseStatuses golfCourseStatus) {
		this.golfCourseStatus = golfCourseStatus;
	}

	/**
	 * Dogleg flags are reset before positions are copied, so a dogleg hidden on the previous hole
	 * shows again until a new fix hides it.
	 */
	public void initHoleMarkers()
	{
		markersView.setPlayerPassedDoglegPoint(false);
		markersView.setHideDogleg(false);
		
		markersView.setHoleNumber(holeNumber);
		calculateMarkersPositions();
		
		if(gpsReceiver.isGpsEnabled()) {			
			onGpsLocationChanged(gpsReceiver.getCurrentLocation());
		} else {
			// With GPS off no fix is replayed, so this clears a value left from the previous hole.
			playerInsideHole = false;
		}
	}

	public void showSavedShots(Iterable<Shot> savedShots)
	{
		savedShotsView.setShots(savedShots);
		savedShotsView.setHoleNumber(holeNumber);
		savedShotsView.calculatePoints(mapRendererData);
		savedShotsView.setVisibility(View.VISIBLE);
	}

	/**
	 * A hidden overlay is left alone; a visible one gets the new shots, loses its selection and is
	 * redrawn.
	 */
	public void updateSavedShots(Iterable<Shot> savedShots)
	{
		if(savedShotsView.getVisibility() == View.VISIBLE)
		{
			showSavedShots(savedShots);
			savedShotsView.unselectShot();
			savedShotsView.invalidate();
		}
	}

	public XYPoint constraintAddedShotPosition(XYPoint position)
	{
		return savedShotsView.constrainAddedShotPosition(position, mapRendererData);
	}

	public void setFirstSavedShotIsBest(boolean value)
	{
		savedShotsView.setFirstShotIsBest(value);
	}
	
	/**
	 * The start point and the hole-start point both begin at the hole start marker; only the start
	 * point later moves to the player.
	 */
	private void calculateMarkersPositions() {
		markersView.setHoleStartPositionPoint(mapRendererData
				.getHoleStartPositionMarker());

		markersView.setStartPositionPoint(mapRendererData
				.getHoleStartPositionMarker());
		
		markersView.setMiddleGreenPoint(mapRendererData
				.getHoleMiddleGreenPositionMarker());
		
		markersView.setStartGreenPoint(mapRendererData
				.getHoleStartGreenPositionMarker());
		markersView.setEndGreenPoint(mapRendererData
				.getHoleEndGreenPositionMarker());
		
		PointF nearestDoglegPointF = mapRendererData
				.getNearestDoglegPositionMarker();
		markersView.setDoglegPositionPoint(nearestDoglegPointF);
		// The original copy stays fixed per hole; the dogleg hide test projects it from map
		// coordinates while the live point follows zoom.
		markersView.setOriginalDoglegPositionPoint(nearestDoglegPointF);
		// Converts the dogleg's screen point to map coordinates once, so the hide test can
		// reproject it after any zoom.
		originalDoglegPositionInMapCS = nearestDoglegPointF != null ? mapRendererData
				.getScreenCoordOnMapXY(nearestDoglegPointF.x, nearestDoglegPointF.y) : null;

		markersView.setDistanceToStartGreen(mapRendererData
				.getGeoDistanceBetweenStartAndStartGreen());
		markersView.setDistanceToEndGreen(mapRendererData
				.getGeoDistanceBetweenStartAndEndGreen());
		markersView.setDistanceToMiddleGreen(mapRendererData
				.getGeoDistanceBetweenStartAndMiddleGreen());

		// The target is kept in map coordinates so calculateZoomedMarkersPosition can reproject
		// it; storing null clears a target left from the previous hole.
		PointF doglegPositionPoint = markersView.getDoglegPositionPoint();
		if (doglegPositionPoint != null) {
			XYPoint target = mapRendererData.getScreenCoordOnMapXY(
					doglegPositionPoint.x, doglegPositionPoint.y);
			markersRendererData.setTargetPositionInMapCS(target);
		} else {
			markersRendererData.setTargetPositionInMapCS(null);
		}
	}

	private void calculateZoomedMarkersPosition() {
		// The start marker is rebuilt from the hole start in map coordinates, while the green
		// markers come straight from the renderer's marker getters.
		XYPoint centerMapPoint = mapRendererData.getHoleStartPositionInMapCS();
		XYPoint screenPoint = mapRendererData.getMapCoordOnScreenXY(
				centerMapPoint.x, centerMapPoint.y);

		markersView.setStartPositionPoint(new PointF((float) screenPoint.x,
				(float) screenPoint.y));

		markersView.setMiddleGreenPoint(mapRendererData
				.getHoleMiddleGreenPositionMarker());
		markersView.setStartGreenPoint(mapRendererData
				.getHoleStartGreenPositionMarker());
		markersView.setEndGreenPoint(mapRendererData
				.getHoleEndGreenPositionMarker());

		XYPoint targetPositionInMapCS = markersRendererData
				.getTargetPositionInMapCS();
		// Without a stored target the view keeps whatever dogleg point it already had.
		if (targetPositionInMapCS != null) {
			screenPoint = mapRendererData.getMapCoordOnScreenXY(
					targetPositionInMapCS.x, targetPositionInMapCS.y);
			markersView.setDoglegPositionPoint(new PointF((float) screenPoint.x, (float)screenPoint.y));
		}
		
		calculateZoomedLastSavedPosition();
		calculateZoomedBestShotPosition();
		
		// Saved shots are recomputed only while visible, which keeps the zoom path cheap when the
		// overlay is off.
		if(savedShotsView.getVisibility() == View.VISIBLE)
		{
			updateSavedShotsView();
		}
	}
	
	/**
	 * Each moving point is pushed only when the renderer has one; on null the view keeps its
	 * earlier point.
	 */
	public void updateSavedShotsView()
	{
		savedShotsView.calculatePoints(mapRendererData);

		XYPoint masterMapPos = mapRendererData.getMovingShotRestPosition();
		
		if(masterMapPos != null)
		{
			PointF shotsMarkerPoint = mapRendererData.getMarkerPointOfGeoLocation(masterMapPos);
			savedShotsView.setMovingShotRestPoint(shotsMarkerPoint);
		}

		masterMapPos = mapRendererData.getMovingStartPosition();
		if(masterMapPos != null)
		{
			PointF shotsMarkerPoint = mapRendererData.getMarkerPointOfGeoLocation(masterMapPos);
			savedShotsView.setMovingStartPoint(shotsMarkerPoint);
		}
	}

	private void calculateZoomedLastSavedPosition() {
		XYPoint lastSavedPosition = markersRendererData
				.getLastSavedPositionInMapCS();
		// With no stored last saved position the view's point is not touched.
		if (lastSavedPosition != null) {
			XYPoint lastSavedPoint = mapRendererData.getMapCoordOnScreenXY(
					lastSavedPosition.x, lastSavedPosition.y);

			markersView.setLastSavedPositionPoint(new PointF((float) lastSavedPoint.x,
					(float) lastSavedPoint.y));			
		}
	}
	
	private void calculateZoomedBestShotPosition() {
		XYPoint bestShotPosition = markersRendererData
				.getBestShotPositionInMapCS();
		if (bestShotPosition != null) {
			XYPoint bestShotPoint = mapRendererData.getMapCoordOnScreenXY(
					bestShotPosition.x, bestShotPosition.y);

			markersView.setBestShotPoint(new PointF((float) bestShotPoint.x,
					(float) bestShotPoint.y));			
		}
	}

	public void updateMarkerPositions() {
		calculateZoomedMarkersPosition();
	}
	
	@Override
	public void onGpsLocationChanged(Location location) {
		// With markers missing the fix is ignored entirely, and gpsAccuracy and playerInsideHole
		// keep their old values.
		if (CourseStatuses.MARKERS_MISSING != golfCourseStatus) {

			// Accuracy is worked out before the inside-hole test so both branches show the same
			// value.
			gpsAccuracy = GpsAccuracy.getAccuracy(location);

			playerInsideHole = mapRendererData.isPlayerInsideHole(
					location.getLatitude(), location.getLongitude());

			// player inside hole
			if (playerInsideHole) {
				setPlayerPositionInsideCourse(location);
			} else {
				// Outside the hole only the accuracy changes; the start marker and distances stay
				// as they were.
				markersView.setGpsAccuracy(gpsAccuracy, false);
				markersView.postInvalidate();
			}
		}
	}

	public boolean isPlayerInsideHole() {
		return playerInsideHole;
	}

	public GpsAccuracy getGpsAccuracy() {
		return gpsAccuracy;
	}

	public XYPoint getHoleStartPosition() {
		return mapRendererData.getHoleStartPosition();
	}

	/**
	 * The renderer is updated first, so the view reads back the marker point derived from the new
	 * position.
	 */
	public void setHoleStartPosition(XYPoint position) {
		mapRendererData.setHoleStartPosition(position);
		markersView.setStartPositionPoint(mapRendererData.getHoleStartPositionMarker());
	}
	
	/**
	 * Converts the end-green marker's screen point to geographic coordinates with
	 * getScreenCoordOnMapLL.
	 */
	public XYPoint getEndGreenPosition() {
		PointF endGreenPoint = mapRendererData.getHoleEndGreenPositionMarker();
		XYPoint endGreenPostion = mapRendererData.getScreenCoordOnMapLL(endGreenPoint.x, endGreenPoint.y);
		return endGreenPostion;
	}
	
	/**
	 * Returns the start marker's position, which is the hole start until an in-hole fix moves it
	 * to the player.
	 */
	public XYPoint getPlayerPosition() {
		PointF playerPoint = markersView.getStartPositionPoint();
		XYPoint playerPostion = mapRendererData.getScreenCoordOnMapLL(playerPoint.x, playerPoint.y);
		return playerPostion;
	}
	
	public XYPoint getGeoCoordinates(PointF screenCoordinates) {
		return mapRendererData.getScreenCoordOnMapLL(screenCoordinates.x, screenCoordinates.y);
	}
	
	/**
	 * A map-coordinate copy is stored so later reprojection keeps the marker on the shot; null
	 * clears both the stored copy and the screen point.
	 */
	public void setLastSavedPosition(XYPoint position) {
		if (position != null) {
			XYPoint playerPositionInMapCS = getPointInMapCS(position);
			markersRendererData
					.setLastSavedPositionInMapCS(playerPositionInMapCS);
			calculateZoomedLastSavedPosition();
		} else {
			markersRendererData.setLastSavedPositionInMapCS(null);
			markersView.setLastSavedPositionPoint(null);
		}
	}
	
	public void setBestShotPosition(XYPoint position) {
		if (position != null) {
			XYPoint positionInMapCS = getPointInMapCS(position);
			markersRendererData.setBestShotPositionInMapCS(positionInMapCS);
			calculateZoomedBestShotPosition();
		} else {
			markersRendererData.setBestShotPositionInMapCS(null);
			markersView.setBestShotPoint(null);
		}
	}
	
	/**
	 * getLLOnMapXY is called with longitude first in setPlayerPositionInsideCourse, so passing y
	 * first here reads positionLL.x as latitude and positionLL.y as longitude.
	 */
	private XYPoint getPointInMapCS(XYPoint positionLL) {
		return this.mapRendererData.getLLOnMapXY(positionLL.y, positionLL.x);
	}

	/**
	 * Any exception is logged and the steps already done stay applied, so the view can hold a
	 * moved marker with old distances.
	 */
	private void setPlayerPositionInsideCourse(Location location) {
		try {
			XYPoint playerPositionInMapCS = mapRendererData.getLLOnMapXY(
					location.getLongitude(), location.getLatitude());

			mapRendererData.setHoleStartPositionMarkerCoordinates(playerPositionInMapCS);

			PointF playerMapMarkerPoint = mapRendererData.getHoleStartPositionMarker();
			markersView.setStartPositionPoint(playerMapMarkerPoint);
			
			// Distances are measured from the marker as placed, read back and converted to
			// geographic coordinates, not from the raw fix.
			PointF startPostionPoint = markersView.getStartPositionPoint();
			XYPoint startPositionInLL = mapRendererData.getScreenCoordOnMapLL(startPostionPoint.x, startPostionPoint.y);
			
			int middleGreenDist =  mapRendererData.getGeoDistanceToMiddleGreen((float) startPositionInLL.x, (float)startPositionInLL.y);
			int startGreenDist =  mapRendererData.getGeoDistanceToStartGreen((float) startPositionInLL.x, (float)startPositionInLL.y);
			int endGreenDist =  mapRendererData.getGeoDistanceToEndGreen((float) startPositionInLL.x, (float)startPositionInLL.y);
			
			markersView.setDistanceToMiddleGreen(middleGreenDist);
			markersView.setDistanceToStartGreen(startGreenDist);
			markersView.setDistanceToEndGreen(endGreenDist);

			// Runs after the start point is set because the hide test reads it.
			checkIfNeedToHideDogleg();

			// The true flag marks the accuracy as shown for a player inside the hole, unlike the
			// false sent from onGpsLocationChanged.
			markersView.setGpsAccuracy(gpsAccuracy, true);
			
			markersView.recalculateDistances();
			markersView.updateGreenDistanceLabelValues();
			markersView.postInvalidate();
			
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "Failed to setPlayerPositionInsideCourse");
			Log.e(this.getClass().getSimpleName(), e.toString());
		}
	}
	
	/**
	 * Hides the dogleg and marks it as passed when the player is beyond it
	 * or within 75 m of it.
	 */
	private void checkIfNeedToHideDogleg() {
		// Hide dogleg...
		boolean flag = false;
		// Uses the original dogleg point, fixed per hole in map coordinates in
		// calculateMarkersPositions and projected to the current screen here. The live dogleg
		// point follows the target and would shift this test.
		PointF doglegPointF = null;
		if (originalDoglegPositionInMapCS != null) {
			XYPoint doglegScreen = mapRendererData.getMapCoordOnScreenXY(
					originalDoglegPositionInMapCS.x, originalDoglegPositionInMapCS.y);
			doglegPointF = new PointF((float) doglegScreen.x, (float) doglegScreen.y);
		}
		PointF startPoint = markersView.getStartPositionPoint();
		// Read from the view, so it reflects whatever start-to-dogleg value the view last
		// computed.
		double startToDoglegMDist = markersView.getStartToDoglegM();
		
		if (doglegPointF == null) {
			markersView.setHideDogleg(false);
			markersView.setPlayerPassedDoglegPoint(false);
		}
		else {
			// Screen y grows downward, so a start marker above the dogleg hides it; e.g. start y
			// 300 and dogleg y 420 set the flag.
			if (startPoint.y < doglegPointF.y) {
				flag = true;
			}		
			
			// The bound is inclusive: 75.0 hides the dogleg even when the start marker is below
			// it, while 75.1 does not.
			if (startToDoglegMDist <= 75.0f) {
				flag = true;
			}
			
			// Hidden and passed always get the same value here.
			markersView.setHideDogleg(flag);
			markersView.setPlayerPassedDoglegPoint(flag);
		}
		
	}

	/**
	 * Stores the dogleg target and the start marker position in map coordinates.
	 */
	public void calculateTargetPosition() {		
		PointF targetPositionPoint = markersView.getDoglegPositionPoint();
		if (targetPositionPoint != null) {
			XYPoint markerTargetPoint = mapRendererData
					.getScreenCoordOnMapXY(targetPositionPoint.x,
							targetPositionPoint.y);
			markersRendererData.setTargetPositionInMapCS(markerTargetPoint);
		}
	
		
		// Writes the start marker's screen point back into the renderer, so later map-coordinate
		// reads match what the view shows.
		PointF startPositionPoint = markersView.getStartPositionPoint();
		if (startPositionPoint != null) {
			XYPoint startPosition = mapRendererData
					.getScreenCoordOnMapXY(startPositionPoint.x,
							startPositionPoint.y);
			
			mapRendererData.setHoleStartPositionMarkerCoordinates(startPosition);
		}
		
	}
	
	/**
	 * calculateTargetPosition runs first so the renderer's start coordinates match the view before
	 * distances are measured.
	 */
	public void updateDistances() {
		calculateTargetPosition();	
		
		PointF startPostionPoint = markersView.getStartPositionPoint();
		XYPoint startPositionInLL = mapRendererData.getScreenCoordOnMapLL(startPostionPoint.x, startPostionPoint.y);
		
		int middleGreenDist =  mapRendererData.getGeoDistanceToMiddleGreen((float) startPositionInLL.x, (float)startPositionInLL.y);
		int startGreenDist =  mapRendererData.getGeoDistanceToStartGreen((float) startPositionInLL.x, (float)startPositionInLL.y);
		int endGreenDist =  mapRendererData.getGeoDistanceToEndGreen((float) startPositionInLL.x, (float)startPositionInLL.y);
		
		// Front and back go first: setDistanceToMiddleGreen pushes all three labels.
		markersView.setDistanceToStartGreen(startGreenDist);
		markersView.setDistanceToEndGreen(endGreenDist);
		markersView.setDistanceToMiddleGreen(middleGreenDist);
	}

	public void setSavedShotsViewListener(SavedShotsView.SavedShotsViewListener listener) {
		savedShotsView.setListener(listener);
	}

	/**
	 * Must come before initHoleMarkers or showSavedShots, which copy this value into the views.
	 */
	public void setHoleNumber(int holeNumber) {
		this.holeNumber = holeNumber;
	}
}
