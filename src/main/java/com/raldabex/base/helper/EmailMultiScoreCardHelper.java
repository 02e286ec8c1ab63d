/*
 * Renders one nine-hole scorecard as HTML divs for an email, laid out as eleven side-by-side
 * columns of five stacked cells: a heading column, one column per hole and a totals column.
 * drawCard first loads the game results and the selected course. For each column it asks the
 * getRow methods for parallel lists of cell text, heights, colors and styles, which row turns into
 * floated divs. drawTotalScore builds a separate summary box.
 */
package com.raldabex.base.helper;

import android.app.Activity;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.model.GameResult;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.PlayerResult;
import com.raldabex.base.model.hole.Hole;
import com.raldabex.base.screens.scorecard.MultiScoreCardView;
import com.raldabex.base.utils.ScoreUtils;

import java.util.ArrayList;
import java.util.List;

public class EmailMultiScoreCardHelper extends EmailScoreCardHelper {
	/**
	 * Up to nine results indexed by column, with null entries shown as blank cells; set by
	 * initData, which must run before any getRow method.
	 */
	GameResult[] gameResults;
	GolfCourse selectedGolfCourse;
	PlayerResult playerResult;
		
	/**
	 * Widths add up to WIDTH: 120 for the heading, 9 × 40 for the holes and 120 for totals give
	 * 600.
	 */
	final int CELL_WIDTH = 40;
	final int CELL_HEIGHT = 20;
	final int TITLE_WIDTH = 120;
	final int TOTAL_WIDTH = 120;
	
	final int WIDTH = 600;
	final int HEIGHT = 100;
	
	final String TITLE_COLOR = "#9ac7e3";
	final String HCP_COLOR = "#c7c7c7";
	final String PAR_COLOR = "#c7c7c7";
	final String DEFAULT_COLOR = "#fefefe";
	
	public EmailMultiScoreCardHelper(Activity context,
			ArrayList<MultiScoreCardView> scoreCards) {
		super(context, scoreCards);
	} 
	
	protected void initData(MultiScoreCardView current) {
		gameResults = current.getScoreCardResults(current.getPlayerResult().getGameResults());
		selectedGolfCourse = ((RaldabexApplication)context.getApplicationContext()).getRaldabexData().getSelectedGolfCourse();		
	}	
	
	@Override
	protected String drawCard(MultiScoreCardView current) {
		
		initData(current);	
		
		StringBuilder b = new StringBuilder();				
				
		String body = div(WIDTH, HEIGHT, "white", "margin-top:20px; border: 1px solid black;");		
		b.append(body);
						
		// i = -1 is the heading column, 0 to 8 the holes and 9 the totals; every getRow method
		// branches on these ranges.
		for (int i=-1; i<10; i++){
			List<String> rowData = getRowData(current, i);		
			List<Integer> rowHeights = getRowHeights(current, i);
			List<String> rowColors = getRowColors(current, i);
			List<String> rowAttrs = getRowAttrs(current, i);
			int width = getRowWidth(current, i); 
			b.append(row(rowData, width, rowHeights, rowColors, rowAttrs));
		}
		
		b.append("</div>");
		b.append("<div style='clear: both;'></div>");
		return b.toString();
	}
	
	@Override
	protected String drawTotalScore(MultiScoreCardView current) {
		// A 160 by 60 floated box: a title naming the score system, then total and round score
		// side by side at half width each.
		String body = div(160, 60, "#efefef", "float: right;");
		String title = context.getString(R.string.total_score) + "(" + this.getScoreSystem().toString() + ")";		
		String header = "<div style='background: #aeaeae; color: black; width: 100%; text-align:center;'>" + title + "</div>";
		String footer = "<div style='text-align:center; width: 50%; font-size: 36px; font-weight: bold; color: black; float:left;'>" + current.getController().getTotalScore() + "</div>";
		String footer2 = "<div style='text-align:left; padding-top:12px; width: 50%; font-size: 24px; color: gray; float:left;'>" + current.getController().getTotalRoundScore() + "</div>";
		return body + header + "<div style='clear:both;'></div>" + footer + footer2 + "</div><div style='clear:both;'></div>";
	}

