/*
 * Extends the base score card view so that row 3 and the round row beneath it can show stroke,
 * Stableford or putt values, in net or gross form. Mode and type are static, so setScoreMode and
 * setScoreType change what every instance shows on its next draw. drawScoreValues takes the
 * current player's results, cuts them to this card's nine holes, and turns each one into a score
 * and a round value through GameResult for the current mode and type. It then draws each cell with
 * a fill, tick marks or a cross. The title, colour, background and total overrides switch on the
 * same mode.
 */
package com.raldabex.base.screens.scorecard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.model.GameResult;
import com.raldabex.base.model.PlayerResult;
import com.raldabex.base.utils.ScoreUtils;

public class MultiScoreCardView extends ScoreCardView {

	/**
	 * Modes and types are separate number sets: NET and STROKE are both 0, and GROSS and
	 * STABLEFORD are both 1.
	 */
	public static final int SCORE_TYPE_NET = 0;
	public static final int SCORE_MODE_STROKE = 0;
	public static final int SCORE_MODE_STABLEFORD = 1;
	public static final int SCORE_MODE_PUTT = 2;
	
	public static final int SCORE_TYPE_GROSS = 1;
	
	/**
	 * A single paint shared by every dash; callers set its colour before each drawDashes call.
	 */
	protected Paint dashPaint;
	protected Paint stbBackground;
	
	protected Paint puttsBackground;

	/**
	 * Static, so all instances share one setting; it starts at net stroke.
	 */
	protected static int scoreMode = SCORE_MODE_STROKE;
	protected static int scoreType = SCORE_TYPE_NET;
	public MultiScoreCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MultiScoreCardView(Context context) {
		super(context);
		init();
	}
	
	@Override
	protected void init() {
		// Runs the base setup first, then builds the paints the overrides below rely on.
		super.init();
		stbBackground = new Paint();
		stbBackground.setColor(getResources().getColor(R.color.score_card_net_stb_bg));
		stbBackground.setStyle(Style.FILL);
		
		puttsBackground = new Paint();
		puttsBackground.setColor(getResources().getColor(R.color.score_card_putts_bg));
		puttsBackground.setStyle(Style.FILL);
		
		dashPaint = new Paint();
		dashPaint.setColor(Color.WHITE);
		dashPaint.setAntiAlias(true);
		dashPaint.setStrokeWidth(2f);
	}

	/**
	 * Returns the current player's result, or null with an error log when the controller's index
	 * is past the end of the array.
	 */
	public PlayerResult getPlayerResult() {
        PlayerResult[] playersResults = ((RaldabexApplication) context.getApplicationContext()).getRaldabexData().getPlayersResults();
        int index = controller.getCurrentGolfPlayerIndex();
        PlayerResult result;
        if (playersResults.length > index) {
            result = playersResults[index];
        } else {
        	Log.e(TAG, "Error: wrong array index.");
            result = null;
        }
        return result;
	}

