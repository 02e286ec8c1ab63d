/*
 * Draws distance labels as rounded dark boxes with centred text in the current unit, and answers
 * closeness tests in screen pixels that the markers views use to decide what to draw. The
 * thresholds and sizes are fixed in dp at construction; the unit comes from setMeasureSystem,
 * which must run before the first label.
 */
package com.raldabex.base.screens.mapview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.raldabex.base.utils.DisplayUtils;
import com.raldabex.base.utils.DistanceUtils;
import com.raldabex.base.utils.MapUtils;

/**
 * Draws the distance labels of the markers views, such as "150 m" centred on a point, and tells
 * when two points are too close for a line and its label between them.
 */
public class DistanceDrawHelper {

    private final Context context;
    /**
     * A target this close to the hole is put on the hole.
     */
    private final float STICK_DISTANCE_PX;
    /**
     * Points this close leave no room for a line and a label between them.
     */
    private final float NEAR_DISTANCE_PX;
    private final float LABEL_PADDING_PX;
    private final float LABEL_CORNER_PX;
    private Paint textPaint;
    private Paint backgroundPaint;
    /**
     * Reused by every label instead of allocating one per draw.
     */
    private Rect textBounds = new Rect();
    /**
     * Null until setMeasureSystem runs; BaseMarkersView sets it in its constructor.
     */
    private String measureUnit;

    public DistanceDrawHelper(Context context) {
        this.context = context;
        STICK_DISTANCE_PX = DisplayUtils.convertDipsToPixels(10, context);
        NEAR_DISTANCE_PX = DisplayUtils.convertDipsToPixels(30, context);
        LABEL_PADDING_PX = DisplayUtils.convertDipsToPixels(4, context);
        LABEL_CORNER_PX = DisplayUtils.convertDipsToPixels(5, context);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DisplayUtils.convertSPsToPixels(14, context));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // CENTER alignment makes drawText's x the text's horizontal middle.
        textPaint.setTextAlign(Paint.Align.CENTER);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.BLACK);
        // Alpha after color, since setColor resets it: 150 of 255 keeps the map partly visible
        // under the box.
        backgroundPaint.setAlpha(150);
    }

    /**
     * @param measure 1 - meters, 2 - yards
     */
    public void setMeasureSystem(int measure) {
        measureUnit = DistanceUtils.measureUnitStr(measure, context);
    }

    public boolean isTargetPositionNeedsToStickAtHole(PointF target, PointF hole) {
        // Strictly closer than 10 dp; exactly 10 dp does not stick.
        return MapUtils.distanceBetweenPoints(target, hole) < STICK_DISTANCE_PX;
    }

    public boolean isNear(float x1, float y1, float x2, float y2) {
        return MapUtils.distanceBetweenPoints(x1, y1, x2, y2) < NEAR_DISTANCE_PX;
    }

    public boolean isNear(PointF point1, PointF point2) {
        return isNear(point1.x, point1.y, point2.x, point2.y);
    }

    /**
     * Labels the two legs of the target: target to green at (greenX, greenY) and start to target
     * at (startX, startY). The target-to-green label is left out while the target is near the
     * green, where that leg is not drawn.
     */
    public void drawDistancesOnActionDown(float greenX, float greenY, double greenToTarget,
            float startX, float startY, double startToTarget, float targetX, float targetY,
            float endX, float endY, boolean moving, Canvas canvas) {
        // The nearness test uses the end point, while the label itself sits at (greenX, greenY).
        if (!isNear(targetX, targetY, endX, endY)) {
            drawLabel(greenX, greenY, greenToTarget, moving, canvas);
        }
        drawLabel(startX, startY, startToTarget, moving, canvas);
    }

    public void drawInitialState(float x, float y, double distance, Canvas canvas) {
        drawLabel(x, y, distance, false, canvas);
    }

    public void drawSavedToCurrentDistance(float x, float y, double distance, Canvas canvas) {
        drawLabel(x, y, distance, false, canvas);
    }

    /**
     * Labels the middle of the line.
     */
    public void drawLineDistance(PointF start, PointF end, int distance, boolean moving, Canvas canvas) {
        // Example: start (0, 0) and end (100, 40) put the label at (50, 20).
        drawLabel((start.x + end.x) / 2, (start.y + end.y) / 2, distance, moving, canvas);
    }

    /**
     * White text on a dark box centred on (x, y); yellow text while a point is being moved. The
     * distance is truncated like the left panel's numbers.
     */
    private void drawLabel(float x, float y, double distance, boolean moving, Canvas canvas) {
        // The cast truncates, e.g. 149.8 shows as 149 followed by the unit.
        String text = String.format("%d %s", (int) distance, measureUnit);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Half width and height of the box are the text's half size plus the padding; e.g. text 60
        // by 20 px with 4 px padding gives a 68 by 28 box.
        float halfWidth = textBounds.width() / 2f + LABEL_PADDING_PX;
        float halfHeight = textBounds.height() / 2f + LABEL_PADDING_PX;

        canvas.drawRoundRect(new RectF(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight),
                LABEL_CORNER_PX, LABEL_CORNER_PX, backgroundPaint);
        // Set on each call because the paint is shared by all labels.
        textPaint.setColor(moving ? Color.YELLOW : Color.WHITE);
        // Bounds are measured from the baseline, so subtracting their centre puts the text's
        // middle on y: bounds from -20 to 4 give centre -8 and baseline y + 8.
        canvas.drawText(text, x, y - textBounds.exactCenterY(), textPaint);
    }
}
