/*
 * Touches are watched in onInterceptTouchEvent, which takes the gesture once it moves past the
 * touch slop along an axis with scroll range, or when it lands on a running fling. onTouchEvent
 * then drags by the finger's movement and, on release, flings with the tracked velocity. Flings
 * run in the OverScroller and are stepped in computeScroll; drags and fling steps go through the
 * clamped scrollTo, so the offset stays between 0 and getMaxScrollX/Y. Measuring gives the child
 * its own layout size rather than the frame's, which is how it can be larger than the frame.
 */
package com.pelsania.xom.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A frame that scrolls its (larger) child both horizontally and vertically, by drag and by
 * fling. A child smaller than the frame does not scroll in that direction.
 */
public class ScrollView2D extends FrameLayout
{
	/**
	 * Not final, as setScroller can replace it after construction.
	 */
	private OverScroller _scroller;
	private final int _touchSlop;
	private final int _minFlingVelocity;
	private final int _maxFlingVelocity;
	private VelocityTracker _velocityTracker = null;
	private float _lastX;
	private float _lastY;
	private boolean _dragging = false;

	public ScrollView2D(Context context)
	{
		this(context, null);
	}

	public ScrollView2D(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_scroller = new OverScroller(context);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		_touchSlop = configuration.getScaledTouchSlop();
		_minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		_maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		setClipChildren(true);
	}

	/**
	 * Scrolls and flings with this scroller (from ScrollerFactory) instead of the default one.
	 */
	public void setScroller(OverScroller scroller)
	{
		_scroller = scroller;
	}

	/**
	 * The child is measured at its own size in both directions.
	 */
	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec)
	{
		final LayoutParams lp = (LayoutParams) child.getLayoutParams();
		// MATCH_PARENT and WRAP_CONTENT are negative and become UNSPECIFIED, letting the child
		// pick its size; fixed sizes are exact. The parent's specs are ignored.
		child.measure(childSpec(lp.width), childSpec(lp.height));
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed)
	{
		// Margins and used space are ignored; this does the same as measureChild.
		measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
	}

	private static int childSpec(int size)
	{
		return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	public int getMaxScrollX()
	{
		// Example: a child 1200 wide in a 500-wide frame with 20 padding on each side gives 1200 -
		// 460 = 740; a child narrower than the content area gives 0.
		return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	public int getMaxScrollY()
	{
		return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
	}

	/**
	 * Scrolls, clamped to the child's extent.
	 */
	@Override
	public void scrollTo(int x, int y)
	{
		super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), Math.max(0, Math.min(y, getMaxScrollY())));
	}

	@Override
	public boolean canScrollHorizontally(int direction)
	{
		return direction < 0 ? getScrollX() > 0 : getScrollX() < getMaxScrollX();
	}

	@Override
	public boolean canScrollVertically(int direction)
	{
		return direction < 0 ? getScrollY() > 0 : getScrollY() < getMaxScrollY();
	}

	public void fling(int velocityX, int velocityY)
	{
		// The fling bounds equal the clamp range, so the scroller stops at the child's edges.
		_scroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, getMaxScrollX(), 0, getMaxScrollY());
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll()
	{
		if (_scroller.computeScrollOffset())
		{
			scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
			// Asks for another frame while the scroller is still running.
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				_lastX = event.getX();
				_lastY = event.getY();
				// A down during a running fling is intercepted at once, stopping the fling and
				// handing the gesture to onTouchEvent.
				_dragging = !_scroller.isFinished();
				_scroller.forceFinished(true);
				break;
			case MotionEvent.ACTION_MOVE:
				final float dx = Math.abs(event.getX() - _lastX);
				final float dy = Math.abs(event.getY() - _lastY);
				// Slop along an axis without scroll range does not intercept, so the child keeps
				// such touches.
				if ((dx > _touchSlop && getMaxScrollX() > 0) || (dy > _touchSlop && getMaxScrollY() > 0))
				{
					_dragging = true;
				}
				break;
			default:
				// UP, CANCEL and any other action end the interception.
				_dragging = false;
				break;
		}
		return _dragging;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (_velocityTracker == null)
		{
			_velocityTracker = VelocityTracker.obtain();
		}
		_velocityTracker.addMovement(event);
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				_scroller.forceFinished(true);
				_lastX = event.getX();
				_lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// The offset moves against the finger: a finger going from x 300 to 280 gives
				// scrollBy(20, ...). Each step is rounded, so fractions of a pixel are dropped.
				scrollBy(Math.round(_lastX - event.getX()), Math.round(_lastY - event.getY()));
				_lastX = event.getX();
				_lastY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				// Pixels per second, capped at the platform's maximum fling velocity.
				_velocityTracker.computeCurrentVelocity(1000, _maxFlingVelocity);
				final int vx = (int) _velocityTracker.getXVelocity();
				final int vy = (int) _velocityTracker.getYVelocity();
				if (Math.abs(vx) > _minFlingVelocity || Math.abs(vy) > _minFlingVelocity)
				{
					// Negated because the scroll offset moves opposite to the finger.
					fling(-vx, -vy);
				}
				// fall through
			case MotionEvent.ACTION_CANCEL:
				// The tracker is recycled here and obtained again on the next event.
				_dragging = false;
				_velocityTracker.recycle();
				_velocityTracker = null;
				break;
			default:
				break;
		}
		// Every event is consumed, so the rest of the gesture stays with this view.
		return true;
	}
}