	@Override
    protected void drawScoreValues(Paint scorePaint, Canvas canvas) {
      
        // Right alignment at two thirds of the cell width leaves the top-right third of the cell
        // free for tick marks.
        scorePaint.setTextAlign(Align.RIGHT);
        int orig = scorePaint.getColor();
        
        FontMetrics fm = scorePaint.getFontMetrics();
        float x = 2f * width / 3;

        // Baseline centred in row 3 (3 to 4 rows); the round value goes one row lower.
        float y = 3 * height + height / 2 - (fm.ascent + fm.descent) / 2;
        float puttX = x;
        float puttY = y + height;
        PlayerResult firstPlayerResults = getPlayerResult();
        if (firstPlayerResults != null) {
            // On the first card c stays 0. On other cards, hole 9's round value is subtracted from
            // every round value: with 4 after hole 9 and 5 after hole 10, the tenth column shows
            // 1.
            int c = 0; 
            if (getId() != ScoreCardScreen.SCORE_CARD_FIRST) {
                GameResult result = firstPlayerResults.getGameResults()[8]; // last hole of the first card
                c = getRoundScoreValue(result);
            }
            GameResult[] gameResults = getScoreCardResults(firstPlayerResults.getGameResults());
            int[] scoreValues = getScoreValues(gameResults);
            int[] roundScoreValues = getRoundScoreValues(gameResults, c);

            for (int i = 0; i < gameResults.length; i++) {
                if (null != gameResults[i]) {
                    // The cell in row 3, inset one pixel from the left and top grid lines.
                    float left = (COLUMN_LABEL_SPAN + i) * width + 1;
                    float top = 3 * height + 1;
                    float right = left + width - 1;
                    float bottom = top + height + 1;

                    // Tick marks are drawn first for every non-null result, empty or not: white on
                    // the Stableford band, black otherwise.
                    if (getScoreMode() != SCORE_MODE_PUTT && getScoreType() == SCORE_TYPE_NET) {
                        dashPaint.setColor(getScoreMode() == SCORE_MODE_STABLEFORD ? Color.WHITE : Color.BLACK);
                        drawDashes(canvas, right, top, gameResults[i].getGsValue());
                    }
                    if (! gameResults[i].isEmpty()) {
                        if (gameResults[i].isNotRecorded() && getScoreMode() != SCORE_MODE_STABLEFORD) {
                            // Outside Stableford mode, a not-recorded hole gets a cross over both
                            // the score and round rows instead of numbers.
                            crossDrawable.setBounds((int)left, (int)top, (int)right, (int)(bottom + height));
                            crossDrawable.draw(canvas);
                        } else {
                            int par = gameResults[i].getPar();
                            // Null means plain text in the score colour; a drawable means a filled
                            // cell with white text.
                            GradientDrawable scoreGradientBg = defineScoreFillPaint(scoreValues[i], par);
                            if (scoreGradientBg == null) {
                                dashPaint.setColor(getScoreColor()); 
                                scorePaint.setColor(getScoreColor());
                                if (! gameResults[i].isEmpty()) {
                                    canvas.drawText(String.valueOf(scoreValues[i]) , (COLUMN_LABEL_SPAN + i) * width + x, y, scorePaint);
                                }
                            } else {
                                dashPaint.setColor(Color.WHITE);
                                scoreGradientBg.setBounds((int) left, (int) top, (int) right, (int) bottom);
                                scoreGradientBg.draw(canvas);
                                scorePaint.setColor(Color.WHITE);
                                if (! gameResults[i].isEmpty()) {
                                    canvas.drawText(String.valueOf(scoreValues[i]), (COLUMN_LABEL_SPAN + i) * width + x, y, scorePaint);
                                }
                            }
                            // Tick marks are drawn again after any fill, which would hide the
                            // first ones; dashPaint now holds the colour chosen for this cell.
                            if (getScoreMode() != SCORE_MODE_PUTT && getScoreType() == SCORE_TYPE_NET) {
                                drawDashes(canvas, right, top, gameResults[i].getGsValue());
                            }
                            scorePaint.setColor(Color.BLACK);
                            if (! gameResults[i].isEmpty()) {
                                // Round value in black in the row below, formatted by ScoreUtils.
                                canvas.drawText(ScoreUtils.formatRoundScoreValue(roundScoreValues[i]), (COLUMN_LABEL_SPAN + i) * width + puttX, puttY, scorePaint);
                            }
                        }
                    }
                }
            }
            
        }
        scorePaint.setColor(orig);
    }

	@Override
	protected void drawBackground(Canvas canvas) {
		super.drawBackground(canvas);
		// Row 3 gets its own background in Stableford and putt modes; stroke mode keeps the base
		// background.
		if (getScoreMode() == SCORE_MODE_STABLEFORD) {
			canvas.drawRect(0, 3 * height, getWidth(), 4 * height, stbBackground);
		}
		if (getScoreMode() == SCORE_MODE_PUTT) {
			canvas.drawRect(0, 3 * height, getWidth(), 4 * height, puttsBackground);
		}
	}

	@Override
	protected void drawTitles(Canvas canvas, float x, float y, Paint textLabelPaint) {
		super.drawTitles(canvas, x, y, textLabelPaint);
		// Stroke mode adds no title; other modes write the score title in row 3's label cell in
		// the score colour, then restore the paint colour.
		if (getScoreMode() != SCORE_MODE_STROKE) {
			int color = textLabelPaint.getColor();
			textLabelPaint.setColor(getScoreColor());
			canvas.drawText(getScoreTitle(), x, 3 * height + y, textLabelPaint);
			textLabelPaint.setColor(color);
		}
	}

	@Override
	protected void drawTotal(Canvas canvas, Paint textLabelPaint, String totalLabelName, float x, int totalPar) {
		// In Stableford mode, 18 is passed up in place of the par total.
		super.drawTotal(canvas, textLabelPaint, totalLabelName, x, getScoreMode() == SCORE_MODE_STABLEFORD ? 18 : totalPar);
		if (getScoreMode() != SCORE_MODE_STROKE) {
			int color = textLabelPaint.getColor();
			textLabelPaint.setColor(getScoreColor());
		    float y = height / 2 - (textLabelPaint.getFontMetrics().ascent + textLabelPaint.getFontMetrics().descent) / 2;
			// The current mode's total, centred in row 3 of the total block.
			canvas.drawText(getTotalScoreValue(),  getWidth() - COLUMN_LABEL_SPAN * width + x, 3 * height + y, textLabelPaint);
			textLabelPaint.setColor(color);
		}
	}
	
	/**
	 * Up to three strokes, 4 pixels apart going left from startX, each height/3.5 tall and leaning
	 * 2 pixels left; gsValue 2 draws two, and zero or less draws none.
	 */
	protected void drawDashes(Canvas canvas, float startX, float startY, int gsValue) {
		final int dashHorizontalPadding = 4; // horizontal padding
		int dashNumber = (gsValue > 3) ? 3 : gsValue; // at most three dashes
		
		for (int i = 0; i < dashNumber; i++) {
			
			float lastLineStartX = startX;
			float lastLineStartY = startY;
			float lastLineStopX = lastLineStartX - 2f; // indent from top line. 
			float lastLineStopY = lastLineStartY + (height / 3.5f); // height of dash.
			
			canvas.drawLine(lastLineStartX,
					lastLineStartY,
					lastLineStopX,
					lastLineStopY, dashPaint);
			
			startX = startX - dashHorizontalPadding;
		}
	}
	
