/*
 * Maps golf-hole geography onto a rotated, zoomed map image and back, so markers can be placed on
 * screen and touches turned into coordinates. readDataFromFile must run first: it loads the
 * image's origin, zoom and tile counts, which every LLToXY/XYToLL call here uses. setHole then
 * projects the tee and green points into map coordinates and derives the rotation angle, the
 * scale, the view center and two corner rectangles. The original rectangle is a fixed reference
 * and the current one follows scrolling and zooming. Later scroll, zoom and marker calls read and
 * update this shared center, scale and corner state.
 */
package com.raldabex.base.screens.mapview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;
import android.util.Log;

import com.raldabex.base.R;
import com.raldabex.base.model.hole.Hole;
import com.raldabex.base.model.hole.XYPoint;
import com.raldabex.base.utils.DisplayUtils;
import com.raldabex.base.utils.GeoUtils;
import com.raldabex.base.utils.MapUtils;

import java.io.File;
import java.util.Scanner;

/**
 * Stores all information needed to display marker position on map element.
 */
public class MapViewRendererData {

    private static final String TAG = "mapView";
    private int screenWidth;
    private int screenHeight;
    private int tilesInRow;
    private int tilesInColumn;
    private double mapLatitude;
    private double mapLongitude;
    private int googleZoom;
    private double mapZoom;

    /**
     * Rotation computed once per setHole from the tee-to-middle-green vector and used by every
     * screen/map conversion below.
     */
    private double angle;
    /**
     * Scale fixed by setHole; getMaxScale derives the zoom-out limit from it.
     */
    private double originalScale;
    /**
     * Map units per screen pixel: pixel offsets are multiplied by it and map distances are divided
     * by it.
     */
    private double scale;
    /**
     * Geographic point that getMapCoordOnScreenXY places at half the screen width and height;
     * scrolling moves it, and every projection re-derives the center's map position from it.
     */
    private double centerLatitude;
    private double centerLongitude;

    // position of tee and green as (lat, lon) coords
    private XYPoint holeStartPosition;
    private XYPoint holeMiddleGreenPosition;
    private XYPoint holeStartGreenPosition;
    private XYPoint holeEndGreenPosition;
    private XYPoint movingShotRestPosition;
    private XYPoint movingStartPosition;

    // position of tee and green in Map Coordinate System
    private XYPoint holeStartPositionInMapCS;
    private XYPoint holeMiddleGreenPositionInMapCS;
    private XYPoint holeStartGreenPositionInMapCS;
    private XYPoint holeEndGreenPositionInMapCS;

    // positions of corners of visible rectangle of map represented in Map Coordinate System
    private XYPoint leftTopViewPositionInMapCS;
    private XYPoint rightTopViewPositionInMapCS;
    private XYPoint leftBottomViewPositionInMapCS;
    private XYPoint rightBottomViewPositionInMapCS;

    /**
     * Snapshot of the view rectangle taken in setHole; validateZoom and validatedMapScrollValues
     * clamp against it and isPlayerInsideHole tests against it, and scrolling never changes it.
     */
    private XYPoint origianlLeftTopViewPositionInMapCS;
    private XYPoint originalRightTopViewPositionInMapCS;
    private XYPoint originalLeftBottomViewPositionInMapCS;
    private XYPoint originalRightBottomViewPositionInMapCS;

    /**
     * Null until setHole runs; getNearestDoglegPositionMarker and isPlayerInsideHole check it
     * before use.
     */
    private Hole hole;

    /**
     * Holds a pixel value despite the name: both convertDipsToPixels and getDimension return
     * pixels.
     */
    private final int imageHeightDP;
    private int imageHeightPx;

    /**
     * Screen size is captured once here, so later size changes are not seen by the corner and
     * marker math.
     */
    public MapViewRendererData(Context context) {
        screenWidth = DisplayUtils.getDisplayWidth(context);
        screenHeight = DisplayUtils.getDisplayHeight(context);
        // Display heights of exactly 854 or 320 get fixed dip heights converted to pixels; any
        // other height reads the sat_view_image_height dimension resource.
        if (screenHeight == 854) {
            imageHeightDP = DisplayUtils.convertDipsToPixels(430.0F, context);
        } else if (screenHeight == 320) {
            imageHeightDP = DisplayUtils.convertDipsToPixels(300.0F, context);
        } else {
            imageHeightDP = (int) context.getResources().getDimension(R.dimen.sat_view_image_height);
        }
        // This height is the divisor in calculateOriginalScale, so it decides how large the
        // tee-to-green distance appears at the initial zoom.
        imageHeightPx = imageHeightDP;
    }

