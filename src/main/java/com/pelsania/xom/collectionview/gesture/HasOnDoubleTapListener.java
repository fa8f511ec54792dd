package com.pelsania.xom.collectionview.gesture;

import android.view.GestureDetector;

/**
 * Implemented by content that wants double taps routed to it by the collection view.
 */
public interface HasOnDoubleTapListener
{
	/**
	 * Returns the listener that receives the double taps.
	 */
	GestureDetector.OnDoubleTapListener getOnDoubleTapListener();
}
