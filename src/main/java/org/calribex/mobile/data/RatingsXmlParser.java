/*
 * Reads an XML ratings list from a stream with a pull parser and returns the ratings sorted by
 * level. parse checks the ratings root. getRatingsHashMap reads each rating element into a map
 * keyed by its id attribute, through getRating and the per-field readers, and sortByLevel orders
 * the values. Unlike the channel parser, exceptions are not caught here and reach the caller after
 * the stream is closed.
 */
package org.calribex.mobile.data;

import android.app.Activity;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class RatingsXmlParser
{
	private static Activity ctx;
	private static final String NAMESPACE = null;

	// Parse and return the ratings
	public static ArrayList<Rating> parse(Activity context, InputStream in)
		throws XmlPullParserException, IOException
	{
		// The static field keeps the last Activity passed in and is shared by every call.
		ctx = context;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			return sortByLevel(getRatingsHashMap(parser).values());
		} finally {
			// Runs on success and on failure, so the stream is closed even when a parse error, or
			// a NumberFormatException from an id or level, propagates.
			in.close();
		}
	}

	private static Map<Integer, Rating> getRatingsHashMap(XmlPullParser parser)
		throws XmlPullParserException, IOException
	{
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "ratings");

		Map<Integer, Rating> ratings = new HashMap<Integer, Rating>();
		boolean isSetDone = false;

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getName().equals("rating")) {
				int ratingId = Integer.parseInt(parser.getAttributeValue(NAMESPACE, "id"));
				// A duplicate id overwrites the earlier rating.
				ratings.put(ratingId, getRating(parser, ratingId));
				if( !isSetDone && ratings.get(ratingId).isSet() )
					isSetDone = true;
				continue;
			}
			skipTag(parser);
		}

		return ratings;
	}

	private static Rating getRating(XmlPullParser parser, int id)
		throws XmlPullParserException, IOException
	{
		String name = "";
		// A rating without a level element gets level 0 and sorts before any positive level.
		int level = 0;
		boolean isSet = false;

		while (parser.next() != XmlPullParser.END_TAG) {
			String tag = parser.getName();

			if (tag.equals("name")) {
				name = getRatingData_Name(parser);
			} else if (tag.equals("level")) {
				level = getRatingData_Level(parser);
			} else if (tag.equals("parental")) {
				isSet = getRatingData_IsSet(parser);
			} else {
				skipTag(parser);
			}
		}

		return new Rating(id, level, name, isSet);
	}

	private static String getRatingData_Name(XmlPullParser parser)
		throws XmlPullParserException, IOException
	{
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "name");
		String name = getElementText(parser);
		parser.require(XmlPullParser.END_TAG, NAMESPACE, "name");
		return name;
	}

	private static int getRatingData_Level(XmlPullParser parser)
		throws XmlPullParserException, IOException
	{
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "level");
		int level = Integer.parseInt(getElementText(parser));
		parser.require(XmlPullParser.END_TAG, NAMESPACE, "level");
		return level;
	}

	private static boolean getRatingData_IsSet(XmlPullParser parser)
		throws XmlPullParserException, IOException
	{
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "parental");
		// Any text but exactly "0" marks the rating as set, and that includes an empty element.
		boolean isSet = !getElementText(parser).equals("0");
		parser.require(XmlPullParser.END_TAG, NAMESPACE, "parental");
		return isSet;
	}

	// Return the text stored in element e.g. <tag>text</tag>
	private static String getElementText(XmlPullParser parser)
			throws XmlPullParserException, IOException
	{
		String result = "";
		// For a leaf element the parser ends on its end tag, either through nextTag after text or
		// directly for an empty element, which the callers' END_TAG check relies on.
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	// Skip to the next tag at same or lower level
	private static void skipTag(XmlPullParser parser)
			throws XmlPullParserException, IOException
	{
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Tracks nesting so that nested children are skipped whole; depth reaches 0 only at the
		// matching end tag.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	private static ArrayList<Rating> sortByLevel(Collection<Rating> ratingCollection)
	{
		ArrayList<Rating> sortedRatingCollection = new ArrayList<Rating>(ratingCollection);

		Collections.sort( sortedRatingCollection, new Comparator<Rating>() {
			@Override
			public int compare(Rating rating1, Rating rating2) {
				// Sorts ascending by level: levels 3 and 1 give 2, so the level-1 rating comes
				// first. Equal levels keep the map's order because the sort is stable.
				return (rating1.getLevel() - rating2.getLevel());
				}
		} );
		return sortedRatingCollection;
	}
}