    /**
     * Reads image metadata from given file.
     * Metadata stores information that allows to calculate geo-coordinates of every point on map element (image).
     * @param file The file with metadata.
     */
    public void readDataFromFile(File file) {
        try {
            // The file is expected as UTF-16 text with six whitespace-separated tokens in the
            // order listed below.
            Scanner scanner = new Scanner(file, "UTF-16");

            // int googleZoom, double mapZoom, double latitude, double longitude, int tilesInRow, int tilesInColumn
            googleZoom = scanner.nextInt();
            // Decimal commas are turned into dots so values written with a comma separator still
            // parse; the integer fields are read with nextInt and get no such conversion.
            mapZoom = Double.parseDouble(scanner.next().replace(',', '.'));
            mapLatitude = Double.parseDouble(scanner.next().replace(',', '.'));
            mapLongitude = Double.parseDouble(scanner.next().replace(',', '.'));
            tilesInRow = scanner.nextInt();
            tilesInColumn = scanner.nextInt();

        } catch (Exception e) {
            // On any failure the fields not yet read keep their previous values (zero on a fresh
            // object), and setHole will still project with them.
            Log.e(TAG, "error in reading descr.txt file", e);
        }
    }

    /**
     * Fails with NullPointerException if hole is null or any of its four positions is null,
     * because each is dereferenced below.
     */
    public void setHole(Hole hole) {
        this.hole = hole;
        holeMiddleGreenPosition = hole.getHoleMiddleGreenPosition();
        holeStartPosition = hole.getHoleStartPosition();
        holeStartGreenPosition = hole.getHoleStartGreenPosition();
        holeEndGreenPosition = hole.getHoleEndGreenPosition();

        // XYPoint holds latitude in x and longitude in y, so y is passed first as the longitude
        // argument.
        holeStartPositionInMapCS = GeoUtils.LLToXY(holeStartPosition.y, holeStartPosition.x, mapLongitude, mapLatitude, googleZoom);
        holeMiddleGreenPositionInMapCS = GeoUtils.LLToXY(holeMiddleGreenPosition.y, holeMiddleGreenPosition.x, mapLongitude, mapLatitude, googleZoom);
        holeStartGreenPositionInMapCS = GeoUtils.LLToXY(holeStartGreenPosition.y, holeStartGreenPosition.x, mapLongitude, mapLatitude, googleZoom);
        holeEndGreenPositionInMapCS = GeoUtils.LLToXY(holeEndGreenPosition.y, holeEndGreenPosition.x, mapLongitude, mapLatitude, googleZoom);

        // Order matters: angle and scale come from the projected points, the center needs both
        // projections, and the corner rectangles need center, angle and scale. The original
        // corners are computed before the current ones so both start identical.
        calculateAngle();
        calculateOriginalScale();
        calculateCenterPosition();
        calculateOriginalViewCornerPoints();
        calculateViewCornerPoints();
    }

    /**
     * The x difference is taken green minus tee but the y difference tee minus green, so the
     * vector's y sign is flipped before it reaches getAngleBetweenPoints.
     */
    private void calculateAngle() {
        double x2_x1 = holeMiddleGreenPositionInMapCS.x - holeStartPositionInMapCS.x;
        double y2_y1 = holeStartPositionInMapCS.y - holeMiddleGreenPositionInMapCS.y;

        angle = GeoUtils.normalizeAngle(GeoUtils.getAngleBetweenPoints(x2_x1, y2_y1));
    }

    private void calculateOriginalScale() {
        double x2_x1 = holeMiddleGreenPositionInMapCS.x - holeStartPositionInMapCS.x;
        double y2_y1 = holeMiddleGreenPositionInMapCS.y - holeStartPositionInMapCS.y;
        double distance = Math.sqrt(x2_x1 * x2_x1 + y2_y1 * y2_y1);

        // Sizes the tee-to-green line to the image height, e.g. 600 map units over 430 px gives
        // about 1.395 units per pixel. Tee and green at the same spot give 0, which makes later
        // divisions by scale yield infinities or NaN.
        scale = distance / imageHeightPx;
        originalScale = scale;
    }

    /**
     * The swapped local names cancel out: XYToLL still receives the mean x first and the mean y
     * second, i.e. the midpoint between tee and middle of green.
     */
    private void calculateCenterPosition() {
        double middleX = (holeStartPositionInMapCS.y + holeMiddleGreenPositionInMapCS.y) / 2;
        double middleY = (holeStartPositionInMapCS.x + holeMiddleGreenPositionInMapCS.x) / 2;

        XYPoint centerPosition = GeoUtils.XYToLL(middleY, middleX, mapLongitude, mapLatitude, googleZoom);
        // Stored as latitude and longitude so the center survives re-projection; it is turned back
        // into map coordinates each time it is needed.
        centerLongitude = centerPosition.y;
        centerLatitude = centerPosition.x;
    }

