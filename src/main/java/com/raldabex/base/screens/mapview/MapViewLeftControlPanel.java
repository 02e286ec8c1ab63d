/*
 * A custom view that draws a rounded panel of three stacked distance bands for the back, middle
 * and front of the green. It highlights the selected band in a colour chosen by GPS accuracy. init
 * fixes all geometry once from dip values, and onDraw paints from that geometry and the three
 * distance fields. A touch down selects a band as code 7, 6 or 5, stores it and notifies the
 * ClubAdviceChangeListener. A touch inside the panel also calls PanelOnClickListener. The distance
 * and accuracy setters do not redraw, so callers must invalidate afterwards.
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
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raldabex.base.R;
import com.raldabex.base.model.GpsAccuracy;
import com.raldabex.base.utils.DisplayUtils;

public class MapViewLeftControlPanel extends View {

	private RectF frontRectF;
	private RectF middleRectF;
	private RectF backRectF;
	private RectF backgroundRectF;

	private Drawable textBackground;
	private Drawable distanceFlag;
	private Drawable distanceUp;
	private Drawable distanceDown;

	private Paint distanceTextPaint;
	private Paint centerDistanceTextPaint;
	private Paint backgroundPaint;
	private Paint currentPaint;
	private Paint redPaint;
	private Paint greenPaint;
	private Paint yellowPaint;

	private Context context;

	/**
	 * Corner radius in pixels. Half of it also insets the icons from the panel's right edge.
	 */
	private int roundRectSize = 0;

	/**
	 * Distances in whatever unit the caller supplies. A value of 0 draws no text.
	 */
	private int distanceToStartGreen;
	private int distanceToMiddleGreen;
	private int distanceToEndGreen;
	/**
	 * Text baselines in pixels, with x as the text centre because the paints use Align.CENTER. The
	 * y values of 158, 127 and 99 dp fall inside the front (138–172), middle (104–138) and back
	 * (70–104) bands.
	 */
	private PointF frontGreenPosition;
	private PointF middleGreenPosition;
	private PointF backGreenPosition;
	private Rect textBackgroundRect;

	private PanelOnClickListener onClickListener;

	private ClubAdviceChangeListener clubAdviceChangeListener;
	// 5 = front, 6 = middle, 7 = back of the green
	private int clubAdviceTarget = 6;

	public MapViewLeftControlPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		int borderWidth = DisplayUtils.convertDipsToPixels(5, context);
		int top = DisplayUtils.convertDipsToPixels(70, context);
		int bottom = DisplayUtils.convertDipsToPixels(172, context);
		int textRectHeight = DisplayUtils.convertDipsToPixels(34, context);
		int textRectRight = DisplayUtils.convertDipsToPixels(78, context);
		roundRectSize = DisplayUtils.convertDipsToPixels(10, context);
		int textRectWidth = DisplayUtils.convertDipsToPixels(18, context);
		int textRectHeight2 =  DisplayUtils.convertDipsToPixels(22, context);


		// The panel spans 70–172 dp, which is 102 dp. It is split into three 34 dp bands: back
		// 70–104, middle 104–138, and front 138–172 on the bottom.
		textBackgroundRect = new Rect(borderWidth, top, textRectRight, bottom);

		backgroundRectF = new RectF(borderWidth, top, textRectRight, bottom);
		backRectF = new RectF(borderWidth, top, textRectRight, top + textRectHeight);
		middleRectF = new RectF(borderWidth, top + textRectHeight, textRectRight, top + textRectHeight * 2);
		frontRectF = new RectF(borderWidth, top + textRectHeight * 2, textRectRight, bottom);

		// Icons are 18 dp wide and 22 dp high, ending 5 dp left of the panel's right edge. The
		// flag is centred on (70+172)/2 = 121 dp. The down arrow sits at the bottom of the back
		// band (82–104). The up arrow sits at the top of the front band (138–160).
		Rect textRectF = new Rect(textRectRight - textRectWidth - roundRectSize / 2, (top + bottom) / 2 - textRectHeight2/2, textRectRight - roundRectSize / 2, (top + bottom) / 2
				+ textRectHeight2/2);
		Rect textRectF2 = new Rect(textRectRight - textRectWidth - roundRectSize / 2, top + textRectHeight - textRectHeight2, textRectRight - roundRectSize / 2, top + textRectHeight);

		Rect textRectF3 = new Rect(textRectRight - textRectWidth - roundRectSize / 2, top + textRectHeight * 2, textRectRight - roundRectSize / 2, top + textRectHeight * 2 + textRectHeight2);

		textBackground = context.getResources().getDrawable(R.drawable.map_view_distance_labels_bg);
		textBackground.setBounds(textBackgroundRect);

		distanceFlag = context.getResources().getDrawable(R.drawable.distance_flag);
		distanceFlag.setBounds(textRectF);

		distanceDown = context.getResources().getDrawable(R.drawable.distance_down);
		distanceDown.setBounds(textRectF2);

		distanceUp = context.getResources().getDrawable(R.drawable.distance_up);
		distanceUp.setBounds(textRectF3);

		distanceTextPaint = new Paint();
		distanceTextPaint.setTextSize(DisplayUtils.convertSPsToPixels(21, context));
		distanceTextPaint.setTextAlign(Paint.Align.CENTER);
		distanceTextPaint.setAntiAlias(true);
		distanceTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		distanceTextPaint.setColor(Color.WHITE);
		distanceTextPaint.setShadowLayer(1, 0, 0, Color.BLACK);

		centerDistanceTextPaint = new Paint();
		centerDistanceTextPaint.setTextSize(DisplayUtils.convertSPsToPixels(21, context));
		centerDistanceTextPaint.setTextAlign(Paint.Align.CENTER);
		centerDistanceTextPaint.setAntiAlias(true);
		centerDistanceTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		centerDistanceTextPaint.setColor(Color.WHITE);
		centerDistanceTextPaint.setShadowLayer(1, 0, 0, Color.BLACK);

		// An alpha of 250 of 255 keeps the fills almost opaque.
		backgroundPaint = createPaint(Color.BLACK, 250);
		redPaint = createPaint(Color.RED, 250);
		greenPaint = createPaint(Color.GREEN, 250);
		yellowPaint = createPaint(Color.YELLOW, 250);
		// Starts on the red highlight, since None falls into setAccuracy's default branch.
		setAccuracy(GpsAccuracy.None);
		
		// Clickable so that the view keeps receiving the touch stream it claims in onTouchEvent.
		this.setClickable(true);

		frontGreenPosition = new PointF(DisplayUtils.convertDipsToPixels(29, context), DisplayUtils.convertDipsToPixels(158, context));
		middleGreenPosition = new PointF(DisplayUtils.convertDipsToPixels(29, context), DisplayUtils.convertDipsToPixels(127, context));
		backGreenPosition = new PointF(DisplayUtils.convertDipsToPixels(29, context), DisplayUtils.convertDipsToPixels(99, context));
	}

	protected Paint createPaint(int color, int alpha) {
		Paint backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(color);
		backgroundPaint.setAlpha(alpha);
		return backgroundPaint;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Order matters: background first, then the highlighted band over it, then icons and text
		// on top so they stay readable.
		canvas.drawRoundRect(backgroundRectF, roundRectSize, roundRectSize, backgroundPaint);
		canvas.drawRoundRect(getCurrentRectF(), roundRectSize, roundRectSize, currentPaint);

		distanceFlag.draw(canvas);
		distanceUp.draw(canvas);
		distanceDown.draw(canvas);

		canvas.drawText(getDistanceSting(distanceToStartGreen), frontGreenPosition.x, frontGreenPosition.y, distanceTextPaint);
		canvas.drawText(getDistanceSting(distanceToMiddleGreen), middleGreenPosition.x, middleGreenPosition.y, centerDistanceTextPaint);
		canvas.drawText(getDistanceSting(distanceToEndGreen), backGreenPosition.x, backGreenPosition.y, distanceTextPaint);

	}

	/**
	 * 0 maps to an empty string, so an unknown distance leaves a blank band. Negative values are
	 * printed as they are.
	 */
	private String getDistanceSting(int distance) {
		return distance == 0 ? "" : distance + "";
	}

	public void setDistanceToStartGreen(int distanceToStartGreen) {
		this.distanceToStartGreen = distanceToStartGreen;
	}

	public void setDistanceToMiddleGreen(int distanceToMiddleGreen) {
		this.distanceToMiddleGreen = distanceToMiddleGreen;
	}

	public void setDistanceToEndGreen(int distanceToEndGreen) {
		this.distanceToEndGreen = distanceToEndGreen;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is acted on and consumed. Move and up events return false.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int touchX = (int) event.getX();
			int touchY = (int) event.getY();

			// RectF.contains includes the top edge and excludes the bottom. A touch exactly at 104
			// dp therefore selects the middle band, not the back one.
			if (backRectF.contains(touchX, touchY)) {
					saveClubAdvice(7);
			} else if (middleRectF.contains(touchX, touchY)) {
					saveClubAdvice(6);
			} else if (frontRectF.contains(touchX, touchY)) {
					saveClubAdvice(5);
			}

			// This rect covers the same area as the three bands. A tap on any band therefore both
			// changes the target and asks for the default map view.
			if (textBackgroundRect.contains(touchX, touchY) && onClickListener != null) {
				onClickListener.onSetDefaultMapView();
			}

			// Redraws even for a touch outside every band, which changes nothing.
			invalidate();
			return true;
		}
		return false;
	}

	public void setOnClickListener(PanelOnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public interface PanelOnClickListener {
		public void onSetDefaultMapView();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A disabled panel refuses every touch before onTouchEvent runs.
		return isEnabled() ? super.dispatchTouchEvent(ev) : false;
	}

	public int getClubAdviceTarget() {
		return clubAdviceTarget;
	}

	/**
	 * Only stores the value. Unlike saveClubAdvice it neither notifies the listener nor redraws.
	 */
	public void setClubAdviceTarget(int clubAdviceTarget) {
		this.clubAdviceTarget = clubAdviceTarget;
	}

	public void saveClubAdvice(int clubAdvise) {
		setClubAdviceTarget(clubAdvise);
		if (clubAdviceChangeListener != null) {
			clubAdviceChangeListener.onClubAdviceChange(clubAdvise);
		}
	}

	public RectF getCurrentRectF() {
		// Any value other than 7 or 5 highlights the middle band.
		return clubAdviceTarget == 7 ? backRectF : ((clubAdviceTarget == 5 ? frontRectF : middleRectF));
	}
	
	public void setClubAdviceChangeListener(ClubAdviceChangeListener clubAdviceChangeListener) {
		this.clubAdviceChangeListener = clubAdviceChangeListener;
	}

	public static interface ClubAdviceChangeListener {
		public void onClubAdviceChange(int clubAdvise);
	}

	/**
	 * Red, None, null and any unlisted value all give the red highlight. The new colour shows only
	 * after the next invalidate.
	 */
	public void setAccuracy(GpsAccuracy accuracy) {
		if (GpsAccuracy.Red.equals(accuracy)) {
			currentPaint = redPaint;
		} else if (GpsAccuracy.Yellow.equals(accuracy)) {
			currentPaint = yellowPaint;
		} else if (GpsAccuracy.Green.equals(accuracy)) {
			currentPaint = greenPaint;
		} else {
			currentPaint = redPaint;
		}
	}
}
