/*
 * Draws a three-part tab bar labelled nearby, all and favourites over one background, highlights
 * at most one segment, and turns touch-downs on a segment into callbacks. onMeasure calls init,
 * which builds the segment rectangles, highlight drawables, paint and label positions from the
 * offered size, so drawing and touch testing both need a measure pass first. The highlighted
 * segment is kept in currentDrawableNumber; each handled touch-down first copies it to
 * previousDrawableNumber so that setPreviousSelected can restore it. setSelected changes the
 * highlight without firing callbacks.
 */
package com.raldabex.base.screens.golfselection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raldabex.base.R;
import com.raldabex.base.utils.DisplayUtils;

public class CoursesTabPanel extends View {
    
    /**
     * Values for currentDrawableNumber. DRAW_EMPTY_SELECTED is the initial state and highlights
     * nothing, because onDraw's switch has no case for it.
     */
    public static final int DRAW_LEFT_SELECTED = 1;
    public static final int DRAW_RIGHT_SELECTED = 2;
    public static final int DRAW_CENTER_SELECTED = 3;
    public static final int DRAW_EMPTY_SELECTED = 4;
    
    /**
     * Each method fires once per touch-down on its segment, after the highlight has changed and a
     * redraw has been requested.
     */
    public interface OnClickListener {
        public void onLeftButtonClicked();
        public void onRightButtonClicked();
        public void onCenterButtonClicked();
    }
    
    private int currentDrawableNumber = DRAW_EMPTY_SELECTED;
    private int previousDrawableNumber = currentDrawableNumber;
    
    private Drawable bg;
    private Drawable leftSelected;
    private Drawable rightSelected;
    private Drawable centerSelected;
    
    private Rect leftSelectedRect;
    private Rect rigthSelectedRect;
    private Rect centerSelectedRect;
    
    private PointF leftLabelPosition;
    private PointF rightLabelPosition;
    private PointF centerLabelPosition;
    
    private Paint textPaint;
    
    private OnClickListener onClickListener;
    
    private Context context;
    