    /**
     * Fresh objects are allocated so that setOriginalCornerPoints aliasing does not let later
     * recalculations overwrite this snapshot.
     */
    private void calculateOriginalViewCornerPoints() {
        origianlLeftTopViewPositionInMapCS = new XYPoint();
        originalLeftBottomViewPositionInMapCS = new XYPoint();
        originalRightBottomViewPositionInMapCS = new XYPoint();
        originalRightTopViewPositionInMapCS = new XYPoint();
        calculateCornerPoints(origianlLeftTopViewPositionInMapCS, originalRightTopViewPositionInMapCS, originalLeftBottomViewPositionInMapCS, originalRightBottomViewPositionInMapCS);
    }

    /**
     * New objects are created each time, so after setOriginalCornerPoints has aliased the
     * originals, recalculating never mutates the snapshot.
     */
    public void calculateViewCornerPoints() {
        leftTopViewPositionInMapCS = new XYPoint();
        rightTopViewPositionInMapCS = new XYPoint();
        leftBottomViewPositionInMapCS = new XYPoint();
        rightBottomViewPositionInMapCS = new XYPoint();
        calculateCornerPoints(leftTopViewPositionInMapCS, rightTopViewPositionInMapCS, leftBottomViewPositionInMapCS, rightBottomViewPositionInMapCS);
    }

    /**
     * Assigns references rather than copies; this stays harmless only because
     * calculateViewCornerPoints always allocates new points before writing.
     */
    public void setOriginalCornerPoints() {
        leftTopViewPositionInMapCS = origianlLeftTopViewPositionInMapCS;
        leftBottomViewPositionInMapCS = originalLeftBottomViewPositionInMapCS;
        rightBottomViewPositionInMapCS = originalRightBottomViewPositionInMapCS;
        rightTopViewPositionInMapCS = originalRightTopViewPositionInMapCS;
    }

    /**
     * Writes results into the four passed-in objects instead of returning them, which lets one
     * routine fill either the original or the current rectangle.
     */
    private void calculateCornerPoints(XYPoint leftTopViewPositionInMapCS, XYPoint rightTopViewPositionInMapCS, XYPoint leftBottomViewPositionInMapCS, XYPoint rightBottomViewPositionInMapCS) {
        // getPointOnMap gives offsets relative to the view center, so each screen corner's offset
        // is added to the center's map position.
        XYPoint centerPosition = GeoUtils.LLToXY(centerLongitude, centerLatitude, mapLongitude, mapLatitude, googleZoom);
        double mapCX = centerPosition.x;
        double mapCY = centerPosition.y;

        // LEFT TOP
        Point screenPoint = new Point(0, 0);
        XYPoint mapPoint = GeoUtils.getPointOnMap(screenPoint, screenWidth, screenHeight, angle, scale);

        double x0 = mapPoint.x + mapCX;
        double y0 = mapPoint.y + mapCY;
        leftTopViewPositionInMapCS.x = x0;
        leftTopViewPositionInMapCS.y = y0;

        // RIGHT TOP
        screenPoint = new Point(screenWidth, 0);
        mapPoint = GeoUtils.getPointOnMap(screenPoint, screenWidth, screenHeight, angle, scale);

        double x1 = mapPoint.x + mapCX;
        double y1 = mapPoint.y + mapCY;
        rightTopViewPositionInMapCS.x = x1;
        rightTopViewPositionInMapCS.y = y1;

        // LEFT BOTTOM
        screenPoint = new Point(0, screenHeight);
        mapPoint = GeoUtils.getPointOnMap(screenPoint, screenWidth, screenHeight, angle, scale);

        double x2 = mapPoint.x + mapCX;
        double y2 = mapPoint.y + mapCY;
        leftBottomViewPositionInMapCS.x = x2;
        leftBottomViewPositionInMapCS.y = y2;

        // RIGHT BOTTOM
        screenPoint = new Point(screenWidth, screenHeight);
        mapPoint = GeoUtils.getPointOnMap(screenPoint, screenWidth, screenHeight, angle, scale);

        double x3 = mapPoint.x + mapCX;
        double y3 = mapPoint.y + mapCY;
        rightBottomViewPositionInMapCS.x = x3;
        rightBottomViewPositionInMapCS.y = y3;
    }

