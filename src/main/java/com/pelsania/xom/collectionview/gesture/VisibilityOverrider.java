package com.pelsania.xom.collectionview.gesture;

/**
 * Content that may claim to be visible while its lifecycle says otherwise.
 */
public interface VisibilityOverrider
{
	/**
	 * True to count as visible whatever the lifecycle state is.
	 */
	boolean actingVisible();
}
