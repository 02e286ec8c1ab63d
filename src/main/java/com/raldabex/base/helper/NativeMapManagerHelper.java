/*
 * Drives a native map renderer and turns its output into a screen-sized Android bitmap for the
 * current hole. setRendererData has to be called first, because it creates the bitmap and pixel
 * buffer and supplies the view values that the rendering, scroll, zoom and settings methods read.
 * renderMap asks native code to load tiles once after each hole change, fills the pixel buffer
 * through renderBitmap and copies it into the bitmap. Scroll and zoom change the scale and offset
 * in the renderer data, and a small holder object tracks double-tap and zoomed state. The cleanup
 * methods release native memory and the Java buffers, after which renderMap returns null.
 */
package com.raldabex.base.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.raldabex.base.model.CourseStatuses;
import com.raldabex.base.model.MapStatuses;
import com.raldabex.base.model.hole.Hole;
import com.raldabex.base.screens.ZoomListener;
import com.raldabex.base.screens.mapview.MapDataVO;
import com.raldabex.base.screens.mapview.MapViewRendererData;

import java.util.ArrayList;

public class NativeMapManagerHelper {
	private static final String TAG = NativeMapManagerHelper.class.getSimpleName();
	
	/**
	 * Starts at -1 so that the first setHole call with any real index counts as a hole change and
	 * triggers a tile load.
	 */
	private int currentHoleIndex = -1;
	
	private Bitmap mapBitmap;
	private int[] bitmapPixels;

	/**
	 * Each entry is expected to be an encoded image as a byte array; a null entry or an index out
	 * of range gives the all-zero tile.
	 */
	private Object[] tilesByteArray;

	private MapViewRendererData rendererData;
	
	private MapStatuses mapStatus;
	private CourseStatuses courseStatus;
	
	private boolean hasMapTiles;
	private boolean needToLoadHoleTiles;
	
	private ZoomHolder zoomHolder;
	private ZoomListener zoomListener;
		
	/**
	 * Step added to or taken from the scale on each zoom that is not started by a double tap.
	 */
	private double deltaScale = 0.4;
	/**
	 * 65536 is 256 × 256, the pixel count of one tile; this buffer is reused and overwritten by
	 * each getTilePixelsArray call.
	 */
	private int[] pixels = new int[BUFFER_CAPACITY];
	/**
	 * Never written, so all its pixels stay zero; it is returned whenever a tile has no image
	 * bytes.
	 */
	private int[] blackPixelsArray = new int[BUFFER_CAPACITY];
	
	/**
	 * Scratch memory handed to the decoder through opt.inTempStorage, so each tile decode reuses
	 * the same 16 KB block.
	 */
	byte[] byteArrayForBitmap = new byte[16 * 1024];
	BitmapFactory.Options opt = new BitmapFactory.Options();

	public static final int BUFFER_CAPACITY = 65536;
	/**
	 * Cleared whenever setHole switches to a different hole, then refilled one index at a time
	 * through setHoleTileIndex.
	 */
	private ArrayList<Integer> holeTilesIndexes = new ArrayList<Integer>();
	
	////////			Native functions
	public native void loadDesiredTiles(double centerLatitude,
			                             double centerLongitude, 
			                             double mapLatitude, 
			                             double mapLongitude, 
			                             int googleZoom,
			                             double angle, 
			                             double scale, 
			                             int screenWidth, 
			                             int screenHeight,
			                             int maxTilesInRow, 
			                             int maxTilesInColumn);
	
	/**
	 * Fills the given array with the rendered view; renderMap passes bitmapPixels, which holds
	 * width × height ints.
	 */
	public native void renderBitmap(int[] outputBuffer);
	public native void freeResources();

	public NativeMapManagerHelper(Context context) {
		opt.inTempStorage = byteArrayForBitmap;
		zoomHolder = new ZoomHolder();
	}
	
	public void setRendererData(MapViewRendererData rendererData) {
		this.rendererData = rendererData;
		
		// The bitmap and the int array share the same pixel count, for example 480 × 800 gives
		// 384000 ints, so setPixels can copy the whole screen with the width as row stride.
		mapBitmap = Bitmap.createBitmap(rendererData.getScreenWidth(), rendererData.getScreenHeight(), Bitmap.Config.ARGB_8888);
		Log.d(TAG, "width: " + rendererData.getScreenWidth() + "  ,height: " + rendererData.getScreenHeight() + ", mapBitmap: " + mapBitmap);
		bitmapPixels = new int[rendererData.getScreenWidth() * rendererData.getScreenHeight()];
	}
	
	public void setZoomListener(ZoomListener zoomListener) {
		this.zoomListener = zoomListener;
	}
	
	/**
	 * Only a change of index marks the tiles for reloading; calling again with the same index
	 * keeps the loaded tiles but still updates the hole and clears the zoomed flag.
	 */
	public void setHole(Hole hole, int holeIndex) {
		if(this.currentHoleIndex != holeIndex) {
			this.needToLoadHoleTiles = true;
			this.currentHoleIndex = holeIndex;
			this.holeTilesIndexes.clear();
		}
		
		// While the course status is MARKERS_MISSING the renderer keeps its previous hole.
		if(courseStatus != CourseStatuses.MARKERS_MISSING) {
			this.rendererData.setHole(hole);
		}
		
		zoomHolder.zoomed = false;
	}
	