    /**
     * Returns the point's screen position as its distance from the current top edge (y) and from
     * the current left edge (x), each divided by scale to turn map units into pixels. Null input
     * gives null.
     */
    public PointF getMarkerPoint(XYPoint pointInMapCS) {
        if (pointInMapCS == null)
            return null;

        PointF markerOnScreen;

        float y = (float) GeoUtils.distanceFromLine(pointInMapCS.x,
                pointInMapCS.y,
                leftTopViewPositionInMapCS.x,
                leftTopViewPositionInMapCS.y,
                rightTopViewPositionInMapCS.x,
                rightTopViewPositionInMapCS.y);
        y = (float) (y / scale);

        // The left-edge distance is negated to get the sign used for screen x; the top-edge
        // distance is used as returned.
        float x = (float) -GeoUtils.distanceFromLine(pointInMapCS.x,
                pointInMapCS.y,
                leftTopViewPositionInMapCS.x,
                leftTopViewPositionInMapCS.y,
                leftBottomViewPositionInMapCS.x,
                leftBottomViewPositionInMapCS.y);
        x = (float) (x / scale);

        markerOnScreen = new PointF(x, y);
        return markerOnScreen;
    }

    /**
     * geoLocation must be non-null; its y is passed as longitude and x as latitude.
     */
    public PointF getMarkerPointOfGeoLocation(XYPoint geoLocation) {
        XYPoint mapPoint = getLLOnMapXY(geoLocation.y, geoLocation.x);
        return getMarkerPoint(mapPoint);
    }

    /**
     * Returns a copy, so callers cannot change the stored tee position through it.
     */
    public XYPoint getHoleStartPosition() {
        return new XYPoint(holeStartPosition.x, holeStartPosition.y);
    }

    /**
     * Re-projects the new tee, but angle, scale, center and corners keep the values from setHole.
     */
    public void setHoleStartPosition(XYPoint holeStartPosition) {
        this.holeStartPosition = holeStartPosition;
        this.holeStartPositionInMapCS = GeoUtils.LLToXY(this.holeStartPosition.y,
                this.holeStartPosition.x,
                mapLongitude,
                mapLatitude, googleZoom);
    }

    public PointF getHoleStartPositionMarker() {
        return getMarkerPoint(holeStartPositionInMapCS);
    }

    /**
     * Changes only the map-coordinate tee; holeStartPosition, used by the distance methods and the
     * dogleg search, keeps its old value.
     */
    public void setHoleStartPositionMarkerCoordinates(XYPoint point) {
        holeStartPositionInMapCS = point;
    }

    public PointF getHoleMiddleGreenPositionMarker() {
        return getMarkerPoint(holeMiddleGreenPositionInMapCS);
    }

    public PointF getHoleStartGreenPositionMarker() {
        return getMarkerPoint(holeStartGreenPositionInMapCS);
    }

    public PointF getHoleEndGreenPositionMarker() {
        return getMarkerPoint(holeEndGreenPositionInMapCS);
    }

    /**
     * Null when no hole is set or when the hole reports no dogleg for the current tee position.
     */
    public PointF getNearestDoglegPositionMarker() {
        PointF ret = null;
        if (hole != null) {
            XYPoint nearestDoglePosition = hole.findNearestDogleg(holeStartPosition);
            if (nearestDoglePosition != null) {
                XYPoint doglegPosInMap = GeoUtils.LLToXY(nearestDoglePosition.y, nearestDoglePosition.x, mapLongitude, mapLatitude, googleZoom);

                ret = getMarkerPoint(doglegPosInMap);
            }
        }
        return ret;
    }

    /**
     * Location.distanceBetween writes the distance in meters into res[0], taking latitude before
     * longitude, which matches x being latitude; the cast truncates toward zero.
     */
    public int getGeoDistanceBetweenStartAndMiddleGreen() {
        float[] res = new float[1];
        Location.distanceBetween(holeStartPosition.x,
                holeStartPosition.y,
                holeMiddleGreenPosition.x,
                holeMiddleGreenPosition.y,
                res);

        return (int) res[0];
    }

    /**
     * Green coordinates are cast to float, which keeps about seven significant digits, before
     * MapUtils computes the distance; the result is truncated to int.
     */
    public int getGeoDistanceToMiddleGreen(float startLat, float startLon) {
        return (int) MapUtils.calculateGeoDistance(startLat, startLon, (float) holeMiddleGreenPosition.x, (float) holeMiddleGreenPosition.y);
    }

    public int getGeoDistanceToStartGreen(float startLat, float startLon) {
        return (int) MapUtils.calculateGeoDistance(startLat, startLon, (float) holeStartGreenPosition.x, (float) holeStartGreenPosition.y);
    }

