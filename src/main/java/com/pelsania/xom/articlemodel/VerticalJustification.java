package com.pelsania.xom.articlemodel;

/**
 * Where content shorter than its frame sits vertically.
 */
public enum VerticalJustification
{
	TOP,
	CENTER,
	BOTTOM;

	/**
	 * Case-insensitive constant name; null or an unknown value gives {@code fallback}.
	 */
	public static VerticalJustification fromString(String value, VerticalJustification fallback)
	{
		// equalsIgnoreCase(null) is false, so null falls through; "top" and "Top" both give TOP.
		for (VerticalJustification v : values())
			if (v.name().equalsIgnoreCase(value))
				return v;
		return fallback;
	}
}
