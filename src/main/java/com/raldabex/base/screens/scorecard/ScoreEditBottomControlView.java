/*
 * Draws the bottom strip of the score edit screen and turns presses on it into hole navigation and
 * score card requests. init computes every rectangle, text position and paint once, all offset
 * from half the display width, so the strip is laid out for the device screen rather than for the
 * view's own width. onDraw paints the background, then the button and circle images, then the par,
 * HCP, hole number and card texts on top. The hole values are held in fields and redrawn only
 * after setHoleParams, which is the one setter here that invalidates. A BottomControlListener
 * receives the button presses.
 */
package com.raldabex.base.screens.scorecard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raldabex.base.R;
import com.raldabex.base.screens.BottomControlListener;
import com.raldabex.base.utils.DisplayUtils;
import com.raldabex.base.utils.FontUtils;

public class ScoreEditBottomControlView extends View {
    private Context context;

    private Drawable nextHoleImg;
    private Drawable prevHoleImg;
    private Drawable whiteCircleImg;
    private Drawable launchScoreCardBtn;

    private String launchScoreCardBtnTitle;
    private BottomControlListener bottomControlListener;

    /**
     * Hit areas for the three buttons; init also uses these same rectangles as the image bounds,
     * so each touch area matches exactly what is drawn.
     */
    private Rect nextHoleButtonRect;
    private Rect previousHoleButtonRect;
    private Rect scoreCardButtonRect;

    /**
     * Zero in any of these three means no value, and onDraw then prints an empty string for it.
     */
    private int parValue;
    private int hcpValue;
    private int holeNumber;

    private PointF holeNumerPosition;
    private PointF parValuePosition;
    private PointF hcpValuePosition;
    private PointF parLabelPosition;
    private PointF hcpLabelPosition;

    private PointF launchScoreButtonTitlePosition;

    private Paint holeNumberTextPaint;
    private Paint holeTextPaint;
    private Paint holeTitleTextPaint;
    private Paint scoreButtonPaint;
    private Paint backgroundPaint;

