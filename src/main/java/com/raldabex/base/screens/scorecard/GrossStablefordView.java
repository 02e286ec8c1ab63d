/*
 * Draws one half of a Stableford score card as a 15-by-5 grid: three label columns, nine hole
 * columns and three total columns, with rows for hole number, stroke index, gross points and net
 * points. onSizeChanged must run before onDraw so that the cell width and height are set. onDraw
 * then paints the backgrounds and grid lines, picks holes 1–9 or 10–18 from the view id, and hands
 * each row to a helper. Hole data comes from the course captured at construction, points and
 * totals come from ScoreCardController for the current player, and tick marks come from that
 * player's game results.
 */
package com.raldabex.base.screens.scorecard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.model.GameResult;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.GolfPlayer;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.PlayerResult;
import com.raldabex.base.model.hole.Hole;

import java.util.List;

public class GrossStablefordView extends View
{
	/**
	 * Fifteen columns: three for row labels, nine for holes and three for the total block at the
	 * right edge.
	 */
	private static final int COLS = 15;
	/**
	 * Five row units: the hole and stroke-index rows take one each, and the gross and net points
	 * rows take one and a half each (2 to 3.5 and 3.5 to 5).
	 */
	private static final int ROWS = 5;
	private static final int COLUMN_LABEL_SPAN = 3;
	/**
	 * Drawn as-is in the stroke-index row of the total block on both cards, whatever the course
	 * length.
	 */
	private static final int TOTAL_HOLE_COUNT = 18;
	
	private static final String TAG = GrossStablefordView.class.getSimpleName();
	
	private RaldabexData data;
	private ScoreCardController controller;
	
	/**
	 * Assigned only in the constructors, so a course selected after the view is built is not
	 * picked up by this view.
	 */
	private GolfCourse selectedGolfCourse;
	/**
	 * Cell size in pixels, set in onSizeChanged; both stay 0 until the first layout.
	 */
	private float width, height;
	private Context context;
	