    public int getGeoDistanceToEndGreen(float startLat, float startLon) {
        return (int) MapUtils.calculateGeoDistance(startLat, startLon, (float) holeEndGreenPosition.x, (float) holeEndGreenPosition.y);
    }

    public int getGeoDistanceBetweenStartAndStartGreen() {
        float[] res = new float[1];
        Location.distanceBetween(holeStartPosition.x,
                holeStartPosition.y,
                holeStartGreenPosition.x,
                holeStartGreenPosition.y,
                res);

        return (int) res[0];
    }

    public int getGeoDistanceBetweenStartAndEndGreen() {
        float[] res = new float[1];
        Location.distanceBetween(holeStartPosition.x,
                holeStartPosition.y,
                holeEndGreenPosition.x,
                holeEndGreenPosition.y,
                res);

        return (int) res[0];
    }

    /**
     * Called after the scale changes: it rebuilds the current corners and measures each edge
     * midpoint against the matching original edge. A negative top, right or bottom distance, or a
     * positive left distance, triggers a correction.
     */
    public void validateZoom()// validation if image is scrolled at least a half outside view
    {
        calculateViewCornerPoints();
        XYPoint scrolledRectTopCenterPoint = new XYPoint((leftTopViewPositionInMapCS.x + rightTopViewPositionInMapCS.x) / 2,
                (leftTopViewPositionInMapCS.y + rightTopViewPositionInMapCS.y) / 2);
        XYPoint scrolledRectRightCenterPoint = new XYPoint((rightBottomViewPositionInMapCS.x + rightTopViewPositionInMapCS.x) / 2,
                (rightBottomViewPositionInMapCS.y + rightTopViewPositionInMapCS.y) / 2);
        XYPoint scrolledRectBottomCenterPoint = new XYPoint((rightBottomViewPositionInMapCS.x + leftBottomViewPositionInMapCS.x) / 2,
                (rightBottomViewPositionInMapCS.y + leftBottomViewPositionInMapCS.y) / 2);
        XYPoint scrolledRectLeftCenterPoint = new XYPoint((leftTopViewPositionInMapCS.x + leftBottomViewPositionInMapCS.x) / 2,
                (leftTopViewPositionInMapCS.y + leftBottomViewPositionInMapCS.y) / 2);

        double topDistance = GeoUtils.distanceFromLine(scrolledRectTopCenterPoint.x,
                scrolledRectTopCenterPoint.y,
                origianlLeftTopViewPositionInMapCS.x,
                origianlLeftTopViewPositionInMapCS.y,
                originalRightTopViewPositionInMapCS.x,
                originalRightTopViewPositionInMapCS.y);
        double rightDistance = GeoUtils.distanceFromLine(scrolledRectRightCenterPoint.x,
                scrolledRectRightCenterPoint.y,
                originalRightTopViewPositionInMapCS.x,
                originalRightTopViewPositionInMapCS.y,
                originalRightBottomViewPositionInMapCS.x,
                originalRightBottomViewPositionInMapCS.y);
        double bottomDistance = GeoUtils.distanceFromLine(scrolledRectBottomCenterPoint.x,
                scrolledRectBottomCenterPoint.y,
                originalRightBottomViewPositionInMapCS.x,
                originalRightBottomViewPositionInMapCS.y,
                originalLeftBottomViewPositionInMapCS.x,
                originalLeftBottomViewPositionInMapCS.y);
        double leftDistance = GeoUtils.distanceFromLine(scrolledRectLeftCenterPoint.x,
                scrolledRectLeftCenterPoint.y,
                origianlLeftTopViewPositionInMapCS.x,
                origianlLeftTopViewPositionInMapCS.y,
                originalLeftBottomViewPositionInMapCS.x,
                originalLeftBottomViewPositionInMapCS.y);

        float scrollX = 0;
        float scrollY = 0;

        // The correction is the overshoot plus a margin of 5 map units, e.g. rightDistance -12
        // gives scrollX -17. Later checks override earlier ones, so bottom wins over top and left
        // over right.
        if (rightDistance < 0) {
            scrollX = (float) rightDistance - 5;
        }
        if (topDistance < 0) {
            scrollY = -(float) topDistance + 5;
        }
        if (bottomDistance < 0) {
            scrollY = (float) bottomDistance - 5;
        }
        if (leftDistance > 0) {
            scrollX = (float) leftDistance + 5;
        }


        if (scrollX != 0 || scrollY != 0) {
            // The distances are already in map units, so the vector is only rotated into the map's
            // orientation, without multiplying by scale as translateScrollValuesToMapCS does.
            XYPoint rotated = GeoUtils.rotate(new PointF(scrollX, scrollY), angle);

            XYPoint centerPosition = GeoUtils.LLToXY(centerLongitude, centerLatitude, mapLongitude, mapLatitude, googleZoom);
            centerPosition.x += rotated.x;
            centerPosition.y += rotated.y;

            // The current corner fields still describe the center as it was before this
            // correction.
            centerPosition = GeoUtils.XYToLL(centerPosition.x, centerPosition.y, mapLongitude, mapLatitude, googleZoom);

            centerLongitude = centerPosition.y;
            centerLatitude = centerPosition.x;
        }
    }


