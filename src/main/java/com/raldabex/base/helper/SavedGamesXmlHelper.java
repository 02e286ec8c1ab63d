/*
 * Converts saved golf games to an XML string and rebuilds them from the saves.txt file in the
 * app's data storage path. Each save element holds one data element with the game attributes, then
 * a player element per player containing one hole element per hole, then one shot element per shot
 * id. The writer emits this nesting and the pull parser rebuilds it by keeping the current save,
 * player and their lists in local variables, attaching them when the matching end tag arrives.
 * Players are looked up by id through the application's service, so parsing needs the application
 * context to be a RaldabexApplication, and isPlayerSaved parses the whole file again on each call.
 */
package com.raldabex.base.helper;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.model.GameResult;
import com.raldabex.base.model.GolfPlayer;
import com.raldabex.base.model.PlayerResult;
import com.raldabex.base.model.SavedGame;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * This class helps writing a bundle of SavedGame objects to XML and reverse
 * 
 */
public final class SavedGamesXmlHelper {
	/**
	 * The same pattern is used for writing and for parsing, so dates are kept to the second; a
	 * stored value that does not match is logged and the game's date stays unset.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	
	private static final String ATTRIBUTE_SCORE_SYSTEM = "scoresystem";
	private static final String ATTRIBUTE_PLAYER_SSS = "sss";
	private static final String ATTRIBUTE_PLAYER_SLOPE = "slope";
	private static final String ATTRIBUTE_IS_CHECK_MISSING_INFO = "isCheckMissingInfo";
	private static final String ATTRIBUTE_AUTOSAVE = "autosave";
	private static final String TAG_PLAYER = "player";
	private static final String TAG_SHOT = "shot";
	private static final String TAG_HOLE = "hole";
	private static final String TAG_SAVES = "saves";
	private static final String TAG_SAVE = "save";
	private static final String TAG_DATA = "data";
	private static final String ATTRIBUTE_COUNTRY_ID = "countryId";
	private static final String ATTRIBUTE_PLAYER_ID = "playerId";
	private static final String ATTRIBUTE_SHOT_ID = "shotId";
	private static final String ATTRIBUTE_PLAYER_NAME = "name";
	private static final String ATTRIBUTE_HOLE_SCORE_VALUE = "scorevalue";
	private static final String ATTRIBUTE_VIRTUAL_INDEX = "scorevalue";
	private static final String ATTRIBUTE_HOLE_SCORE = "score";
	private static final String ATTRIBUTE_HOLE_PUTT = "putt";
	private static final String ATTRIBUTE_HOLE_GS_VALUE = "gsvalue";
	private static final String ATTRIBUTE_HOLE_PAR = "par";
	private static final String ATTRIBUTE_GAME_TYPE = "gameType";
	private static final String ATTRIBUTE_CURRENT_HOLE = "currentHole";
	private static final String ATTRIBUTE_COURSE_ID = "courseId";
	private static final String ATTRIBUTE_COURSE_NAME = "courseName";
	private static final String ATTRIBUTE_SAVE_DATE = "date";
	private static final String ATTRIBUTE_HCP = "hcp";
	
	private SavedGamesXmlHelper() {
		//utility class
	}
	
	/**
	 * On any exception the partly written output is discarded and an empty string is returned; an
	 * empty list still gives a document with an empty saves element.
	 */
	public static String writeSavedGamesToXml(List<SavedGame> savedGames) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		String namespace = "";
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", false);

