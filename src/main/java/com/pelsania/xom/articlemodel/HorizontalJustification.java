package com.pelsania.xom.articlemodel;

/**
 * Where content narrower than its frame sits horizontally.
 */
public enum HorizontalJustification
{
	LEFT,
	CENTER,
	RIGHT;

	/**
	 * Case-insensitive constant name; null or an unknown value gives {@code fallback}.
	 */
	public static HorizontalJustification fromString(String value, HorizontalJustification fallback)
	{
		// equalsIgnoreCase(null) is false, so null never matches; "left" and "Left" both give
		// LEFT.
		for (HorizontalJustification h : values())
			if (h.name().equalsIgnoreCase(value))
				return h;
		return fallback;
	}
}
