package com.raldabex.base.screens.mapview;

import com.raldabex.base.model.hole.XYPoint;

/**
 * 
 * Holds the positions of the following markers:
 * Target location
 * Last saved location
 * Best shot
 * The class keeps the X/Y location of each marker in map coordinates
 * It is much more efficient to keep the markers X/Y location and not calculate the location on each rendering 
 */
public class MarkersViewRendererData
{
	/**
	 * The current target position in MapCS  
	 */
	private XYPoint targetPositionInMapCS;
	
	/**
	 * The last saved position in MapCS
	 */
	private XYPoint lastSavedPositionInMapCS;
	
	/**
	 * The best shot position in MapCS
	 */
	private XYPoint bestShotPositionInMapCS;

	
	public XYPoint getTargetPositionInMapCS()
	{
		return targetPositionInMapCS;
	}

	/**
	 * Stores the given point itself, not a copy, so later changes to that point show here; null is
	 * accepted.
	 */
	public void setTargetPositionInMapCS(XYPoint targetPositionInMapCS)
	{
		this.targetPositionInMapCS = targetPositionInMapCS;
	}

	public XYPoint getLastSavedPositionInMapCS()
	{
		return lastSavedPositionInMapCS;
	}

	public void setLastSavedPositionInMapCS(XYPoint lastSavedPositionInMapCS)
	{
		this.lastSavedPositionInMapCS = lastSavedPositionInMapCS;
	}

	/**
	 * Returns the stored point, or null if none has been set.
	 */
	public XYPoint getBestShotPositionInMapCS()
	{
		return bestShotPositionInMapCS;
	}

	public void setBestShotPositionInMapCS(XYPoint bestShotPositionInMapCS)
	{
		this.bestShotPositionInMapCS = bestShotPositionInMapCS;
	}
}
