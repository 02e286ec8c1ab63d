/*
 * Builds an HTML score card page for a golf round and sends it as an email attachment. The
 * constructor takes the shared application data and the score system saved in preferences.
 * getScoreCardHtmlView writes a header and the first card's player name and handicaps, then hands
 * the body to the drawTotalScore and drawCard hooks. The private nine-hole renderers turn one
 * player's per-hole results into table markup, colouring each score cell with
 * getScoreColorBackgound. emailScoreCard builds the page, writes it to external storage, checks
 * that the file exists at the expected path and only then opens the mail.
 */
package com.raldabex.base.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.model.GameResult;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.PlayerResult;
import com.raldabex.base.model.ScoreSystem;
import com.raldabex.base.model.hole.Hole;
import com.raldabex.base.screens.scorecard.MultiScoreCardView;
import com.raldabex.base.utils.EmailUtils;
import com.raldabex.base.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EmailScoreCardHelper {
	
	/**
	 * Application-wide model taken from RaldabexApplication in the constructor; it supplies the
	 * selected course and is passed to isValidForNETCounting.
	 */
	private RaldabexData data;
	/**
	 * Used for every string resource and for file and preference access; it must be an Activity
	 * whose application object is a RaldabexApplication, or the cast in the constructor throws
	 * ClassCastException.
	 */
	protected Context context;
	/**
	 * Read once in the constructor, so a later change to the stored preference is not seen by an
	 * existing instance.
	 */
	protected ScoreSystem scoreSystem;
	
	/**
	 * The list given to the constructor, used as passed; getScoreCardHtmlView reads element 0 for
	 * the player header, so an empty list throws IndexOutOfBoundsException there.
	 */
	protected ArrayList<MultiScoreCardView> cards;
	
	/**
	 * Its single %s receives the localized caption string.
	 */
	private static final String SCORE_CARD_HEAD_FORMAT_STRING =
			"\t<head>\n" +
			"\t\t<title>%s</title>\n" +
			"\t</head>\n";
	
	/**
	 * Format args are 1 the caption, 2 the course name and 3 a Calendar printed as day/month/year.
	 * The width is written as &#37; rather than % so String.format does not read it as a
	 * conversion.
	 */
	private static final String SCORE_CARD_BODY_BEGIN =
		"<div><div>" +
		"<table style=\"width: 100&#37;;\">" +
		"<tr><td valign=\"top\" style=\"text-align:left;\">" +
		"<img alt=\"Raldabex\" src=\"http://www.golfscores.example/publics/images/logo.jpg\">" +
		"</td>" +
		"<td style=\"text-align:center;\">" +
		"<h1>%1$s</h1>" +
		"<h2>%2$s,</h2>" +
		"<h2>%3$td/%3$tm/%3$tY</h2>" +
		"</td>" +
		"<td valign=\"top\" style=\"text-align:right;\">" +
		"<img alt=\"Raldabex\" src=\"http://www.golfscores.example/publics/images/logo.jpg\">" +
		"</td>" +		
		"</tr>" +
		"</table>" +
		"</div> ";
	
	private static final String SCORE_CARD_BODY_END =
			"\t\t\t<hr/>\n" +
			"\t\t</div>\n" +
			"\t</body>\n";
	
	/**
	 * Has no format specifiers, so passing it through String.format with no arguments returns it
	 * unchanged.
	 */
	private static final String PLAYER_SCORE_CARD_BEGIN =
			"\t\t\t<hr/>\n";

			
	//name
	private static final String PLAYER_SCORE_CARD_NAME = 
			"\t\t\t<div style=\"text-align: left; float: left;\">\n" +
			"\t\t\t\t<h2>%s</h2>\n" +
			"\t\t\t</div>\n";
	
	/**
	 * Together with PLAYER_virtual_hcp it forms one h3: this part opens the div and h3 and ends
	 * with a br after the current index, and the next part closes both. They must be appended in
	 * that order and as a pair to keep the markup balanced.
	 */
	private static final String PLAYER_SCORE_CARD_CURRENT_INDEX =
			"\t\t\t<div style=\"text-align: right;\">\n" +
			"\t\t\t\t<h3>%s<br>"; //current index
	/**
	 * Its %s receives either the formatted virtual index or the label followed by " -".
	 */
	private static final String PLAYER_virtual_hcp = 
			"%s</h3>\n" +
			"\t\t\t</div>\n"; //virtual index (if applicable) else -
	
	//table
	private static final String PLAYER_SCORE_CARD_TABLE_BEGIN =		
			"\t\t\t<div>\n" +
			"\t\t\t<table width=\"650px\" style=\"text-align: center; margin-left: auto; margin-right: auto; font-size: 16px; color: black; font-weight: bold\" border=\"0\"; cellpadding=\"0\" cellspacing=\"10\">\n";

	//stroke
	private static final String PLAYER_SCORE_CARD_STROKE_BEGIN =		
			"\t\t\t\t\t\t\t<table bgcolor=\"#1f3a66\" border=\"0\" cellpadding=\"2\" cellspacing=\"1\" style=\"text-align: center; font-size: 14px; font-weight: bold\">\n";

	/**
	 * The stroke templates below are filled row by row: first the hole numbers, then par,
	 * handicap, score and putts. Each BEGIN template writes the row label, and each END template
	 * writes the last cell.
	 */
	private static final String PLAYER_SCORE_CARD_STROKE_CAPTION = 
			"\t\t\t\t\t\t\t\t<caption><b><u>%s</u></b></caption>\n";
	/**
	 * The doubled %% comes out of String.format as a single literal % in the width attribute.
	 */
	private static final String PLAYER_SCORE_CARD_STROKE_FIRST_LINE_BEGIN = 
			"\t\t\t\t\t\t\t\t<tr bgcolor=\"#81A7D6\"><td width=\"26%%\" height=\"22\" style=\"padding:0px 10px; text-align: left\">%s</td>";
	private static final String PLAYER_SCORE_CARD_STROKE_FIRST_LINE_END = "<td width=\"13%%\">%s</td></tr>\n";
	private static final String PLAYER_SCORE_CARD_STROKE_SECOND_LINE_BEGIN = 
			"\t\t\t\t\t\t\t\t<tr bgcolor=\"#CCCCCC\"><td height=\"23\" style=\"padding:0px 10px; text-align: left\">%s</td>";
	/**
	 * The par total cell spans two rows, so it also covers the handicap row. That is why the
	 * third-row end template adds only the closing tag and no cell.
	 */
	private static final String PLAYER_SCORE_CARD_STROKE_SECOND_LINE_END = "<td valign=\"center\" rowspan=\"2\" bgcolor=\"FFFFFF\">%d</td></tr>\n";
	private static final String PLAYER_SCORE_CARD_STROKE_THIRD_LINE_BEGIN = 
			"\t\t\t\t\t\t\t\t<tr bgcolor=\"#FFFFFF\"><td height=\"23\" style=\"padding:0px 10px; text-align: left\">%s</td>";
	/**
	 * Has no format specifiers; when String.format gets an extra argument it ignores it.
	 */
	private static final String PLAYER_SCORE_CARD_STROKE_THIRD_LINE_END = "</tr>\n";
	private static final String PLAYER_SCORE_CARD_STROKE_FOURTH_LINE_BEGIN = 
			"\t\t\t\t\t\t\t\t<tr bgcolor=\"#FFFFFF\"><td height=\"23\" style=\"padding:0px 10px; text-align: left\">%s</td>";
	private static final String PLAYER_SCORE_CARD_STROKE_FOURTH_LINE_END = "<td>%s</td></tr>\n";
	private static final String PLAYER_SCORE_CARD_STROKE_FIFTH_LINE_BEGIN = 
			"\t\t\t\t\t\t\t\t<tr bgcolor=\"#FFFFFF\"><td height=\"23\" style=\"padding:0px 10px; text-align: left\">%s</td>";
	private static final String PLAYER_SCORE_CARD_STROKE_FIFTH_LINE_END = "<td>%d</td></tr>\n";
	private static final String PLAYER_SCORE_CARD_STROKE_END =
			"\t\t\t\t\t\t\t</table>\n";
	private static final String PLAYER_SCORE_CARD_TABLE_END =
			"\t\t\t</table>\n" +
			"\t\t\t</div>\n";

	//stableford
	private static final String PLAYER_SCORE_CARD_STABLE_BEGIN =
			"\t\t\t\t\t\t\t<table bgcolor=\"#1f3a66\" border=\"0\" cellpadding=\"2\" cellspacing=\"1\" style=\"text-align: center; font-size: 14px; font-weight: bold\">\n";
	private static final String PLAYER_SCORE_CARD_STABLEFORD_CAPTION =
			"\t\t\t\t\t\t\t\t<caption><b><u>%s</u></b></caption>\n";
	/**
	 * The stableford templates follow the same row pattern: hole numbers, handicap, gross, then a
	 * green net row with white text.
	 */
	private static final String PLAYER_SCORE_CARD_STABLEFORD_FIRTS_LINE_BEGIN = 
			"\t\t\t\t\t\t\t\t<tr bgcolor=\"#81A7D6\"><td width=\"26%%\" height=\"22\" style=\"padding:0px 10px; text-align: left\">%s</td>";
	private static final String PLAYER_SCORE_CARD_STABLEFORD_FIRTS_LINE_END = "<td width=\"13%%\">%s</td></tr>\n";
	private static final String PLAYER_SCORE_CARD_STABLEFORD_SECOND_LINE_BEGIN = 
			"\t\t\t\t\t\t\t\t<tr bgcolor=\"#CCCCCC\"><td height=\"22\" style=\"padding:0px 10px; text-align: left\">%s</td>";
	/**
	 * Its %d receives the handicap total, which stablefordToHtml passes as the constant 18.
	 */
	private static final String PLAYER_SCORE_CARD_STABLEFORD_SECOND_LINE_END = "<td>%d</td></tr>\n";	
	private static final String PLAYER_SCORE_CARD_STABLEFORD_THIRD_LINE_BEGIN = 
			"\t\t\t\t\t\t\t\t<tr bgcolor=\"#FFFFFF\"><td height=\"35\" style=\"padding:0px 10px; text-align: left\">%s</td>";
	/**
	 * Its %d receives the gross sum of the nine holes.
	 */
	private static final String PLAYER_SCORE_CARD_STABLEFORD_THIRD_LINE_END = "<td>%d</td></tr>\n";
	private static final String PLAYER_SCORE_CARD_STABLEFORD_FOURTH_LINE_BEGIN = 
			"\t\t\t\t\t\t\t\t<tr bgcolor=\"#118114\"><td height=\"35\" style=\"padding:0px 10px; text-align: left; color: white;\">%s</td>";
	/**
	 * Uses %s rather than %d so the caller can pass either the net sum or the "-" placeholder.
	 */
	private static final String PLAYER_SCORE_CARD_STABLEFORD_FOURTH_LINE_END = "<td style=\"color: white;\">%s</td></tr>\n";
	
	private static final String PLAYER_SCORE_CARD_STABLE_END =
			"\t\t\t\t\t\t\t</table>\n";
	
	//html utils
	private static final String PLAYER_SCORE_CARD_GREEN_CUE = 
			"\t\t\t\t\t\t<td bgcolor=\"#118114\" height=\"30\" align=\"left\" style=\"padding:0px 10px; color: white;\">%s</td>\n";
	private static final String PLAYER_SCORE_CARD_BLUE_CUE = 
			"\t\t\t\t\t\t<td bgcolor=\"#0000FF\" height=\"30\" align=\"left\" style=\"padding:0px 10px; color: white;\">%s</td>\n";

	
	private static final String PLAYER_STABLEFORD_CAPTION = 
			"<td bgcolor=\"white\" style=\"color:black; align:center;\"><b><u>%s</u></b></td>\n";
	private static final String PLAYER_STROKE_CAPTION =
			"\t\t\t\t\t\t<td bgcolor=\"white\" style=\"color:black; align:center;\"><b><u>%s</u></b></td>";	
	
	// score cell templates, indexed by the result relative to par
	private static final String[] SCORE_COLORS = {
		"<td bgcolor=\"#FFFFFF\"><font color=\"#DE9900\">%d</font></td>",
		"<td bgcolor=\"#00ACCB\"><font color=\"#FFFFFF\">%d</font></td>",
		"<td bgcolor=\"#FF8100\"><font color=\"#FFFFFF\">%d</font></td>",
		"<td bgcolor=\"#ED000B\"><font color=\"#FFFFFF\">%d</font></td>",
		"<td bgcolor=\"#4DC716\"><font color=\"#FFFFFF\">%d</font></td>",
		"<td bgcolor=\"#000000\"><font color=\"#FFFFFF\">%d</font></td>",
		"<td bgcolor=\"#000000\"><font color=\"#FFFFFF\">%d</font></td>",
		"<td bgcolor=\"#000000\"><font color=\"#FFFFFF\">%d</font></td>",
		"<td bgcolor=\"#000000\"><font color=\"#FFFFFF\">%d</font></td>",
		"<td bgcolor=\"#000000\"><font color=\"#FFFFFF\">%d</font></td>",
		"<td bgcolor=\"#000000\"><font color=\"#FFFFFF\">%d</font></td>",
		"<td bgcolor=\"#000000\"><font color=\"#FFFFFF\">%d</font></td>",
		"<td bgcolor=\"#000000\"><font color=\"#FFFFFF\">%d</font></td>",
		"<td bgcolor=\"#000000\"><font color=\"#FFFFFF\">%d</font></td>",
		"<td bgcolor=\"#000000\"><font color=\"#FFFFFF\">%d</font></td>",
		"<td bgcolor=\"#000000\"><font color=\"#FFFFFF\">%d</font></td>",
		"<td bgcolor=\"#000000\"><font color=\"#FFFFFF\">%d</font></td>",
		"<td bgcolor=\"#000000\"><font color=\"#FFFFFF\">%d</font></td>",
		"<td bgcolor=\"#000000\"><font color=\"#FFFFFF\">%d</font></td>",
		"<td bgcolor=\"#000000\"><font color=\"#FFFFFF\">%d</font></td>"
	};
	
	/**
	 * Takes the cards list by reference and reads the score system immediately, so preferences
	 * must already hold the wanted value when the helper is created.
	 */
	public EmailScoreCardHelper(Activity context, ArrayList<MultiScoreCardView> scoreCards){
		this.context = context;
		RaldabexApplication app = (RaldabexApplication) context.getApplicationContext();
		data = app.getRaldabexData();
		cards = scoreCards;
		
		SharedPreferences pref = context.getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
		// When the key is missing, the EGA code is used as the default, so a fresh install behaves
		// as EGA.
		scoreSystem = ScoreSystem.fromCode(pref.getInt(context.getString(R.string.score_system), ScoreSystem.EGA.getCode()));
		
	}
	
	/**
	 * Builds the full page in a single StringBuilder. The header shows the caption, course name
	 * and today's date, and only the first card's player appears in the name and index block.
	 * After that come the drawTotalScore output for the first card and the drawCard output for
	 * every card, in list order.
	 */
	public String getScoreCardHtmlView(){
		StringBuilder builder = new StringBuilder();
		builder.append("<html>");
		builder.append(String.format(SCORE_CARD_HEAD_FORMAT_STRING, context.getString(R.string.score_card_html_caption)));
		
		
		// A missing course does not stop the page: the literal "error" is shown in place of the
		// course name.
		GolfCourse golfCourse = data.getSelectedGolfCourse();

		// The same Calendar is used by all three %3$t conversions, so the date prints as
		// day/month/four-digit year, for example 07/03/2021.
		builder.append(String.format(SCORE_CARD_BODY_BEGIN, 
				context.getString(R.string.score_card_html_caption),
				(golfCourse != null) ? golfCourse.getName() : "error",
				Calendar.getInstance()
				));
		
		
		PlayerResult playerResult;
			// Only the first card is read here, so with several cards the header names just that
			// player.
			playerResult = cards.get(0).getPlayerResult();
			builder.append(String.format(PLAYER_SCORE_CARD_BEGIN));
			
			
				//name
			builder.append(String.format(PLAYER_SCORE_CARD_NAME, playerResult.getGolfPlayer().getName()));

			//index
			builder.append(String.format(PLAYER_SCORE_CARD_CURRENT_INDEX, String.format(context.getString(R.string.current_hcp) + " %.1f", playerResult.getGolfPlayer().getIndex())));
			// A virtual index is printed only when the score system is EGA and the player
			// qualifies for net counting. Every other case prints the label with " -", so the h3
			// is always closed.
			if(ScoreSystem.EGA.equals(scoreSystem)){
				if(playerResult.getGolfPlayer().isValidForNETCounting(data, scoreSystem)){
					builder.append(String.format(PLAYER_virtual_hcp,  String.format(context.getString(R.string.virtual_hcp) + " %.1f", playerResult.getVirtualIndex())));
				} else {
					builder.append(String.format(PLAYER_virtual_hcp,  context.getString(R.string.virtual_hcp) + " -"));
				}
			} else {
					builder.append(String.format(PLAYER_virtual_hcp,  context.getString(R.string.virtual_hcp) + " -"));
			}
			//table			
			builder.append(String.format(PLAYER_SCORE_CARD_TABLE_BEGIN));
			
			builder.append("\t\t\t\t\t<tr>\n");

			builder.append("\t\t\t\t\t<tr>\n");
			builder.append("\t\t\t\t\t</tr>\n");
			builder.append(String.format(PLAYER_SCORE_CARD_TABLE_END));
				
			

			// Appended directly rather than formatted, so the single % here is written as is.
			builder.append("<div style='width: 100%;'><div style='width:600px; margin: 0 auto;'>");
			// The total block is drawn from the first card only, before the loop, which then draws
			// every card, the first one included.
			builder.append(drawTotalScore(cards.get(0)));
			for(MultiScoreCardView card : cards){
				builder.append(drawCard(card));
			}
			
			builder.append("</div></div>");
		return builder.toString();
		
	}
	/**
	 * Hook that returns no markup here; a subclass overrides it to put a summary block ahead of
	 * the cards.
	 */
	protected String drawTotalScore(MultiScoreCardView card){
		return "";
	}
	/**
	 * Called once for each card in list order; here it adds nothing.
	 */
	protected String drawCard(MultiScoreCardView card){
		return "";
	}
	
	/**
	 * Renders the nine holes that start at the zero-based index firstHole as a stableford table. A
	 * firstHole above 9 fails the guard and returns an empty builder. The arrays have ten slots,
	 * and slot 9 holds the running total. Holes past the end of the course keep zero values and
	 * show blank cells, so a nine-hole course shown from index 0 fills one complete table.
	 */
	private StringBuilder stablefordToHtml(int firstHole, PlayerResult playerResult){
		StringBuilder builder = new StringBuilder();
		GolfCourse golfCourse = data.getSelectedGolfCourse();
		
		if(null == golfCourse){
			// Unlike the stroke renderers, this message is fixed English text and not a localized
			// resource.
			builder.append("ERROR: golf course not selected");
		} else {
			List<Hole> holes = golfCourse.getHoles();

			// Indexed by the same position as holes, so it must contain at least holes.size()
			// entries.
			GameResult[] gameResults = playerResult.getGameResults();
			if(firstHole + 9 <= 18){
				int[] hcp = new int[9];
				int[] brut = new int[10];
				int[] net = new int[10];
				int[] gs = new int[9];
				int i = 0;
				while(i < 9){
					if(firstHole + i < holes.size()){
						hcp[i] = holes.get(firstHole + i).getHcp();
						brut[i] = gameResults[firstHole + i].getGrossValue();
						net[i] = gameResults[firstHole + i].getNetValue();
						gs[i] = gameResults[firstHole + i].getGsValue();
						// A gross or net value of -1 means nothing was entered; it is left out of
						// the sum and later shown as a blank cell.
						if(-1 != brut[i]){
							brut[9] += brut[i];
						}
						if(-1 != net[i]){
							net[9] += net[i];
						}
					}
					i++;
				}				
				
				
				//draw table
				builder.append(String.format(PLAYER_SCORE_CARD_STABLE_BEGIN));
				String totalString;
				// The total column is labelled "total" for a course of nine holes or fewer.
				// Otherwise it reads "out" for the front nine and "in" for the back nine; for
				// example, firstHole 9 on an 18-hole course gives "in" for holes 10 to 18.
				if(holes.size() <= 9){
					totalString = context.getString(R.string.total);
				} else {
					if(firstHole < 9){
						totalString = context.getString(R.string.out);
					} else {
						totalString = context.getString(R.string.in);
					}
				}
				builder.append(String.format(PLAYER_SCORE_CARD_STABLEFORD_FIRTS_LINE_BEGIN, context.getString(R.string.hole)));
				for(i = 0; i < 9; i++){
					if(firstHole + i >= holes.size()){
						builder.append("<td width=\"6%%\"> </td>");
					} else {
						// Adds 1 to the zero-based index, so firstHole 9 prints hole numbers 10 to
						// 18.
						builder.append(String.format("<td width=\"6%%\">%d</td>", firstHole + i + 1));
					}
				}
				builder.append(String.format(PLAYER_SCORE_CARD_STABLEFORD_FIRTS_LINE_END, totalString));

				
				builder.append(String.format(PLAYER_SCORE_CARD_STABLEFORD_SECOND_LINE_BEGIN, context.getString(R.string.hcp)));
				for(i = 0; i < 9; i++){
					if(firstHole + i >= holes.size()){
						builder.append("<td> </td>");
					} else {
						builder.append(String.format("<td>%d</td>", hcp[i]));
					}
				}
				// The handicap total cell is the constant 18, not the sum of the row.
				builder.append(String.format(PLAYER_SCORE_CARD_STABLEFORD_SECOND_LINE_END, 18));
				
				
				builder.append(String.format(PLAYER_SCORE_CARD_STABLEFORD_THIRD_LINE_BEGIN, context.getString(R.string.gross)));
				for(i = 0; i < 9; i++){
					if(-1 != brut[i] && firstHole + i < holes.size()){
						builder.append(String.format("<td>%d</td>", brut[i]));
					} else {
						builder.append("<td> </td>");
					}
				}
				builder.append(String.format(PLAYER_SCORE_CARD_STABLEFORD_THIRD_LINE_END, brut[9]));
			
				
				// Decides the whole net row at once: when the player does not qualify, every hole
				// cell and the total show "-".
				boolean isValidForNETCounting = playerResult.getGolfPlayer().isValidForNETCounting(data, scoreSystem);
				builder.append(String.format(PLAYER_SCORE_CARD_STABLEFORD_FOURTH_LINE_BEGIN, context.getString(R.string.net)));
				for(i = 0; i != 9; i++){
					if(!isValidForNETCounting){
						builder.append(String.format("<td><span style=\"color: white; display: block; position: relative;\">-</span></td>"));
					} else {
						String g = "";
						// The number of strokes received on the hole is shown as 0, 1 or 2 prime
						// marks; any other value, including 3 or a negative number, shows three.
						if(0 == gs[i]){
							g = "";
						} else if (1 == gs[i]){
							g = "'";
						} else if (2 == gs[i]){
							g = "''";
						} else {
							g = "'''";
						}
					// The prime marks sit in an absolutely positioned inner span above and to the
					// right of the net value. A missing value, or a hole past the course end,
					// becomes &nbsp;, which keeps the cell height.
					builder.append(String.format("<td><span style=\"color: white; display: block; position: relative;\">%s<span style=\"position: absolute;top: -0.7em;right: -0.1em;\">%s</span></span></td>",
							(-1 != net[i] && firstHole + i < holes.size()) ? net[i] + "" : "&nbsp;",
							g
						));
					}
				}
				builder.append(String.format(PLAYER_SCORE_CARD_STABLEFORD_FOURTH_LINE_END, (isValidForNETCounting) ? net[9] : "-"));

				builder.append(String.format(PLAYER_SCORE_CARD_STABLE_END));
				
			}
		}
		return builder;
	}
	
	/**
	 * Renders one nine-hole stroke-play table for the holes starting at zero-based firstHole: hole
	 * numbers, par, handicap, coloured scores and putts. As in the stableford version, a firstHole
	 * above 9 returns an empty builder, and a missing course returns a localized error text in
	 * place of the table.
	 */
	private StringBuilder strokeToHtml(int firstHole, PlayerResult playerResult){
		StringBuilder builder = new StringBuilder();
		GolfCourse golfCourse = data.getSelectedGolfCourse();
		
		if(null == golfCourse){
			builder.append(context.getString(R.string.error));			
			builder.append("! ");		
			builder.append(context.getString(R.string.err_gc_not_sel));	
		} else {
			List<Hole> holes = golfCourse.getHoles();
			
			GameResult[] gameResults = playerResult.getGameResults();
			if(firstHole + 9 <= 18){
			
			int[] score = new int[9];
			int[] putt = new int[10];					
			int[] par = new int[10];
			int[] hcp = new int[9];
			int totalScore = 0;
			int totalScoreDiff = 0;
			
			//copy the results of the nine holes into arrays
				
			int i = 0;
			int totalPar = 0;
			while(i < 9){
				if(firstHole + i < holes.size()){
					par[i] = holes.get(firstHole + i).getPar();
					hcp[i] = holes.get(firstHole + i).getHcp();
					
					score[i] = gameResults[firstHole + i].getScore();
					putt[i] = gameResults[firstHole + i].getPutt();
					
					// The putt total adds every hole inside the course range, whether or not a
					// score was entered, while the score total below adds only holes that show a
					// value.
					putt[9] += putt[i];
					totalPar += par[i];
				}
				i++;
			}
			par[9] = totalPar;
			
			//draw table
			builder.append(String.format(PLAYER_SCORE_CARD_STABLE_BEGIN));
			String totalString;
			if(holes.size() <= 9){
				totalString = context.getResources().getString(R.string.total);
			} else {
				if(firstHole < 9){
					totalString = context.getString(R.string.out);
				} else {
					totalString = context.getString(R.string.in);
				}
			}
			builder.append(String.format(PLAYER_SCORE_CARD_STROKE_FIRST_LINE_BEGIN, context.getString(R.string.hole)));
			for(i = 0; i < 9; i++){
				if(firstHole + i >= holes.size()){
					builder.append("<td width=\"6%%\"> </td>");					
				} else {
					builder.append(String.format("<td width=\"6%%\">%d</td>", firstHole + i + 1));
				}
			}
			builder.append(String.format(PLAYER_SCORE_CARD_STROKE_FIRST_LINE_END, totalString));

			builder.append(String.format(PLAYER_SCORE_CARD_STROKE_SECOND_LINE_BEGIN, context.getString(R.string.par)));
			for(i = 0; i < 9; i++){
				if(firstHole + i >= holes.size()){
					builder.append("<td> </td>");
				} else {
					builder.append(String.format("<td>%d</td>", par[i]));
				}
			}
			builder.append(String.format(PLAYER_SCORE_CARD_STROKE_SECOND_LINE_END, par[9]));
			
			
			builder.append(String.format(PLAYER_SCORE_CARD_STROKE_THIRD_LINE_BEGIN, context.getString(R.string.hcp)));
			for(i = 0; i < 9; i++){
				if(firstHole + i >= holes.size()){
					builder.append("<td> </td>");
				} else {
					builder.append(String.format("<td>%d</td>", hcp[i]));
				}
			}
			builder.append(String.format(PLAYER_SCORE_CARD_STROKE_THIRD_LINE_END));
			
			
			builder.append(String.format(PLAYER_SCORE_CARD_STROKE_FOURTH_LINE_BEGIN, context.getString(R.string.score)));
			for(i = 0; i < 9; i++){
				// Order matters: a hole marked as not recorded shows X even if it holds a score. A
				// hole with both score and putts at zero counts as not played and gets a blank
				// white cell.
				if(firstHole + i < holes.size() && gameResults[firstHole + i].isResultNotRecorded()){
					builder.append("<td>X</td>");
					
				} else if(firstHole + i < holes.size() && (score[i] != 0 || putt[i] != 0)){
					builder.append(String.format(getScoreColorBackgound(par[i], score[i]), score[i]));
					totalScore += score[i];
					// The par difference adds up only holes with a shown score. For example, par
					// 4, 5 and 3 played in 5, 5 and 2 give a total of 12 and a difference of 0,
					// printed as "12(+0)" because %+d always writes the sign.
					totalScoreDiff += score[i] - par[i];
					
				} else {
					builder.append(String.format("<td bgcolor=\"white\"><font color=\"black\"> </font></td>"));

				}
			}
			// Closes the score row with its own cell and not a template, so the total and
			// difference share one cell.
			builder.append(String.format("<td>%s</td></tr>\n", String.format("%d(%+d)", totalScore, totalScoreDiff)));

			
			
			// The putts row reuses the fourth-row templates; the %s in the end template prints the
			// int total as a number.
			builder.append(String.format(PLAYER_SCORE_CARD_STROKE_FOURTH_LINE_BEGIN, context.getString(R.string.putts_capital)));
			for(i = 0; i < 9; i++){
				if(firstHole + i < holes.size() && gameResults[firstHole + i].isResultNotRecorded()){
					builder.append("<td>X</td>");
					
				} else if(firstHole + i < holes.size() && (score[i] != 0 || putt[i] != 0)){
					builder.append(String.format("<td>%d</td>", putt[i]));

				} else {
					builder.append(String.format("<td> </td>"));
				}
			}
			builder.append(String.format(PLAYER_SCORE_CARD_STROKE_FOURTH_LINE_END, putt[9]));

			builder.append(String.format(PLAYER_SCORE_CARD_STROKE_END));
			}
		} 
		return builder;
	}
	
	/**
	 * Produces the same table as strokeToHtml. The only change is that the putts row uses the
	 * third-row begin and fifth-row end templates, and their text matches the templates
	 * strokeToHtml uses, so the markup comes out the same.
	 */
	private StringBuilder ToHtml(int firstHole, PlayerResult playerResult){
		StringBuilder builder = new StringBuilder();
		GolfCourse golfCourse = data.getSelectedGolfCourse();
		
		if(null == golfCourse){
			builder.append(context.getString(R.string.error));			
			builder.append("! ");		
			builder.append(context.getString(R.string.err_gc_not_sel));	
		} else {
			List<Hole> holes = golfCourse.getHoles();
			
			GameResult[] gameResults = playerResult.getGameResults();
			if(firstHole + 9 <= 18){
			
			int[] score = new int[9];
			int[] putt = new int[10];					
			int[] par = new int[10];
			int[] hcp = new int[9];
			int totalScore = 0;
			int totalScoreDiff = 0;
			
			//copy the results of the nine holes into arrays
				
			int i = 0;
			int totalPar = 0;
			while(i < 9){
				if(firstHole + i < holes.size()){
					par[i] = holes.get(firstHole + i).getPar();
					hcp[i] = holes.get(firstHole + i).getHcp();
					
					score[i] = gameResults[firstHole + i].getScore();
					putt[i] = gameResults[firstHole + i].getPutt();
					
					putt[9] += putt[i];
					totalPar += par[i];
				}
				i++;
			}
			par[9] = totalPar;
			
			//draw table
			builder.append(String.format(PLAYER_SCORE_CARD_STABLE_BEGIN));
			String totalString;
			if(holes.size() <= 9){
				totalString = context.getResources().getString(R.string.total);
			} else {
				if(firstHole < 9){
					totalString = context.getString(R.string.out);
				} else {
					totalString = context.getString(R.string.in);
				}
			}
			builder.append(String.format(PLAYER_SCORE_CARD_STROKE_FIRST_LINE_BEGIN, context.getString(R.string.hole)));
			for(i = 0; i < 9; i++){
				if(firstHole + i >= holes.size()){
					builder.append("<td width=\"6%%\"> </td>");					
				} else {
					builder.append(String.format("<td width=\"6%%\">%d</td>", firstHole + i + 1));
				}
			}
			builder.append(String.format(PLAYER_SCORE_CARD_STROKE_FIRST_LINE_END, totalString));

			builder.append(String.format(PLAYER_SCORE_CARD_STROKE_SECOND_LINE_BEGIN, context.getString(R.string.par)));
			for(i = 0; i < 9; i++){
				if(firstHole + i >= holes.size()){
					builder.append("<td> </td>");
				} else {
					builder.append(String.format("<td>%d</td>", par[i]));
				}
			}
			builder.append(String.format(PLAYER_SCORE_CARD_STROKE_SECOND_LINE_END, par[9]));
			
			
			builder.append(String.format(PLAYER_SCORE_CARD_STROKE_THIRD_LINE_BEGIN, context.getString(R.string.hcp)));
			for(i = 0; i < 9; i++){
				if(firstHole + i >= holes.size()){
					builder.append("<td> </td>");
				} else {
					builder.append(String.format("<td>%d</td>", hcp[i]));
				}
			}
			builder.append(String.format(PLAYER_SCORE_CARD_STROKE_THIRD_LINE_END));
			
			
			builder.append(String.format(PLAYER_SCORE_CARD_STROKE_FOURTH_LINE_BEGIN, context.getString(R.string.score)));
			for(i = 0; i < 9; i++){
				if(firstHole + i < holes.size() && gameResults[firstHole + i].isResultNotRecorded()){
					builder.append("<td>X</td>");
					
				} else if(firstHole + i < holes.size() && (score[i] != 0 || putt[i] != 0)){
					builder.append(String.format(getScoreColorBackgound(par[i], score[i]), score[i]));
					totalScore += score[i];
					totalScoreDiff += score[i] - par[i];
					
				} else {
					builder.append(String.format("<td bgcolor=\"white\"><font color=\"black\"> </font></td>"));

				}
			}
			builder.append(String.format("<td>%s</td></tr>\n", String.format("%d(%+d)", totalScore, totalScoreDiff)));

			
			
			builder.append(String.format(PLAYER_SCORE_CARD_STROKE_THIRD_LINE_BEGIN, context.getString(R.string.putts_capital)));
			for(i = 0; i < 9; i++){
				if(firstHole + i < holes.size() && gameResults[firstHole + i].isResultNotRecorded()){
					builder.append("<td>X</td>");
					
				} else if(firstHole + i < holes.size() && (score[i] != 0 || putt[i] != 0)){
					builder.append(String.format("<td>%d</td>", putt[i]));

				} else {
					builder.append(String.format("<td> </td>"));
				}
			}
			// The %d here and the %s in strokeToHtml print the same digits for the putt total.
			builder.append(String.format(PLAYER_SCORE_CARD_STROKE_FIFTH_LINE_END, putt[9]));

			builder.append(String.format(PLAYER_SCORE_CARD_STROKE_END));
			}
		} 
		return builder;
	}
	/**
	 * Picks the cell template from par and score. Par 3 and par 4 have their own branches, and any
	 * other par is handled like par 5. Scores above 19 are cut to 19 so the index stays within the
	 * 20 entries. Examples: par 4 with 19 gives 5+19-5=19, par 5 with 19 gives 18, and par 3 with
	 * 10 gives min(11, 19)=11.
	 */
	private String getScoreColorBackgound(int par, int score){
		
		if(score > 19){
			score = 19;
		}

		
		int resultID = 0;
		if(3 == par){
			if(1 == score){
				resultID = 0;
			} else if(2 == score){
				resultID = 3;
			} else if(3 == score){
				resultID = 4;
			} else {
				// Over par on a par 3 starts at index 5 for a four; the min keeps the index within
				// the array.
				resultID = Math.min(5 + score - 4, SCORE_COLORS.length - 1);
			}
		} else if(4 == par){
			if(1 == score){
				resultID = 0;
			} else if (2 == score){
				resultID = 2;			
			} else if (3 == score){
				resultID = 3;	
			} else if (4 == score){
				resultID = 4;
			} else {
				// Index 5 for a bogey five, with each further stroke adding one.
				resultID = 5 + score - 5;
			}
		} else {
			if(1 == score){
				resultID = 0;
			} else if (2 == score){
				resultID = 1;			
			} else if (3 == score){
				resultID = 2;	
			} else if (4 == score){
				resultID = 3;	
			} else if (5 == score){
				resultID = 4;	
			} else {
				// For par 5 and any par that is not 3 or 4, a six maps to index 5, so index 4
				// always means a score equal to par.
				resultID = 5 + score - 6;
			}
		}
		return SCORE_COLORS[resultID];
		
	}
	
	/**
	 * Writes the page to scoreHtml.html and attaches it to an email with subject "Raldabex score
	 * card". Returns true only if the write succeeded and the file is found at the external
	 * storage root joined with rootExternal. The result says nothing about whether the mail was
	 * sent.
	 */
	public boolean emailScoreCard(){
		boolean retVal = false;
		String scoreCardHtmlView = getScoreCardHtmlView();
		// The returned flag is the only sign of a failed write; when it is false, no email is
		// attempted.
		boolean res = FileUtils.writeToSdCard("scoreHtml.html", scoreCardHtmlView, context);
		if(res){
			File sdDir = Environment.getExternalStorageDirectory();
			// Rebuilds the path where the file is expected, so it must match the location
			// FileUtils.writeToSdCard writes to; the exists check keeps a mismatch from being
			// reported as success.
			File file = new File(sdDir, FileUtils.rootExternal(context) + "/scoreHtml.html");
			if(file.exists()){
				// Passes null for the second and fourth arguments, and the fixed English subject
				// is not localized.
				EmailUtils.sendEmail(context, null, "Raldabex score card", null, file);
				retVal = true;
			}
		}
		return retVal;
	}
	
	/**
	 * Returns the value captured in the constructor, not the current preference.
	 */
	public ScoreSystem getScoreSystem(){
		return scoreSystem;
	}
	
}
