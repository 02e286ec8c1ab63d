/*
 * Draws one nine-hole half of a golf scorecard for the current player onto a canvas laid out as a
 * grid of 15 columns by 5 rows. Title columns sit on the left, one column per hole in the middle
 * and a total block on the right. The view id, compared against the ScoreCardScreen constants,
 * selects which half is shown. The course is read from application data at construction, while
 * player results are read on every draw. ScoreCardController supplies the current player index and
 * the score and putt totals. onSizeChanged must run first, because every position is a multiple of
 * the cell size it sets.
 */
package com.raldabex.base.screens.scorecard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.model.GameResult;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.PlayerResult;
import com.raldabex.base.model.hole.Hole;
import com.raldabex.base.utils.DisplayUtils;

import java.util.List;

public class ScoreCardView extends View {

	protected static final String TAG = ScoreCardView.class.getSimpleName();
	
	/**
	 * The 15 columns are COLUMN_LABEL_SPAN title columns, nine hole columns and three total
	 * columns (3 + 9 + 3). The five rows are hole number, par, hcp, score and putts.
	 */
	protected static final int COLS = 15;
	protected static final int ROWS = 5;
	protected static int COLUMN_LABEL_SPAN = 3;
	
	public static final int TOTAL_HOLE_COUNT = 18; 
	
	protected Paint background;
	protected Paint light;

	protected Paint parTitlePaint;
	protected Paint holeTitlePaint;
	protected Paint hcpTitlePaint;
	
	protected Context context;
	
	protected GolfCourse selectedGolfCourse;
	protected ScoreCardController controller;
	
	/**
	 * Sum of the pars shown on this card, recomputed on each draw; holes the course lacks count as
	 * 0.
	 */
	protected int totalPar;

	protected Drawable crossDrawable;
	
	/**
	 * Pixel size of one grid cell, set in onSizeChanged.
	 */
	protected float width;
	protected float height;
	
	public ScoreCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// The context's application must be RaldabexApplication or this cast throws; the course
		// reference is taken only once, here.
		selectedGolfCourse = ((RaldabexApplication) context.getApplicationContext()).getRaldabexData().getSelectedGolfCourse();
		
		controller = new ScoreCardController(context);
		crossDrawable = context.getResources().getDrawable(R.drawable.kross);
		
		init();
	}
	
	public ScoreCardView(Context context) {
		super(context);
		this.context = context;
		
		selectedGolfCourse = ((RaldabexApplication) context.getApplicationContext()).getRaldabexData().getSelectedGolfCourse();
		
		controller = new ScoreCardController(context);
		crossDrawable = context.getResources().getDrawable(R.drawable.kross);
		
		init();
	}

	/**
	 * Creates the fill and line paints once; the text paint is created on each draw in onDraw.
	 */
	protected void init() {
		
		background = new Paint();
		background.setColor(getResources().getColor(R.color.score_card_bg));
		
		light = new Paint();
		light.setColor(getResources().getColor(R.color.tiles_border_color));
		
		holeTitlePaint = new Paint();
		holeTitlePaint.setColor(getResources().getColor(R.color.hole_row_bg));
		holeTitlePaint.setStyle(Style.FILL);
		
		parTitlePaint = new Paint();
		parTitlePaint.setColor(getResources().getColor(R.color.par_row_bg));
		parTitlePaint.setStyle(Style.FILL);		
		
		hcpTitlePaint = new Paint();
		hcpTitlePaint.setColor(getResources().getColor(R.color.hcp_bg));
		hcpTitlePaint.setStyle(Style.FILL);	
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		drawBackground(canvas);
		// Vertical line at the right edge of the title columns.
		canvas.drawLine(COLUMN_LABEL_SPAN * width, 0, COLUMN_LABEL_SPAN * width, getHeight(), light);
		
		float lastColumnBoundX = 0;
		
		// Draws a line at the right edge of each of the nine hole columns; lastColumnBoundX ends
		// at 12 * width, where the total columns begin.
		for (int i = 1; i <= 9; i++) {
			canvas.drawLine((COLUMN_LABEL_SPAN + i) * width, 0, (COLUMN_LABEL_SPAN + i) * width, getHeight(), light);
			lastColumnBoundX = (COLUMN_LABEL_SPAN + i) * width; 
		}
		
		for (int j = 0; j < ROWS; j++) {
			// The line between the par and hcp rows stops at the hole columns, because drawTotal
			// centres the total par across that line.
			if(j != 2) {
				canvas.drawLine(0, j * height, getWidth(), j * height, light);
			} else {
				canvas.drawLine(0, j * height, lastColumnBoundX, j * height, light);
			}
		}
		
		//draw last line
		canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, light);

		final Paint textLabelPaint = new Paint();
		textLabelPaint.setColor(Color.BLACK);
		textLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textLabelPaint.setAntiAlias(true);