    public ScoreEditBottomControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Initializes objects.
     */
    private void init() {
        // Horizontal anchor for every shape and text below; it is taken from the display width,
        // not from getWidth(), which is still zero while the constructor runs. On a display 720
        // pixels wide it is 360.
        int MIDDLE = DisplayUtils.getDisplayWidth(context) / 2;

        nextHoleImg = context.getResources().getDrawable(R.drawable.score_edit_btn_right);
        // The next button sits right of centre, about 36 dips square, from 55 to 91 dips past the
        // middle and from 7 to 43 dips down; the previous button below mirrors it on the left,
        // from 90 to 54 dips before the middle.
        nextHoleButtonRect = new Rect(MIDDLE + DisplayUtils.convertDipsToPixels(55, context),
                DisplayUtils.convertDipsToPixels(7, context),
                MIDDLE + DisplayUtils.convertDipsToPixels(91, context),
                DisplayUtils.convertDipsToPixels(43, context));
        nextHoleImg.setBounds(nextHoleButtonRect);

        prevHoleImg = context.getResources().getDrawable(R.drawable.score_edit_left_btn_left);
        previousHoleButtonRect = new Rect(MIDDLE - DisplayUtils.convertDipsToPixels(90, context),
                DisplayUtils.convertDipsToPixels(7, context),
                MIDDLE - DisplayUtils.convertDipsToPixels(54, context),
                DisplayUtils.convertDipsToPixels(43, context));
        prevHoleImg.setBounds(previousHoleButtonRect);

        launchScoreCardBtn = context.getResources().getDrawable(R.drawable.score_edit_view_card_btn);
        // The card button spans 105 to 154 dips right of the middle, so its centre at 129.5 dips
        // lines up with the title drawn centred at 130 dips.
        scoreCardButtonRect = new Rect( MIDDLE  + DisplayUtils.convertDipsToPixels(105, context),
                                        DisplayUtils.convertDipsToPixels(10, context),
                                        MIDDLE  + DisplayUtils.convertDipsToPixels(154, context),
                                        DisplayUtils.convertDipsToPixels(41, context)
        );
        launchScoreCardBtn.setBounds(scoreCardButtonRect);

        whiteCircleImg = context.getResources().getDrawable(R.drawable.score_edit_white_circle);
        // The circle runs from 27 dips left to 16 dips right of the middle, so its centre is 5.5
        // dips left; the hole number is drawn centre-aligned at 5 dips left, inside the circle.
        whiteCircleImg.setBounds(MIDDLE + DisplayUtils.convertDipsToPixels(-27, context),
                                DisplayUtils.convertDipsToPixels(4, context),
                                MIDDLE + DisplayUtils.convertDipsToPixels(16, context),
                                DisplayUtils.convertDipsToPixels(47, context)
        );

        // REFACTOR: Extract textSize to resource files
        holeTextPaint = new Paint();
        holeTextPaint.setColor(Color.WHITE);
        holeTextPaint.setAntiAlias(true);
        holeTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        holeTextPaint.setTextSize(DisplayUtils.convertSPsToPixels(15, context));
        holeTextPaint.setTextAlign(Paint.Align.CENTER);

        holeTitleTextPaint = new Paint();
        holeTitleTextPaint.setColor(Color.WHITE);
        holeTitleTextPaint.setAntiAlias(true);
        holeTitleTextPaint.setTextSize(DisplayUtils.convertSPsToPixels(context.getResources().getDimension(R.dimen.hcp_text_size), context));
        holeTitleTextPaint.setTextAlign(Paint.Align.CENTER);

        holeNumberTextPaint = new Paint();
        holeNumberTextPaint.setColor(Color.WHITE);
        holeNumberTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        holeNumberTextPaint.setAntiAlias(true);
        holeNumberTextPaint.setTextSize(DisplayUtils.convertSPsToPixels(22, context));
        holeNumberTextPaint.setTextAlign(Paint.Align.CENTER);

        scoreButtonPaint = new Paint();
        scoreButtonPaint.setColor(Color.WHITE);
        scoreButtonPaint.setAntiAlias(true);
        scoreButtonPaint.setTypeface(Typeface.DEFAULT_BOLD);
        scoreButtonPaint.setTextSize(DisplayUtils.convertSPsToPixels(15, context));
        scoreButtonPaint.setTextAlign(Paint.Align.CENTER);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xff282a39);

        launchScoreCardBtnTitle = context.getString(R.string.card);

        // Labels sit at a baseline 20 dips down and their values at 40 dips, each pair sharing an
        // x, so PAR stacks above the par value 45 dips left of the middle and HCP above the hcp
        // value 36 dips right of it.
        parValuePosition = new PointF(DisplayUtils.convertDipsToPixels(-45, context) + MIDDLE,
                DisplayUtils.convertDipsToPixels(40, context));
        hcpValuePosition = new PointF(DisplayUtils.convertDipsToPixels(36, context) + MIDDLE,
                DisplayUtils.convertDipsToPixels(40, context));
        parLabelPosition = new PointF(DisplayUtils.convertDipsToPixels(-45, context) + MIDDLE,
                DisplayUtils.convertDipsToPixels(20, context));
        hcpLabelPosition = new PointF(DisplayUtils.convertDipsToPixels(36, context) + MIDDLE,
                DisplayUtils.convertDipsToPixels(20, context));
        holeNumerPosition = new PointF(DisplayUtils.convertDipsToPixels(-5, context) + MIDDLE,
                DisplayUtils.convertDipsToPixels(33, context));
        launchScoreButtonTitlePosition = new PointF(
                DisplayUtils.convertDipsToPixels(130, context) + MIDDLE,
                DisplayUtils.convertDipsToPixels(30, context)
        );

