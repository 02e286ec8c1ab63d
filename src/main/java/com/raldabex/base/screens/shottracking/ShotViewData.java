/*
 * Holds the on-screen marker points for a shot's start and resting place, converted from the
 * shot's geographic points by the map renderer data.
 */
package com.raldabex.base.screens.shottracking;

import android.graphics.PointF;

import com.raldabex.base.model.Shot;
import com.raldabex.base.screens.mapview.MapViewRendererData;

public class ShotViewData {
	private PointF shotPoint;
	private PointF restPoint;
	public void setShotPoint(PointF shotPoint) {
		this.shotPoint = shotPoint;
	}
	public PointF getShotPoint() {
		return shotPoint;
	}
	public void setRestPoint(PointF restPoint) {
		this.restPoint = restPoint;
	}
	public PointF getRestPoint() {
		return restPoint;
	}
	
	public void calculate(MapViewRendererData mapRendererData, Shot shot) {
		shotPoint = mapRendererData.getMarkerPointOfGeoLocation(shot.getShotPoint());
		// With no rest point in the shot, restPoint keeps its previous value, which is null on a
		// new instance.
		if (shot.getRestPoint() != null) {
			restPoint = mapRendererData.getMarkerPointOfGeoLocation(shot.getRestPoint());
		}
	}
	
	/**
	 * Builds a new instance and fills both points in one step.
	 */
	public static ShotViewData create(MapViewRendererData mapRendererData, Shot shot) {
		ShotViewData viewData = new ShotViewData();
		viewData.calculate(mapRendererData, shot);
		return viewData;
	}
}
