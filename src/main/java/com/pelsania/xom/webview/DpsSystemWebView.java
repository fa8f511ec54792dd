package com.pelsania.xom.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;

import org.apache.cordova.engine.SystemWebView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Cordova system web view of one DpsAbstractWebView: passes scroll changes to it, tells
 * scroll listeners in which direction a touch scroll ended, and ignores touches when the content
 * does not take user interaction.
 */
public class DpsSystemWebView extends SystemWebView
{
	private final DpsWebViewContext _webViewContext;
	/**
	 * Copy-on-write so a listener may add or remove listeners from inside onScrollEnd; addIfAbsent
	 * prevents double calls.
	 */
	private final CopyOnWriteArrayList<DpsAbstractWebView.ScrollListener> _scrollListeners = new CopyOnWriteArrayList<>();
	private int _touchStartScrollX = 0;
	private int _touchStartScrollY = 0;

	public DpsSystemWebView(Context context, DpsWebViewContext webViewContext)
	{
		super(context);
		_webViewContext = webViewContext;
	}

	public void addScrollListener(DpsAbstractWebView.ScrollListener listener)
	{
		_scrollListeners.addIfAbsent(listener);
	}

	public void removeScrollListener(DpsAbstractWebView.ScrollListener listener)
	{
		_scrollListeners.remove(listener);
	}

	/**
	 * Tells every scroll listener that a scroll ended.
	 */
	void notifyScrollEnd(DpsAbstractWebView.Direction direction)
	{
		for (DpsAbstractWebView.ScrollListener listener : _scrollListeners)
		{
			listener.onScrollEnd(direction);
		}
	}

	/**
	 * @return the direction the content moved between two scroll positions (vertical first)
	 */
	static DpsAbstractWebView.Direction direction(int fromX, int fromY, int toX, int toY)
	{
		// Vertical wins: from (0, 100) to (40, 160) gives DOWN even though X also changed.
		if (toY != fromY)
		{
			return toY > fromY ? DpsAbstractWebView.Direction.DOWN : DpsAbstractWebView.Direction.UP;
		}
		if (toX != fromX)
		{
			return toX > fromX ? DpsAbstractWebView.Direction.RIGHT : DpsAbstractWebView.Direction.LEFT;
		}
		return DpsAbstractWebView.Direction.NONE;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		final DpsAbstractWebView owner = _webViewContext.getWebView();
		// Returning before super means the page never sees the touch and no start position is
		// recorded.
		if (!_webViewContext.isUserInteractionEnabled() || owner.rejectOnTouchEvent(event))
		{
			return false;
		}
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				// Compared at UP or CANCEL; movement after the finger lifts, such as a fling, is
				// not counted.
				_touchStartScrollX = getScrollX();
				_touchStartScrollY = getScrollY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				final DpsAbstractWebView.Direction direction = direction(_touchStartScrollX, _touchStartScrollY, getScrollX(), getScrollY());
				if (direction != DpsAbstractWebView.Direction.NONE)
				{
					notifyScrollEnd(direction);
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		// Super first, then the owner, which may read the new scroll position.
		_webViewContext.getWebView().onScrollChanged(l, t, oldl, oldt);
	}
}
