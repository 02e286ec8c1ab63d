/*
 * Draws a start point, an optional target (dogleg) circle, lines toward an end point, distance
 * labels, a dashed line from a last saved position and a best-shot bitmap, and lets touches move
 * these points. A tap, a touch-down in target mode, an 800 ms press or a drag updates the start or
 * target point. Each move ends in recalculateDistances, which turns pixel lengths into distances
 * through scale and reports them to MarkersViewListener. The listener and the start point must be
 * set before any distance is recalculated, and leftControlPanel must be set before the label or
 * accuracy setters run.
 */
package com.raldabex.base.screens.mapview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.raldabex.base.R;
import com.raldabex.base.model.GpsAccuracy;
import com.raldabex.base.utils.DisplayUtils;
import com.raldabex.base.utils.MapUtils;

public class MarkersView extends BaseMarkersView {

    private Paint startCirclePaint;
    private Paint doglegPaint;
    private Paint pathPaint;
    private BitmapDrawable bestShotDrawable;
    private PointF startPositionPoint;
    private PointF lastSavedPositionPoint;
    private PointF doglegPositionPoint;
    /**
     * Starts at -1 as a "not computed" mark: getShotDistance recomputes while it is negative, and
     * onDraw shows the saved-to-current label only when it is above 0.
     */
    private double savedToCurrentM = -1;
    private PointF bestShotPoint;
    private double greenToDoglegM;
    private double startToGreenM;
    private double startToStartGreenM;
    private double startToEndGreenM;
    private double startToDoglegM;
    /**
     * Raw distance as passed in, before getDisplayDistance, used as the numerator of scale,
     * whereas the *M fields hold display values.
     */
    private int geoDistanceStartToGreen;
    private boolean hideDogleg;
    private MarkersViewListener markersViewListener;
    private boolean insideHole = false;
    private boolean holdingStartPoint = false;
    private boolean movingStartPoint = false;
    private boolean holdingDoglegPoint = false;
    private boolean movingDoglegPoint = false;
    /**
     * Distance per pixel from the last recalculateDistances; onScrollEvent also uses it to limit
     * how far the start point may be dragged.
     */
    private double scale;
    /**
     * Start position captured when a long press begins moving the start point, restored by
     * cancelStartPositionMove.
     */
    private PointF movingOriginalStartPoint;
    private PointF originalDoglegPositionPoint;
    /**
     * Reference point for the 100-unit drag limit in onScrollEvent; when null the start point can
     * be dragged without limit.
     */
    private PointF holeStartPositionPoint;
    private GpsAccuracy usedAccuracy = GpsAccuracy.None;
    private MapViewLeftControlPanel leftControlPanel;
    private final float DOGLEG_RADIUS_PX;
    private final float PLAYER_POSITION_CIRCLE_RADIUS_PX;
    private final float BEST_SHOT_MARGIN_TOP_PX;
    private Handler handler;
    /**
     * Target mode: a touch-down places the target at once, taps are ignored and a held drag moves
     * the target even if it was not touched.
     */
    private boolean moveTargetOnScroll;