	/**
	 * The fourth entry styles the score cell: a fixed style in putt and Stableford modes,
	 * otherwise one derived from score against par for hole columns that have a result. Each value
	 * is placed after "background:", so it may append more CSS such as a text color.
	 */
	protected List<String> getRowColors(MultiScoreCardView current, int i) {
		List<String> ret = new ArrayList<String>();
		ret.add(TITLE_COLOR);
		ret.add(HCP_COLOR);
		ret.add(PAR_COLOR);
		if (MultiScoreCardView.getScoreMode() == MultiScoreCardView.SCORE_MODE_PUTT) {
			ret.add("#d2c2f1");
		} else if (MultiScoreCardView.getScoreMode() == MultiScoreCardView.SCORE_MODE_STABLEFORD) {
			ret.add("#1e8d21; color: white;");
		} else {
			if (i >=0 && i <= 8 && gameResults[i]!=null ) {
				GameResult gr = gameResults[i];
				if (gr != null) {
					ret.add(getScoreBackground(MultiScoreCardView.getScoreValue(gr), gr.getPar())); 
				} else {
					ret.add(DEFAULT_COLOR);
				}
			} else {
				ret.add(DEFAULT_COLOR);
			}
		}
		ret.add(DEFAULT_COLOR);

		return ret;
	}
	

	protected List<String> getRowAttrs(MultiScoreCardView current, int i) {
		List<String> ret = new ArrayList<String>();
		String holeNumberAttr;
		if (i>=0 && i <= 8) {
			holeNumberAttr = "text-align:center; font-weight: 200;"; 			
		} else {
			holeNumberAttr = "text-align:center;"; 
		}
		
		ret.add("text-align:center; border: 1px solid black;");
		ret.add("text-align:center; border: 1px solid black;");
		ret.add("text-align:center; border: 1px solid black;");
		ret.add(holeNumberAttr+" border: 1px solid black;");
		ret.add(holeNumberAttr+" border: 1px solid black;");

		return ret;
	}
	
	protected List<Integer> getRowHeights(MultiScoreCardView current, int i) {	
		List<Integer> ret = new ArrayList<Integer>();
		ret.add(CELL_HEIGHT);
		ret.add(CELL_HEIGHT);
		ret.add(CELL_HEIGHT);
		ret.add(CELL_HEIGHT);
		ret.add(CELL_HEIGHT);	
		return ret;
	}
	
	protected int getRowWidth(MultiScoreCardView current, int i) {
		if (i>=0 && i <= 8) {
			return CELL_WIDTH;
		} else {
			return TOTAL_WIDTH;
		}
	}
 