	@Override
	protected GradientDrawable defineScoreFillPaint(int score, int par) {
		// Only stroke mode gets the base class fill; other modes get null, which drawScoreValues
		// treats as plain text.
		return getScoreMode() == SCORE_MODE_STROKE ? super.defineScoreFillPaint(score, par) : null;
	}

    /**
     * Always returns nine slots. The first card copies up to nine results from the start; other
     * cards copy up to nine from index 9. For example, 12 results fill slots 0–2 from entries 9–11
     * and leave the rest null, and nine or fewer leave every slot null.
     */
    public GameResult[] getScoreCardResults(GameResult[] gameResults) {
    	GameResult[] ret;
    	if (getId() == ScoreCardScreen.SCORE_CARD_FIRST) {
    		ret = new GameResult[9];
    		System.arraycopy(gameResults, 0, ret, 0, Math.min(gameResults.length, ret.length));
    	} else {
    		ret = new GameResult[9];
    		int len = gameResults.length - ret.length;
    		if (len > 0) {
    			System.arraycopy(gameResults, ret.length, ret, 0, Math.min(len, ret.length));
    		}
    	}
    	return ret;
    }
    
    /**
     * Null slots give 0.
     */
    public static int[] getScoreValues(GameResult[] gameResults) {
    	int[] ret = new int[gameResults.length];
    	for (int i = 0; i < ret.length; i++) {
    		ret[i] = getScoreValue(gameResults[i]);
    	}
    	return ret;
    }
    
    /**
     * c is subtracted from every slot, so null slots become -c.
     */
    public static int[] getRoundScoreValues(GameResult[] gameResults, int c) {
    	int[] ret = new int[gameResults.length];
    	for (int i = 0; i < ret.length; i++) {
    		ret[i] = getRoundScoreValue(gameResults[i]) - c;
    	}
    	return ret;
    }
    
	public static int getScoreMode() {
		return scoreMode;
	}

	public static void setScoreMode(int scoreMode) {
		MultiScoreCardView.scoreMode = scoreMode;
	}
	
	public static int getScoreType() {
		return scoreType;
	}

	public static void setScoreType(int scoreType) {
		MultiScoreCardView.scoreType = scoreType;
	}

	/**
	 * Null gives 0; otherwise GameResult computes the value for the shared static mode and type.
	 */
	public static int getScoreValue(GameResult gameResult) {
    	return (gameResult == null) ? 0 : gameResult.getScoreValue(getScoreMode(), getScoreType());
	}

	public static int getRoundScoreValue(GameResult gameResult) {
    	return (gameResult == null) ? 0 : gameResult.getRoundScoreValue(getScoreMode(), getScoreType());
	}

	@Override
	public String getScoreTitle() {
		// Stableford and stroke modes pick a net or gross title by type, putt mode has a single
		// title, and any other mode value falls back to the base class.
		return getScoreMode() == SCORE_MODE_STABLEFORD ? (getScoreType() == SCORE_TYPE_NET ? context.getString(R.string.net_stb) : context.getString(R.string.gross_stb)) :
			(getScoreMode() == SCORE_MODE_STROKE ? (getScoreType() == SCORE_TYPE_NET ? context.getString(R.string.net_score) : context.getString(R.string.gross_score)) : (getScoreMode() == SCORE_MODE_PUTT ? context.getString(R.string.putts_capital) : super.getScoreTitle()));
	}

	@Override
	public String getRoundScoreTitle() {
		return getScoreMode() == SCORE_MODE_PUTT ? context.getString(R.string.round_putts) : context.getString(R.string.round_score);
	}

	@Override
	public String getHcpTitle() {
		return context.getString(R.string.stroke_index);
	}

	protected int getScoreColor() {
		// White on the Stableford band, the hole_in_one colour in stroke mode, black in putt or
		// any other mode.
		return getScoreMode() == SCORE_MODE_STABLEFORD ? Color.WHITE : (getScoreMode() == SCORE_MODE_STROKE ? context.getResources().getColor(R.color.hole_in_one) : Color.BLACK);
	}

	@Override
	public String getTotalScoreValue() {
		// Stroke mode uses the base total for both types; Stableford takes the controller's net or
		// gross total for this card; any other mode uses the putt total.
		return getScoreMode() == SCORE_MODE_STROKE ? (getScoreType() == SCORE_TYPE_NET ?  super.getTotalScoreValue() : super.getTotalScoreValue()) :
			(getScoreMode() == SCORE_MODE_STABLEFORD ? (getScoreType() == SCORE_TYPE_NET ?  "" + controller.countNetSTBTotal(getId()) : "" + controller.countGrossSTBTotal(getId())) : "" + controller.countTotalPuttValue(getId()));
	}

	public boolean isFirstCard() {
		return getId() == ScoreCardScreen.SCORE_CARD_FIRST;
	}
}
