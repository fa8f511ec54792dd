package com.pelsania.xom.webview;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pelsania.xom.collectionview.gesture.OnGestureListener;

/**
 * Gestures the collection screen offers to a web view's content before acting on them itself. A
 * gesture is taken (true) when the content takes user interaction and does not reject the touch,
 * and for scrolls and flings only while the web view can still move its content that way.
 */
public class DpsWebViewGestureListener extends GestureDetector.SimpleOnGestureListener implements OnGestureListener
{
	private final DpsAbstractWebView _webView;

	public DpsWebViewGestureListener(DpsAbstractWebView webView)
	{
		_webView = webView;
	}

	private boolean accepts(MotionEvent event)
	{
		// A null event passes unless interaction is off.
		return _webView.isUserInteractionEnabled() && (event == null || !_webView.rejectOnTouchEvent(event));
	}

	/**
	 * @return true when the web view can still scroll by (dx, dy) along the larger of the two
	 */
	private boolean canScroll(float dx, float dy)
	{
		// Without a view nothing can scroll, so the collection screen keeps the gesture.
		if (_webView.getView() == null)
		{
			return false;
		}
		if (Math.abs(dx) >= Math.abs(dy))
		{
			return dx != 0 && _webView.getView().canScrollHorizontally(dx > 0 ? 1 : -1);
		}
		return _webView.getView().canScrollVertically(dy > 0 ? 1 : -1);
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return accepts(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return accepts(e2) && canScroll(distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// Negated because fling velocities point the way the finger moves, while scroll distances
		// point the opposite way.
		return accepts(e2) && canScroll(-velocityX, -velocityY);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		// Taps are never taken, so the collection screen always handles them.
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		return false;
	}
}
