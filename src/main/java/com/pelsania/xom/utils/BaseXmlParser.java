package com.pelsania.xom.utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the app's XmlPullParser readers, with the static helpers they share.
 */
public class BaseXmlParser
{
	public BaseXmlParser()
	{
	}

	/**
	 * @return a non-namespace-aware parser reading the stream, before its first event
	 */
	public static XmlPullParser createParser(InputStream in) throws XmlPullParserException
	{
		XmlPullParser parser = PullParserFactory.getInstance().buildParser();
		// With namespace processing off, names keep their prefixes as written, for example
		// "dc:title".
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		// A null encoding lets the parser detect the encoding from the document.
		parser.setInput(in, null);
		return parser;
	}

	/**
	 * Skips the element whose start tag the parser is on, children included; ends on its end tag.
	 */
	public static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		if (parser.getEventType() != XmlPullParser.START_TAG)
		{
			throw new IllegalStateException("skipTag must start on a start tag");
		}
		// depth counts the open elements, starting with this one. For <a><b/></a> started on a:
		// b's start gives 2, b's end gives 1, and a's end gives 0.
		int depth = 1;
		while (depth != 0)
		{
			switch (parser.next())
			{
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
				case XmlPullParser.END_DOCUMENT:
					// A truncated document fails here rather than leaving the loop waiting for an
					// end tag that never comes.
					throw new XmlPullParserException("Unexpected end of document while skipping a tag");
				default:
					break;
			}
		}
	}

	/**
	 * Reads the text of the element whose start tag the parser is on. When the next event is text,
	 * returns it and moves to the next tag (the element's end tag for a leaf); otherwise returns ""
	 * and stays on the event reached (a child's start tag or the element's end tag). Never null;
	 * parse errors give "".
	 */
	public static String readXmlTextNoFail(XmlPullParser parser)
	{
		try
		{
			if (parser.next() == XmlPullParser.TEXT)
			{
				String text = parser.getText();
				// If nextTag throws, the text already read is dropped and "" is returned, with the
				// parser left past the text.
				parser.nextTag();
				return text != null ? text : "";
			}
		}
		catch (XmlPullParserException e)
		{
			// fall through
		}
		catch (IOException e)
		{
			// fall through
		}
		return "";
	}
}
