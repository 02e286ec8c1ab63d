/*
 * Draws a vertical index bar of the letters A to Z plus '#', stacked top to bottom, and reports
 * which letter a finger touches. onMeasure sizes the text so all 27 letters fit the offered
 * height. onDraw paints each letter and records a full-width touch band around it in
 * clickableBounds. onTouchEvent matches down and move positions against those bands, stores the
 * hit letter and notifies the listener, which reads it back through getClickedLetter. Until the
 * first draw the bands are empty rectangles, so touches match nothing.
 */
package com.raldabex.base.screens.golfselection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raldabex.base.R;
import com.raldabex.base.utils.DisplayUtils;

public class AlphabetView extends View {
    
    private static final String TAG = AlphabetView.class.getName();
    
    private View.OnClickListener onClickListener;
    
    /**
     * This order fixes the drawing order from top to bottom and the index shared with
     * clickableBounds; the text size is derived from its length.
     */
    private final char[] ALPHABET_LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K',
            'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
            'Y', 'Z', '#' };
    
    private Paint textPaint;
    private Paint rectPaint;
    private float textSize;
    private char clickedLetter;
    /**
     * One band per letter at the same index as ALPHABET_LETTERS, allocated in init and rewritten
     * on every draw.
     */
    private Rect[] clickableBounds = new Rect[ALPHABET_LETTERS.length];
    
    private Context context;

    public AlphabetView(Context context) {
        super(context);
        
        this.context = context;
        
        init();
    }
    
    public AlphabetView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        
        init();
    }
    
    private void init() {
        this.textPaint = new Paint();
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextAlign(Align.CENTER);
        this.textPaint.setStyle(Style.FILL);
        this.textPaint.setAntiAlias(true);
        
        this.rectPaint = new Paint();
        this.rectPaint.setColor(Color.BLACK);
        this.rectPaint.setStyle(Style.STROKE);
        
        for (int i = 0; i < clickableBounds.length; i++) {
            this.clickableBounds[i] = new Rect();
        }
        
        this.setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The first baseline sits one ascent below the top, so the top letter's tallest glyph
        // starts at y 0.
        float y_coord = -textPaint.ascent();
        float x_coord = getWidth() / 2;
        
        x_coord = getWidth();
        
        for (int i = 0; i < ALPHABET_LETTERS.length; i++) {
            // calculate x position for each letter
            float measureText = (textPaint.measureText(String.valueOf(ALPHABET_LETTERS[i])));
            // With centre-aligned paint this puts the glyph's centre in the middle of the width;
            // for example, a width of 40 and a glyph width of 10 give 15 + 5 = 20.
            x_coord = (getWidth() - measureText) / 2 + (measureText / 2);
            
            // draw letter on screen
            canvas.drawText(String.valueOf(ALPHABET_LETTERS[i]), x_coord, y_coord, textPaint);
            
            // calculate clickable area
            this.textPaint.getTextBounds(String.valueOf(ALPHABET_LETTERS[i]), 0, 1, clickableBounds[i]);
            
            // Each band spans the full width and runs from 8 dp above to 6 dp below the baseline,
            // so touches slightly off a glyph still select it; where neighbouring bands overlap,
            // the touch handlers pick the upper letter because they stop at the first match.
            clickableBounds[i].right = getWidth();
            clickableBounds[i].left = 0;
            clickableBounds[i].bottom = ((int) y_coord) + DisplayUtils.convertDipsToPixels(6, context);
            clickableBounds[i].top = ((int) y_coord) - DisplayUtils.convertDipsToPixels(8, context);
            
            // advance y to the next letter row
            y_coord += (-textPaint.ascent() + 4.8);
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        
        if (null == getBackground()) {
            setBackgroundResource(R.drawable.alphabet_bar_bg_selector);
        }
        
        // Integer division: a height of 540 px gives 540 / 27 = 20, minus 4, so 16 px text. This
        // runs on every measure pass, so the letters rescale with the height, and the view takes
        // exactly the size the specs offer.
        textSize = parentHeight / ALPHABET_LETTERS.length - 4;
        
        textPaint.setTextSize(textSize);
        
        setMeasuredDimension(parentWidth, parentHeight);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down and move select letters; up and cancel change nothing, so the last letter
        // touched stays in clickedLetter.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            processTouchDownEvent(event.getX(), event.getY());
            break;
        case MotionEvent.ACTION_MOVE:
            processTouchMoveEvent(event.getX(), event.getY());
            break;
        default:
            break;
        }
        
        // Delegating to View keeps standard click handling; since init made the view clickable,
        // the down is consumed and the following move events keep arriving here.
        return super.onTouchEvent(event);
    }
    
    /**
     * Scans the bands in index order and stops at the first hit, so every move event that lands on
     * a letter fires the listener, even when the letter is unchanged since the last event; a move
     * outside all bands fires nothing.
     */
    private void processTouchMoveEvent(float touchX, float touchY) {
        for (int i = 0; i < clickableBounds.length; i++) {
            if (clickableBounds[i].contains((int) touchX, (int) touchY)) {
                setClickedLetter(i);
                if (null != onClickListener) {
                    onClickListener.onClick(this);
                }
                break;
            }
        }
    }

    private void processTouchDownEvent(float touchX, float touchY) {
        for (int i = 0; i < clickableBounds.length; i++) {
            if (clickableBounds[i].contains((int) touchX, (int) touchY)) {
                setClickedLetter(i);
                if (null != onClickListener) {
                    onClickListener.onClick(this);
                }
                break;
            }
        }
    }
    
    public void setAlphabetClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }
    
    /**
     * Before any touch has selected a letter, this holds the char default value.
     */
    public String getClickedLetter() {
        return String.valueOf(clickedLetter);
    }
    
    /**
     * Callers pass only loop indices of clickableBounds, which has the same length as
     * ALPHABET_LETTERS; out-of-range values fall back to 0, which is 'A'.
     */
    private void setClickedLetter(int position) {
        if (position < 0 || position > ALPHABET_LETTERS.length) {
            position = 0;
        }
        
        this.clickedLetter = ALPHABET_LETTERS[position];
        
    }
    
}
