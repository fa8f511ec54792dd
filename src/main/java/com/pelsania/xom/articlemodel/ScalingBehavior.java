package com.pelsania.xom.articlemodel;

/**
 * How an asset is fitted into its frame: NONE keeps its declared size, FIT scales it to lie wholly
 * inside (keeping the aspect ratio), FILL scales it to cover the frame (keeping the aspect ratio,
 * clipping the overflow), STRETCH scales each axis to the frame.
 */
public enum ScalingBehavior
{
	NONE,
	FIT,
	FILL,
	STRETCH;

	/**
	 * Case-insensitive constant name; null or an unknown value gives {@code fallback}.
	 */
	public static ScalingBehavior fromString(String value, ScalingBehavior fallback)
	{
		// "fill" and "FILL" both give FILL; since equalsIgnoreCase(null) is false, null gives the
		// fallback.
		for (ScalingBehavior s : values())
			if (s.name().equalsIgnoreCase(value))
				return s;
		return fallback;
	}
}
