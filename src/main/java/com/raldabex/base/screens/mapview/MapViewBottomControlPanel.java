/*
 * Draws the golf map screen's bottom bar as one custom View: a club bag with the current club
 * image, title and distance on the left, a column of AR, view-shots and fly-over buttons at the
 * top left, a hole panel with previous/next arrows, PAR, HCP and hole number, a score-card button
 * at the right, and a flashing track-shot tee. Every measure pass calls init, which rebuilds
 * drawables, hit rectangles and text positions from the view size. onDraw renders from that state,
 * and onTouchEvent maps ACTION_DOWN points to the same rectangles and forwards hits to a
 * MapViewBottomControlListener. The overlaped and hideAllExceptNavigationBar flags gate both
 * drawing and touch handling.
 */
package com.raldabex.base.screens.mapview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.raldabex.base.R;
import com.raldabex.base.model.Club;
import com.raldabex.base.service.gps.GpsReceiver;
import com.raldabex.base.utils.DisplayUtils;
import com.raldabex.base.utils.FontUtils;

public class MapViewBottomControlPanel extends View {

    /**
     * Static, so every instance shares these values; each constructor recomputes them from its own
     * context. Only the get...Rect helpers at the end use them to shrink the rectangles they
     * return.
     */
    private static int DP1, DP3, DP4, DP5, DP6;

    private Context context;
    private Drawable clubImage, flyOverButton, flyOverPanel, scoreCardImg, holesControlPanelImg, clubBagImage;
    private Drawable trackShotButton;
    private Drawable viewShotsButton;
    private Drawable arOnButton, arOffButton, arButton;
    private Rect previousHoleButtonRect, nextHoleButtonRect, scoreCardButtonRect, flyOverRect, viewShotsRect, arRect, clubImgRect,
            clubImgRectSecond;
    private String clubTitle = "", clubDistance = "";
    private int parValue, hcpValue, holeNumber;

    private PointF clubTitlePosition, clubDistancePosition, parPosition, hcpPosition, holeNumberPosition, parTitlePosition, hcpTitlePosition;

    private Paint clubTextPaint, clubDistancePaint, holeTextPaint, holeTitleTextPaint, holeNumberTextPaint;

    private Rect clubImgBounds, holeNumberRect;

    // listeners, overlap and other flags
    private MapViewBottomControlListener bottomControlListener;
    /**
     * When true, onDraw skips everything except the hole panel and its texts, and most touch
     * branches stop notifying the listener.
     */
    private boolean overlaped;
    /**
     * When true, the bag, club, left button column and club texts are hidden and their taps are
     * ignored. The score card and hole panel stay.
     */
    private boolean hideAllExceptNavigationBar;
    private boolean hideFlyOverButton;

    private boolean hideShottracking = false;
    private Rect trackShotButtonRect;
    /**
     * Evaluated once at construction from hideShottracking, so it starts true;
     * setTrackShotButtonVisible changes it later.
     */
    private boolean trackShotButtonVisible = !hideShottracking;
    private boolean trackShotFlashing = true;
    private long prevDrawTime = -1;
    /**
     * Current tee opacity in the 0..255 range, moved by updateFlashing; flashingDirection is -1
     * while fading out and +1 while fading in.
     */
    private float flashingAlpha = 255;
    private int flashingDirection = -1;

    /**
     * Pixel sizes for the club title, filled in by init; onDraw picks one of them depending on the
     * title length.
     */
    private float MEDIUM_TEXT_SIZE = 0, SMALL_TEXT_SIZE = 0;

