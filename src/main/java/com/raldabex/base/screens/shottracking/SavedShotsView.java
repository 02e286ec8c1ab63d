/*
 * Draws a hole's recorded shots over the map as numbered ball markers joined by lines, with a
 * small circle at the first shot's start point and a closing line from the last rest point to the
 * green end point, and lets the user select, move or delete shots by touch. setShots must run
 * first to create one screen-data entry per shot, and calculatePoints then fills those entries
 * from the map state; drawing and touch handling read that list by index. A gesture flows through
 * the touch handlers in order: down picks a shot or the start point, press schedules an 800 ms
 * action that enters move mode, scroll drags the point, and up confirms through a dialog and
 * reports to the listener. Editing state (editingShotIndex, the saved original rest point and a
 * flashing alpha) is shared by drawing and touch code, and the view keeps redrawing while a shot
 * is edited.
 */
package com.raldabex.base.screens.shottracking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raldabex.base.R;
import com.raldabex.base.model.Shot;
import com.raldabex.base.model.hole.XYPoint;
import com.raldabex.base.screens.mapview.BaseMarkersView;
import com.raldabex.base.screens.mapview.MapViewRendererData;
import com.raldabex.base.utils.DisplayUtils;
import com.raldabex.base.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;

public class SavedShotsView extends BaseMarkersView {

    /**
     * Full alpha; also the upper bound of the flashing animation.
     */
    private static final int OPAQUE_ALPHA = 255;
    /**
     * Alpha used to fade the selected shot's line, ball and label.
     */
    private static final int TRANSPARENT_ALPHA = 130;

    private Paint linePaint;
    private Paint textPaint;
    private Rect textBounds;
    private BitmapDrawable shotDrawable;
    private List<ShotViewData> shotsViewData;
    private Iterable<Shot> shots;
    /**
     * Distance units per screen pixel, derived in calculatePoints from the first shot; it stays 0
     * until a first shot with a rest point is seen, which makes every derived distance 0.
     */
    private double scale;
    private SavedShotsViewListener listener;
    /**
     * Index into shotsViewData of the selected shot, -1 for none; startShotEditing sets it and
     * editingShotIndex to the same index.
     */
    private int selectedShotIndex = -1;
    private int editingShotIndex = -1;
    /**
     * Copy of the edited shot's rest point taken before dragging, restored by cancelShotEditing.
     */
    private PointF editingShotOriginalRestPoint;
    /**
     * A value of -1 makes the first flashing frame use a zero time step.
     */
    private long prevDrawTime = -1;
    /**
     * Alpha from 0 to 255 of the edited shot's line and ball; flashingDirection is -1 while fading
     * out and 1 while fading in.
     */
    private float flashingEditAlpha;
    private int flashingDirection = -1;
    /**
     * Gesture flags: moving* are set once a drag has started, holding* while a finger rests on a
     * shot or the start point waiting for the delayed press action, and selectingShot when this
     * gesture changed the selection; onUpEvent clears all of them.
     */
    private boolean movingShot = false;
    /**
     * Set from outside so that the next tap on a shot requests deletion or editing; the two
     * exclude each other and are cleared on every up event.
     */
    private boolean shotDeleteRequested = false;
    private boolean shotModifyRequested = false;
    private boolean holdingShot = false;
    private boolean selectingShot = false;
    private boolean movingStartPoint = false;
    private boolean holdingStartPoint = false;
    /**
     * Start point before a start-point drag, restored when the move dialog is cancelled.
     */
    private PointF movingOriginalStartPoint;
    /**
     * Scaled distance from the last entry's shot point to the green, shown when the second-to-last
     * entry is tapped.
     */
    private int distanceToGreen;
    private boolean firstShotIsBest = false;

    /**
     * Callbacks fired from onUpEvent and its dialogs: the *Moving methods report the released
     * position before the user confirms, the others report the confirmed result or a delete
     * request.
     */
    public interface SavedShotsViewListener {
        void onShotMoving(PointF newRestPoint);
        void onShotMoved(int shotIndex, PointF newRestPoint);
        void onShotForDeleteSelected();
        void onStartPositionMoving(PointF movingStartPoint);
        void onNewStartPosition(PointF newStartPoint);
    }