        // shrink the button title and label fonts to fit their available widths
        FontUtils.alignTextPaint(scoreButtonPaint, launchScoreCardBtnTitle, launchScoreCardBtn.getBounds().width() - 6);
        // holeTitleTextPaint is fitted to the par string within 30 dips only, and onDraw uses the
        // same paint for the HCP label.
        FontUtils.alignTextPaint(holeTitleTextPaint, context.getString(R.string.par), DisplayUtils.convertDipsToPixels(30, context));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the background goes first and the texts last, so the hole number shows on
        // top of the white circle.
        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        nextHoleImg.draw(canvas);
        prevHoleImg.draw(canvas);
        launchScoreCardBtn.draw(canvas);
        whiteCircleImg.draw(canvas);

        canvas.drawText(getParValueString(parValue), parValuePosition.x, parValuePosition.y, holeTextPaint);
        canvas.drawText(getHcpValueString(hcpValue), hcpValuePosition.x, hcpValuePosition.y, holeTextPaint);
        canvas.drawText(context.getString(R.string.par), parLabelPosition.x, parLabelPosition.y, holeTitleTextPaint);
        canvas.drawText(context.getString(R.string.hcp), hcpLabelPosition.x, hcpLabelPosition.y, holeTitleTextPaint);
        canvas.drawText(getHoleNumberString(holeNumber), holeNumerPosition.x, holeNumerPosition.y, holeNumberTextPaint);
        canvas.drawText(launchScoreCardBtnTitle, launchScoreButtonTitlePosition.x, launchScoreButtonTitlePosition.y, scoreButtonPaint);
    }

    /**
     * Zero is rendered as empty text, so a hole with no par set shows a blank rather than 0; the
     * next two helpers follow the same rule.
     */
    private String getParValueString(int parValue) {
        return parValue == 0 ? "" : String.valueOf(parValue);
    }

    private String getHcpValueString(int hcpValue) {
        return hcpValue == 0 ? "" : String.valueOf(hcpValue);
    }

    private String getHoleNumberString(int holeNumber) {
        return holeNumber == 0 ? "" : String.valueOf(holeNumber);
    }

    /**
     * Based on button click various actions are invoked.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        // Only ACTION_DOWN is tested, so a button fires as soon as the finger lands. When a down
        // press misses all three buttons, false is returned, and the view then gets no later
        // events of that gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // The listener is called without a null check, so setBottomControlListener must have
            // been called before a press can land in a button.
            if (previousHoleButtonRect.contains(x, y)) {
                bottomControlListener.onPreviousHoleSwitched(this);
                consumed = true;
            } else if (nextHoleButtonRect.contains(x, y)) {
                bottomControlListener.onNextHoleSwitched(this);
                consumed = true;
            } else if (scoreCardButtonRect.contains(x, y)) {
                bottomControlListener.onScoreCardButtonClicked(this);
                consumed = true;
            }
        }
        return consumed;
    }

    /**
     * Sets par for current hole.
     */
    public void setParValue(int parValue) {
        // This setter and the two below do not invalidate, so a value set through them only shows
        // at the next redraw.
        this.parValue = parValue;
    }

    /**
     * Sets hcp for current hole.
     */
    public void setHcpValue(int hcpValue) {
        this.hcpValue = hcpValue;
    }

    /**
     * Sets hole number for current hole.
     */
    public void setHoleNumber(int holeNumber) {
        this.holeNumber = holeNumber;
    }

    /**
     * Sets all parameters for hole.
     */
    public void setHoleParams(int hole, int hcp, int par) {
        this.holeNumber = hole;
        this.hcpValue = hcp;
        this.parValue = par;
        // Invalidating the whole view makes onDraw run again with the three new values.
        invalidate(0, 0, getWidth(), getHeight());
    }

    /**
     * Listener for buttons.
     */
    public void setBottomControlListener(BottomControlListener controlListener) {
        this.bottomControlListener = controlListener;
    }
}