	public MapViewRendererData getMapRendererData() {
		return rendererData;
	}
	
	public Bitmap renderMap() {
		Bitmap resultBitmap = null;
		
		// Returns null after either cleanup method, since both recycle the bitmap and set it to
		// null.
		if(mapBitmap == null || mapBitmap.isRecycled()) {
			return resultBitmap;
		}
		
		int screenWidth = rendererData.getScreenWidth();
		int screenHeight = rendererData.getScreenHeight();
		double centerLatitude = rendererData.getCenterLatitude();
		double centerLongitude = rendererData.getCenterLongitude();
		double mapLatitude = rendererData.getMapLatitude();
		double mapLongitude = rendererData.getMapLongitude();
		int googleZoom = rendererData.getGoogleZoom();
		double angle = rendererData.getAngle();
		double scale = rendererData.getScale();
		int maxTilesInRow = rendererData.getTilesInRow();
		int maxTilesInColumn = rendererData.getTilesInColumn();
		
		if(hasMapTiles) {
			// Tiles load at most once per hole change: the flag is cleared even when loading
			// throws, so a failed load is logged once and the frame is still rendered.
			if(needToLoadHoleTiles) {
				try {
					loadDesiredTiles(centerLatitude, centerLongitude, mapLatitude, mapLongitude, googleZoom, angle, scale, screenWidth, screenHeight, maxTilesInRow, maxTilesInColumn);
				} catch (Throwable err) {
					Log.e(TAG, "in loading desired tiles", err);
				}
				needToLoadHoleTiles = false;
			}
			renderBitmap(bitmapPixels);
			mapBitmap.setPixels(bitmapPixels, 0, screenWidth, 0, 0, screenWidth, screenHeight);
		} else {
			Log.d(TAG, "no map tiles. setting empty bitmap");
			// Without tiles the buffer is copied as it is, so it shows zeros or whatever the last
			// render left in it.
			mapBitmap.setPixels(bitmapPixels, 0, screenWidth, 0, 0, screenWidth, screenHeight);
		}
		
		resultBitmap = mapBitmap;
		
		return resultBitmap;
	}
	
	////////									Scroll functions
	public void scrollMap(float distanceX, float distanceY) {
		// Corner points are recalculated after the offsets are validated, so they always match the
		// accepted scroll position.
		rendererData.validatedMapScrollValues(distanceX, distanceY);
		rendererData.calculateViewCornerPoints();
	}
	
	
	////////									Zoom functions
	public void onDoubleTap() {
		// Each double tap alternates between zooming in and out, starting with in;
		// changeByDoubleTap is set only while the listener runs, so zoomIn or zoomOut called from
		// it use the factor 1.5 instead of deltaScale.
		if(zoomListener != null) {
			zoomHolder.isLastDoobleTapZoomIn = !zoomHolder.isLastDoobleTapZoomIn;
			zoomHolder.changeByDoubleTap = true;
			
			if(zoomHolder.isLastDoobleTapZoomIn) {
				zoomListener.in();
			} else {
				zoomListener.out();
			}
			
			zoomHolder.changeByDoubleTap = false;
		}
	}
	
	public void setDeltaScale(double deltaScale) {
		this.deltaScale = deltaScale;
	}
	
	/**
	 * A smaller scale means zoomed in; 0.6 is the lower limit. For example, with deltaScale 0.4,
	 * 1.0 becomes 0.6 and is accepted, while 0.6 would become 0.2 and is rejected, leaving the
	 * scale unchanged. A double tap takes 1.0 to about 0.667, which is accepted.
	 */
	public void zoomIn() {
		zoomHolder.zoomed = true;
		double scale = rendererData.getScale();
		
		if(zoomHolder.changeByDoubleTap) {
			scale = scale / 1.5;
		} else {
			scale = scale - deltaScale;
		}

		if(scale >= 0.6) {
			rendererData.setScale(scale);
			
			if(scale < rendererData.getOriginalScale()) {
				rendererData.validateZoom();
			}
			rendererData.calculateViewCornerPoints();
		} else {
			// A rejected step clears the zoomed flag only when the original scale is itself at or
			// below the limit.
			if(rendererData.getOriginalScale() <= 0.6) {
				zoomHolder.zoomed = false;
			}
		}
	}
	
	/**
	 * A larger scale means zoomed out. Up to the original scale the map counts as still zoomed;
	 * beyond it the flag is cleared and the scale is capped at the maximum, so with original 1.0
	 * and max 1.1 a double tap from 0.8 gives 1.2, which is capped to 1.1.
	 */
	public void zoomOut() {
		zoomHolder.zoomed = true;
		
		double scale = rendererData.getScale();
		if(zoomHolder.changeByDoubleTap) {
			scale = scale * 1.5;
		} else {
			scale = scale + deltaScale;
		}
		
		if(scale <= rendererData.getOriginalScale()) {
			rendererData.validateZoom();
		} else {
			zoomHolder.zoomed = false;
			
			if(scale > rendererData.getMaxScale()) {
				scale = rendererData.getMaxScale();
			}
		}
		
		rendererData.setScale(scale);
		rendererData.calculateViewCornerPoints();
	}

