/*
 * Edits a hole's shots as a chain: each shot's rest point is the next shot's shot point, so moving
 * or deleting one shot also rewrites the shot after it before saving. The shot after the last
 * saved one may be an open shot that has not been persisted. The constructor loads the selected
 * course's shots into the store and loads the per-hole best shots from the service once.
 * getBestShot later merges those best shots with the store. After each edit, marker calls run
 * after the store and service updates, because the markers read the updated shots.
 */
package com.raldabex.base.helper;

import android.content.Context;

import com.raldabex.base.model.Club;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.Shot;
import com.raldabex.base.model.hole.XYPoint;
import com.raldabex.base.service.RaldabexService;
import com.raldabex.base.utils.GeoUtils;

import java.util.Map;

/**
 * Keeps the current hole's shots consistent across the shot store in RaldabexData, persistence
 * through RaldabexService and the map markers. Every per-shot method works on
 * data.getCurrentHoleNumber().
 */
public class SavedShotsManager {

	private Context context;

	/**
	 * Historical best shot for each hole number. getBestShot compares it with the best shot in the
	 * live store.
	 */
	private Map<Integer, Shot> bestShots;

	private RaldabexData data;

	private RaldabexService service;

	private MarkersManager markersManager;

	public SavedShotsManager(Context context, RaldabexData data, RaldabexService service, MarkersManager markersManager) {
		this.context = context;
		this.data = data;
		this.service = service;
		this.markersManager = markersManager;
		// Must run before the store is read for this course.
		data.getSavedShots().addCurrentShots(data.getSelectedGolfCourse());
		bestShots = service.getBestShots(data.getSelectedGolfCourse(), context);
	}

	public boolean hasSavedPosition() {
		return data.getSavedShots().hasSavedPosition(data.getCurrentHoleNumber());
	}

	/**
	 * Opens a shot at the player's position, both in the store and as the last-saved marker.
	 */
	public void recordPosition() {
		XYPoint pos = markersManager.getPlayerPosition();
		data.getSavedShots().recordShotPosition(data.getCurrentHoleNumber(), pos, data.getSelectedGolfCourse());
		markersManager.setLastSavedPosition(pos);
	}

	/**
	 * Same as recordPosition, but starts from the hole's start position.
	 */
	public void recordDefaultStartPosition() {
		XYPoint pos = markersManager.getHoleStartPosition();
		data.getSavedShots().recordShotPosition(data.getCurrentHoleNumber(), pos, data.getSelectedGolfCourse());
		markersManager.setLastSavedPosition(pos);
	}

	public void saveShot(long clubId) {
		saveShot(clubId, markersManager.getPlayerPosition());
	}

	/**
	 * Closes the current shot at restPoint and then reopens one from that same point, so the next
	 * shot starts where this one ended.
	 */
	private void saveShot(long clubId, XYPoint restPoint) {
		Shot shot = data.getSavedShots().saveShot(data.getCurrentHoleNumber(), restPoint);
		// A negative clubId means no club. An unknown id also leaves the club null, because
		// getClub returns null.
		if (clubId >= 0) shot.setClub(getClub(clubId));
		// The count is read after the store saved the shot, so 1 marks the hole's first shot,
		// which becomes the tee shot and can change the best shot.
		if (getCurrentShotNumber() == 1) {
			shot.setTeeShot(true);
			updateBestShotMarker();
		}
		service.saveShot(shot, context);
		data.getSavedShots().recordShotPosition(data.getCurrentHoleNumber(), restPoint, data.getSelectedGolfCourse());
		markersManager.setLastSavedPosition(restPoint);
	}

	/**
	 * Places the new shot by geometry instead of at the player. If nothing is recorded yet, it
	 * starts from the hole start. The rest point comes from GeoUtils.getPointAtLine with 50 toward
	 * the green end, and MarkersManager then clamps it.
	 */
	public void addNewShot(long clubId) {
		if (!data.getSavedShots().hasSavedPosition(data.getCurrentHoleNumber())) {
			recordDefaultStartPosition();
		}
		XYPoint endGreenPos = markersManager.getEndGreenPosition();
		Shot currentShot = data.getSavedShots().getLastShot(data.getCurrentHoleNumber());
		XYPoint newPoint = GeoUtils.getPointAtLine(currentShot.getShotPoint(), endGreenPos, 50);
		newPoint = markersManager.constraintAddedShotPosition(newPoint);
		saveShot(clubId, newPoint);
		markersManager.updateSavedShots(getShots(data.getCurrentHoleNumber()));
		markersManager.setFirstSavedShotIsBest(isCurrentFirstShotBest());
	}

	/**
	 * The following shot is saved only if it was already persisted. Otherwise it is the open shot,
	 * so only the last-saved marker moves. Moving shot 0 can change the best shot.
	 */
	public Shot shotMoved(int shotIndex, XYPoint newGeoCoord) {
		Shot shot = getShot(shotIndex);
		shot.setRestPoint(newGeoCoord);
		service.saveShot(shot, context);
		Shot nextShot = getShot(shotIndex + 1);
		nextShot.setShotPoint(newGeoCoord);				
		if (nextShot.isPersisted()) service.saveShot(nextShot, context); else
			markersManager.setLastSavedPosition(newGeoCoord);
		if (shotIndex == 0) {
			updateBestShotMarker();
			markersManager.setFirstSavedShotIsBest(isCurrentFirstShotBest());
		}
		return shot;
	}