			serializer.startTag(namespace, TAG_SAVES);
			for(SavedGame savedGame : savedGames) {
				serializer.startTag(namespace, TAG_SAVE);
				
				//saved game data
				serializer.startTag(namespace, TAG_DATA);
				serializer.attribute(namespace, ATTRIBUTE_COUNTRY_ID, String.valueOf(savedGame.getCountryId()));
				serializer.attribute(namespace, ATTRIBUTE_COURSE_ID, String.valueOf(savedGame.getCourseId()));
				serializer.attribute(namespace, ATTRIBUTE_COURSE_NAME, savedGame.getCourseName());
				serializer.attribute(namespace, ATTRIBUTE_CURRENT_HOLE, String.valueOf(savedGame.getCurrentHole()));
				serializer.attribute(namespace, ATTRIBUTE_SAVE_DATE, dateFormat.format(savedGame.getDate()));
				serializer.attribute(namespace, ATTRIBUTE_GAME_TYPE, String.valueOf(savedGame.getGameType()));
				serializer.attribute(namespace, ATTRIBUTE_IS_CHECK_MISSING_INFO, String.valueOf(savedGame.getIsCheckMissingInfo()));
				serializer.attribute(namespace, ATTRIBUTE_AUTOSAVE, String.valueOf(savedGame.isAutosave()));
				serializer.attribute(namespace, ATTRIBUTE_SCORE_SYSTEM, String.valueOf(savedGame.getScoreSystemCode()));
				serializer.endTag(namespace, TAG_DATA);
				
				//player result
				for(PlayerResult playerResult : savedGame.getPlayers()) {
					serializer.startTag(namespace, TAG_PLAYER);
					serializer.attribute(namespace, ATTRIBUTE_PLAYER_NAME, playerResult.getGolfPlayer().getName());
					serializer.attribute(namespace, ATTRIBUTE_PLAYER_ID, String.valueOf(playerResult.getGolfPlayer().getId()));
					serializer.attribute(namespace, ATTRIBUTE_HCP, String.valueOf(playerResult.getHcp()));
					serializer.attribute(namespace, ATTRIBUTE_VIRTUAL_INDEX, String.valueOf(playerResult.getVirtualIndex()));
					serializer.attribute(namespace, ATTRIBUTE_PLAYER_SSS, String.valueOf(playerResult.getGolfPlayer().getSss()));
					serializer.attribute(namespace, ATTRIBUTE_PLAYER_SLOPE, String.valueOf(playerResult.getGolfPlayer().getSlope()));
					
					//hole scores result
					for(GameResult gameResult : playerResult.getGameResults()){
						serializer.startTag(namespace, TAG_HOLE);
						serializer.attribute(namespace, ATTRIBUTE_HOLE_GS_VALUE, String.valueOf(gameResult.getGsValue()));
						serializer.attribute(namespace, ATTRIBUTE_HOLE_PAR, String.valueOf(gameResult.getPar()));
						// Scores and putts of zero or less are written as empty strings, which the
						// parser reads back as 0, so a score of -1 returns as 0.
						serializer.attribute(namespace, ATTRIBUTE_HOLE_SCORE, gameResult.getScore() <= 0 ? "" : String.valueOf(gameResult.getScore()));
						serializer.attribute(namespace, ATTRIBUTE_HOLE_PUTT, gameResult.getPutt() <= 0 ? "" : String.valueOf(gameResult.getPutt()));
						serializer.attribute(namespace, ATTRIBUTE_HOLE_SCORE_VALUE, gameResult.getScoreStr());
						serializer.endTag(namespace, TAG_HOLE);
					}
					
					serializer.endTag(namespace, TAG_PLAYER);
				}
				
				// Shot elements follow all player elements inside the same save.
				for(Long shotId : savedGame.getShotIds()){
					serializer.startTag(namespace, TAG_SHOT);
					serializer.attribute(namespace, ATTRIBUTE_SHOT_ID, shotId.toString());
					serializer.endTag(namespace, TAG_SHOT);
				}
				
				serializer.endTag(namespace, TAG_SAVE);
			}
			serializer.endTag(namespace, TAG_SAVES);
			serializer.endDocument();
			