    public MapViewBottomControlPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // The DP constants are needed by the rectangle getters, which may be called before the
        // first measure pass.
        calculateDips();
    }

    /**
     * Lays out the whole panel for a size of w by h pixels. Its order matters: holeNumberRect and
     * the fly-over, view-shots and AR drawables must exist before initClubImage reads them.
     */
    private void init(int w, int h) {
        MEDIUM_TEXT_SIZE = DisplayUtils.convertSPsToPixels(18, context);
        SMALL_TEXT_SIZE = DisplayUtils.convertSPsToPixels(14, context);

        clubBagImage = context.getResources().getDrawable(R.drawable.sumka_for_kl);
        clubBagImage.setBounds(0, h - clubBagImage.getIntrinsicHeight(), clubBagImage.getIntrinsicWidth(), h);

        holesControlPanelImg = context.getResources().getDrawable(R.drawable.plashka_center);
        // Extra dip margin on the right for two specific screen widths; any other width uses 0.
        int offsetFromRight = 0;
        if(DisplayUtils.isWidth540(context)){
            offsetFromRight = 5;
        } else if(DisplayUtils.isWidth800(context)){
            offsetFromRight = 32;
        }
        // 500 / 9 is integer division and yields 55. On an 800-wide screen the panel's right edge
        // is therefore w minus convertDipsToPixels(87), and its left edge sits one intrinsic width
        // further left, flush with the bottom.
        holesControlPanelImg.setBounds(
                w - DisplayUtils.convertDipsToPixels(500 / 9 + offsetFromRight, context) - holesControlPanelImg.getIntrinsicWidth(),
                h - holesControlPanelImg.getIntrinsicHeight(),
                w - DisplayUtils.convertDipsToPixels(500 / 9  + offsetFromRight, context),
                h);
        // Copied so the hit area keeps its own Rect, separate from the drawable's bounds object.
        holeNumberRect = new Rect(holesControlPanelImg.getBounds());

        scoreCardImg = context.getResources().getDrawable(R.drawable.score);
        // Anchored to the bottom-right corner and 65 dip plus offset wide. The top is raised by
        // offset / 2 dip, also integer division, so an offset of 5 raises it by 2 dip.
        scoreCardImg.setBounds(
                w - DisplayUtils.convertDipsToPixels(65 + offsetFromRight, context),
                h - scoreCardImg.getIntrinsicHeight() - DisplayUtils.convertDipsToPixels(offsetFromRight / 2, context),
                w,
                h
        );
        scoreCardButtonRect = new Rect(scoreCardImg.getBounds());

        flyOverButton = context.getResources().getDrawable(R.drawable.flyover_button);
        viewShotsButton = context.getResources().getDrawable(R.drawable.button_tee_black);
        boolean arActive = arButton != null && arButton == arOffButton;
        arOnButton = context.getResources().getDrawable(R.drawable.binocular_button);
        arOffButton = context.getResources().getDrawable(R.drawable.augmented_reality_button);

        initClubImage(h);

        trackShotButton = context.getResources().getDrawable(R.drawable.red_tee);
        // Square tee button of side bagWidth/2 − 10dp, placed 10dp from the left edge with its top
        // half a bag width above the bottom. For example, a 200px bag with 10dp = 20px gives a
        // rect from (20, h−100) to (100, h−20).
        int trackImgWidth = clubBagImage.getIntrinsicWidth() / 2;
        trackShotButtonRect = new Rect(
                DisplayUtils.convertDipsToPixels(10, context),
                h - clubBagImage.getIntrinsicWidth() / 2,
                clubBagImage.getIntrinsicWidth() / 2,
                h - clubBagImage.getIntrinsicWidth() / 2 + trackImgWidth - DisplayUtils.convertDipsToPixels(10, context)
        );
        trackShotButton.setBounds(trackShotButtonRect);
        // The hit rectangle is copied from the drawable's bounds rather than shared with it.
        trackShotButtonRect = new Rect(trackShotButton.getBounds());

        // Loaded only on the first pass, unlike the other drawables; later passes only reset its
        // bounds and alpha. An alpha of 140 of 255 leaves it partly transparent.
        if (flyOverPanel == null) {
            flyOverPanel = context.getResources().getDrawable(R.drawable.plashka_black);
        }
        flyOverPanel.setBounds(0, 0, flyOverPanel.getIntrinsicWidth(), flyOverPanel.getIntrinsicHeight());
        flyOverPanel.setAlpha(140);

        // The left column stacks downward from 6dp: AR button, then view shots, then fly-over,
        // each placed at the previous bottom.
        int left = 0, top = DisplayUtils.convertDipsToPixels(6, context), right, bottom;

        right = left + arOnButton.getIntrinsicWidth();
        bottom = top + arOnButton.getIntrinsicHeight();
        arOnButton.setBounds(left, top, right, bottom);
        arOffButton.setBounds(left, top, right, bottom);

        arRect = new Rect(left, top, right, bottom);

        arButton = arActive ? arOffButton : arOnButton;

        // viewShots
        if (!hideShottracking) {
            top += arButton.getIntrinsicHeight();
            right = left + viewShotsButton.getIntrinsicWidth();
            bottom = top + viewShotsButton.getIntrinsicHeight();
        }
        viewShotsButton.setBounds(left, top, right, bottom);
        viewShotsRect = new Rect(left, top, right, bottom);

        // flyOver
        top = top + viewShotsButton.getIntrinsicHeight();
        right = left + flyOverButton.getIntrinsicWidth();
        bottom = top + flyOverButton.getIntrinsicHeight();
        flyOverButton.setBounds(left, top, right, bottom);

        flyOverRect = new Rect(left, top, right, bottom);

        // text paint
        clubTextPaint = createDefaultPaint(18, Paint.Align.LEFT);
        clubTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        clubDistancePaint = createDefaultPaint(16, Paint.Align.LEFT);
        clubDistancePaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Club distance is drawn as outlined glyphs, unlike the filled club title.
        clubDistancePaint.setStyle(Paint.Style.STROKE);
        holeTextPaint = createDefaultPaint(15, Paint.Align.CENTER);
        holeTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        holeTitleTextPaint = createDefaultPaint(16, Paint.Align.CENTER);

        holeNumberTextPaint = createDefaultPaint(22, Paint.Align.CENTER);
        holeNumberTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // previous hole button
        left = holeNumberRect.left + DisplayUtils.convertDipsToPixels(6, context);
        top = h - DisplayUtils.convertDipsToPixels(50, context);
        right = holeNumberRect.left + DisplayUtils.convertDipsToPixels(53, context);
        bottom = h - DisplayUtils.convertDipsToPixels(0, context);
        previousHoleButtonRect = new Rect(left, top, right, bottom);

        // next hole button
        left = holeNumberRect.left + DisplayUtils.convertDipsToPixels(152, context);
        top = h - DisplayUtils.convertDipsToPixels(50, context);
        right = holeNumberRect.left + DisplayUtils.convertDipsToPixels(200, context);
        bottom = h - DisplayUtils.convertDipsToPixels(0, context);
        nextHoleButtonRect = new Rect(left, top, right, bottom);

        // text positions
        clubTitlePosition = new PointF(DisplayUtils.convertDipsToPixels(2, context), h - DisplayUtils.convertDipsToPixels(90, context));
        clubDistancePosition = new PointF(DisplayUtils.convertDipsToPixels(5, context), h - DisplayUtils.convertDipsToPixels(65, context));
        parPosition = new PointF(holeNumberRect.left + DisplayUtils.convertDipsToPixels(65, context), h
                - DisplayUtils.convertDipsToPixels(9, context));
        hcpPosition = new PointF(holeNumberRect.left + DisplayUtils.convertDipsToPixels(144, context), h
                - DisplayUtils.convertDipsToPixels(9, context));
        parTitlePosition = new PointF(holeNumberRect.left + DisplayUtils.convertDipsToPixels(65, context), h
                - DisplayUtils.convertDipsToPixels(26, context));
        hcpTitlePosition = new PointF(holeNumberRect.left + DisplayUtils.convertDipsToPixels(142, context), h
                - DisplayUtils.convertDipsToPixels(26, context));
        holeNumberPosition = new PointF(holeNumberRect.left + DisplayUtils.convertDipsToPixels(102, context), h
                - DisplayUtils.convertDipsToPixels(15, context));

        {
            String tmpParString = context.getString(R.string.par);
            String tmpHcpString = context.getString(R.string.hcp);
            String paddedText = tmpParString.length() > tmpHcpString.length() ? tmpParString : tmpHcpString;
            FontUtils.alignTextPaint(holeTitleTextPaint, paddedText, DisplayUtils.convertDipsToPixels(30, context));
        }
    }

    /**
     * Restores the default driver image centered horizontally over the bag, overlapping it by
     * 10dp, and rebuilds both club touch areas. It does nothing until init has loaded the bag.
     */
    protected void initClubImage(int h) {
        // -1 marks a call from outside a layout pass, for example setClubImage's fallback, so the
        // last measured height is used.
        if(h == -1){
            h = getMeasuredHeight();
        }
        if (clubBagImage != null) {
            clubImage = context.getResources().getDrawable(R.drawable.driver_up);
            int left = (clubBagImage.getIntrinsicWidth() - clubImage.getIntrinsicWidth()) / 2;
            int top = h - clubBagImage.getIntrinsicHeight() - clubImage.getIntrinsicHeight() + DisplayUtils.convertDipsToPixels(10, context);
            int right = left + clubImage.getIntrinsicWidth();
            int bottom = top + clubImage.getIntrinsicHeight();
            clubImgBounds = new Rect(left, top, right, bottom);
            // Club tap area runs from just below the left button column (three button heights plus
            // 10dp) down to the bottom, across the club image's horizontal span.
            clubImgRect = new Rect(left, (flyOverButton.getIntrinsicHeight() + arOnButton.getIntrinsicHeight()
                    + viewShotsButton.getIntrinsicHeight() + DisplayUtils.convertDipsToPixels(10, context)), right,
                    h);
            clubImage.setBounds(clubImgBounds);
            // Second club tap area: the whole strip left of the hole panel, from the panel's top
            // to the bottom.
            clubImgRectSecond = new Rect(0, holeNumberRect.top, holeNumberRect.left, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!overlaped) {
            if (!hideAllExceptNavigationBar) {
                flyOverPanel.draw(canvas);
                clubBagImage.draw(canvas);
                clubImage.draw(canvas);
            }

            if (!hideAllExceptNavigationBar) {
                if (!hideFlyOverButton) {
                    flyOverButton.draw(canvas);
                }
                arButton.draw(canvas);
                if (!hideShottracking) {
                    viewShotsButton.draw(canvas);
                }
            }
            // Drawn whenever the panel isn't overlaped, including in navigation-bar-only mode.
            scoreCardImg.draw(canvas);

            if (!hideAllExceptNavigationBar) {
                if (clubTitle.length() > 7) {
                    // need to decrease text size to fit club bag
                    clubTextPaint.setTextSize(SMALL_TEXT_SIZE);
                } else {
                    // fits the club bag
                    clubTextPaint.setTextSize(MEDIUM_TEXT_SIZE);
                }
                canvas.drawText(clubTitle, clubTitlePosition.x, clubTitlePosition.y, clubTextPaint);
                canvas.drawText(clubDistance, clubDistancePosition.x, clubDistancePosition.y, clubDistancePaint);
                // Alpha is advanced only on frames where the tee is actually drawn, so elapsed
                // time is measured between those frames.
                if (!hideShottracking && trackShotButtonVisible) {
                    updateFlashing();
                    if (trackShotFlashing) {
                        trackShotButton.setAlpha((int) flashingAlpha);
                    }
                    trackShotButton.draw(canvas);
                }
            }
        }
        // Zero values render as empty strings here; see the get...String helpers.
        holesControlPanelImg.draw(canvas);

        canvas.drawText(getParValueString(parValue), parPosition.x, parPosition.y, holeTextPaint);
        canvas.drawText(getHcpValueString(hcpValue), hcpPosition.x, hcpPosition.y, holeTextPaint);
        canvas.drawText(context.getString(R.string.par), parTitlePosition.x, parTitlePosition.y, holeTitleTextPaint);
        canvas.drawText(context.getString(R.string.hcp), hcpTitlePosition.x, hcpTitlePosition.y, holeTitleTextPaint);
        canvas.drawText(getHoleNumberString(holeNumber), holeNumberPosition.x, holeNumberPosition.y, holeNumberTextPaint);

        // Invalidating the tee area from inside onDraw schedules another frame, so the fade keeps
        // animating for as long as flashing is on.
        if (trackShotFlashing) {
            invalidate(trackShotButtonRect);
        }
    }

    /**
     * Turning flashing off resets the tee to fully opaque and the next direction to fading out. It
     * touches trackShotButton, so it needs init to have run first.
     */
    public void setTrackShotFlashing(boolean flashing) {
        if (flashing != true && trackShotFlashing) {
            flashingAlpha = 255;
            flashingDirection = -1;
            trackShotButton.setAlpha((int) flashingAlpha);
        }
        trackShotFlashing = flashing;
    }

    /**
     * Moves alpha by half a unit per elapsed millisecond and bounces at 0 and 255. A full fade
     * from 255 to 0 takes about 510 ms, and a complete blink takes about 1020 ms.
     */
    private void updateFlashing() {
        if (trackShotFlashing) {
            long timeDiff = 0;
            long curDrawTime = System.currentTimeMillis();
            // prevDrawTime starts at -1, so the first flashing frame uses a zero step instead of a
            // huge time since the epoch.
            if (prevDrawTime > 0) {
                timeDiff = curDrawTime - prevDrawTime;
            }
            prevDrawTime = curDrawTime;

            // Example: with alpha 255 fading out and 100 ms since the last frame, alpha becomes
            // 255 − 50 = 205. A step that would go below 0 is clamped to 0 and reverses the
            // direction.
            flashingAlpha += (flashingDirection) * timeDiff / 2.0f;
            if (flashingAlpha < 0) {
                flashingAlpha = 0;
                flashingDirection = 1;
            } else if (flashingAlpha > 255) {
                flashingAlpha = 255;
                flashingDirection = -1;
            }
        }
    }

    protected Paint createDefaultPaint(float size, Paint.Align align) {
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setAntiAlias(true);
        p.setTextSize(DisplayUtils.convertSPsToPixels(size, context));
        p.setTextAlign(align);
        return p;
    }

    /**
     * A value of 0 means unknown and shows nothing; any other value, for example 4, shows as "4".
     */
    private String getParValueString(int paramValue) {
        return paramValue == 0 ? "" : String.valueOf(paramValue);
    }

    private String getHcpValueString(int paramValue) {
        return paramValue == 0 ? "" : String.valueOf(paramValue);
    }

    private String getHoleNumberString(int paramValue) {
        return paramValue == 0 ? "" : String.valueOf(paramValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();
            if (previousHoleButtonRect.contains(touchX, touchY)) {
                if (!overlaped) {
                    bottomControlListener.onPreviousHoleSwitched(this);
                }
                return true;
            } else if (nextHoleButtonRect.contains(touchX, touchY)) {
                if (!overlaped) {
                    bottomControlListener.onNextHoleSwitched(this);
                }
                return true;
            } else if (scoreCardButtonRect.contains(touchX, touchY)) {
                if (!overlaped) {
                    bottomControlListener.onScoreCardButtonClicked(this);
                    return true;
                }
            } else if (!hideShottracking && trackShotButtonVisible && trackShotButtonRect.contains(touchX, touchY)) {
                if (!overlaped) {
                    bottomControlListener.onTrackShotButtonClicked(this);
                }
                return true;
            } else if (clubImgRect.contains(touchX, touchY) || clubImgRectSecond.contains(touchX, touchY)) {
                if (!overlaped && !hideAllExceptNavigationBar) {
                    bottomControlListener.onClubClicked(this);
                    return true;
                }
            } else if (holeNumberRect.contains(touchX, touchY)) {
                bottomControlListener.onHolePickerSelected(this);
                return true;
            } else if (arRect.contains(touchX, touchY)) {
                if (!overlaped && !hideAllExceptNavigationBar) {
                    // Activating AR without a GPS fix calls the listener with null and leaves the
                    // icon unchanged. Otherwise the listener gets this panel and the icon toggles
                    // between its two drawables.
                    if(GpsReceiver.getInstance().getCurrentLocation()==null && arButton.equals(arOnButton)){
                        bottomControlListener.onAugmentedRealityButtonClicked(null);
                    }else{
                        bottomControlListener.onAugmentedRealityButtonClicked(this);
                        arButton = arButton.equals(arOnButton) ? arOffButton : arOnButton;
                    }
                    return true;
                }
            } else if (viewShotsRect.contains(touchX, touchY)) {
                if (!overlaped && !hideAllExceptNavigationBar && !hideShottracking) {
                    bottomControlListener.onViewShotsButtonClicked(this);
                    return true;
                }
            } else if (flyOverRect.contains(touchX, touchY)) {
                if (!overlaped && !hideAllExceptNavigationBar && !hideFlyOverButton) {
                    bottomControlListener.onFlyOverButtonClicked(this);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * These setters only store values; the caller must invalidate to see the change.
     */
    public void setClubTitle(String title) {
        clubTitle = title;
    }

    public void setParValue(int value) {
        this.parValue = value;
    }

    public void setHcpValue(int value) {
        this.hcpValue = value;
    }

    public void setHoleNumber(int value) {
        this.holeNumber = value;
    }

    /**
     * Redraws only the hole panel's area, which holds all three values.
     */
    public void setHoleParams(int holeNumber, int parValue, int hcpValue) {
        this.holeNumber = holeNumber;
        this.parValue = parValue;
        this.hcpValue = hcpValue;
        invalidate(holesControlPanelImg.getBounds());
    }

    /**
     * Swaps in the club's drawable at the same bounds as the default image; it does not
     * invalidate, see invalidateClubArea.
     */
    public void setClubImage(Club club) {
        try {
            this.clubImage = context.getResources().getDrawable(club.getImageResId());
            clubImage.setBounds(clubImgBounds);
        } catch (Resources.NotFoundException e) {
            Log.e("MapViewBottomControlPanel",
                    "resource not found exception for club " + club.getName() + " " + club.getDistance() + " " + club.getId());
        } catch(Exception e_set_club_img) {
            Log.e(getClass().getSimpleName(), "Failed to set club image. Restore to default state.");
            Log.e(getClass().getSimpleName(), e_set_club_img.toString());
            initClubImage(-1);
        }
    }

    public void setBottomControlListener(MapViewBottomControlListener bottomControlListener) {
        this.bottomControlListener = bottomControlListener;
    }

    /**
     * Repaints only the club touch area, which runs from below the left button column to the
     * bottom.
     */
    public void invalidateClubArea() {
        invalidate(clubImgRect);
    }

    public void setOverlaped(boolean overlaped) {
        this.overlaped = overlaped;
    }

    public void setClubDistance(String distance) {
        this.clubDistance = distance;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // get width and height
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Runs on every measure pass, so all drawables, hit rectangles and text positions are
        // rebuilt from the new size. The AR icon keeps its current on/off state.
        init(w, h);
    }

    public void setHideFlyover(boolean flag) {
        hideFlyOverButton = flag;
    }

    public boolean isHideAllExceptNavigationBar() {
        return hideAllExceptNavigationBar;
    }

    public void setHideAllExceptNavigationBar(boolean hideAllExceptNavigationBar) {
        this.hideAllExceptNavigationBar = hideAllExceptNavigationBar;
    }

    public void setTrackShotButtonVisible(boolean trackShotButtonVisible) {
        this.trackShotButtonVisible = trackShotButtonVisible;
    }

    private void calculateDips() {
        DP1 = DisplayUtils.convertDipsToPixels(1, context);
        DP3 = DisplayUtils.convertDipsToPixels(3, context);
        DP4 = DisplayUtils.convertDipsToPixels(4, context);
        DP5 = DisplayUtils.convertDipsToPixels(5, context);
        DP6 = DisplayUtils.convertDipsToPixels(6, context);
    }

    /**
     * Returns the view-shots area in parent coordinates, shrunk by 5dp horizontally and 4dp
     * vertically on each side.
     */
    public Rect getViewShotsRect() {
        Rect result = new Rect(viewShotsRect);
        result.offset(getLeft(), getTop());
        result.inset(DP5, DP4);
        return result;
    }

    /**
     * Parent-coordinate club area cut to its upper half. Insetting by a quarter of the height at
     * top and bottom, then shifting up by that quarter, keeps the original top. For a height of
     * 200, the result spans the top 100 pixels, 1dp narrower on each side.
     */
    public Rect getClubImgRect() {
        Rect result = new Rect(clubImgRect);
        result.offset(getLeft(), getTop());
        int offset = result.height() / 4;
        result.inset(DP1, offset);
        result.offset(0, -offset);
        return result;
    }

    /**
     * Parent-coordinate tee button area, shrunk by 1dp on every side.
     */
    public Rect getTrackShotRect() {
        Rect result = new Rect(trackShotButtonRect);
        result.offset(getLeft(), getTop());
        result.inset(DP1, DP1);
        return result;
    }
}