	/**
	 * Both constructors do the same setup; the application context must be a RaldabexApplication
	 * or the cast throws.
	 */
	public GrossStablefordView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		this.context = context;
		this.data = ((RaldabexApplication) context.getApplicationContext()).getRaldabexData();
		this.selectedGolfCourse = data.getSelectedGolfCourse();
		controller = new ScoreCardController(context);
	}

	public GrossStablefordView(Context context)
	{
		super(context);
		
		this.context = context;
		this.data = ((RaldabexApplication) context.getApplicationContext()).getRaldabexData();
		this.selectedGolfCourse = data.getSelectedGolfCourse();
		controller = new ScoreCardController(context);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.score_card_bg));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

		Paint bluePaint = new Paint();
		bluePaint.setColor(getResources().getColor(R.color.tiles_border_color));
		
		Paint holeTitlePaint = new Paint();
		holeTitlePaint.setColor(getResources().getColor(R.color.hole_row_bg));
		holeTitlePaint.setStyle(Style.FILL);
		
		Paint hcpTitlePaint = new Paint();
		hcpTitlePaint.setColor(getResources().getColor(R.color.hcp_bg));
		hcpTitlePaint.setStyle(Style.FILL);
		
		Paint netStbPaint = new Paint();
		netStbPaint.setColor(getResources().getColor(R.color.score_card_net_stb_bg));
		netStbPaint.setStyle(Style.FILL);
		
		/* draw backgrounds */
		canvas.drawRect(0, 0, getWidth(), height, holeTitlePaint);
		canvas.drawRect(0, height, getWidth(), 2 * height, hcpTitlePaint);
		// The net band runs from 3.5 rows to one pixel above the bottom, matching the bottom
		// border line drawn below.
		canvas.drawRect(0, 3.5f * height, getWidth(), getHeight() - 1, netStbPaint);
		
		// Vertical lines at 3, 4, … 12 cell widths: the edge of the label block, then one after
		// each hole column, the last one opening the total block.
		canvas.drawLine(3 * width, 0, 3 * width, getHeight(), bluePaint);

		for (int i = 1; i <= 9; i++)
		{
			canvas.drawLine((i + 3) * width, 0, (i + 3) * width, getHeight(), bluePaint);
		}

		// Horizontal borders at the top, under the hole row and under the stroke-index row; the
		// gross band gets no line until 3.5 rows.
		for (int i = 0; i < 3; i++)
		{
			canvas.drawLine(0, i * height, getWidth(), i * height, bluePaint);
		}
		
		canvas.drawLine(0, 3.5f * height, getWidth(), 3.5f * height, bluePaint);
		canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, bluePaint);

		Paint textLabelPaint = new Paint();
		textLabelPaint.setColor(Color.BLACK);
		textLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textLabelPaint.setAntiAlias(true);
		textLabelPaint.setTextSize(height * 0.75f);
		textLabelPaint.setTextAlign(Align.LEFT);
		
		Paint.FontMetrics fm = textLabelPaint.getFontMetrics();
		float x = 5f;
		// Baseline that centres text in a one-row cell: half the row minus half of ascent plus
		// descent (ascent is negative). With height 40, ascent -28 and descent 8: 20 + 10 = 30.
		float y = height / 2 - (fm.ascent + fm.descent) / 2;
		canvas.drawText(context.getString(R.string.hole), x, y, textLabelPaint);
		canvas.drawText(context.getString(R.string.hcp), x, height + y, textLabelPaint);
		// The gross band spans 2 to 3.5 rows, so its centre is at 2.75 rows: 2h plus h/4 plus the
		// one-row centring offset.
		canvas.drawText(context.getString(R.string.gross_stb), x, y + height / 4 + 2 * height, textLabelPaint);
		textLabelPaint.setColor(Color.WHITE);
		canvas.drawText(context.getString(R.string.net_stb), x, y + height / 4 + 3.5f * height, textLabelPaint);
		
		textLabelPaint.setColor(Color.BLACK);
		textLabelPaint.setTextAlign(Align.CENTER);
		y = height / 2 - (fm.ascent + fm.descent) / 2;
		
		int[] hcps = new int[9]; // one value per hole column
		int[] holeNumber = new int[hcps.length];
		
		List<Hole> holes = selectedGolfCourse.getHoles();
		String totalLabelName = context.getString(R.string.out);
		
		// The view id selects the half: the first card shows holes 1–9, the second holes 10–18,
		// and any other id leaves both arrays at zero with the 'out' label.
		switch (getId())
		{
			case ScoreCardScreen.SCORE_CARD_FIRST: // first card
				for (int i = 0; i < hcps.length; i++)
				{
					// Holes past the course length keep stroke index 0; the draw helpers stop at
					// the course length, so those zeros are not shown.
					if (i < holes.size())
					{
						hcps[i] = holes.get(i).getHcp();
					}
					holeNumber[i] = i + 1;
				}
				
				// A course of nine holes or fewer has no second half, so the first card's total
				// block is labelled as the overall total.
				if (holes.size() <= 9)
				{
					totalLabelName = context.getResources().getString(R.string.total);
				}
				else
				{
					totalLabelName = context.getString(R.string.out);
				}
				break;
				
			case ScoreCardScreen.SCORE_CARD_SECOND: // second card
				for (int i = 0; i < hcps.length; i++)
				{
					if ((i + 9) < holes.size())
					{
						hcps[i] = holes.get(i + 9).getHcp();
					}
					holeNumber[i] = i + 9 + 1;
				}
				
				totalLabelName = context.getString(R.string.in);
				break;
			default:
				break;
		}
		
		drawHoleNumbers(holeNumber, textLabelPaint, canvas);
		
		drawHcp(hcps, textLabelPaint, canvas);
		
		PlayerResult[] playersResults = data.getPlayersResults();
		// The card belongs to the player at the controller's current index; here the player only
		// decides whether net values appear or are replaced with "-".
		GolfPlayer golfPlayer = playersResults[controller.getCurrentGolfPlayerIndex()].getGolfPlayer();
		// Tick marks go into the net band before the numbers, so the numbers are painted over
		// them.
		drawGsValues(hcps, canvas);
		drawGrossSTBValues(controller.countGrossSTBPoints(getId()), textLabelPaint, canvas);
		textLabelPaint.setColor(Color.WHITE);
		drawNetSTBValues(controller.countNetSTBPoints(getId()), golfPlayer.isValidForNETCounting(data,
				controller.getScoreSystem()), textLabelPaint, canvas);
		textLabelPaint.setColor(Color.BLACK);
		
		/* Draw 'out', 'in' or 'total' label depending on the card. */
		x = 3f * width / 2;
		// x is the middle of the three-column total block, which starts 3 widths before
		// getWidth().
		canvas.drawText(totalLabelName, getWidth() - 3 * width + x, y, textLabelPaint);
		
		x = 3f * width / 2;
		y = height / 2 - (fm.ascent + fm.descent) / 2;
		canvas.drawText(String.valueOf(TOTAL_HOLE_COUNT), getWidth() - 3 * width + x, height + y,
				textLabelPaint);

		x = 3f * width / 2;
		canvas.drawText(String.valueOf(controller.countGrossSTBTotal(getId())), getWidth() - 3 * width + x, 2 * height + height / 4 + y, textLabelPaint);
		textLabelPaint.setColor(Color.WHITE);
		
		boolean netCountingValid = golfPlayer.isValidForNETCounting(data, controller.getScoreSystem());
		canvas.drawText((netCountingValid) ? String.valueOf(controller.countNetSTBTotal(getId())) : "-",
				getWidth() - 3 * width + x, 3.5f * height + height / 4 + y, textLabelPaint);
		textLabelPaint.setColor(Color.BLACK);
	}

	private void drawHoleNumbers(int[] columns, Paint textLabelPaint, Canvas canvas)
	{
		Paint.FontMetrics fm = textLabelPaint.getFontMetrics();
		
		float x = width / 2;
		float y = height / 2 - (fm.ascent + fm.descent) / 2;
		
		int maxColumns = columns.length;
		
		// On the second card this becomes the number of holes after the ninth; for a 9-hole course
		// it is 0 and nothing is drawn. The loop bound caps it at nine.
		int holesCount = selectedGolfCourse.getHoles().size(); 
		if (getId() == ScoreCardScreen.SCORE_CARD_SECOND) // second card
		{
			holesCount-= 9;
		}
		
		/* draw hole numbers */
		for (int i = 0; i < maxColumns && i < holesCount; i++)
		{
			// Column i starts after the three label columns, and half a width centres the text:
			// with width 50 and i = 2, (2 + 3) * 50 + 25 = 275.
			canvas.drawText(String.valueOf(columns[i]), (i + COLUMN_LABEL_SPAN) * width + x, y,
					textLabelPaint);
		}
	}
	
	private void drawHcp(int[] values, Paint hcpPaint, Canvas canvas)
	{
		Paint.FontMetrics fm = hcpPaint.getFontMetrics();
		
		float x = width / 2;
		// Same centring as the hole row, shifted down one row.
		float y = height + height / 2 - (fm.ascent + fm.descent) / 2;
		
		int maxColumns = values.length;
		
		int holesCount = selectedGolfCourse.getHoles().size(); 
		if (getId() == ScoreCardScreen.SCORE_CARD_SECOND) // second card
		{
			holesCount-= 9;
		}
		
		/* draw hole handicaps */
		for (int i = 0; i < maxColumns && i < holesCount; i++)
		{
			canvas.drawText(String.valueOf(values[i]), (i + COLUMN_LABEL_SPAN) * width + x, y,
					hcpPaint);
		}
	}
	
	/**
	 * Collects this card's nine game results for the current player and draws tick marks for each
	 * one that has a gs value; only the length of the passed array is used.
	 */
	private void drawGsValues(int[] holeNumerationExample, Canvas canvas)
	{
		PlayerResult[] playersResults = ((RaldabexApplication) context.getApplicationContext()).getRaldabexData()
				.getPlayersResults();
		PlayerResult playerResult = playersResults[controller.getCurrentGolfPlayerIndex()];
		GameResult[] gameResults = playerResult.getGameResults();
		
		GameResult[] partialResults = new GameResult[holeNumerationExample.length];
		switch (getId())
		{
			case ScoreCardScreen.SCORE_CARD_FIRST: // first card
				for (int i = 0; i < gameResults.length && i < holeNumerationExample.length; i++)
				{
					partialResults[i] = gameResults[i];
				}
				break;
				
			case ScoreCardScreen.SCORE_CARD_SECOND: // second card
				// The second card copies the results after the first nine: with 18 results,
				// entries 9–17 go into slots 0–8. With nine or fewer, nothing is copied and every
				// slot stays null.
				for (int i = 0 ; i < gameResults.length - holeNumerationExample.length; i++) {
					partialResults[i] = gameResults[i + holeNumerationExample.length];
				}
				break;
				
			default:
				break;
		}
		
		// Starts two pixels in from the right edge of the first hole column and two below the top
		// of the net band, then moves right one width per column.
		float startX = (COLUMN_LABEL_SPAN * width) + width - 2;
		float startY = 3.5f * height + 2;
		
		for (int i = 0; i < holeNumerationExample.length; i++) {
			if (partialResults[i] != null) {
				Integer gsValue = partialResults[i].getGsValue();
				if (gsValue != null) {
		            drawDashes(gsValue.intValue(), startX, startY, canvas);
				}
			}
			// Runs even for empty slots or null gs values, keeping each tick group under its own
			// hole.
			startX+= width;
		}
	}
	
	/**
	 * Draws min(gsValue, 3) slanted strokes, the first at startX and each next one 6 pixels to the
	 * left; zero or less draws none. Each stroke drops height/3.5 and leans 2 pixels left, so
	 * height 35 gives a stroke 10 pixels tall.
	 */
	private void drawDashes(int gsValue, float startX, float startY, Canvas canvas)
	{
		Paint dashPaint = new Paint();
		dashPaint.setColor(Color.WHITE);
		dashPaint.setAntiAlias(true);
		dashPaint.setStrokeWidth(2f);
		
		final int dashHorizontalPadding = 6; // horizontal padding
		int scoreGsValue = (gsValue > 3) ? 3 : gsValue; // at most three dashes
		
		for (int i = 0; i < scoreGsValue; i++)
		{
			
			float lastLineStartX = startX;
			float lastLineStartY = startY;
			float lastLineStopX = lastLineStartX - 2f; // indent from top line
			float lastLineStopY = lastLineStartY + (height / 3.5f); // height of dash
			
			canvas.drawLine(lastLineStartX,
					lastLineStartY,
					lastLineStopX,
					lastLineStopY, dashPaint);
			
			startX = startX - dashHorizontalPadding;
		}
	}
	
	/**
	 * Draws nothing when the controller returns null; a negative entry prints an empty cell.
	 */
	private void drawGrossSTBValues(int[] grossSTBs, Paint grossSTBPaint, Canvas canvas)
	{
		if (grossSTBs != null)
		{
			Paint.FontMetrics fm = grossSTBPaint.getFontMetrics();
			
			float gstX = width / 2;
			// Centre of the 2-to-3.5-row band: 2.75 rows plus the text offset.
			float gstY = height * 2 + height / 4 + height / 2 - (fm.ascent + fm.descent) / 2;
			
			int maxColumns = grossSTBs.length;
			
			int holesCount = selectedGolfCourse.getHoles().size(); 
			if (getId() == ScoreCardScreen.SCORE_CARD_SECOND) // second card
			{
				holesCount-= 9;
			}
			
			/* draw gross stableford points */
			for (int i = 0; i < maxColumns && i < holesCount; i++)
			{
				canvas.drawText((grossSTBs[i] >= 0) ? String.valueOf(grossSTBs[i]) : "", (i + COLUMN_LABEL_SPAN) * width + gstX, gstY,
						grossSTBPaint);
			}
		}
	}
	
	/**
	 * Negative entries stay empty; other entries show the number only when net counting is valid
	 * for the player, and "-" otherwise.
	 */
	private void drawNetSTBValues(int[] netSTBS, boolean isValidNetSTBCounting, Paint netSTBPaint, Canvas canvas)
	{
		if (netSTBS != null)
		{
			Paint.FontMetrics fm = netSTBPaint.getFontMetrics();
			
			float gstX = width / 2;
			// Same centring on the 3.5-to-5-row band, plus two pixels down.
			float gstY = 3.5f * height + height / 4 + height / 2 - (fm.ascent + fm.descent) / 2 + 2;
			
			int maxColumns = netSTBS.length;
			
			int holesCount = selectedGolfCourse.getHoles().size(); 
			if (getId() == ScoreCardScreen.SCORE_CARD_SECOND) // second card
			{
				holesCount-= 9;
			}
			
			/* draw net stableford points */
			for (int i = 0; i < maxColumns && i < holesCount; i++)
			{
				canvas.drawText((netSTBS[i] >= 0) ? (isValidNetSTBCounting) ? String.valueOf(netSTBS[i]) : "-" : "", (i + COLUMN_LABEL_SPAN) * width + gstX, gstY,
						netSTBPaint);
			}
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// w / COLS is integer division before widening to float, so remainders are dropped: w =
		// 1000 gives width 66, and h = 203 gives height 40.
		this.width = w / COLS;
		this.height = h / ROWS;
		
		Log.d(TAG, "onSizeChanged: width " + width + ", height " + height);
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