    /**
     * Makes a trial scroll, measures the resulting view against the original rectangle, restores
     * the old center, and then applies the scroll with each crossing axis zeroed. For example, a
     * request of (10, -4) where only the top edge crosses is applied as (10, 0).
     */
    public void validatedMapScrollValues(float desiredScrollX, float desiredScrollY) {
        double origCenterLongitude = centerLongitude;
        double origCenterLatitude = centerLatitude;

        scrollImageCenter(desiredScrollX, desiredScrollY);

        calculateViewCornerPoints();
        XYPoint scrolledRectTopCenterPoint = new XYPoint((leftTopViewPositionInMapCS.x + rightTopViewPositionInMapCS.x) / 2,
                (leftTopViewPositionInMapCS.y + rightTopViewPositionInMapCS.y) / 2);
        XYPoint scrolledRectRightCenterPoint = new XYPoint((rightBottomViewPositionInMapCS.x + rightTopViewPositionInMapCS.x) / 2,
                (rightBottomViewPositionInMapCS.y + rightTopViewPositionInMapCS.y) / 2);
        XYPoint scrolledRectBottomCenterPoint = new XYPoint((rightBottomViewPositionInMapCS.x + leftBottomViewPositionInMapCS.x) / 2,
                (rightBottomViewPositionInMapCS.y + leftBottomViewPositionInMapCS.y) / 2);
        XYPoint scrolledRectLeftCenterPoint = new XYPoint((leftTopViewPositionInMapCS.x + leftBottomViewPositionInMapCS.x) / 2,
                (leftTopViewPositionInMapCS.y + leftBottomViewPositionInMapCS.y) / 2);

        double topDistance = GeoUtils.distanceFromLine(scrolledRectTopCenterPoint.x,
                scrolledRectTopCenterPoint.y,
                origianlLeftTopViewPositionInMapCS.x,
                origianlLeftTopViewPositionInMapCS.y,
                originalRightTopViewPositionInMapCS.x,
                originalRightTopViewPositionInMapCS.y);
        double rightDistance = GeoUtils.distanceFromLine(scrolledRectRightCenterPoint.x,
                scrolledRectRightCenterPoint.y,
                originalRightTopViewPositionInMapCS.x,
                originalRightTopViewPositionInMapCS.y,
                originalRightBottomViewPositionInMapCS.x,
                originalRightBottomViewPositionInMapCS.y);
        double bottomDistance = GeoUtils.distanceFromLine(scrolledRectBottomCenterPoint.x,
                scrolledRectBottomCenterPoint.y,
                originalRightBottomViewPositionInMapCS.x,
                originalRightBottomViewPositionInMapCS.y,
                originalLeftBottomViewPositionInMapCS.x,
                originalLeftBottomViewPositionInMapCS.y);
        double leftDistance = GeoUtils.distanceFromLine(scrolledRectLeftCenterPoint.x,
                scrolledRectLeftCenterPoint.y,
                origianlLeftTopViewPositionInMapCS.x,
                origianlLeftTopViewPositionInMapCS.y,
                originalLeftBottomViewPositionInMapCS.x,
                originalLeftBottomViewPositionInMapCS.y);

        // The center is restored before the real scroll so the trial move is not applied twice.
        centerLatitude = origCenterLatitude;
        centerLongitude = origCenterLongitude;

        float scrollX = desiredScrollX;
        float scrollY = desiredScrollY;
        // Each axis is blocked as a whole: any top or bottom crossing cancels all vertical
        // movement, and any right or left crossing cancels all horizontal movement.
        if (topDistance < 0 || bottomDistance < 0)
            scrollY = 0;
        if (rightDistance < 0 || leftDistance > 0)
            scrollX = 0;
        scrollImageCenter(scrollX, scrollY);
    }

    /**
     * Returns the moved center in map coordinates without storing it; scrollImageCenter converts
     * and stores it.
     */
    private XYPoint scrollMapCenter(float distanceX, float distanceY) {
        XYPoint rotate = translateScrollValuesToMapCS(distanceX, distanceY);

        XYPoint centerPosition = GeoUtils.LLToXY(centerLongitude, centerLatitude, mapLongitude, mapLatitude, googleZoom);
        centerPosition.x += rotate.x;
        centerPosition.y += rotate.y;
        return centerPosition;
    }

