package com.pelsania.xom.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Centralized singleton used to get new instances of pull parsers
 *
 */
public class PullParserFactory {
	private static PullParserFactory _instance = null;

	private XmlPullParserFactory _xmlPullParserFactory = null;

	// Private constructor to require using singleton getter
	private PullParserFactory() {
		try {
			// Created once and reused by buildParser as the fallback source of parsers.
			_xmlPullParserFactory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException xmlPullParserException) {
			// Wrapped unchecked so callers of getInstance need no checked exception handling.
			throw new RuntimeException(xmlPullParserException);
		}
	}

	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public static synchronized PullParserFactory getInstance() {
		if (_instance == null) {
			_instance = new PullParserFactory();
		}

		return _instance;
	}

	/**
	 * Gets a new pull parser. Uses Xml.newPullParser() and falls back to XmlPullParserFactory.newPullParser()
	 * if that throws an AssertionError.
	 *
     */
	public XmlPullParser buildParser() {
        try {
            XmlPullParser parser = null;

            try {
                // Can throw AssertionError in some environments; that case is caught so the
                // fallback below runs.
                parser = Xml.newPullParser();
            } catch (AssertionError assertionError) {
                // ignored; the factory below is used instead
            }

            // Reached both when Xml failed and if it ever returned null.
            if (parser == null) {
                parser = _xmlPullParserFactory.newPullParser();
            }

            return parser;
        } catch (XmlPullParserException xmlPullParserException) {
            throw new RuntimeException(xmlPullParserException);
        }
    }
}