    /**
     * Only the XML inflation constructor exists; the drawables, paint and rectangles stay null
     * until the first measure pass.
     */
    public CoursesTabPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.context = context;
    }
    
    private void init(int width, int height) {
        this.bg = getResources().getDrawable(R.drawable.all_unsel);
        
        // Padding is subtracted from the width only. With a width of 300 and 10 px padding on each
        // side, the segment maths uses 280, so the thirds fall at 93 and 186 before the dip
        // offsets are added.
        width = (width - getPaddingLeft() - getPaddingRight());
        
        this.leftSelected = getResources().getDrawable(R.drawable.left_sel);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // The left segment ends 10 dp past the first third, while the centre starts 8 dp past it,
        // so the two overlap by 2 dp; the touch test checks left first and gives that strip to the
        // left segment.
        int right = width / 3 + DisplayUtils.convertDipsToPixels(10, context);
        int bottom = height - getPaddingBottom();
        leftSelectedRect = new Rect(left, top, right, bottom);
        leftSelected.setBounds(leftSelectedRect);
        
        this.centerSelected = getResources().getDrawable(R.drawable.center_sel);
        left = width / 3 + DisplayUtils.convertDipsToPixels(8, context);
        top = getPaddingTop();
        right = width * 2 / 3 + DisplayUtils.convertDipsToPixels(10, context);
        bottom = height - getPaddingBottom();
        centerSelectedRect = new Rect(left, top, right, bottom);
        centerSelected.setBounds(centerSelectedRect);
        
        this.rightSelected = getResources().getDrawable(R.drawable.right_sel);
        left = width * 2 / 3 + DisplayUtils.convertDipsToPixels(10, context);
        top = getPaddingTop();
        right = width + DisplayUtils.convertDipsToPixels(10, context);
        bottom = height - getPaddingBottom();
        rigthSelectedRect = new Rect(left, top, right, bottom);
        rightSelected.setBounds(rigthSelectedRect);

        this.textPaint = new Paint();
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.course_tab_font_size));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setAntiAlias(true);
        
        leftLabelPosition = new PointF();
        leftLabelPosition.x = this.leftSelectedRect.exactCenterX();
        // Adding the descent to the centre y lowers the baseline, so each label sits roughly
        // centred vertically in its segment.
        leftLabelPosition.y = this.leftSelectedRect.exactCenterY() + textPaint.descent();
        
        centerLabelPosition = new PointF();
        centerLabelPosition.x = this.centerSelectedRect.exactCenterX();
        centerLabelPosition.y = this.centerSelectedRect.exactCenterY() + textPaint.descent();
        
        rightLabelPosition = new PointF();
        rightLabelPosition.x = this.rigthSelectedRect.exactCenterX();
        rightLabelPosition.y = this.rigthSelectedRect.exactCenterY() + textPaint.descent();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        // The background is re-bounded to the padded area on every draw, while the highlight
        // drawables keep the bounds set in init.
        bg.setBounds(left, top, right, bottom);
        bg.draw(canvas);
        
        // At most one highlight is drawn, above the background and below the labels.
        switch (currentDrawableNumber) {
        case DRAW_LEFT_SELECTED:
            leftSelected.draw(canvas);
            break;
        case DRAW_RIGHT_SELECTED:
            rightSelected.draw(canvas);
            break;
        case DRAW_CENTER_SELECTED:
            centerSelected.draw(canvas);
            break;
        default:
            break;
        }
        
        // Label strings are looked up from resources on every draw.
        canvas.drawText(context.getString(R.string.nearby), 
                leftLabelPosition.x, leftLabelPosition.y, textPaint);
        canvas.drawText(context.getString(R.string.all), 
                centerLabelPosition.x, centerLabelPosition.y, textPaint);
        canvas.drawText(context.getString(R.string.favourites), 
                rightLabelPosition.x, rightLabelPosition.y, textPaint);
        
        
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down is always consumed, even outside all segments or with no listener, so the view
        // keeps receiving the gesture; every other action is reported as unhandled and does
        // nothing.
        boolean ret = true;
        
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // With no listener set, touches neither move the highlight nor overwrite
            // previousDrawableNumber.
            if (null != onClickListener) {
                // This is saved before hit testing, so a down outside every segment still
                // overwrites the previous value with the current one.
                this.previousDrawableNumber = this.currentDrawableNumber;
                
                int x = (int) event.getX();
                int y = (int) event.getY();
                
                // Tested in the order left, centre, right; the first rectangle that contains the
                // point wins.
                if (this.leftSelectedRect.contains(x, y)) {
                    this.currentDrawableNumber = DRAW_LEFT_SELECTED;
                    this.invalidate();
                    onClickListener.onLeftButtonClicked();
                } else if (this.centerSelectedRect.contains(x, y)) {
                    this.currentDrawableNumber = DRAW_CENTER_SELECTED;
                    this.invalidate();
                    onClickListener.onCenterButtonClicked();
                } else if (this.rigthSelectedRect.contains(x, y)) {
                    this.currentDrawableNumber = DRAW_RIGHT_SELECTED;
                    this.invalidate();
                    onClickListener.onRightButtonClicked();
                }
            }
            break;
        default:
            ret = false;
            break;
        }
        
        return ret;
    }
    
    /**
     * Overloads View's setter with this class's own interface; touch-downs are ignored while the
     * listener is null.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
    
    /**
     * Changes only the highlight: no callback fires and previousDrawableNumber is left untouched.
     * Unknown values, including DRAW_EMPTY_SELECTED, are ignored.
     */
    public void setSelected(int what) {
        switch (what) {
        case DRAW_LEFT_SELECTED:
            this.currentDrawableNumber = DRAW_LEFT_SELECTED;
            this.invalidate();
            break;
        case DRAW_RIGHT_SELECTED:
            this.currentDrawableNumber = DRAW_RIGHT_SELECTED;
            this.invalidate();
            break;
        case DRAW_CENTER_SELECTED:
            this.currentDrawableNumber = DRAW_CENTER_SELECTED;
            this.invalidate();
        default:
            break;
        }
    }
    
    /**
     * Restores the state saved at the last handled touch-down; calling it twice leaves that same
     * state, since previousDrawableNumber is not changed here.
     */
    public void setPreviousSelected() {
        this.currentDrawableNumber = this.previousDrawableNumber;
        this.invalidate();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets the measured dimension, while the layout in init uses the raw spec sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        
        // Runs on every measure pass, replacing the drawables, rectangles, paint and label
        // positions with ones built for the new size.
        init(parentWidth, parentHeight);
    }
}
