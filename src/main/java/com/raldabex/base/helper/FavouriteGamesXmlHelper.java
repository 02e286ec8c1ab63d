/*
 * Converts favourite courses to and from XML. writeFavouriteGamesListToXML serializes a list to a
 * string, and parseFavouriteGamesXML reads favourites.txt under the application's data storage
 * path back into objects. Each game is a favourite element wrapping one data element whose
 * countryId, courseId and courseName attributes hold its fields. Parsing creates a game at each
 * favourite start tag, fills it from the data tag through processData and adds it at the end tag,
 * so these events must come in that order.
 */
package com.raldabex.base.helper;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.model.hole.FavouriteGame;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * helper class, contains methods for saving a list of Favourite Games object into xml and
 * for parsing the data back into objects
 * */
public final class FavouriteGamesXmlHelper {

	/// defined tags for xml
	private static final String TAG_FAVOURITES = "favourites";
	private static final String TAG_FAVOURITE = "favourite";
	private static final String TAG_DATA = "data";

	/// defined attributes for xml
	private static final String ATTRIBUTE_COUNTRY_ID = "countryId";
	private static final String ATTRIBUTE_COURSE_ID = "courseId";
	private static final String ATTRIBUTE_COURSE_NAME = "courseName";

	private static final String TAG = FavouriteGamesXmlHelper.class.getSimpleName();


	/**
	 * Private constructor; the class offers only static methods.
	 */
	private FavouriteGamesXmlHelper() {/* empty implementation */}


	/**
	 * function used to write the favourite games list to an xml string
	 * @param favouriteGamesList list of Favourite game objects to store in xml format
	 * @return returns the string version of the xml, or an empty string on error
	 * */
	public static String writeFavouriteGamesListToXML(List<FavouriteGame> favouriteGamesList) {
		// using xml serializer to write to a string
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			xmlSerializer.setOutput(writer);
			xmlSerializer.startDocument("UTF-8", false);
			xmlSerializer.startTag("", TAG_FAVOURITES);

			// An empty list yields just an empty favourites element.
			for (FavouriteGame favouriteGame : favouriteGamesList) {
				xmlSerializer.startTag("", TAG_FAVOURITE);
				xmlSerializer.startTag("", TAG_DATA);

				xmlSerializer.attribute("", ATTRIBUTE_COUNTRY_ID, String.valueOf(favouriteGame.getCountryId()));
				xmlSerializer.attribute("", ATTRIBUTE_COURSE_ID, String.valueOf(favouriteGame.getCourseId()));
				xmlSerializer.attribute("", ATTRIBUTE_COURSE_NAME, favouriteGame.getCourseName());

				xmlSerializer.endTag("", TAG_DATA);
				xmlSerializer.endTag("", TAG_FAVOURITE);
			}

			xmlSerializer.endTag("", TAG_FAVOURITES);
			xmlSerializer.endDocument();
            
            // Returned only when every write succeeded; any exception falls through to the empty
            // string below.
            return writer.toString();
        } catch (Exception e) {
			Log.e(TAG, "error in writing favourite games to xml", e);
		}

		return "";
	}

	/**
	 * parse the list of favourite games from an xml file in the data storage path
	 * @param context the application context
	 * @return the favourite games list, parsed from the xml file
	 * */
	public static List<FavouriteGame> parseFavouriteGamesXML(Context context)
	{
		List<FavouriteGame> favouriteGames = new ArrayList<FavouriteGame>();
		XmlPullParser xmlPullParser = Xml.newPullParser();
		String dataPath = ((RaldabexApplication)context.getApplicationContext()).getDataStoragePath();
		// The file is read as XML despite its extension; if it does not exist, the empty list is
		// returned.
		File xmlFile = new File(dataPath, "favourites.txt");
		boolean xmlFileExists = xmlFile.exists();
		FavouriteGame favouriteGame = null;
		try {
			if (xmlFileExists) {
				FileInputStream inputStream = new FileInputStream(xmlFile);
				xmlPullParser.setInput(inputStream, "UTF-8");

				// next skips the start-of-document event, so the loop begins at the first element.
				int eventType = xmlPullParser.next();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (xmlPullParser.getEventType()) {
						case XmlPullParser.START_TAG:
							String tagName = xmlPullParser.getName();

							if (tagName.equalsIgnoreCase(TAG_FAVOURITE)) {
								favouriteGame = new FavouriteGame();
							} else if (tagName.equalsIgnoreCase(TAG_DATA)) {
								// A data tag before any favourite leaves favouriteGame null; the
								// resulting exception is caught below and ends parsing.
								processData(favouriteGame, xmlPullParser);
							}

							break;

						case XmlPullParser.END_TAG:
							if (xmlPullParser.getName().equals(TAG_FAVOURITE))
							{
								// A favourite without a data tag is added with whatever values a
								// new FavouriteGame holds.
								favouriteGames.add(favouriteGame);
							}

							break;
					}

					eventType = xmlPullParser.next();
				}
			}
		} catch(Exception e) {
			// Any failure, including a non-numeric id, stops parsing, and the games completed so
			// far are still returned.
			Log.e(TAG, "error in parsing xml file with favourites games", e);
		}

		return favouriteGames;
	}

	/**
	 * function used to process the attributes of a data tag
	 * @param favouriteGame the object where the data will be stored in
	 * @param xmlPullParser the xml parser used to parse the xml file
	 * */
	private static void processData(FavouriteGame favouriteGame, XmlPullParser xmlPullParser)
	{
		int attributeCount = xmlPullParser.getAttributeCount();

		// Attributes are matched by name, so their order does not matter and unknown names are
		// ignored; courseId is parsed as an int and countryId as a long.
		for (int i = 0; i < attributeCount; i++) {
			String attributeName = xmlPullParser.getAttributeName(i);
			String attributeValue = xmlPullParser.getAttributeValue(i);

			if (attributeName.equals(ATTRIBUTE_COURSE_ID)) {
				favouriteGame.setCourseId(Integer.parseInt(attributeValue));
			} else if (attributeName.equals(ATTRIBUTE_COURSE_NAME)) {
				favouriteGame.setCourseName(attributeValue);
			} else if (attributeName.equals(ATTRIBUTE_COUNTRY_ID)) {
				favouriteGame.setCountryId(Long.parseLong(attributeValue));
			}
		}
	}
}
