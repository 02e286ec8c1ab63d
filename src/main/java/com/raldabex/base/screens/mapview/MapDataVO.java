/*
 * Serializable holder for a map view's state: center and map coordinates, map zoom, rotation
 * angle, scale, a separate integer zoom level and the tile grid size, set through public fields or
 * the all-fields constructor.
 */
package com.raldabex.base.screens.mapview;

import java.io.Serializable;

public class MapDataVO implements Serializable {
	 
	/**
	 * A fixed value keeps serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -4574467917589261233L;
	
	public double  centerLatitude;
	public double  centerLongitude;
	public double  mapLatitude;
	public double  mapLongitude;
	public double  mapZoom;
	public double  angle;
	public double  scale;
	
	public int     googleZoom;
	public int	   tilesInRow;
	public int	   tilesInColumn;
	
	
	public MapDataVO() {
		
	}

	public MapDataVO(double centerLatitude, double centerLongitude,
			double mapLatitude, double mapLongitude, double mapZoom,
			double angle, double scale, int googleZoom, int tilesInRow, int tilesInColumn) {
		this.centerLatitude = centerLatitude;
		this.centerLongitude = centerLongitude;
		this.mapLatitude = mapLatitude;
		this.mapLongitude = mapLongitude;
		this.mapZoom = mapZoom;
		this.angle = angle;
		this.scale = scale;
		this.googleZoom = googleZoom;
		this.tilesInRow = tilesInRow;
		this.tilesInColumn = tilesInColumn;
	}

}
