package com.pelsania.xom.collectionview.gesture;

/**
 * Implemented by content that wants the collection view's gestures routed to it.
 */
public interface HasOnGestureListener
{
	/**
	 * Returns the listener that receives the gestures.
	 */
	OnGestureListener getOnGestureListener();
}