	/**
	 * Persists the change and refreshes best-shot state only once shot 0 has a rest point; before
	 * that it is just the recorded start.
	 */
	public void startPositionMoved(XYPoint newGeoCoord) {
		if (hasSavedPosition()) {
			Shot shot = getShot(0);
			shot.setShotPoint(newGeoCoord);
			if (shot.hasRestPoint()) {
				service.saveShot(shot, context);
				updateBestShotMarker();
				markersManager.setFirstSavedShotIsBest(isCurrentFirstShotBest());
			}
		}
	}

	/**
	 * Bridges the chain by giving the next shot the deleted shot's start. For example, with A→B,
	 * B→C, C→D, deleting index 1 turns C→D into B→D.
	 */
	public void deleteShot(int shotIndex) {
		Shot shot = getShot(shotIndex);
		Shot nextShot = getShot(shotIndex + 1);
		// A next shot without a rest point is the open shot, so the last-saved marker moves back.
		if (!nextShot.hasRestPoint()) markersManager.setLastSavedPosition(shot.getShotPoint());
		nextShot.setShotPoint(shot.getShotPoint());				
		if (shotIndex == 0) {
			// If the next shot was never persisted, nothing saved is left for the hole, so the
			// hole is cleared. Otherwise the next shot becomes the tee shot.
			if (!nextShot.isPersisted()) {
				data.getSavedShots().clearHoleShots(data.getCurrentHoleNumber());
				markersManager.setLastSavedPosition(null);
			} else {
				data.getSavedShots().deleteShot(shot);
				nextShot.setTeeShot(true);
			}
			updateBestShotMarker();
		} else data.getSavedShots().deleteShot(shot);
		// Removes the deleted shot in every branch. The next shot is resaved only if persisted,
		// because its start point changed.
		service.deleteShot(shot.getId(), context);
		if (nextShot.isPersisted()) service.saveShot(nextShot, context);
		markersManager.updateSavedShots(getShots(data.getCurrentHoleNumber()));
		markersManager.setFirstSavedShotIsBest(isCurrentFirstShotBest());
	}

	public void showSavedShots() {
		markersManager.showSavedShots(getShots(data.getCurrentHoleNumber()));
		markersManager.setFirstSavedShotIsBest(isCurrentFirstShotBest());
	}

	/**
	 * True only when at least one shot exists and shot 0 equals the best shot.
	 */
	private boolean isCurrentFirstShotBest() {
		boolean isBest = false;
		Shot bestShot = getBestShot();
		if (bestShot != null && getCurrentShotNumber() > 0) {
			Shot firstShot = getShot(0);
			isBest = firstShot.equals(bestShot);
		}
		return isBest;
	}

	public void updateBestShotMarker() {
		Shot bestShot = getBestShot();
		if (bestShot != null) markersManager.setBestShotPosition(bestShot.getRestPoint());
		else markersManager.setBestShotPosition(null);
	}

	/**
	 * Saves only on a real change. A negative id clears an existing club, and the same id does
	 * nothing.
	 */
	public void setShotClub(int shotIndex, long clubId) {
		Shot shot = getShot(shotIndex);
		Club prevClub = shot.getClub();
		if (clubId < 0) {
			if (prevClub != null) {
				shot.setClub(null);
				service.saveShot(shot, context);
			}
		} else if (prevClub == null || prevClub.getId() != clubId) {
			shot.setClub(getClub(clubId));
			service.saveShot(shot, context);
		}
	}

	public void initHoleMarkers() {
		// The last shot's shot point becomes the last saved position, or null when the hole has no
		// shots.
		Shot lastShot = data.getSavedShots().getLastShot(data.getCurrentHoleNumber());
		if (lastShot != null) {
			markersManager.setLastSavedPosition(lastShot.getShotPoint());
		} else markersManager.setLastSavedPosition(null);
		updateBestShotMarker();
	}

	/**
	 * Linear search; returns null when nothing matches.
	 */
	private Club getClub(long clubId) {
		Club club = null;
		for (Club clb : data.getGolfClubList()) {
			if (clb.getId() == clubId) {
				club = clb;
				break;
			}
		}
		return club;
	}

	/**
	 * The live best wins only when it is strictly farther. For example, live 215 against history
	 * 210 returns live; a tie at 210 keeps history; with no history, live is returned; with
	 * neither, the result is null.
	 */
	public Shot getBestShot() {
		Shot currentBest = data.getSavedShots().getBestShot(data.getCurrentHoleNumber());
		Shot historyBest = bestShots.get(data.getCurrentHoleNumber());
		if (currentBest != null && (historyBest == null || currentBest.getDistance() > historyBest.getDistance()))
			historyBest = currentBest;
		return historyBest;
	}

	public Iterable<Shot> getShots(int holeIndex) {
		return data.getSavedShots().getShotsIterable(holeIndex);
	}

	public int getCurrentShotNumber() {
		return data.getSavedShots().getCurrentShotNumber(data.getCurrentHoleNumber());
	}

	private Shot getShot(int shotIndex) {
		return data.getSavedShots().getShot(shotIndex, data.getCurrentHoleNumber());
	}

}
