package com.pelsania.xom.articlemodel;

/**
 * The orientations an article (or the app) may be shown in.
 */
public enum SupportedOrientations
{
	/**
	 * BOTH allows either orientation; each of the other two allows exactly one.
	 */
	LANDSCAPE_ONLY,
	PORTRAIT_ONLY,
	BOTH
}