    /**
     * Pixel margins limiting how high a dragged point may go and the vertical band allowed for
     * added shots.
     */
    private final float TOP_MOVE_BORDER_PX;
    private final float BOTTOM_MOVE_BORDER_PX;
    private final float BALL_SIZE_PX;
    private final float START_POINT_RADIUS_PX;

    public SavedShotsView(Context context, AttributeSet attrSet) {
        super(context, attrSet);

        // Converted once from dips so these sizes stay physically the same across screen
        // densities.
        TOP_MOVE_BORDER_PX = DisplayUtils.convertDipsToPixels(20, context);
        BOTTOM_MOVE_BORDER_PX = DisplayUtils.convertDipsToPixels(60, context);
        BALL_SIZE_PX = DisplayUtils.convertDipsToPixels(24, context);
        START_POINT_RADIUS_PX = DisplayUtils.convertDipsToPixels(6, context);
    }

    @Override
    protected void initMarkersView() {
        Context context = getContext();

        // The bitmap is drawn scaled into a BALL_SIZE_PX square, so its own size does not matter.
        shotDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ball);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(DisplayUtils.convertDipsToPixels(2, context));
        linePaint.setColor(Color.RED);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(DisplayUtils.convertDipsToPixels(2, context));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(24);
        textBounds = new Rect();
        // Bounds of one digit are measured once and used in drawShotBall to center number labels
        // on the ball.
        textPaint.getTextBounds("2", 0, 1, textBounds);
    }

    /**
     * Moves the alpha by half a unit per elapsed millisecond and bounces between 0 and 255, so one
     * fade takes about 510 ms; for example, 40 ms between frames changes alpha by 20. It does
     * nothing when no shot is edited.
     */
    private void updateFlashing() {
        if (editingShotIndex >= 0) {
            long newDrawTime = System.currentTimeMillis();
            long timeDelta = prevDrawTime > 0 ? newDrawTime - prevDrawTime : 0;
            prevDrawTime = newDrawTime;

            flashingEditAlpha += flashingDirection * timeDelta / 2.0f;
            if (flashingEditAlpha < 0) {
                flashingEditAlpha = 0;
                flashingDirection = 1;
            } else if (flashingEditAlpha > OPAQUE_ALPHA) {
                flashingEditAlpha = OPAQUE_ALPHA;
                flashingDirection = -1;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setShots has run.
        if (shotsViewData == null)
            return;

        Paint markerPaint = getMarkerPaint();
        // prevX and prevY end up holding the last drawn rest point, which is used after the loop.
        float prevX = 0, prevY = 0;

        drawFlag(canvas);
        Bitmap ballBitmap = shotDrawable.getBitmap();
        int shotNumber = 0;

        updateFlashing();

        for (ShotViewData shotData : shotsViewData) {

            float shotX = shotData.getShotPoint().x;
            float shotY = shotData.getShotPoint().y;

            // Shots without a rest point are skipped and do not advance shotNumber, so numbering
            // counts only drawn shots.
            if (shotData.getRestPoint() != null) {

                prevX = shotData.getRestPoint().x;
                prevY = shotData.getRestPoint().y;

                // The edited shot's line flashes yellow and the selected one is faded; the paint
                // is restored right after drawing so later lines stay opaque red.
                if (shotNumber == editingShotIndex) {
                    linePaint.setColor(Color.YELLOW);
                    linePaint.setAlpha((int) flashingEditAlpha);
                } else if (shotNumber == selectedShotIndex) {
                    linePaint.setAlpha(TRANSPARENT_ALPHA);
                }

                canvas.drawLine(shotX, shotY, prevX, prevY, linePaint);

                if (shotNumber == editingShotIndex) {
                    linePaint.setColor(Color.RED);
                    linePaint.setAlpha(OPAQUE_ALPHA);

                    // Pixels are turned into distance units through scale; for example, 300 px at
                    // scale 0.5 gives 150 before getDisplayDistance.
                    double pixelDistance = MapUtils.distanceBetweenPoints(
                            shotData.getShotPoint(), shotData.getRestPoint());
                    double distance = getDisplayDistance(pixelDistance * scale);

                    getDistanceDrawHelper().drawLineDistance(shotData.getShotPoint(), shotData.getRestPoint(),
                            (int) distance, movingShot, canvas);

                } else if (shotNumber == selectedShotIndex) {
                    linePaint.setAlpha(OPAQUE_ALPHA);
                }

                // Entry 0's shot point is the start position and is drawn as a small circle; every
                // other shot point gets a ball labelled with the count of shots drawn before it.
                if (shotNumber == 0) {
                    if (movingStartPoint) {
                        canvas.drawCircle(shotX, shotY, START_POINT_RADIUS_PX, getMovingStartPointPaint());
                    } else {
                        canvas.drawCircle(shotX, shotY, START_POINT_RADIUS_PX, markerPaint);
                    }
                } else {
                    drawShotBall(shotX, shotY, ballBitmap, shotNumber, markerPaint, canvas);
                }

                shotNumber++;
            }

            // Keeps requesting redraws while a shot is edited, which drives the flashing
            // animation.
            if (editingShotIndex >= 0) {
                invalidate();
            }
        }

        // A line runs from the last rest point to the green end point, left out while that last
        // shot is edited, and the final numbered ball is drawn at the last rest point.
        if (shotNumber > 0) {
            float dotX = prevX;
            float dotY = prevY;

            if (editingShotIndex != shotNumber - 1) {
                PointF endGreenPoint = getEndPoint();
                prevX = endGreenPoint.x;
                prevY = endGreenPoint.y;
                canvas.drawLine(dotX, dotY, prevX, prevY, linePaint);
            }

            drawShotBall(dotX, dotY, ballBitmap, shotNumber, markerPaint, canvas);
        }
    }

    /**
     * Ball n marks the rest point of the shot at index n-1, hence the comparisons with
     * editingShotIndex + 1 and selectedShotIndex + 1. The shared paints are set for flashing or
     * faded drawing, with the lighting filter multiplying the bitmap colors by yellow, and are
     * reset to opaque afterwards.
     */
    private void drawShotBall(float shotX, float shotY, Bitmap ballBitmap, int shotNumber, Paint markerPaint, Canvas canvas) {
        if (shotNumber == editingShotIndex + 1) {
            markerPaint.setColorFilter(new LightingColorFilter(Color.YELLOW, 1));
            markerPaint.setAlpha((int) flashingEditAlpha);
            textPaint.setAlpha((int) flashingEditAlpha);
        } else if (shotNumber == selectedShotIndex + 1) {
            markerPaint.setAlpha(TRANSPARENT_ALPHA);
            textPaint.setAlpha(TRANSPARENT_ALPHA);
        }

        RectF bitmapRect = new RectF(shotX - BALL_SIZE_PX / 2, shotY - BALL_SIZE_PX / 2,
                shotX + BALL_SIZE_PX / 2, shotY + BALL_SIZE_PX / 2);
        canvas.drawBitmap(ballBitmap, null, bitmapRect, markerPaint);

        canvas.drawText(String.valueOf(shotNumber), shotX - textBounds.exactCenterX(),
                shotY - textBounds.exactCenterY(), textPaint);

        if (shotNumber == editingShotIndex + 1) {
            markerPaint.setColorFilter(null);
            markerPaint.setAlpha(OPAQUE_ALPHA);
            textPaint.setAlpha(OPAQUE_ALPHA);
        } else if (shotNumber == selectedShotIndex + 1) {
            markerPaint.setAlpha(OPAQUE_ALPHA);
            textPaint.setAlpha(OPAQUE_ALPHA);
        }
    }

    /**
     * Replaces the shot list, resets selection and editing, and creates one empty screen-data
     * entry per shot; calculatePoints must then be called to fill them.
     */
    public void setShots(Iterable<Shot> shots) {
        this.shots = shots;
        shotsViewData = new ArrayList<ShotViewData>();
        selectedShotIndex = -1;
        editingShotIndex = -1;

        for (Shot shot : shots) {
            shotsViewData.add(new ShotViewData());
        }
    }

    /**
     * Recomputes the screen positions of the green markers and of every shot for the given map
     * state. For example, a first shot of 200 distance units spanning 400 px gives scale 0.5.
     * Indexing shotsViewData by the loop counter relies on shots yielding as many items as it did
     * in setShots.
     */
    public void calculatePoints(MapViewRendererData mapData) {
        setMiddleGreenPoint(mapData.getHoleMiddleGreenPositionMarker());
        setStartGreenPoint(mapData.getHoleStartGreenPositionMarker());
        setEndGreenPoint(mapData.getHoleEndGreenPositionMarker());

        if (shots != null) {
            int index = 0;
            for (Shot shot : shots) {
                ShotViewData shotData = shotsViewData.get(index);
                shotData.calculate(mapData, shot);

                if (index == 0 && shot.hasRestPoint()) {
                    // calculate distance scale
                    scale = shot.getDistance() / MapUtils.distanceBetweenPoints(
                            shotData.getShotPoint(), shotData.getRestPoint());
                }
                // While editing, the saved original is taken again from the fresh positions so
                // that a cancel restores a point that matches the current map.
                if (index == editingShotIndex) {
                    PointF pointCopy = shotData.getRestPoint();
                    editingShotOriginalRestPoint = new PointF(pointCopy.x, pointCopy.y);
                }
                if (index == shotsViewData.size() - 1) {
                    distanceToGreen = (int) (getDistanceToGreen(shotData.getShotPoint()) * scale);
                }

                index++;
            }
        }
    }

    public void startShotEditing(int shotIndex) {
        if (shotIndex < shotsViewData.size()) {
            selectedShotIndex = shotIndex;
            editingShotIndex = shotIndex;
            PointF pointCopy = shotsViewData.get(editingShotIndex).getRestPoint();
            editingShotOriginalRestPoint = new PointF(pointCopy.x, pointCopy.y);
            flashingEditAlpha = OPAQUE_ALPHA;
            invalidate();
        }
    }

    private void endShotEditing() {
        movingShot = false;
        editingShotIndex = -1;
    }

    public boolean isShotSelected() {
        return selectedShotIndex >= 0;
    }

    /**
     * @return index of selected shot or -1 if no shot selected.
     */
    public int getSelectedShotIndex() {
        return selectedShotIndex;
    }

    public void unselectShot() {
        selectedShotIndex = -1;
        cancelShotEditing();
        invalidate();
    }

    private void cancelShotEditing() {
        movingShot = false;
        if (editingShotIndex >= 0) {
            if (editingShotOriginalRestPoint != null) {
                shotsViewData.get(editingShotIndex).setRestPoint(editingShotOriginalRestPoint);
                shotsViewData.get(editingShotIndex + 1).setShotPoint(editingShotOriginalRestPoint);
            }
            editingShotIndex = -1;
        }
    }

    /**
     * Projects a new shot's geo point to the screen, clamps it to the display width and to the
     * band between the top and bottom move borders, and converts a corrected point back to geo
     * coordinates. Only the first bound found broken, checked in the order left, right, top,
     * bottom, is corrected, and a point already inside is returned unchanged.
     */
    public XYPoint constrainAddedShotPosition(XYPoint geoPoint, MapViewRendererData mapDataForFirstShot) {
        PointF newShotPoint = mapDataForFirstShot.getMarkerPointOfGeoLocation(geoPoint);
        PointF fixedPoint = new PointF(newShotPoint.x, newShotPoint.y);

        if (newShotPoint.x < 0) {
            fixedPoint.x = 0;
        } else if (newShotPoint.x >= DisplayUtils.getDisplayWidth(getContext())) {
            fixedPoint.x = DisplayUtils.getDisplayWidth(getContext());
        } else if (newShotPoint.y < TOP_MOVE_BORDER_PX) {
            fixedPoint.y = TOP_MOVE_BORDER_PX;
        } else if (newShotPoint.y > DisplayUtils.getDisplayHeight(getContext()) - BOTTOM_MOVE_BORDER_PX) {
            fixedPoint.y = DisplayUtils.getDisplayHeight(getContext()) - BOTTOM_MOVE_BORDER_PX;
        }

        if (!newShotPoint.equals(fixedPoint)) {
            return mapDataForFirstShot.getScreenCoordOnMapLL(fixedPoint.x, fixedPoint.y);
        } else {
            return geoPoint;
        }
    }

    /**
     * Keeps the edited shot's rest point and the next entry's shot point equal so their lines stay
     * joined; ignored when no shot is edited.
     */
    public void setMovingShotRestPoint(PointF newRestPoint) {
        if (editingShotIndex >= 0) {
            shotsViewData.get(editingShotIndex).setRestPoint(newRestPoint);
            shotsViewData.get(editingShotIndex + 1).setShotPoint(newRestPoint);
        }
    }

    /**
     * Applies only during a start-point drag and when entries exist.
     */
    public void setMovingStartPoint(PointF newStartPoint) {
        if (movingStartPoint && shotsViewData != null && shotsViewData.size() > 0) {
            shotsViewData.get(0).setShotPoint(newStartPoint);
        }
    }

    /**
     * Ignored while this gesture is changing the selection, so the request takes effect from the
     * next gesture.
     */
    public void setShotDeleteRequested(boolean deleteRequested) {
        if (!selectingShot) {
            shotDeleteRequested = deleteRequested;
            shotModifyRequested = false;
        }
    }
    public void setShotModifyRequested(boolean modifyRequested) {
        if (!selectingShot) {
            shotModifyRequested = modifyRequested;
            shotDeleteRequested = false;
        }
    }

    /**
     * Hit-tests the touch within SELECTION_RADIUS_PX against each shot's rest point and, for the
     * first shot, also against its start point; the first hit wins. Touching the shot being edited
     * starts its drag at once, while touching another shot selects it and arms the delayed press
     * action through holdingShot.
     */
    @Override
    protected void onDownEvent(MotionEvent e) {
        super.onDownEvent(e);

        if (shots != null) {
            int shotIndex = 0;
            for (Shot shot : shots) {
                if (shot.getRestPoint() != null) {
                    PointF shotPoint = shotsViewData.get(shotIndex).getRestPoint();
                    if (MapUtils.distanceBetweenPoints(shotPoint, new PointF(e.getX(), e.getY())) < SELECTION_RADIUS_PX) {
                        if (shotIndex == editingShotIndex && !movingShot) {
                            startSelectedShotMove();
                        } else {
                            // Picking a different shot first cancels any edit of the previous one;
                            // picking the same shot leaves selectingShot false, so releasing on it
                            // unselects it.
                            if (shotIndex != selectedShotIndex) {
                                unselectShot();
                                selectedShotIndex = shotIndex;
                                selectingShot = true;
                            }
                            holdingShot = true;
                        }

                        invalidate();
                        return;
                    }
                }
                if (shotIndex == 0) {
                    if (MapUtils.distanceBetweenPoints(shotsViewData.get(0).getShotPoint(),
                            new PointF(e.getX(), e.getY())) < SELECTION_RADIUS_PX) {
                        unselectShot();
                        holdingStartPoint = true;
                        return;
                    }
                }
                shotIndex++;
            }
        }
    }

    /**
     * During a drag the point follows the finger. Otherwise, moving farther than the selection
     * radius from the held shot or start point clears its hold flag, so the pending press action
     * does nothing, and any drag undoes a selection made by this gesture.
     */
    @Override
    protected boolean onScrollEvent(MotionEvent e2, float distanceX,
            float distanceY) {
        super.onScrollEvent(e2, distanceX, distanceY);

        if (movingShot) {
            changeEditingShotRestPoint(new PointF(e2.getX(), e2.getY()));
            invalidate();
            return true;
        } else if (movingStartPoint) {
            changeMovingStartPoint(new PointF(e2.getX(), e2.getY()));
            invalidate();
            return true;
        } else {
            if (selectedShotIndex >= 0 && MapUtils.distanceBetweenPoints(
                    shotsViewData.get(selectedShotIndex).getRestPoint(), new PointF(e2.getX(), e2.getY())) > SELECTION_RADIUS_PX) {
                holdingShot = false;
                getHandler().removeCallbacks(null);
            }
            if (holdingStartPoint && MapUtils.distanceBetweenPoints(
                    shotsViewData.get(0).getShotPoint(), new PointF(e2.getX(), e2.getY())) > SELECTION_RADIUS_PX) {
                holdingStartPoint = false;
                getHandler().removeCallbacks(null);
            }
            if (selectingShot) {
                selectingShot = false;
                unselectShot();
            }
            return false;
        }
    }

    /**
     * A shot drag is reported through onShotMoving and then offered in a three-item list: item 0
     * ends editing and reports onShotMoved, item 2 restores the original point and clears the
     * selection, and item 1 leaves the shot in edit mode at its new place. A start-point drag is
     * confirmed or reverted through an OK/cancel dialog. A tap released on the selected shot
     * requests deletion, starts editing or shows the info panel, or unselects the shot if it was
     * already selected before this gesture.
     */
    @Override
    protected void onUpEvent(MotionEvent e) {
        super.onUpEvent(e);
        final float x = e.getX();
        final float y = e.getY();


        if (movingShot) {

            final PointF restPoint = changeEditingShotRestPoint(new PointF(x, y));
            if (listener != null) {
                listener.onShotMoving(restPoint);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.place_here).setItems(getResources()
                    .getStringArray(R.array.array_yes_no_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0:
                                // The index is captured before endShotEditing resets it to -1.
                                int shotIndex = editingShotIndex;
                                endShotEditing();
                                if (listener != null) {
                                    listener.onShotMoved(shotIndex, restPoint);
                                }
                                break;
                            case 2:
                                cancelShotEditing();
                                selectedShotIndex = -1;
                                break;
                            }
                        }
                   }).show();
        } else if (movingStartPoint) {

            final PointF startPoint = changeMovingStartPoint(new PointF(x, y));
            if (listener != null) {
                listener.onStartPositionMoving(startPoint);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.start_position_moved)
                   .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           movingStartPoint = false;
                           if (listener != null) {
                               listener.onNewStartPosition(startPoint);
                            }
                       }
                   })
                   .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           movingStartPoint = false;
                           // Restores the start point saved when the drag began.
                           shotsViewData.get(0).setShotPoint(movingOriginalStartPoint);
                           invalidate();
                       }
                   }).show();
        } else {
            if (selectedShotIndex >= 0) {
                if (MapUtils.distanceBetweenPoints(shotsViewData.get(selectedShotIndex).getRestPoint(),
                        new PointF(x, y)) < SELECTION_RADIUS_PX) {
                    if (selectingShot) {
                        if (shotDeleteRequested && listener != null) {
                            listener.onShotForDeleteSelected();
                        } else if (shotModifyRequested) {
                            startShotEditing(selectedShotIndex);
                        } else {
                            ShotInfoPanel infoPanel = ((ShotInfoPanel) getRootView().findViewById(R.id.shot_info_panel));
                            infoPanel.setShotData(getSelectedShot(), selectedShotIndex == 0 && firstShotIsBest, false);
                            if (selectedShotIndex == shotsViewData.size() - 2) {
                                infoPanel.showDistanceToGreen(distanceToGreen);
                            }
                            infoPanel.setPositionAside(shotsViewData.get(selectedShotIndex).getRestPoint());
                            infoPanel.setVisibility(VISIBLE);
                        }
                    } else {
                        unselectShot();
                    }
                } else if (selectingShot) {
                    unselectShot();
                }
            }
        }

        // Every gesture flag is cleared on each release even while a confirmation dialog is open;
        // the dialog callbacks rely on captured points instead of these flags.
        movingShot = false;
        movingStartPoint = false;
        holdingShot = false;
        holdingStartPoint = false;
        selectingShot = false;
        shotDeleteRequested = false;
        shotModifyRequested = false;
        getHandler().removeCallbacks(null);

        invalidate();
    }

    /**
     * Schedules the press action 800 ms later; it acts only if the finger still holds the shot or
     * start point found in onDownEvent.
     */
    @Override
    protected void onPress(MotionEvent e) {
        super.onPress(e);

        getHandler().removeCallbacks(null);

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only a shot followed by another (the one in progress at least) can be moved.
                if (holdingShot && selectedShotIndex >= 0 && selectedShotIndex < shotsViewData.size() - 1) {
                    startShotEditing(selectedShotIndex);
                    startSelectedShotMove();
                } else if (holdingStartPoint) {
                    startStartPointMove();
                    // Passing null shifts the current start point upward from where it already is.
                    changeMovingStartPoint(null);
                    invalidate();
                }
            }
        }, 800);
    }

    /**
     * Enters drag mode, shifts the edited rest point up once (null reuses the current point) and
     * hides the info panel; it needs an edited shot.
     */
    private void startSelectedShotMove() {
        movingShot = true;
        changeEditingShotRestPoint(null);
        getRootView().findViewById(R.id.shot_info_panel).setVisibility(View.INVISIBLE);
    }

    private void startStartPointMove() {
        movingStartPoint = true;
        PointF startPointCopy = shotsViewData.get(0).getShotPoint();
        movingOriginalStartPoint = new PointF(startPointCopy.x, startPointCopy.y);
    }

    /**
     * Moves the point up in place by TARGET_POINT_DELTA_Y_PX but not above TOP_MOVE_BORDER_PX; for
     * example, with a 20 px border and a 50 px shift, y 60 becomes 20 rather than 10.
     */
    private void shiftMovingPoint(PointF newPoint) {
        newPoint.y -= TARGET_POINT_DELTA_Y_PX;

        if (newPoint.y < TOP_MOVE_BORDER_PX) {
            // keep the point below the top move border
            newPoint.y = TOP_MOVE_BORDER_PX;
        }
    }

    /**
     * Needs an edited shot that has a following entry, which the press action checks. It moves the
     * rest point and the next entry's shot point together and returns the shifted point.
     */
    private PointF changeEditingShotRestPoint(PointF newRestPoint) {
        ShotViewData shotData = shotsViewData.get(editingShotIndex);
        if (newRestPoint == null) {
            newRestPoint = new PointF(shotData.getRestPoint().x, shotData.getRestPoint().y);
        }
        shiftMovingPoint(newRestPoint);
        shotData.setRestPoint(newRestPoint);
        shotsViewData.get(editingShotIndex + 1).setShotPoint(shotData.getRestPoint());
        return newRestPoint;
    }

    /**
     * Shifts entry 0's shot point the same way and returns it; null re-shifts the current point.
     */
    private PointF changeMovingStartPoint(PointF newStartPoint) {
        ShotViewData shotData = shotsViewData.get(0);
        if (newStartPoint == null) {
            newStartPoint = new PointF(shotData.getShotPoint().x, shotData.getShotPoint().y);
        }
        shiftMovingPoint(newStartPoint);
        shotData.setShotPoint(newStartPoint);
        return newStartPoint;
    }

    /**
     * Walks the shots iterable up to the selected index, since it has no index access; returns
     * null when nothing is selected.
     */
    private Shot getSelectedShot() {
        int shotIndex = 0;
        if (selectedShotIndex >= 0) {
            for (Shot shot : shots) {
                if (shotIndex == selectedShotIndex) {
                    return shot;
                }
                shotIndex++;
            }
        }
        return null;
    }

    public void setFirstShotIsBest(boolean isBest) {
        this.firstShotIsBest = isBest;
    }

    public void setListener(SavedShotsViewListener listener) {
        this.listener = listener;
    }
}
