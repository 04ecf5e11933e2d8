/*
 * Reads an XML channel list from a stream with a pull parser and returns the channels sorted by
 * channel number. parse sets up the parser and moves to the iptvChannels root.
 * getIptvChannelHashMap then reads each channel element into a map keyed by its id attribute,
 * through getIptvChannel and the per-field readers, and sortByNum orders the map's values. Any
 * exception during parsing makes parse return null, and the stream is closed either way.
 */
package org.calribex.mobile.data;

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

public abstract class IptvChannelXmlParser {
	/**
	 * With a null namespace, require does not check the namespace, which fits with namespace
	 * processing being turned off.
	 */
	private static final String NAMESPACE = null;

	// Parse and return the channels
	public static ArrayList<IptvChannel> parse(InputStream in)
			throws XmlPullParserException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			// Moves to the first start tag so the root check in getIptvChannelHashMap sees the
			// iptvChannels element.
			parser.nextTag();
			return sortByNum(getIptvChannelHashMap(parser).values());
		} catch (Exception exc) {
			return null;
		} finally {
			in.close();
		}
	}

	private static Map<Integer, IptvChannel> getIptvChannelHashMap(
			XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "iptvChannels");

		Map<Integer, IptvChannel> channels = new HashMap<Integer, IptvChannel>();

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getName().equals("channel")) {
				int channelId = Integer.parseInt(parser.getAttributeValue(
						NAMESPACE, "id"));
				// A later channel with the same id replaces the earlier one in the map.
				channels.put(channelId, getIptvChannel(parser, channelId));
				continue;
			}
			skipTag(parser);
		}

		return channels;
	}

	private static IptvChannel getIptvChannel(XmlPullParser parser,
			int channelId) throws XmlPullParserException, IOException {
		String title = "";
		String description = "";
		String thumbnail = "";
		// Fields whose element is absent keep these defaults: empty text, number 0 and unlocked.
		int channelNum = 0;
		boolean locked = false;

		while (parser.next() != XmlPullParser.END_TAG) {
			String tag = parser.getName();
			if (tag.equals("number")) {
				channelNum = getIptvChannelData_Number(parser);
			} else if (tag.equals("title")) {
				title = getIptvChannelData_Title(parser);
			} else if (tag.equals("description")) {
				description = getIptvChannelData_Description(parser);
			} else if (tag.equals("thumbnail")) {
				thumbnail = getIptvChannelData_Thumbnail(parser);
			} else if (tag.equals("parental")) {
				locked = getIptvChannelData_Locked(parser);
			} else {
				skipTag(parser);
			}
		}

		return new IptvChannel(channelId, channelNum, title, description,
				thumbnail, locked);
	}

	private static int getIptvChannelData_Number(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "number");
		int number = Integer.parseInt(getElementText(parser));
		parser.require(XmlPullParser.END_TAG, NAMESPACE, "number");
		return number;
	}

	private static String getIptvChannelData_Title(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "title");
		String title = getElementText(parser);
		parser.require(XmlPullParser.END_TAG, NAMESPACE, "title");
		return title;
	}

	private static String getIptvChannelData_Description(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "description");
		String descr = getElementText(parser);
		parser.require(XmlPullParser.END_TAG, NAMESPACE, "description");
		return descr;
	}

	private static String getIptvChannelData_Thumbnail(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "thumbnail");
		String thumbnail = getElementText(parser);
		parser.require(XmlPullParser.END_TAG, NAMESPACE, "thumbnail");
		return thumbnail;
	}

	private static boolean getIptvChannelData_Locked(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "parental");
		// Any text other than exactly "0" locks the channel, so an empty <parental/> gives "" and
		// counts as locked.
		boolean locked = !getElementText(parser).equals("0");
		parser.require(XmlPullParser.END_TAG, NAMESPACE, "parental");
		return locked;
	}

	// Return the text stored in element e.g. <tag>text</tag>
	private static String getElementText(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		String result = "";
		// For a leaf element the parser ends on its end tag: after text, nextTag moves there, and
		// for an empty element next() already lands on it, so the callers' END_TAG check holds.
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	// Skip to the next tag at same or lower level
	private static void skipTag(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Counts nesting from the current start tag; for <a><b/></a> the depth goes 1, 2, 1, 0 and
		// the loop stops on </a>.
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

	private static ArrayList<IptvChannel> sortByNum(
			Collection<IptvChannel> channelCollection) {

		ArrayList<IptvChannel> sortedChannelCollection = new ArrayList<IptvChannel>(
				channelCollection);

		Collections.sort(sortedChannelCollection,
				new Comparator<IptvChannel>() {
					@Override
					public int compare(IptvChannel lhs, IptvChannel rhs) {
						// Sorts ascending by channel number: numbers 5 and 2 give 3, placing 2
						// first. Channels with equal numbers keep the map's iteration order
						// because the sort is stable.
						return (lhs.getNum() - rhs.getNum());
					}
				});
		return sortedChannelCollection;
	}
}
