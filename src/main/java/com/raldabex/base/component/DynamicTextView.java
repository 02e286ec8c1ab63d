/*
 * Draws a single line of text with its own Paint rather than the TextView's, shrinking the font
 * until the text fits the width inside the padding. onMeasure sizes the view from that paint's
 * text width and line height, and onDraw first scales the paint down if needed, then positions the
 * text by the paint's alignment. The setters act on the same paint, so they change both measuring
 * and drawing.
 */
package com.raldabex.base.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.raldabex.base.utils.DisplayUtils;
import android.graphics.Color;

/**
 * Dynamic TextView
 * 
 * Shrinks the text size so the text fits the width of the control.
 */
public class DynamicTextView extends TextView {
	/**
	 * Used for all measuring and drawing in place of TextView's own text paint; starts white,
	 * 25sp, centred and anti-aliased.
	 */
	private Paint textPaint;
	private Context context;

	public DynamicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public DynamicTextView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE); // WHITE TEXT
		// The 3dp padding set below is counted in both measureWidth/measureHeight and the fit
		// width in setPrefferedTextSize.
		textPaint.setTextSize(DisplayUtils.convertSPsToPixels(25, context));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
		
		int padding = DisplayUtils.convertDipsToPixels(3, context);
		setPadding(padding, padding, padding, padding);
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}
	
	@Override
	protected void onDraw (Canvas canvas) {
		int h = this.getHeight();
		setPrefferedTextSize();
		
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Ascent is negative, so this centres the glyphs vertically; e.g. h=40, ascent=-20,
		// descent=5 gives y = 20 + 7.5 = 27.5.
		float y = h / 2 - (fm.ascent + fm.descent) / 2;
		
		switch (textPaint.getTextAlign()) {
			case CENTER:
				canvas.drawText(this.getText().toString(), this.getWidth() / 2, y, textPaint);
				break;
				
			case LEFT:
				// Left-aligned text sits on a baseline one descent above the bottom edge, starting
				// after the left padding.
				canvas.drawText(this.getText().toString(), this.getPaddingLeft(), h - textPaint.descent(), textPaint);
				break;
				
			default:
				canvas.drawText(this.getText().toString(), this.getWidth() / 2, h / 2 + textPaint.descent(), textPaint);
				break;
		}
	}
	
	private void setPrefferedTextSize() {
		// Scales the size by the overflow ratio; e.g. text 300px wide in 150px of room gives ratio
		// 2, so the size is halved. The smaller size stays on the paint until setTextSize is
		// called again.
		float hintTextWidth = textPaint.measureText(this.getText().toString());
		int widht = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
		if (hintTextWidth >= widht) {
			float rapport = hintTextWidth / widht;
			float textSize = textPaint.getTextSize() / rapport;
			textPaint.setTextSize(textSize);
		}
	}
	
	// Returns measured width for text
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		
		// EXACTLY takes the parent's size; AT_MOST and UNSPECIFIED use text width plus horizontal
		// padding, and AT_MOST then caps it at the given size.
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize; 
		} else {
			int padddingLeft = this.getPaddingLeft();
			int padddingRight = this.getPaddingRight();
			float textWidth = textPaint.measureText(this.getText().toString());
			result = (int) textWidth + padddingLeft + padddingRight;
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize); // Respect AT_MOST value if that was what is called for by measureSpec
			}
		}
		return result;
	}
	
	// Returns measured height for text
	private int measureHeight(int measureSpec) {
		int resultHeight = 0;
		
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// The line height below is -ascent + descent plus vertical padding, capped the same way as
		// the width for AT_MOST.
		int ascent = (int) textPaint.ascent();
		
		if (specMode == MeasureSpec.EXACTLY) {
			resultHeight = specSize;
		} else {
			resultHeight = (int) (-ascent + textPaint.descent()) + this.getPaddingTop() + this.getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				resultHeight = Math.min(resultHeight, specSize);
			}
		}
		return resultHeight;
	}
	
	
	/**
	 * Takes sp, converts to pixels and replaces any size reduced by a previous draw.
	 */
	public void setTextSize(int size) {
		textPaint.setTextSize(DisplayUtils.convertSPsToPixels(size, context));
	}
	
	public void setTypeFace(Typeface typeFace) {
		textPaint.setTypeface(typeFace);
	}  
	
	public void setTextAlign (Paint.Align textAlign) {
		textPaint.setTextAlign(textAlign);
	}
	

}
