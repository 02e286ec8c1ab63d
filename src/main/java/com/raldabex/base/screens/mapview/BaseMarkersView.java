/*
 * Provides the shared base for views drawn over a hole's map image. It routes touches either to
 * zooming or to a gesture detector, turns the detector's callbacks into protected hooks that
 * subclasses override, and passes unclaimed double taps and scrolls to the listener. It keeps the
 * green's front, middle and back points, picks one by the club advice setting for the flag and
 * distances, and holds the paints and label helper that subclasses draw with. The green points and
 * hole number should be set before drawing.
 */
package com.raldabex.base.screens.mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.raldabex.base.R;
import com.raldabex.base.screens.ZoomAdapter;
import com.raldabex.base.utils.DisplayUtils;
import com.raldabex.base.utils.DistanceUtils;
import com.raldabex.base.utils.MapUtils;

/**
 * Base of the views drawn over the map image (MarkersView, SavedShotsView). It turns touches into
 * the gesture hooks below, keeps the green points, the hole number, the measure system and the
 * club advice setting, and draws the flag at the green.
 */
public abstract class BaseMarkersView extends View {

    /**
     * Told about the gestures the view leaves to the map: double taps and the scrolls that no
     * marker took. onSingleTapUp is called by the subclasses when a tap placed the target.
     */
    public interface MarkersTouchListener {
        void onDoubleTap();

        void onScrollEvent(MotionEvent e, float distanceX, float distanceY);

        void onSingleTapUp();
    }

    /**
     * A dragged point is drawn this far above the finger, so the finger does not cover it.
     */
    protected final float TARGET_POINT_DELTA_Y_PX;
    /**
     * A touch this close to a point picks the point.
     */
    protected final float SELECTION_RADIUS_PX;

    /**
     * Offset of the hole number from the flag bitmap's top-left corner, 7 and 16 dp.
     */
    private final float FLAG_TEXT_LEFT_PX;
    private final float FLAG_TEXT_TOP_PX;

    private MarkersTouchListener touchListener;
    private ZoomAdapter zoomAdapter;
    private GestureDetector gestureDetector;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, read by subclasses through
     * isHoldingDown.
     */
    private boolean holdingDown = false;
    // 1 - meters, 2 - yards
    private int measureSystem = 1;
    // 5 - front, 6 - middle, 7 - back of the green
    private int clubAdviceSetting = 6;
    private PointF middleGreenPoint;
    private PointF startGreenPoint;
    private PointF endGreenPoint;
    private String holeNumber = "";
    private Bitmap flagBitmap;
    private Paint flagTextPaint;
    private Paint markerPaint;
    private Paint movingStartPointPaint;
    /**
     * One helper per view, kept in the view's unit.
     */
    private DistanceDrawHelper distanceDrawHelper;

    public BaseMarkersView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Sizes are given in dp and converted once, so they keep the same physical size on any
        // screen density.
        TARGET_POINT_DELTA_Y_PX = DisplayUtils.convertDipsToPixels(40, context);
        SELECTION_RADIUS_PX = DisplayUtils.convertDipsToPixels(25, context);
        FLAG_TEXT_LEFT_PX = DisplayUtils.convertDipsToPixels(7, context);
        FLAG_TEXT_TOP_PX = DisplayUtils.convertDipsToPixels(16, context);

        markerPaint = new Paint();
        markerPaint.setAntiAlias(true);
        markerPaint.setStrokeWidth(DisplayUtils.convertDipsToPixels(2, context));
        markerPaint.setColor(Color.WHITE);

        movingStartPointPaint = new Paint();
        movingStartPointPaint.setAntiAlias(true);
        movingStartPointPaint.setColor(Color.YELLOW);

        flagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flag);
        flagTextPaint = new Paint();
        flagTextPaint.setAntiAlias(true);
        flagTextPaint.setColor(Color.BLACK);
        // setColor also sets the alpha, so the alpha must come after the color.
        flagTextPaint.setAlpha(200);
        flagTextPaint.setTextSize(DisplayUtils.convertSPsToPixels(9, context));

        distanceDrawHelper = new DistanceDrawHelper(context);
        // The helper needs a unit before its first label; 1 matches the field's meters default.
        distanceDrawHelper.setMeasureSystem(measureSystem);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                onDownEvent(e);
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                onPress(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return onSingleTapEvent(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A scroll that moved no marker scrolls the map.
                if (!onScrollEvent(e2, distanceX, distanceY) && touchListener != null) {
                    touchListener.onScrollEvent(e2, distanceX, distanceY);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (touchListener != null) {
                    touchListener.onDoubleTap();
                }
                return true;
            }
        });
        // The subclasses time their own long press (onPress); the detector's would swallow the
        // scrolls that drag the picked point.
        gestureDetector.setIsLongpressEnabled(false);

        // Last in the constructor, so the base paints and helper already exist when the subclass
        // builds on them.
        initMarkersView();
    }

    /**
     * Builds the subclass's paints and drawables. Called from the constructor, before the
     * subclass's own field initializers run.
     */
    protected abstract void initMarkersView();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zoom gesture goes wholly to the adapter and skips the detector and the hold state.
        if (zoomAdapter != null && zoomAdapter.isZooming(event)) {
            return zoomAdapter.onZoomEvent(event);
        }

        // ACTION_MASK strips the pointer index, so a second finger's down reads as
        // ACTION_POINTER_DOWN, not ACTION_DOWN.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            // Set before the detector runs, so onDownEvent and onPress see the hold.
            holdingDown = true;
        }
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP) {
            // Cleared after the detector, so onSingleTapEvent still sees the hold and onUpEvent
            // sees it ended.
            holdingDown = false;
            onUpEvent(event);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            holdingDown = false;
        }
        // Always true, so the view keeps getting the rest of every gesture.
        return true;
    }

    /**
     * The hooks are empty by default so subclasses override only the ones they need.
     */
    protected void onDownEvent(MotionEvent e) {
    }

    protected void onUpEvent(MotionEvent e) {
    }

    /**
     * The finger went down and stayed still for a moment.
     */
    protected void onPress(MotionEvent e) {
    }

    protected boolean onSingleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * Returns true when the view used the scroll itself; otherwise the listener scrolls the map.
     */
    protected boolean onScrollEvent(MotionEvent e2, float distanceX, float distanceY) {
        // By default no scroll is used, so every scroll goes to the listener.
        return false;
    }

    protected boolean isHoldingDown() {
        return holdingDown;
    }

    public void setTouchListener(MarkersTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    protected MarkersTouchListener getTouchListenerInterface() {
        return touchListener;
    }

    public void setZoomAdapter(ZoomAdapter zoomAdapter) {
        this.zoomAdapter = zoomAdapter;
    }

    /**
     * @param measureSystem 1 - meters, 2 - yards
     */
    public void setMeasureSystem(int measureSystem) {
        this.measureSystem = measureSystem;
        // The helper is updated too, so labels switch unit along with the numbers from
        // getDisplayDistance.
        distanceDrawHelper.setMeasureSystem(measureSystem);
    }

    protected double getDisplayDistance(double meters) {
        // Any code other than 2 counts as meters.
        return measureSystem == 2 ? DistanceUtils.metersToYards(meters) : meters;
    }

    /**
     * @param clubAdviceSetting 5 - front, 6 - middle, 7 - back of the green
     */
    public void setClubAdviceSetting(int clubAdviceSetting) {
        this.clubAdviceSetting = clubAdviceSetting;
        // Called after the store, so the hook reads the new value through getClubAdviceSetting.
        onClubAdviceSettingChanged();
    }

    protected int getClubAdviceSetting() {
        return clubAdviceSetting;
    }

    protected void onClubAdviceSettingChanged() {
    }

    public void setMiddleGreenPoint(PointF middleGreenPoint) {
        this.middleGreenPoint = middleGreenPoint;
    }

    protected PointF getMiddleGreenPoint() {
        return middleGreenPoint;
    }

    public void setStartGreenPoint(PointF startGreenPoint) {
        this.startGreenPoint = startGreenPoint;
    }

    public void setEndGreenPoint(PointF endGreenPoint) {
        this.endGreenPoint = endGreenPoint;
    }

    /**
     * The green point of the club advice setting: front, middle or back. The lines end and the
     * flag stands there.
     */
    protected PointF getEndPoint() {
        // Example: setting 5 gives the front point, 7 the back, and 6 or any other code the
        // middle; the chosen point is null until its setter has run.
        if (clubAdviceSetting == 5) {
            return startGreenPoint;
        } else if (clubAdviceSetting == 7) {
            return endGreenPoint;
        }
        return middleGreenPoint;
    }

    /**
     * In pixels.
     */
    protected double getDistanceToGreen(PointF point) {
        // Measured to the point chosen by the club advice setting, so it changes with that
        // setting.
        return MapUtils.distanceBetweenPoints(point, getEndPoint());
    }

    /**
     * @param holeNumber starting at 1
     */
    public void setHoleNumber(int holeNumber) {
        // Two characters wide, as on the augmented reality flag.
        this.holeNumber = String.format("%2d", holeNumber);
    }

    /**
     * Draws the flag with the hole number; the foot of the pole is on the end point.
     */
    protected void drawFlag(Canvas canvas) {
        // Throws NullPointerException if the green point for the current setting was never set.
        PointF point = getEndPoint();
        // The top is the point's y less the bitmap height, so the bitmap's bottom-left corner
        // lands on the end point.
        float top = point.y - flagBitmap.getHeight();
        canvas.drawBitmap(flagBitmap, point.x, top, null);
        // Example: hole 7 is drawn as " 7" and hole 12 as "12", so the digits line up on the flag;
        // three digits widen it.
        canvas.drawText(holeNumber, point.x + FLAG_TEXT_LEFT_PX, top + FLAG_TEXT_TOP_PX, flagTextPaint);
    }

    /**
     * Shared by lines, circles and bitmaps. A subclass that changes its alpha or filter puts them
     * back.
     */
    protected Paint getMarkerPaint() {
        return markerPaint;
    }

    protected Paint getMovingStartPointPaint() {
        return movingStartPointPaint;
    }

    protected DistanceDrawHelper getDistanceDrawHelper() {
        return distanceDrawHelper;
    }
}
