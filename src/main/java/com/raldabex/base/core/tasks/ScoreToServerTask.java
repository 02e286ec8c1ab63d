/*
 * Uploads the current round as a JSON score card and turns the server's reply into shareable text.
 * execute stores the context. In the background, initialize copies app data, the selected score
 * system, flags and strings. getScoreCard then assembles course details plus one card per player,
 * and doPostRequest posts it. The response body is placed in a link by getTextBody, carried in a
 * Message from _handler, and sent by onPostExecute only on success.
 */
package com.raldabex.base.core.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.log.Loger;
import com.raldabex.base.model.Country;
import com.raldabex.base.model.GameResult;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.PlayerResult;
import com.raldabex.base.model.ScoreSystem;
import com.raldabex.base.utils.ScoreUtils;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreToServerTask extends DefaultTask {
	protected static final String REQUEST_URL = "https://www.golfscores.example/app/score-card?action=save&";
	protected static final String DISPLAY_URL = "https://www.golfscores.example/app/score-card?action=show&sc=";
	protected String tempPath;
	protected Context context;
	protected ScoreSystem scoreSystem;
	protected RaldabexData data;
	protected String clickScoreLinkStr;
	protected String informationOnStr;
	/**
	 * Sent as-is in the details object; netScoreSupported keeps 1 when there are no players.
	 */
	protected Integer isFullVersion = 0;
	protected Integer netScoreSupported = 1;
	
	@Override
	public void execute(Context context) {
		// Stored before super.execute starts the task, since initialize reads it on the background
		// thread.
		this.context = context;
		super.execute(context);
	}

	@Override
	public void execute(Context context, Handler handler) {
		this.context = context;
		super.execute(context, handler);
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		Object result = null;
		try {
			initialize();
			JSONObject scoreCard = getScoreCard();
			// Requires the two-argument execute: the Message is obtained from _handler, and
			// without one this step throws into the catch branch like any other failure.
			String guid = doPostRequest(scoreCard);
			result = _handler.obtainMessage(0, getTextBody(guid));
		} catch (Exception e) {
			// The flag makes DefaultTask show this fixed text in its alert and keeps onPostExecute
			// below from casting it to a Message.
			_isErrorHandled = true;
			logError("Exception in ScoreToServer.doInBackground: " + e.getMessage());
			result = "Score card sharing error";
		}
		return result;
	}

	/**
	 * Text is the link prompt, a blank line, the display link ending in guid, another blank line,
	 * then the information string followed by the site name.
	 */
	protected String getTextBody(String guid) {
		String result = DISPLAY_URL + guid;
		StringBuilder sb = new StringBuilder();
		sb.append(clickScoreLinkStr).append(" \n\n");
		sb.append(result);
		sb.append("\n\n ").append(informationOnStr).append(" www.golfscores.example");
		return sb.toString();
	}
	
	protected String getHtmlBody(String guid) {
		String result = DISPLAY_URL + guid;
		StringBuilder sb = new StringBuilder();
		sb.append("<html><head></head><body>");
		sb.append("<div style='padding-top:10px;'>");
		sb.append("Please click on the following link to see scores of the game </br>");
		sb.append("<a href = '").append(result).append("'>").append(result)	.append("</a>");
		sb.append("</div>");
		sb.append("<div style='padding-top:10px;'>");
		sb.append("Information on <a href='http://golfscores.example'>www.golfscores.example'</a></br>");
		sb.append("<img src='http://www.golfscores.example/publics/images/site_round_logo.png'/>");
		sb.append("</div>");
		sb.append("</body></html>");
		return sb.toString();
	}
	
	protected String doPostRequest(JSONObject jsonObject) throws ClientProtocolException, IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		ResponseHandler<String> resonseHandler = new BasicResponseHandler();
		HttpPost postMethod = new HttpPost(REQUEST_URL);
		// The JSON goes out as UTF-8 bytes; BasicResponseHandler returns the body as a String and
		// throws for a status of 300 or above, which lands in doInBackground's catch.
		postMethod.setEntity(new ByteArrayEntity(jsonObject.toString().getBytes("UTF8")));
		postMethod.setHeader("Content-Type", "application/json");
		String response = httpClient.execute(postMethod, resonseHandler);
		return response;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// super.onPostExecute has already dismissed the loading dialog; the cast holds because
		// only the success path stores a Message.
		if (_handler != null && result != null && !_isErrorHandled) {
			_handler.sendMessage((Message)result);
		}
	}

	protected void initialize() {
		data = ((RaldabexApplication)context.getApplicationContext()).getRaldabexData();
		tempPath = ((RaldabexApplication)context.getApplicationContext()).getDataStoragePath();
		scoreSystem = ScoreSystem.readSelected(context);
		// Net-score support is decided from the first player alone; with no players the default 1
		// stays.
		if (data.getPlayersResults().length > 0) {
			netScoreSupported = data.getPlayersResults()[0].getGolfPlayer().isValidForNETCounting(data, scoreSystem) ? 1 : 0;
		}
		// Lite builds report 0, others 1.
		isFullVersion = Loger.isLite(context) ? 0 : 1; 
		clickScoreLinkStr = context.getString(R.string.click_score_link);
		informationOnStr = context.getString(R.string.information_on);
		// Everything the background steps need is copied above, and the field is cleared here; no
		// later method in this class reads it.
		context = null;
	}
	
	protected JSONObject getScoreCard() throws Exception {
		JSONObject scoreCard = new JSONObject();
		scoreCard.put("details", getDetails());
		// Sends the default locale's full display name, not a language code.
		scoreCard.put("deviceLanguage", Locale.getDefault().getDisplayName());
		scoreCard.put("players", getPlayersCard());
		return scoreCard;
	}
	
	protected JSONObject getDetails() throws JSONException {
		GolfCourse golfCourse = data.getSelectedGolfCourse();
		JSONObject details = new JSONObject();
		// Ids go as strings; the date uses the default locale's date style, next to a raw
		// millisecond timestamp.
		details.put("countryID", String.valueOf(data.getSelectedCountry().getId()));
		details.put("countryName", data.getSelectedCountry().getName());
		details.put("courseID", String.valueOf(golfCourse.getId()));
		details.put("courseName", golfCourse.getName());
		details.put("fullCourse", isFullVersion);
		details.put("holeCount", data.getTotalHoles());
		details.put("netScoresSupported", netScoreSupported);
		details.put("scoreSystem", scoreSystem.toString());
		details.put("timestamp", System.currentTimeMillis());
		details.put("date", SimpleDateFormat.getDateInstance().format(new Date (System.currentTimeMillis())));
		return details;
	}
	
	protected JSONArray getPlayersCard() throws JSONException {
		JSONArray playersArray = new JSONArray();
		for (int i = 0; i < getPlayerResults().length; i++) {
			playersArray.put(getPlayerCard(getPlayerResults()[i]));
		}
		return playersArray;
	}

	protected JSONObject getPlayerCard(PlayerResult playerResult) throws JSONException {
		// Both updates run before any value is read, so the totals and per-hole values below come
		// after them.
		playerResult.updateEscScore(scoreSystem);
		playerResult.updateRoundScores();
		JSONObject card = new JSONObject();
		card.put("name", playerResult.getGolfPlayer().getName());
		card.put("isWoman", playerResult.getGolfPlayer().isLady() ? 1 : 0);
		card.put("teePosition", getTeeshotColor(playerResult));
		card.put("currentIndex", playerResult.getFormatedIndex());
		card.put("virtualIndex", playerResult.getFormatedVirtualIndex());
		card.put("slope", playerResult.getSlope());
		card.put("sss", playerResult.getSss());
		card.put("extraStrokes", getExtraStrokes(playerResult.getGameResults()));
		card.put("grossSTB", getGrossSTBCard(playerResult));
		card.put("grossStroke", getGrossStrokeCard(playerResult));
		card.put("netSTB", getNetSTBCard(playerResult));
		card.put("netStroke", getNetStrokeCard(playerResult));
		card.put("putts", getPuttCard(playerResult));
		card.put("pars", getParValues(playerResult.getGameResults()));
		card.put("strokeIndexes", getHcpValues(playerResult.getGameResults()));
		return card;
	}

	protected JSONArray getExtraStrokes(GameResult[] gameResults) throws JSONException {
		JSONArray extraStrokes = new JSONArray();
		for (int i = 0; i < gameResults.length; i++) {
			extraStrokes.put(gameResults[i].getGsValue());
		}
		return extraStrokes;
	}

	protected JSONObject getGrossSTBCard(PlayerResult playerResult) throws JSONException {
		JSONObject grossStbCard = createScoreCard(playerResult, 1, 1);
		return grossStbCard;
	}

	protected JSONObject getGrossStrokeCard(PlayerResult playerResult) throws JSONException {
		JSONObject grossStbCard = createScoreCard(playerResult, 0, 1);
		return grossStbCard;
	}

	protected JSONObject getNetSTBCard(PlayerResult playerResult) throws JSONException {
		JSONObject netStbCard = createScoreCard(playerResult, 1, 0);
		return netStbCard;
	}

	protected JSONObject getNetStrokeCard(PlayerResult playerResult) throws JSONException {
		JSONObject netStrokeCard = createScoreCard(playerResult, 0, 0);
		return netStrokeCard;
	}

	protected JSONObject getPuttCard(PlayerResult playerResult) throws JSONException {
		JSONObject puttCard = createScoreCard(playerResult, 2, 0);
		return puttCard;
	}

	/**
	 * The five card getters pass (scoreMode, scoreType) as gross STB (1,1), gross stroke (0,1),
	 * net STB (1,0), net stroke (0,0) and putts (2,0). Each card holds overall, in and out totals,
	 * round totals, par totals and per-hole arrays; only scoreMode 0 cards add per-hole colors.
	 */
	protected JSONObject createScoreCard(PlayerResult playerResult, int scoreMode, int scoreType) throws JSONException {
		JSONObject scoreCard = new JSONObject();
		scoreCard.put("total", ScoreUtils.formatScoreValue(playerResult.getTotalScore(scoreMode, scoreType)));
		scoreCard.put("totalIn", ScoreUtils.formatScoreValue(playerResult.getTotalScoreIn(scoreMode, scoreType)));
		scoreCard.put("totalOut", ScoreUtils.formatScoreValue(playerResult.getTotalScoreOut(scoreMode, scoreType)));
		scoreCard.put("totalRound", ScoreUtils.formatRoundScoreValue(playerResult.getTotalRoundScore(scoreMode, scoreType)));
		scoreCard.put("totalRoundIn", ScoreUtils.formatRoundScoreValue(playerResult.getTotalRoundScoreIn(scoreMode, scoreType)));
		scoreCard.put("totalRoundOut", ScoreUtils.formatRoundScoreValue(playerResult.getTotalRoundScoreOut(scoreMode, scoreType)));
		scoreCard.put("totalPar", playerResult.getTotalParValue(scoreMode, scoreType));
		scoreCard.put("totalInPar", playerResult.getTotalParIn(scoreMode, scoreType));
		scoreCard.put("totalOutPar", playerResult.getTotalParOut(scoreMode, scoreType));
		scoreCard.put("score", getScoreValues(playerResult.getGameResults(), scoreMode, scoreType));
		scoreCard.put("roundScore", getRoundScoreValues(playerResult, scoreMode, scoreType));
		if (scoreMode == 0) {
			scoreCard.put("colors", getScoreColors(playerResult.getGameResults(), scoreMode, scoreType));
		}
		return scoreCard;
	}

	protected JSONArray getScoreValues(GameResult[] gameResults, int scoreMode, int scoreType) {
		JSONArray scoreValues = new JSONArray();
		for (int i = 0; i < gameResults.length; i++) {
			putInArray(scoreValues, gameResults[i], String.valueOf(gameResults[i].getScoreValue(scoreMode, scoreType)));			
		}
		return scoreValues;
	}

	protected JSONArray getRoundScoreValues(PlayerResult playerResult, int scoreMode, int scoreType) {
		GameResult[] gameResults = playerResult.getGameResults();
		int totalRoundScoreOut = playerResult.getTotalRoundScoreOut(scoreMode, scoreType);
		JSONArray scoreValues = new JSONArray();
		for (int i = 0; i < gameResults.length; i++) {
			int value = gameResults[i].getRoundScoreValue(scoreMode, scoreType);
			GameResult result = gameResults[i];
			// From index 9 on, the out round total is subtracted: with an out total of 5, a round
			// value of 7 at index 12 becomes 2.
			if (i >= 9) {
				value -= totalRoundScoreOut;
			}
			putInArray(scoreValues, result, ScoreUtils.formatRoundScoreValue(value));
		}
		return scoreValues;
	}

	/**
	 * Holes without a value become empty strings, so every array keeps one entry per hole, aligned
	 * with pars and strokeIndexes.
	 */
	protected void putInArray(JSONArray scoreValues, GameResult gameResult, String value) {
		if (gameResult.hasValue()) {
			scoreValues.put(value);
		} else {
			scoreValues.put("");
		}
	}

	protected JSONArray getParValues(GameResult[] gameResults) {
		JSONArray parValues = new JSONArray();
		for (int i = 0; i < gameResults.length; i++) {
			parValues.put(gameResults[i].getPar());
		}
		return parValues;
	}

	protected JSONArray getHcpValues(GameResult[] gameResults) {
		JSONArray hcpValues = new JSONArray();
		for (int i = 0; i < gameResults.length; i++) {
			hcpValues.put(gameResults[i].getHcp());
		}
		return hcpValues;
	}

	protected Country getCountry() {
		return new Country();
	}

	protected PlayerResult[] getPlayerResults() {
		return data.getPlayersResults();
	}
	
	protected JSONArray getScoreColors(GameResult[] gameResults, int scoreMode, int scoreType) throws JSONException {
		JSONArray colors = new JSONArray();
		for (int i = 0; i < gameResults.length; i++) {
			putInArray(colors, gameResults[i], String.valueOf(getScoreColor(gameResults[i].getScoreValue(scoreMode, scoreType), gameResults[i].getPar())));
		}
		return colors;
	}

	/**
	 * A score of 0 or less, or of 1, gives 1 whatever the par. Otherwise par minus score picks the
	 * code: par 4 and score 5 give -1 and 7; par 4 and score 3 give 1 and 5; par 4 and score 9
	 * give -5 and the default 9.
	 */
	protected int getScoreColor(int score, int par) {
		if(score<=0||score==1) return 1;
			else {
				switch(par - score) {
					case -2: return 8; 
					case -1: return 7; 
					case  0: return 6; 
					case  1: return 5; 
					case  2: return 4; 
					case  3: return 3; 
					case  4: return 2; 
					default: return 9;
				}
		}
	}

	/**
	 * -1 maps to "100"; for lady players the value is sent unchanged, otherwise 12 is added, so 2
	 * becomes "14".
	 */
	protected String getTeeshotColor(PlayerResult playerResult) {
		return (playerResult.getTeeshotColor() == -1) ? 
				"100" : 
				playerResult.getGolfPlayer().isLady() ? 
						String.valueOf(playerResult.getTeeshotColor()) : 
						String.valueOf(playerResult.getTeeshotColor() + 12);
	}
}