    public MarkersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DOGLEG_RADIUS_PX = DisplayUtils.convertDipsToPixels(10, context);
        PLAYER_POSITION_CIRCLE_RADIUS_PX = DisplayUtils.convertDipsToPixels(6, context);
        BEST_SHOT_MARGIN_TOP_PX = DisplayUtils.convertDipsToPixels(3, context);
    }

    @Override
    protected void initMarkersView() {

        Context context = getContext();

        startCirclePaint = new Paint();
        startCirclePaint.setAntiAlias(true);
        startCirclePaint.setStrokeWidth(DisplayUtils.convertDipsToPixels(2, context));

        doglegPaint = new Paint();
        doglegPaint.setAntiAlias(true);
        doglegPaint.setStrokeWidth(DisplayUtils.convertDipsToPixels(2, context));
        doglegPaint.setStyle(Paint.Style.STROKE);
        doglegPaint.setColor(Color.WHITE);

        pathPaint = new Paint();
        pathPaint.setAntiAlias(true);
        pathPaint.setStrokeWidth(DisplayUtils.convertDipsToPixels(2, context));
        pathPaint.setColor(Color.WHITE);
        pathPaint.setStyle(Paint.Style.STROKE);
        // Dashes of 5 px drawn and 10 px skipped.
        pathPaint.setPathEffect(new DashPathEffect(new float[]{5, 10}, 0));

        // The cast requires this resource to load as a bitmap drawable; onDraw takes its bitmap
        // directly.
        bestShotDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.best_strike);
        // Bound to the looper of the thread running initMarkersView; onPress posts the delayed
        // long-press task here and onUpEvent clears it.
        handler = new Handler();
    }

    public void setBestShotPoint(PointF point) {
        this.bestShotPoint = point;
    }

    public PointF getBestShotPoint() {
        return bestShotPoint;
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing is drawn until a start point exists, as every branch below measures from it.
        if (startPositionPoint != null) {

            Paint markerPaint = getMarkerPaint();

            float startX = startPositionPoint.x;
            float startY = startPositionPoint.y;

            PointF endPoint = getEndPoint();

            drawFlag(canvas);
            // The dashed walked path shows only inside the hole with some GPS accuracy, the same
            // condition that blocks moving the start point by hand.
            if (isInsideWithGpsOn() && lastSavedPositionPoint != null) {
                canvas.drawLine(lastSavedPositionPoint.x, lastSavedPositionPoint.y, startPositionPoint.x, startPositionPoint.y, pathPaint);
            }

            if (doglegPositionPoint != null && !hideDogleg) {
                // Lines end on the rim of the target circle instead of its centre, so they do not
                // cross into it.
                PointF startDoglegPoint = startPosAndDogleCircleIntersect(startPositionPoint.x, startPositionPoint.y, doglegPositionPoint.x, doglegPositionPoint.y, DOGLEG_RADIUS_PX);
                PointF greenDoglegPoint = startPosAndDogleCircleIntersect(endPoint.x, endPoint.y, doglegPositionPoint.x, doglegPositionPoint.y, DOGLEG_RADIUS_PX);

                // Target snapped to hole marker
                if (getDistanceDrawHelper().isTargetPositionNeedsToStickAtHole(doglegPositionPoint, endPoint)) {
                    doglegPositionPoint.x = endPoint.x;
                    doglegPositionPoint.y = endPoint.y;
                    startDoglegPoint = startPosAndDogleCircleIntersect(startPositionPoint.x, startPositionPoint.y, doglegPositionPoint.x, doglegPositionPoint.y, DOGLEG_RADIUS_PX);
                    greenDoglegPoint = startPosAndDogleCircleIntersect(endPoint.x, endPoint.y, doglegPositionPoint.x, doglegPositionPoint.y, DOGLEG_RADIUS_PX);
                    canvas.drawCircle(doglegPositionPoint.x, doglegPositionPoint.y, DOGLEG_RADIUS_PX, doglegPaint);
                    canvas.drawLine(startPositionPoint.x, startPositionPoint.y, startDoglegPoint.x, startDoglegPoint.y, markerPaint);

                    // Three point overlap
                } else if (getDistanceDrawHelper().isNear(doglegPositionPoint.x, doglegPositionPoint.y, endPoint.x, endPoint.y)) {
                    canvas.drawLine(startPositionPoint.x, startPositionPoint.y, startDoglegPoint.x, startDoglegPoint.y, markerPaint);
                    canvas.drawCircle(doglegPositionPoint.x, doglegPositionPoint.y, DOGLEG_RADIUS_PX, doglegPaint);

                    // Normal three point state
                } else {
                    canvas.drawLine(startPositionPoint.x, startPositionPoint.y, startDoglegPoint.x, startDoglegPoint.y, markerPaint);
                    canvas.drawLine(endPoint.x, endPoint.y, greenDoglegPoint.x, greenDoglegPoint.y, markerPaint);
                    canvas.drawCircle(doglegPositionPoint.x, doglegPositionPoint.y, DOGLEG_RADIUS_PX, doglegPaint);
                }

                // Label anchors are the midpoints of the target-to-end and start-to-target
                // segments.
                float doglegToGreenMiddleX = (endPoint.x + doglegPositionPoint.x) / 2;
                float doglegToGreenMiddleY = (endPoint.y + doglegPositionPoint.y) / 2;
                float doglegToStart = (startPositionPoint.x + doglegPositionPoint.x) / 2;
                float doglegToStarty = (startPositionPoint.y + doglegPositionPoint.y) / 2;
                getDistanceDrawHelper().drawDistancesOnActionDown(doglegToGreenMiddleX, doglegToGreenMiddleY, greenToDoglegM, doglegToStart, doglegToStarty, startToDoglegM,
                        doglegPositionPoint.x, doglegPositionPoint.y, endPoint.x, endPoint.y, movingDoglegPoint, canvas);
            } else {
                // No visible target: one straight line from start to end point.
                canvas.drawLine(startX, startY, endPoint.x, endPoint.y, markerPaint);
                PointF middlePoint = getMiddleGreenPoint();
                float x = startPositionPoint.x;
                // The label sits at the start's x, halfway in y between the start and the middle
                // green point.
                float y = middlePoint.y + (startPositionPoint.y - middlePoint.y) / 2f;
                // Setting 5 labels the start-of-green distance, 7 the end-of-green distance and 6
                // the middle distance; any other value draws no label.
                int clubAdviceSetting = getClubAdviceSetting();
                if (getClubAdviceSetting() == 5) {
                    getDistanceDrawHelper().drawInitialState(x, y, startToStartGreenM, canvas);
                } else if (clubAdviceSetting == 7) {
                    getDistanceDrawHelper().drawInitialState(x, y, startToEndGreenM, canvas);
                } else if (clubAdviceSetting == 6) {
                    getDistanceDrawHelper().drawInitialState(x, y, startToGreenM, canvas);
                }
            }

            // The saved-to-current label is skipped when the two points are near each other, and
            // while savedToCurrentM still holds its -1 mark.
            if (lastSavedPositionPoint != null && savedToCurrentM > 0 && !getDistanceDrawHelper().isNear(lastSavedPositionPoint, startPositionPoint) && isInsideWithGpsOn()) {
                float middlePointX = (lastSavedPositionPoint.x + startPositionPoint.x) / 2;
                float middlePointY = (lastSavedPositionPoint.y + startPositionPoint.y) / 2;
                getDistanceDrawHelper().drawSavedToCurrentDistance(middlePointX, middlePointY, savedToCurrentM, canvas);
            }

            // While the start point is being dragged it uses the base class's moving paint instead
            // of the accuracy gradient.
            if (!movingStartPoint) {
                canvas.drawCircle(startX, startY, PLAYER_POSITION_CIRCLE_RADIUS_PX, startCirclePaint);
            } else {
                canvas.drawCircle(startX, startY, PLAYER_POSITION_CIRCLE_RADIUS_PX, getMovingStartPointPaint());
            }

            if (bestShotPoint != null) {
                Bitmap bestShotBitmap = bestShotDrawable.getBitmap();
                // The bitmap's bottom edge lands BEST_SHOT_MARGIN_TOP_PX below the best-shot
                // point, so the marker stands on that point.
                canvas.drawBitmap(bestShotBitmap, bestShotPoint.x - bestShotBitmap.getHeight() / 2, bestShotPoint.y - bestShotBitmap.getHeight() + BEST_SHOT_MARGIN_TOP_PX, markerPaint);
            }
        }
    }

    /**
     * Vertical gradient from an accuracy colour to white; None uses light grey. Its coordinates
     * are absolute on screen, so it must be rebuilt whenever the start point moves.
     */
    private Shader getGradientShader(GpsAccuracy currentUsedAccuracy, float startX, float startY, float stopX, float stopY) {
        Shader gradient = null;
        switch (currentUsedAccuracy) {
            case Green:
                gradient = new LinearGradient(startX, startY, stopX, stopY, Color.GREEN, Color.WHITE, Shader.TileMode.CLAMP);
                break;
            case Yellow:
                gradient = new LinearGradient(startX, startY, stopX, stopY, Color.YELLOW, Color.WHITE, Shader.TileMode.CLAMP);
                break;
            case Red:
                gradient = new LinearGradient(startX, startY, stopX, stopY, Color.RED, Color.WHITE, Shader.TileMode.CLAMP);
                break;
            case None:
                gradient = new LinearGradient(startX, startY, stopX, stopY, 0xffcccccc, Color.WHITE, Shader.TileMode.CLAMP);
                break;
        }
        return gradient;
    }

    /**
     * Mutates the existing start PointF in place, so the object handed to setStartPositionPoint
     * changes too, then rebuilds the shader for the new place.
     */
    private void setStartPositionCoords(float startPositionX, float startPositionY) {
        startPositionPoint.x = startPositionX;
        startPositionPoint.y = startPositionY;
        setStartCircleShader();
    }

    /**
     * Keeps the caller's PointF by reference; drags later write into that same object.
     */
    public void setStartPositionPoint(PointF startPositionPoint) {
        this.startPositionPoint = startPositionPoint;
        setStartCircleShader();
    }

    public void setHoleStartPositionPoint(PointF holeStartPositionPoint) {
        this.holeStartPositionPoint = holeStartPositionPoint;
    }

    private void setStartCircleShader() {
        if (startPositionPoint != null) {
            // The gradient runs from 1.5 radii below the centre to 3.75 radii above. With an 18 px
            // radius it spans y+27 to y-67.5, so the circle (y+18 to y-18) covers about 10% to 48%
            // of the way from the accuracy colour to white.
            startCirclePaint.setShader(getGradientShader(usedAccuracy, startPositionPoint.x, startPositionPoint.y + 1.5f * PLAYER_POSITION_CIRCLE_RADIUS_PX, startPositionPoint.x, startPositionPoint.y - 3.75f * PLAYER_POSITION_CIRCLE_RADIUS_PX));
        }
    }

    public PointF getStartPositionPoint() {
        return startPositionPoint;
    }

    public void setDoglegPositionPoint(PointF doglegPositionPoint) {
        this.doglegPositionPoint = doglegPositionPoint;
    }

    public PointF getDoglegPositionPoint() {
        return doglegPositionPoint;
    }

    public PointF getOriginalDoglegPositionPoint() {
        return originalDoglegPositionPoint;
    }

    public void setLastSavedPositionPoint(PointF lastSavedPositionPoint) {
        this.lastSavedPositionPoint = lastSavedPositionPoint;
    }

    public void setOriginalDoglegPositionPoint(PointF originalDoglegPositionPoint) {
        this.originalDoglegPositionPoint = originalDoglegPositionPoint;
    }

    public double getStartToDoglegM() {
        // in meters, whatever unit the labels use
        return startToDoglegM / getDisplayDistance(1);
    }

    // returns the point "r" pixels away from the dogleg point, towards the start point
    private PointF startPosAndDogleCircleIntersect(float startX, float startY, float doglegX, float doglegY, float r) {

        PointF result;
        // Scales the offset vector down to length r. Example: start (0,0), dogleg (30,40), r 10
        // gives c 50, mult 5, offsets 6 and 8, and the branches below give (24,32), 10 px from the
        // dogleg toward the start.
        double c = Math.sqrt(Math.pow((doglegX - startX), 2) + Math.pow((doglegY - startY), 2));
        double mult = c / r;
        double diffX = Math.abs(doglegX - startX);
        double diffY = Math.abs(doglegY - startY);
        diffX /= mult;
        diffY /= mult;
        // Screen y grows downward; each branch moves the result back toward the start along that
        // axis.
        if (doglegX >= startX) {
            diffX = doglegX - diffX;
        } else {
            diffX += doglegX;
        }
        if (doglegY <= startY) {
            diffY += doglegY;
        } else {
            diffY = doglegY - diffY;
        }
        result = new PointF((float) diffX, (float) diffY);
        return result;
    }

    /**
     * Requires a prior long press that set movingOriginalStartPoint. It restores that position,
     * notifies the listener, recomputes distances and ends the drag state.
     */
    public void cancelStartPositionMove() {
        setStartPositionCoords(movingOriginalStartPoint.x, movingOriginalStartPoint.y);

        if (markersViewListener != null) {
            markersViewListener.onMarkerMoved();
        }

        recalculateDistances();

        holdingStartPoint = false;
        movingStartPoint = false;

        invalidate();
    }

    private boolean isInsideWithGpsOn() {
        return insideHole && !GpsAccuracy.None.equals(usedAccuracy);
    }

    @Override
    protected boolean onSingleTapEvent(MotionEvent e) {
        // In target mode onDownEvent already placed the target, and a held start point is handled
        // by press and scroll, so the tap is left alone.
        if (moveTargetOnScroll || holdingStartPoint) {
            return false;
        }
        float touchX = e.getX();
        float touchY = e.getY();
        holdingDoglegPoint = isDoglegPointTouched(touchX, touchY);
        holdingStartPoint = isStartPointTouched(touchX, touchY);
        // A tap on the start point or the best-shot marker does not move the target; the method
        // still returns true whether or not the target moved.
        if (!holdingStartPoint && !isBestShotPointTouched(touchX, touchY)) {
            if (doglegPositionPoint == null) {
                doglegPositionPoint = new PointF();
            }
            doglegPositionPoint.set(touchX, touchY);
            getTouchListenerInterface().onSingleTapUp();
            recalculateDistances();
            invalidate();
        }

        return true;
    }

    @Override
    protected void onDownEvent(MotionEvent e) {
        super.onDownEvent(e);

        float touchX = e.getX();
        float touchY = e.getY();
        holdingDoglegPoint = isDoglegPointTouched(touchX, touchY);
        holdingStartPoint = isStartPointTouched(touchX, touchY);

        if (!isBestShotPointTouched(touchX, touchY)) {
            // Unlike press and drag, the down event places the target exactly at the finger with
            // no upward offset, and it unhides the target.
            if (moveTargetOnScroll && !holdingStartPoint) {
                if (doglegPositionPoint == null) {
                    doglegPositionPoint = new PointF();
                }
                doglegPositionPoint.set(touchX, touchY);
                setHideDogleg(false);
                getTouchListenerInterface().onSingleTapUp();
                recalculateDistances();
                invalidate();
            }
        }
    }

    @Override
    protected void onUpEvent(MotionEvent e) {
        super.onUpEvent(e);
        // a release ends the press, so its pending long-press task must not run
        handler.removeCallbacksAndMessages(null);
        // Reads as movingStartPoint || (holdingStartPoint && isInsideWithGpsOn()): a start drag,
        // or a press on the start point while inside with GPS, is reported.
        if (movingStartPoint || holdingStartPoint && isInsideWithGpsOn()) {
            if (markersViewListener != null) {
                markersViewListener.onStartPositionMoved();
            }
        }

        // Every touch flag resets on release, so the next gesture starts fresh from onDownEvent.
        holdingStartPoint = false;
        movingStartPoint = false;
        holdingDoglegPoint = false;
        movingDoglegPoint = false;

        // The best-shot click is judged at the release position.
        if (isBestShotPointTouched(e.getX(), e.getY()) && markersViewListener != null) {
            markersViewListener.onBestShotMarkerClick();
        }

        invalidate();
    }

    @Override
    protected void onPress(final MotionEvent e) {
        super.onPress(e);
        handler.removeCallbacks(null);
        // Runs after 800 ms unless onUpEvent clears the handler first. It reads the coordinates of
        // the press event.
        handler.postDelayed(new Runnable() {
            public void run() {
                // Target mode: the target jumps to TARGET_POINT_DELTA_Y_PX above the press point
                // and is marked as moving.
                if (moveTargetOnScroll && !holdingStartPoint) {
                    movingDoglegPoint = true;
                    float touchX = e.getX();
                    float touchY = e.getY();
                    if (doglegPositionPoint == null) {
                        doglegPositionPoint = new PointF();
                    }
                    doglegPositionPoint.set(touchX, touchY - TARGET_POINT_DELTA_Y_PX);
                    recalculateDistances();
                    invalidate();
                } else if (holdingStartPoint && !isInsideWithGpsOn()) {
                    movingStartPoint = true;
                    // Copied, not referenced, because setStartPositionCoords mutates
                    // startPositionPoint in place.
                    movingOriginalStartPoint = new PointF(startPositionPoint.x, startPositionPoint.y);
                    setStartPositionCoords(e.getX(), e.getY() - TARGET_POINT_DELTA_Y_PX);
                    recalculateDistances();
                    invalidate();
                }
            }
        }, 800);
    }

    @Override
    public boolean onScrollEvent(MotionEvent me, float distanceX, float distanceY) {
        boolean moving = false;
        float touchX = me.getX();
        float touchY = me.getY();
        // The start follows the finger. Example: with scale 0.5, a point 250 px from the hole
        // start is 125 units away, above 100, so the move is cancelled and reverted; moving still
        // stays true for this event.
        if (movingStartPoint) {
            setStartPositionCoords(touchX, touchY - TARGET_POINT_DELTA_Y_PX);
            if (holeStartPositionPoint != null) {
                double movingDistance = MapUtils.distanceBetweenPoints(holeStartPositionPoint, startPositionPoint) * scale;
                if (movingDistance > 100) {
                    cancelStartPositionMove();
                }
            }
            moving = true;
        } else if (holdingStartPoint) {
            double startToTouch = MapUtils.distanceBetweenPoints(startPositionPoint, new PointF(me.getX(), me.getY()));
            if (startToTouch > SELECTION_RADIUS_PX) {
                holdingStartPoint = false;
                getHandler().removeCallbacks(null);
                return false;
            }
            moving = false;
        } else if (holdingDoglegPoint || moveTargetOnScroll && isHoldingDown()) {
            movingDoglegPoint = true;
            if (doglegPositionPoint == null) {
                doglegPositionPoint = new PointF();
            }
            doglegPositionPoint.set(touchX, touchY - TARGET_POINT_DELTA_Y_PX);
            moving = true;
        }
        // With no listener nothing is recalculated or redrawn, as recalculateDistances calls the
        // listener without a null check.
        if (moving && markersViewListener != null) {
            markersViewListener.onMarkerMoved();
            recalculateDistances();
            invalidate();
        }
        return moving;
    }

    /**
     * Calls recalculateDistances and posts label updates, so the listener, start point,
     * leftControlPanel and an Activity context must be in place. Set the start and end green
     * distances first, or the posted labels show old values.
     */
    public void setDistanceToMiddleGreen(int distance) {
        startToGreenM = getDisplayDistance(distance);
        geoDistanceStartToGreen = distance;
        recalculateDistances();
        updateGreenDistanceLabelValues();
    }

    /**
     * Stores only; labels and listeners are not updated until setDistanceToMiddleGreen runs.
     */
    public void setDistanceToStartGreen(float distance) {
        startToStartGreenM = getDisplayDistance(distance);
    }

    public void setDistanceToEndGreen(float distance) {
        startToEndGreenM = getDisplayDistance(distance);
    }

    /**
     * markersViewListener is used without a null check, so it must be set first.
     * startPositionPoint must be set. The listener gets the dogleg
     * distance if the dogleg is visible, otherwise the middle-green distance.
     */
    public void recalculateDistances() {
        // scale turns pixel lengths into distance units. Example: 150 over a 300 px gap gives 0.5,
        // so a 40 px dogleg leg counts as 20. It is taken afresh, as zooming changes the pixel gap.
        scale = geoDistanceStartToGreen / MapUtils.distanceBetweenPoints(startPositionPoint, getMiddleGreenPoint());
        if (doglegPositionPoint != null) {
            double startToDoglegPx = MapUtils.distanceBetweenPoints(startPositionPoint, doglegPositionPoint);
            startToDoglegM = getDisplayDistance(startToDoglegPx * scale);
            greenToDoglegM = getDisplayDistance(getDistanceToGreen(doglegPositionPoint) * scale);
        }
        recalculateDistanceFromSavedPosition();
        // A hidden target reports the middle-green distance even if a target point exists.
        if (doglegPositionPoint != null && !hideDogleg) {
            markersViewListener.onDistanceFromStartToTarget(startToDoglegM);
        } else {
            markersViewListener.onDistanceFromStartToTarget(startToGreenM);
        }
    }

    /**
     * Uses the scale from the latest recalculateDistances; with no saved point savedToCurrentM
     * keeps its old value.
     */
    private void recalculateDistanceFromSavedPosition() {
        if (lastSavedPositionPoint != null) {
            double savedToCurrentPx = MapUtils.distanceBetweenPoints(lastSavedPositionPoint, startPositionPoint);
            savedToCurrentM = getDisplayDistance(savedToCurrentPx * scale);
        }
    }

    public int getShotDistance() {
        // Returns -1 if no saved point was ever set; otherwise the distance truncated toward zero,
        // so 37.8 gives 37.
        if (savedToCurrentM < 0) {
            recalculateDistanceFromSavedPosition();
        }
        return (int) savedToCurrentM;
    }

    /**
     * Hit tests use a strict less-than against SELECTION_RADIUS_PX, and a null point is never hit.
     */
    private boolean isStartPointTouched(float touchX, float touchY) {
        return startPositionPoint != null && MapUtils.distanceBetweenPoints(new PointF(touchX, touchY), startPositionPoint) < SELECTION_RADIUS_PX;
    }

    private boolean isDoglegPointTouched(float touchX, float touchY) {
        return doglegPositionPoint != null && MapUtils.distanceBetweenPoints(new PointF(touchX, touchY), doglegPositionPoint) < SELECTION_RADIUS_PX;
    }

    private boolean isBestShotPointTouched(float touchX, float touchY) {
        return bestShotPoint != null && MapUtils.distanceBetweenPoints(new PointF(touchX, touchY), bestShotPoint) < SELECTION_RADIUS_PX;
    }

    public void setMarkersViewListener(MarkersViewListener markersViewListener) {
        this.markersViewListener = markersViewListener;
    }

    public void updateGreenDistanceLabelValues() {
        Activity activity = (Activity) getContext();
        // Posted through the Activity so callers on other threads can use it; the fields are read
        // when the task runs, not when it is posted, and are cut to int.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                leftControlPanel.setDistanceToMiddleGreen((int) startToGreenM);
                leftControlPanel.setDistanceToStartGreen((int) startToStartGreenM);
                leftControlPanel.setDistanceToEndGreen((int) startToEndGreenM);
            }
        });
    }

    public void setLeftControlPanel(MapViewLeftControlPanel leftControlPanel) {
        this.leftControlPanel = leftControlPanel;
    }

    public void setPlayerPassedDoglegPoint(boolean passed) {
    }

    public boolean isHideDogleg() {
        return hideDogleg;
    }

    /**
     * Only stores the flag; the change shows after the next redraw and recalculation.
     */
    public void setHideDogleg(boolean hideDogle) {
        this.hideDogleg = hideDogle;
    }

    /**
     * leftControlPanel must be set. The shader is rebuilt so the start circle takes the new
     * accuracy colour.
     */
    public void setGpsAccuracy(GpsAccuracy accuracy, boolean insideHole) {
        usedAccuracy = accuracy;
        this.insideHole = insideHole;
        leftControlPanel.setAccuracy(accuracy);
        setStartCircleShader();
    }

    @Override
    protected void onClubAdviceSettingChanged() {
        if (leftControlPanel != null) {
            leftControlPanel.setClubAdviceTarget(getClubAdviceSetting());
        }
    }

    /**
     * A disabled view reports every touch as unhandled without passing it to the gesture code.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return isEnabled() && super.dispatchTouchEvent(ev);
    }

    public MapViewLeftControlPanel getMapViewLeftControlPanel() {
        return leftControlPanel;
    }

    public void setMoveTargetOnScroll(boolean moveTargetOnScroll) {
        this.moveTargetOnScroll = moveTargetOnScroll;
    }

}
