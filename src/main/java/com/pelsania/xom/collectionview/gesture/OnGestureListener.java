package com.pelsania.xom.collectionview.gesture;

import android.view.GestureDetector;

/**
 * The gesture callbacks the collection view hands on to its content (down, tap, scroll, fling,
 * long press).
 */
public interface OnGestureListener extends GestureDetector.OnGestureListener
{
}