    /**
     * The stored center changes but the corner fields do not; calculateViewCornerPoints must run
     * before they reflect the move.
     */
    public void scrollImageCenter(float distanceX, float distanceY) {
        XYPoint centerPosition = scrollMapCenter(distanceX, distanceY);
        centerPosition = GeoUtils.XYToLL(centerPosition.x, centerPosition.y, mapLongitude, mapLatitude, googleZoom);
        centerLongitude = centerPosition.y;
        centerLatitude = centerPosition.x;
    }

    public XYPoint translateScrollValuesToMapCS(float distanceX, float distanceY) {
        // Pixels are turned into map units before rotation, e.g. 20 px at scale 1.5 becomes 30
        // units.
        distanceX = (float) (distanceX * scale);
        distanceY = (float) (distanceY * scale);

        XYPoint rotate = GeoUtils.rotate(new PointF(distanceX, distanceY), angle);
        return rotate;
    }

    public XYPoint getScreenCoordOnMapLL(float aScreenX, float aScreenY)
    {
        // Same screen-to-map mapping as below, converted to geographic coordinates with x as
        // latitude and y as longitude.
        XYPoint mapPoint = getScreenCoordOnMapXY(aScreenX, aScreenY);
        return GeoUtils.XYToLL(mapPoint.x, mapPoint.y, mapLongitude, mapLatitude, googleZoom);
    }

    public XYPoint getScreenCoordOnMapXY(float aScreenX, float aScreenY)
    {

        XYPoint centerPosition = GeoUtils.LLToXY(centerLongitude, centerLatitude, mapLongitude, mapLatitude, googleZoom);
        double mapCX = centerPosition.x;
        double mapCY = centerPosition.y;

        // Fractional pixels are truncated toward zero to fit Point, e.g. 10.9 becomes 10.
        int screenX = (int)aScreenX;
        int screenY = (int)aScreenY;


        Point screenPoint = new Point(screenX, screenY);
        XYPoint mapPoint = GeoUtils.getPointOnMap(screenPoint, screenWidth, screenHeight, angle, scale);

        double x0 = mapPoint.x + mapCX;
        double y0 = mapPoint.y + mapCY;
        return new XYPoint(x0, y0);
    }


    /**
     * Inverse of getScreenCoordOnMapXY: subtract the center, divide by scale, rotate by the
     * negative angle, then shift so the center lands mid-screen.
     */
    public XYPoint getMapCoordOnScreenXY(double mapX, double mapY) {


        XYPoint centerPosition = GeoUtils.LLToXY(centerLongitude, centerLatitude, mapLongitude, mapLatitude, googleZoom);

        float vectorX = (float) (mapX - centerPosition.x);
        float vectorY = (float) (mapY - centerPosition.y);
        vectorX = (float) (vectorX / scale);
        vectorY = (float) (vectorY / scale);

        XYPoint rotated = GeoUtils.rotate(new PointF(vectorX, vectorY), -angle);

        XYPoint ret = new XYPoint();
        // Integer division: an odd width such as 1081 gives an offset of 540.
        ret.x = rotated.x + screenWidth/2;
        ret.y = rotated.y + screenHeight/2;
        return ret;
    }

    /**
     * Takes longitude first and latitude second, the reverse of XYPoint's x/y order.
     */
    public XYPoint getLLOnMapXY(double lon, double lat) {
        XYPoint mapMarkerPosition = GeoUtils.LLToXY(lon, lat, mapLongitude, mapLatitude, googleZoom);

        return mapMarkerPosition;
    }