			return writer.toString();
		} catch (Exception e) {
			Log.e("SavedGamesXmlHelper", "error in writing saved games to xml", e);
		}
		
		return "";
	}
	
	/**
	 * Reads saves.txt from the app's data storage path, so the application context must be a
	 * RaldabexApplication. A missing file gives an empty list. On any error, the saves whose end
	 * tag was already reached are still returned.
	 */
	public static List<SavedGame> parseSavedGames(Context rootContext) {
		List<SavedGame> savedGames = new ArrayList<SavedGame>();
		
		XmlPullParser parser = Xml.newPullParser();
		String storagePath = ((RaldabexApplication)rootContext.getApplicationContext()).getDataStoragePath();
		File file = new File(storagePath, "saves.txt");
		boolean fileExists = file.exists();
		
		SavedGame currentGame = null;
		List<PlayerResult> playerResultList = null;
		PlayerResult currentPlayerResult = null;
		List<GameResult> gameResultList = null;
		GameResult currentGameResult = null;
		List<Long> shotIds = null;
		
		try {
			if(fileExists) {
				FileInputStream is = new FileInputStream(file);
				parser.setInput(is, "UTF-8");
				// The first next() moves past the start of the document; inside the loop
				// getEventType returns the same event that was last stored in eventType.
				int eventType = parser.next();
				
				while(eventType != XmlPullParser.END_DOCUMENT) {
					switch(parser.getEventType()) {
						case XmlPullParser.START_TAG: {
							String tagName = parser.getName();
							// A save start tag creates a new game and fresh player and shot lists,
							// so nothing from the previous save carries over.
							if(tagName.equalsIgnoreCase(TAG_SAVE)) {
								currentGame = new SavedGame();
								playerResultList = new ArrayList<PlayerResult>();
								shotIds = new ArrayList<Long>();
							} else if(tagName.equalsIgnoreCase(TAG_DATA)) {
								// Relies on the data element being inside a save, since it fills
								// the game created by the most recent save start tag.
								processData(currentGame, parser);
							} else if(tagName.equalsIgnoreCase(TAG_PLAYER)) {
								currentPlayerResult = new PlayerResult();
								gameResultList = new ArrayList<GameResult>();
								// Each player gets a new hole list, and every hole element that
								// follows is added to the list of the most recently opened player.
								processPlayer(currentPlayerResult, parser, rootContext);
							} else if(tagName.equalsIgnoreCase(TAG_SHOT)) {
								shotIds.add(Long.parseLong(parser.getAttributeValue("", ATTRIBUTE_SHOT_ID)));
							} else if(tagName.equalsIgnoreCase(TAG_HOLE)) {
								currentGameResult = new GameResult();
								processGameResult(currentGameResult, parser);
								gameResultList.add(currentGameResult);
							}
							break;
						}
						
						case XmlPullParser.END_TAG: {
							String tagName = parser.getName();
							if(tagName.equalsIgnoreCase(TAG_PLAYER)) {
								// The collected holes become the player's results only when the
								// player element closes.
								currentPlayerResult.setGameResults(gameResultList.toArray(new GameResult[]{}));
								playerResultList.add(currentPlayerResult);
							} else if(tagName.equals(TAG_SAVE)) {
								currentGame.setPlayers(playerResultList);
								currentGame.setShotIds(shotIds);
								savedGames.add(currentGame);
							}
							break;
						}
					}
					
					eventType = parser.next();
				}
			}
		} catch (Exception e) {
			Log.e("SavedGamesXmlHelper", "error in parsing xml file with saved games", e);
		}

		return savedGames;
	}
	
	/**
	 * Attribute names are matched exactly; unknown attributes are skipped and missing ones leave
	 * the game's values as they were.
	 */
	private static void processData(SavedGame data, XmlPullParser parser) {
		int attrCount = parser.getAttributeCount();
		
		for(int i = 0; i < attrCount; i++) {
			String attributeName = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);

			if(attributeName.equals(ATTRIBUTE_COURSE_ID)) {
				data.setCourseId(Integer.parseInt(value));
			} else if(attributeName.equals(ATTRIBUTE_COURSE_NAME)) {
				data.setCourseName(value);
			} else if(attributeName.equals(ATTRIBUTE_CURRENT_HOLE)) {
				data.setCurrentHole(Integer.parseInt(value));
			} else if(attributeName.equals(ATTRIBUTE_SAVE_DATE)) {
				try {
					data.setDate(dateFormat.parse(value));
				} catch (ParseException e) {
					Log.e("SavedGamesXmlHelper", "error parsing string date to Date object");
				}
			} else if(attributeName.equals(ATTRIBUTE_COUNTRY_ID)) {
				data.setCountryId(Long.parseLong(value));
			} else if(attributeName.equals(ATTRIBUTE_GAME_TYPE)) {
				data.setGameType(Integer.parseInt(value));
			} else if(attributeName.equals(ATTRIBUTE_IS_CHECK_MISSING_INFO)) {
				data.setIsCheckMissingInfo(Boolean.parseBoolean(value));
			} else if(attributeName.equals(ATTRIBUTE_AUTOSAVE)) {
				data.setAutosave(Boolean.parseBoolean(value));
			} else if(attributeName.equals(ATTRIBUTE_SCORE_SYSTEM)) {
				data.setScoreSystemCode(Integer.parseInt(value));
			}
		}
	}
	
	/**
	 * The stored name is not read back; the player comes from the service lookup by id, and hcp
	 * and the other values are applied to the result.
	 */
	private static void processPlayer(PlayerResult playerResult, XmlPullParser parser, Context rootContext) {
		int attrCount = parser.getAttributeCount();
		
		for(int i = 0; i < attrCount; i++) {
			String attributeName = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			
			if(attributeName.equals(ATTRIBUTE_PLAYER_ID)) {
				long playerId = Long.parseLong(value);
				RaldabexApplication appContext = (RaldabexApplication)rootContext.getApplicationContext();
				GolfPlayer golfPlayer = appContext.getRaldabexService().getPlayerById(playerId, rootContext);
				playerResult.setGolfPlayer(golfPlayer);
			} else if(attributeName.equals(ATTRIBUTE_HCP)) {
				playerResult.setHcp(Float.parseFloat(value));
			} else if(attributeName.equals(ATTRIBUTE_VIRTUAL_INDEX)) {
				playerResult.setVirtualPlayerIndex(Float.parseFloat(value));
			}
			
			// sss and slope are stored on the player itself, so they need a resolved player
			if(playerResult.getGolfPlayer() != null) {
				if(attributeName.equals(ATTRIBUTE_PLAYER_SSS)) {
					playerResult.getGolfPlayer().setSss(Float.parseFloat(value));
				} else if(attributeName.equals(ATTRIBUTE_PLAYER_SLOPE)) { 
					playerResult.getGolfPlayer().setSlope(Integer.parseInt(value));
				} 
			}
		}
	}
	
	/**
	 * Empty numeric attributes become 0, which undoes the empty strings the writer uses for
	 * missing scores and putts; the score text is kept as stored.
	 */
	private static void processGameResult(GameResult gameResult, XmlPullParser parser) {
		int attrCount = parser.getAttributeCount();
		
		for(int i = 0; i < attrCount; i++) {
			String attributeName = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			
			if(attributeName.equals(ATTRIBUTE_HOLE_SCORE)) {
				if("".equals(value)) {
					gameResult.setScore(0);
				} else {
					gameResult.setScore(Integer.parseInt(value));
				}
			} else if(attributeName.equals(ATTRIBUTE_HOLE_PUTT)) {
				if("".equals(value)) {
					gameResult.setPutt(0);
				} else {
					gameResult.setPutt(Integer.parseInt(value));
				}
			} else if(attributeName.equals(ATTRIBUTE_HOLE_PAR)) {
				if("".equals(value)) {
					gameResult.setPar(0);
				} else {
					gameResult.setPar(Integer.parseInt(value));
				}
			} else if(attributeName.equals(ATTRIBUTE_HOLE_SCORE_VALUE)) {
				gameResult.setScoreStr(value);
			} else if(attributeName.equals(ATTRIBUTE_HOLE_GS_VALUE)) {
				if("".equals(value)) {
					gameResult.setGsValue(0);
				} else {
					gameResult.setGsValue(Integer.parseInt(value));
				}
			}
		}
	}

	/**
	 * Matches players by id, stops at the first match across all saves, and returns false when
	 * there are no saves or the file is missing.
	 */
	public static boolean isPlayerSaved(GolfPlayer player, Context ctx) {
		boolean isPlayerSaved = false;
		List<SavedGame> savedGames = parseSavedGames(ctx);
		outerLoop :
		for(SavedGame game : savedGames) {
			List<PlayerResult> playerResults = game.getPlayers();
			for(PlayerResult playerResult : playerResults) {
				if(playerResult.getGolfPlayer().getId() == player.getId()) {
					isPlayerSaved = true;
					break outerLoop;
				}
			}
		}
		
		return isPlayerSaved;
	}
}