	/**
	 * Always returns five entries: hole, par, stroke index, score and round score, matching the
	 * five heights, colors and styles that row reads by the same index.
	 */
	protected List<String> getRowData(MultiScoreCardView current, int i) {		
		List<String> ret = new ArrayList<String>();
		if (i==-1) {
			ret.add(context.getString(R.string.hole));
			ret.add(context.getString(R.string.par));
			ret.add(context.getString(R.string.stroke_index));
			ret.add(current.getScoreTitle());
			ret.add(current.getRoundScoreTitle());
		} else if (i<9){
			GameResult gr = gameResults[i];
			if (gr!=null) {
				// getHoleNumber is 0-based, so column 0 shows 1 on the first card and 10 on the
				// second; the hole's handicap is looked up with the same 0-based index.
				ret.add(String.valueOf(getHoleNumber(current, i)+1));
				ret.add(String.valueOf(gr.getPar()));
				ret.add(String.valueOf(((Hole) selectedGolfCourse.getHoles().get( getHoleNumber(current, i))).getHcp()));								
			} else {
				ret.add(" ");
				ret.add(" ");
				ret.add(" ");
			}
			if (gr != null && gr.isNotRecorded() == false) {
				// In net scoring outside putt mode, gr.getGsValue() is shown as a superscript
				// beside the score.
				if (MultiScoreCardView.getScoreMode() != MultiScoreCardView.SCORE_MODE_PUTT && MultiScoreCardView.getScoreType() == MultiScoreCardView.SCORE_TYPE_NET) {
					ret.add(MultiScoreCardView.getScoreValue(gr)+"<sup>"+gr.getGsValue()+"</sup>");
				} else {
					ret.add(String.valueOf(MultiScoreCardView.getScoreValue(gr)));
				}
				ret.add(ScoreUtils.formatRoundScoreValue( MultiScoreCardView.getRoundScoreValue(gr)));
			} else {
				ret.add(" ");
				ret.add(" ");
			}
		} else {
			ret.add(current.isFirstCard()? context.getString(R.string.out): context.getString(R.string.in));
			ret.add(getTotalPar(current));
			ret.add("");
			ret.add(current.getTotalScoreValue());	
			ret.add(current.getTotalRoundScoreValue());
		}

		return ret;
	}
	
	protected String getTotalPar(MultiScoreCardView current) {
		return ""+current.getTotalPar();
	}
	
	protected int getHoleNumber(MultiScoreCardView current, int i) {
		return current.isFirstCard()? i:i+9;
	}
	
	/**
	 * Opens a floated column of the given width, appends one cell per data entry and closes it;
	 * heights, colors and attrs must be at least as long as data.
	 */
	protected String row(List<String> data, int width, List<Integer> heights, List<String> colors, List<String> attrs) {
		StringBuilder b = new StringBuilder();
		String row = divFloat(width, 100, "white", "");
		b.append(row);		
		for (int i=0; i < data.size(); i++) {
			String value = data.get(i);			
			b.append(divData(value, width, heights.get(i), colors.get(i), attrs.get(i)));			
		}
		b.append("</div>");
		return b.toString();
	}	
	
	protected String divData(String data, int width, int height, String bgColor, String styleAttr) {
		return div(width, height, bgColor, styleAttr)+data+"</div>";
	}
	
	/**
	 * Returns only the opening tag; callers append the closing tag, as divData and drawCard do.
	 */
	protected String div(int width, int height, String bgColor, String styleAttr) {
		String ret = "<div style='width:"+width+"px; height: "+height+"px; background: "+bgColor+";"+styleAttr+"'>";
		return ""+ret;
	}
	
	protected String divFloat(int width, int height, String bgColor, String styleAttr) {
		String ret = "<div style='float:left; width:"+width+"px; height: "+height+"px; background: "+bgColor+";"+styleAttr+"'>";
		return ""+ret;
	}

	/**
	 * Returns a CSS fragment for the score cell. A score of 1 or less gets the first style.
	 * Otherwise par, one over and further over each have a style, and 1, 2 or 3 under par get
	 * distinct ones; for example par 5 with score 3 gives par - score = 2, the second case. Larger
	 * gaps fall back to plain white.
	 */
	protected String getScoreBackground(int score, int par){
		if (score <= 1) {	
			return "white; color: #DE9900; font-weight: bold;";
		}
		if (score == 1) {
			return "white; color: black;";	
		} else if (score >= par) {					
			if (score == par) {
				return "#4DC716; color: white;"; 
			} else if (score - par == 1){				
				return "blue; color: white;";
			} else {
				return "black; color: white;";
			}
		} else {
			if (score != 1) {
				
				switch (par - score) {
				case 1: return "#ED000B; color: white;";
				case 2: return  "#FF8100; color: white;";
				case 3: return "#00ACCB; color: white;";			
				}
			}			

			return "white; color: black;";
	
		}
	}
	
}