	////////									Getters and setters
	public int[] getTilePixelsArray(int index) {
		try {
			byte[] imgBytes = null;
			if(index >= 0 && index < tilesByteArray.length) {
				imgBytes = (byte[])tilesByteArray[index];
			}

			if(imgBytes == null) {
				return blackPixelsArray;
			}

			Bitmap bm = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, opt);        
			// Reads a fixed 256 × 256 block with a stride of 256, matching the buffer size.
			bm.getPixels(pixels, 0, 256, 0, 0, 256, 256);
			bm.recycle();
			return pixels;
		} catch (Throwable err) {
			Log.e(TAG, "exception in gettilePixelsArray", err);
		}

		return new int[0];
	}

	public Bitmap getEmtpyBitmap() {
		return mapBitmap;
	}

	public void setHoleTileIndex(int tileIndex) {
		this.holeTilesIndexes.add(tileIndex);
	}
	
	public ArrayList<Integer> getHoleTilesIndexes() {
		return this.holeTilesIndexes;
	}

	public Object[] getTilesByteArray() {
		return this.tilesByteArray;
	}

	public void setHasMapTiles(boolean isMapTilesLoaded) {
		this.hasMapTiles = isMapTilesLoaded;
	}

	public boolean hasMapTiles() {
		return this.hasMapTiles;
	}

	public void setNeedToLoadHoleTiles(boolean needToLoadHoleTiles) {
		this.needToLoadHoleTiles = needToLoadHoleTiles;
	}
	
	public boolean isMapZoomed() {
		return zoomHolder.zoomed;
	}
	
	/**
	 * Zoom state shared by the double-tap and zoom methods; zoomed is reported by isMapZoomed and
	 * reset by setHole.
	 */
	private class ZoomHolder {
		boolean isLastDoobleTapZoomIn = false;
		boolean changeByDoubleTap = false;
		boolean zoomed;
	}

	/**
	 * Native memory is freed only when tiles are marked as loaded; this method also drops the tile
	 * byte array, which cleanRecoursesForFlyover keeps.
	 */
	public void cleanupResources() {
		if(hasMapTiles) {
			freeResources();
		}
		
		setTilesByteArray(null);
		pixels = null;
		blackPixelsArray = null;
		byteArrayForBitmap = null;
		bitmapPixels = null;
		mapBitmap.recycle();
		mapBitmap = null;
		
		System.gc();
	}

	public void cleanRecoursesForFlyover() {
		if(hasMapTiles) {
			freeResources();
		}
		
		pixels = null;
		blackPixelsArray = null;
		byteArrayForBitmap = null;
		bitmapPixels = null;
		mapBitmap.recycle();
		mapBitmap = null;
		
		System.gc();
	}

	public void setTilesByteArray(Object[] tilesByteArray) {
		this.tilesByteArray = tilesByteArray;
	}
	
	public void setMapSettings(double mapLatitude, double mapLongitude, double mapZoom, int googleZoom, int tilesInRow, int tilesInColumn) {
		this.rendererData.setMapLatitude(mapLatitude);
		this.rendererData.setMapLongitude(mapLongitude);
		this.rendererData.setMapZoom(mapZoom);
		this.rendererData.setGoogleZoom(googleZoom);
		this.rendererData.setTilesInRow(tilesInRow);
		this.rendererData.setTilesInColumn(tilesInColumn);
	}
	
	/**
	 * Copies the same view values that renderMap passes to native code, apart from the screen
	 * size, into a new value object.
	 */
	public MapDataVO assembleMapDataVO() {
		MapDataVO mapDataVO = new MapDataVO();
		mapDataVO.centerLatitude = rendererData.getCenterLatitude();
		mapDataVO.centerLongitude = rendererData.getCenterLongitude();
		mapDataVO.mapLatitude = rendererData.getMapLatitude();
		mapDataVO.mapLongitude = rendererData.getMapLongitude();
		mapDataVO.angle = rendererData.getAngle();
		mapDataVO.scale = rendererData.getScale();
		mapDataVO.googleZoom = rendererData.getGoogleZoom();
		mapDataVO.tilesInColumn = rendererData.getTilesInColumn();
		mapDataVO.tilesInRow = rendererData.getTilesInRow();
		
		return mapDataVO;
	}

	public MapStatuses getMapStatus() {
		return this.mapStatus;
	}
	public void setMapStatus(MapStatuses mapStatus) {
		this.mapStatus = mapStatus;
	}
	public CourseStatuses getCourseStatus() {
		return this.courseStatus;
	}
	public void setCourseStatus(CourseStatuses courseStatus) {
		this.courseStatus = courseStatus;
	}

}