//		fixKoef — это коэфициент на который нужно уменьшить размер шрифта, чтобы он как надо читался
		int fixKoef = DisplayUtils.convertSPsToPixels(getResources().getDimension(R.dimen.text_label_paint_fix_koef), context);
		// Titles are drawn at 80% of the row height minus fixKoef pixels, left-aligned 5 px from
		// the edge.
		textLabelPaint.setTextSize(height * 0.8f - fixKoef);
		textLabelPaint.setTextAlign(Paint.Align.LEFT);
		FontMetrics fm = textLabelPaint.getFontMetrics();
		float x = 5;
		// This baseline centres text vertically in a row; ascent is negative, so height 40, ascent
		// -30 and descent 8 give 20 - (-22)/2 = 31.
		float y = height / 2 - (fm.ascent + fm.descent) / 2;
		drawTitles(canvas, x, y, textLabelPaint);
		
		// Numbers use the full 80% size and are centred on each cell's midpoint.
		textLabelPaint.setTextSize(height * 0.8f);
		textLabelPaint.setTextAlign(Paint.Align.CENTER);

		int[] pars = new int[9];
		int[] hcps = new int[9];
		int[] holeNumbers = new int[9];
		List<Hole> holes = selectedGolfCourse.getHoles();
		String totalLabelName = context.getString(R.string.out);//Out
		// SCORE_CARD_FIRST shows holes 1-9 (list indexes 0-8) and SCORE_CARD_SECOND holes 10-18
		// (indexes 9-17). Par and hcp stay 0 for holes the course lacks, while hole numbers are
		// always filled. Any other id leaves all three arrays at 0 with the Out label.
		switch (this.getId()) {
		case ScoreCardScreen.SCORE_CARD_FIRST: {
			for (int i = 0; i < pars.length; i++) {
				if(i < holes.size()) {
					pars[i] = holes.get(i).getPar();
					hcps[i] = holes.get(i).getHcp();
				}
				holeNumbers[i] = i+1;
			}
			// a course of nine holes or less has only one card, so it shows the total
			if(holes.size() <= 9) {
				totalLabelName = context.getResources().getString(R.string.total);
			}
		} break;
		case ScoreCardScreen.SCORE_CARD_SECOND: {
			for (int i = 0; i < pars.length; i++) {
				if((i+9) < holes.size()) {
					pars[i] = holes.get(i+9).getPar();
					hcps[i] = holes.get(i+9).getHcp();
				}
				holeNumbers[i] = i+9+1;
			}
			totalLabelName = context.getString(R.string.in);//In
		} break;
		}
		drawHoleNumber(holeNumbers, textLabelPaint, canvas);
		drawPar(pars, textLabelPaint, canvas);
		drawHcp(hcps, textLabelPaint, canvas);
		drawScoreValues(textLabelPaint, canvas);
		
		// Sums all nine slots, and unfilled slots are 0; a seven-hole course with every par 4
		// totals 28.
		this.totalPar = 0;
		for (int i : pars) {
			this.totalPar += i;
		}
		
		// Half the width of the three total columns, used to centre the totals within that block.
		float totalX = (COLUMN_LABEL_SPAN * width)/2;
		
		drawTotal(canvas, textLabelPaint, totalLabelName, totalX, totalPar);
		
	}

	protected void drawTotal(Canvas canvas, final Paint textLabelPaint, String totalLabelName, float totalX,  
			int totalPar) {
		FontMetrics fm;
		float totalY;
		fm = textLabelPaint.getFontMetrics();
		totalY = height / 2 - (fm.ascent + fm.descent) / 2;
		// x counts back from the view's right edge rather than forward from 12 * width, because
		// the truncated cell width leaves spare pixels at the right. For example, a view width of
		// 1000 gives width 66 and x = 1000 - (198 - 99) = 901.
		canvas.drawText(totalLabelName, getWidth() - ((COLUMN_LABEL_SPAN * width) - totalX), totalY, textLabelPaint);
		// This baseline is centred on the line y = height; adding one more height centres the
		// total par across the boundary between the par and hcp rows.
		float totalValueY = height - (fm.ascent + fm.descent) / 2;
		canvas.drawText(String.valueOf(totalPar), getWidth() - ((COLUMN_LABEL_SPAN * width) - totalX), totalValueY + height, textLabelPaint);
		// The total score is centred in row 3 and the total putts in row 4.
		canvas.drawText(getTotalScoreValue(), getWidth() - ((COLUMN_LABEL_SPAN * width) - totalX), totalY + (3*height), textLabelPaint);
		canvas.drawText(getTotalRoundScoreValue(), getWidth() - ((COLUMN_LABEL_SPAN * width) - totalX), totalY + (4*height), textLabelPaint);
	}
	
	/**
	 * Fills the card and the hole, par and hcp title rows with rect bg
	 * @param canvas
	 */
	protected void drawBackground(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth(), getHeight(), background);
		canvas.drawRect(0, 0, getWidth(), height, holeTitlePaint);
		canvas.drawRect(0, height, width * (COLUMN_LABEL_SPAN + 9), 2 * height, parTitlePaint);
		canvas.drawRect(0, 2 * height, width * (COLUMN_LABEL_SPAN + 9), 3 * height, hcpTitlePaint);
	}
	
	protected void drawTitles(Canvas canvas, float x, float y, final Paint textLabelPaint) {
		canvas.drawText(getHoleTitle(), x, y, textLabelPaint);
		canvas.drawText(getParTitle(), x, height + y, textLabelPaint);
		canvas.drawText(getHcpTitle(), x, 2*height + y, textLabelPaint);
		canvas.drawText(getScoreTitle(), x, 3*height + y, textLabelPaint);
		canvas.drawText(getRoundScoreTitle(), x, 4*height + y, textLabelPaint);
	}

	private void drawHoleNumber(int[] holeNumbers, Paint numPaint, Canvas canvas) {
		FontMetrics fm = numPaint.getFontMetrics();
		float x = width/2;
		float y = height/2 - (fm.ascent + fm.descent) / 2;
		// Holes left for this card: the full count on the first card, minus nine on the second. On
		// a second card for a course of nine holes or fewer this is zero or negative, so nothing
		// is drawn.
		int holes = this.selectedGolfCourse.getHoles().size() - (getId() != ScoreCardScreen.SCORE_CARD_SECOND ? 0 : 9);
		for (int i = 0; i < holeNumbers.length && i < holes; i++) {
				canvas.drawText(String.valueOf(holeNumbers[i]), (COLUMN_LABEL_SPAN + i) * width + x , y, numPaint);
		}
	}
	
	private void drawPar(int[] pars, Paint parPaint, Canvas canvas) {
		FontMetrics fm = parPaint.getFontMetrics();
		float x = width/2;
		float y = height + height/2 - (fm.ascent + fm.descent) / 2;
		int holes = this.selectedGolfCourse.getHoles().size() - (getId() != ScoreCardScreen.SCORE_CARD_SECOND ? 0 : 9);
		for (int i = 0; i < pars.length && i < holes; i++) {
				canvas.drawText(String.valueOf(pars[i]), (COLUMN_LABEL_SPAN + i) * width + x , y, parPaint);
		}
	}
	
	private void drawHcp(int[] hcps, Paint hcpPaint, Canvas canvas) {
		FontMetrics fm = hcpPaint.getFontMetrics();
		float x = width/2;
		float y = (height * 2) + (height/2 - (fm.ascent + fm.descent) / 2);
		int holes = this.selectedGolfCourse.getHoles().size() - (getId() != ScoreCardScreen.SCORE_CARD_SECOND ? 0 : 9);
		for (int i = 0; i < hcps.length && i < holes; i++) {
				canvas.drawText(String.valueOf(hcps[i]), (COLUMN_LABEL_SPAN + i) * width + x , y, hcpPaint);
		}
	}

	protected void drawScoreValues(final Paint scorePaint, final Canvas canvas) {
		int defColor = scorePaint.getColor();
		FontMetrics fm = scorePaint.getFontMetrics();
		float x = width/2;
		float y = (height * 3) + (height/2 - (fm.ascent + fm.descent) / 2);
		
		float y2 = y + height;
		float x2 = x;
		
		// Results are read afresh on each draw, and only the entry at the controller's current
		// player index is shown.
		PlayerResult[] playersResults = ((RaldabexApplication) context.getApplicationContext()).getRaldabexData().getPlayersResults();		
		
		PlayerResult firstPlayerResults = null;
		int index = controller.getCurrentGolfPlayerIndex();
		
		// An index past the end logs an error and leaves the score rows empty; the paint colour is
		// still restored at the end.
		if(playersResults.length > index) {
			firstPlayerResults = playersResults[index];
		} else {
			Log.e(TAG, "Error: wrong array index.");
		}
		

		if(firstPlayerResults != null) {
		GameResult[] gameResults = firstPlayerResults.getGameResults();
		
		GameResult[] scoreCardRes;
		// Each card takes up to nine results: the first card from index 0, the second from index 9
		// when more than nine exist. Slots beyond the available results stay null and are skipped.
		if(this.getId() == ScoreCardScreen.SCORE_CARD_FIRST) {
			scoreCardRes = new GameResult[9];
			System.arraycopy(gameResults, 0, scoreCardRes, 0, Math.min(gameResults.length , scoreCardRes.length));
		} else {
			scoreCardRes = new GameResult[9];
			int len = gameResults.length - 9;
			if(len > 0) {
				System.arraycopy(gameResults, 9, scoreCardRes, 0, Math.min(len, scoreCardRes.length));
			}
		}

		for (int i = 0; i < scoreCardRes.length; i++) {
			if(scoreCardRes[i] == null) {
				continue;
			}
			int score = scoreCardRes[i].getScore();
			int putt = scoreCardRes[i].getPutt();
			
			// A zero score with an empty score string leaves the column blank.
			if(score == 0 && "".equals(scoreCardRes[i].getScoreStr())) {
				continue;
			}

			// A zero score with zero putts draws the cross image over both the score and putt
			// cells of this column.
			if(score == 0 && putt == 0) {
				float dx = (COLUMN_LABEL_SPAN + i) * width + 1;
				float dy = (3 * height) + 1;
				float dx2 = dx + width - 1;
				float dy2 = dy + (2 * height) + 1;
				
				crossDrawable.setBounds((int) dx, (int) dy, (int) dx2, (int) dy2);
				crossDrawable.draw(canvas);
			} else {
				int par = scoreCardRes[i].getPar();
				// A null background means no tinted cell, so the score text is drawn in the
				// hole-in-one colour instead of white.
				GradientDrawable scoreGradientBg = defineScoreFillPaint(score, par);
				
				if(scoreGradientBg == null) {
					scorePaint.setColor(context.getResources().getColor(R.color.hole_in_one));
					canvas.drawText(String.valueOf(score), (COLUMN_LABEL_SPAN + i) * width + x , y, scorePaint);
				} else {
					float dx = (COLUMN_LABEL_SPAN + i) * width + 1;
					float dy = (3 * height) + 1;
					float dx2 = dx + width - 1;
					// The background is inset by one pixel so the grid lines stay visible.
					float dy2 = dy + height - 1;
					
					scoreGradientBg.setBounds((int) dx, (int) dy, (int) dx2, (int) dy2);
					scoreGradientBg.draw(canvas);
					scorePaint.setColor(Color.WHITE);
					canvas.drawText(String.valueOf(score), (COLUMN_LABEL_SPAN + i) * width + x , y, scorePaint);
				}
				// Putts are always drawn in black, in the row below the score.
				scorePaint.setColor(Color.BLACK);
				canvas.drawText(String.valueOf(putt), (COLUMN_LABEL_SPAN + i) * width + x2 , y2, scorePaint);
			}
			
		}
		}
		
		// Set color to Default
		scorePaint.setColor(defColor);
	}

	/**
	 * Maps score against par to a cell background: 1, 2 or 3 under par give birdie, eagle and
	 * albatross; level gives par; one over gives bogey; more than one over gives bogey_x. Null
	 * comes back for a score of 0 or less, a score of 1, or more than three under par (for example
	 * 2 on par 6). Each resource must be a GradientDrawable or the cast throws.
	 */
	protected GradientDrawable defineScoreFillPaint(final int score, final int par) {
		GradientDrawable drawable = null;

		int drawableRes = 0;
		if (score > 0) {
			if (score == 1) {
				// a hole in one gets no background
			} else if (score < par) {
				switch (par - score) {
				case 1:
					drawableRes = R.drawable.score_card_birdie_bg;
					break;
				case 2:
					drawableRes = R.drawable.score_card_eagle_bg;
					break;
				case 3:
					drawableRes = R.drawable.score_card_albatross_bg;
					break;
				}
			} else if (score == par) {
				drawableRes = R.drawable.score_card_par_bg;
			} else if (score - par == 1) {
				drawableRes = R.drawable.score_card_bogey_bg;
			} else {
				drawableRes = R.drawable.score_card_bogey_x_bg;
			}

			if (drawableRes != 0) {
				drawable = (GradientDrawable) context.getResources().getDrawable(drawableRes);
			}
		}

		return drawable;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Integer division truncates the cell size; w = 1000 gives width 66 and leaves 10 px
		// unused at the right, which drawTotal allows for.
		width = w / COLS;
		height = h / ROWS;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	protected String getHoleTitle() {
		return context.getString(R.string.hole);
	}

	protected String getParTitle() {
		return context.getString(R.string.par);
	}
	
	public String getHcpTitle() {
		return context.getString(R.string.hcp);
	}

	public String getScoreTitle() {
		return context.getString(R.string.score);
	}

	public String getRoundScoreTitle() {
		return context.getString(R.string.putts_capital);
	}
	
	public String getTotalScoreValue() {
		// The controller's total is keyed by this view's id.
		return controller.getTotalScoreValue(getId());
	}
	
	public String getTotalRoundScoreValue() {
		// Gives the decimal text of the controller's total for the putts row of this card.
		return new StringBuilder(String.valueOf(controller.getTotalRoundScoreValue(getId()))).toString();
	}

	// Getters
	
	public int getTotalPar() {
		return totalPar;
	}
	
	public ScoreCardController getController() {
		return controller;
	}
}