    /**
     * Uses the original view rectangle from setHole, not the current scrolled one. It returns
     * false when no hole is set or the snapshot is missing, logging each case at debug level.
     */
    public boolean isPlayerInsideHole(double playerLatitude, double playerLongitude) {
        boolean res;
        if (hole == null) {
            Log.d("demon", "hole is null.");
            res = false;
        } else if (origianlLeftTopViewPositionInMapCS == null || originalLeftBottomViewPositionInMapCS == null
                || originalRightTopViewPositionInMapCS == null || originalRightBottomViewPositionInMapCS == null) {
            Log.d("demon", "original position is null.");
            res = false;
        } else {
            XYPoint originalLeftTopLL = GeoUtils.XYToLL(origianlLeftTopViewPositionInMapCS.x,
                    origianlLeftTopViewPositionInMapCS.y,
                    mapLongitude,
                    mapLatitude,
                    googleZoom);
            XYPoint originalLeftBottomLL = GeoUtils.XYToLL(originalLeftBottomViewPositionInMapCS.x,
                    originalLeftBottomViewPositionInMapCS.y,
                    mapLongitude,
                    mapLatitude,
                    googleZoom);
            XYPoint originalRightTopLL = GeoUtils.XYToLL(originalRightTopViewPositionInMapCS.x,
                    originalRightTopViewPositionInMapCS.y,
                    mapLongitude,
                    mapLatitude,
                    googleZoom);
            XYPoint originalRightBottomLL = GeoUtils.XYToLL(originalRightBottomViewPositionInMapCS.x,
                    originalRightBottomViewPositionInMapCS.y,
                    mapLongitude,
                    mapLatitude,
                    googleZoom);

            // Corners are listed in order around the rectangle (left-top, right-top, right-bottom,
            // left-bottom); the crossing test needs edges joining consecutive vertices.
            XYPoint[] rect = new XYPoint[4];
            rect[0] = originalLeftTopLL;
            rect[1] = originalRightTopLL;
            rect[2] = originalRightBottomLL;
            rect[3] = originalLeftBottomLL;


            res = false;

            // point-in-polygon test (ray casting) over the rectangle's edges
            for (int i = 0, j = 3; i < 4; j = i++) {
                // The half-open range counts a vertex shared by two edges only once. An edge whose
                // ends have equal longitude never passes this test, so the division below cannot
                // divide by zero.
                if ((rect[i].y <= playerLongitude && playerLongitude < rect[j].y) ||
                        (rect[j].y <= playerLongitude && playerLongitude < rect[i].y)) {

                    // Finds the latitude of the edge at the player's longitude; each edge lying
                    // below the player flips the result, and an odd count means inside.
                    if (playerLatitude >
                            (rect[j].x - rect[i].x)
                                    * (playerLongitude - rect[i].y)
                                    / (rect[j].y - rect[i].y)
                                    + rect[i].x) {

                        if (res) {
                            res = false;
                        } else {
                            res = true;
                        }
                    }
                }
            }
        }

        return res;
    }

    /**
     * Only an upper bound is applied, e.g. originalScale 2 limits scale to 2.6. Corners are not
     * rebuilt here; validateZoom or calculateViewCornerPoints does that.
     */
    public void setScale(double scale) {
        if (scale > getMaxScale())
            this.scale = getMaxScale();
        else
            this.scale = scale;
    }

    public double getCenterLatitude() {
        return centerLatitude;
    }

    public double getCenterLongitude() {
        return centerLongitude;
    }

    public double getMapLatitude() {
        return mapLatitude;
    }

    public double getMapLongitude() {
        return mapLongitude;
    }

    public double getScale() {
        return scale;
    }

    public int getGoogleZoom() {
        return googleZoom;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getTilesInRow() {
        return tilesInRow;
    }

    public int getTilesInColumn() {
        return tilesInColumn;
    }

    public double getAngle() {
        return angle;
    }

    public double getOriginalScale() {
        return originalScale;
    }

    /**
     * Allows zooming out to 30 percent beyond the initial tee-to-green fit.
     */
    public double getMaxScale() {
        return originalScale * 1.3;
    }

    public XYPoint getHoleStartPositionInMapCS() {
        return holeStartPositionInMapCS;
    }

    public XYPoint getHoleMiddleGreenPositionInMapCS() {
        return holeMiddleGreenPositionInMapCS;
    }

    /**
     * The map metadata setters do not re-project points already converted by setHole, so they take
     * effect only for later conversions.
     */
    public void setMapLatitude(double mapLatitude) {
        this.mapLatitude = mapLatitude;
    }

    public void setMapLongitude(double mapLongitude) {
        this.mapLongitude = mapLongitude;
    }

    public void setMapZoom(double mapZoom) {
        this.mapZoom = mapZoom;
    }

    public void setGoogleZoom(int googleZoom) {
        this.googleZoom = googleZoom;
    }

    public void setTilesInRow(int tilesInRow) {
        this.tilesInRow = tilesInRow;
    }

    public void setTilesInColumn(int tilesInColumn) {
        this.tilesInColumn = tilesInColumn;
    }

    /**
     * Stored and returned only; nothing in this class reads the two moving positions.
     */
    public XYPoint getMovingShotRestPosition() {
        return movingShotRestPosition;
    }

    public void setMovingShotRestPosition(XYPoint movingShotRestPosition) {
        this.movingShotRestPosition = movingShotRestPosition;
    }

    public XYPoint getMovingStartPosition() {
        return movingStartPosition;
    }

    public void setMovingStartPosition(XYPoint movingStartPosition) {
        this.movingStartPosition = movingStartPosition;
    }

}
