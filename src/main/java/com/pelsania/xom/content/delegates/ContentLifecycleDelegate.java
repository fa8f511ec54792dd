/*
 * Holds the lifecycle state of one IContent: the window state with its distance and location, a
 * ready state, and a set of visibility blockers that decides whether the content's view is VISIBLE
 * or INVISIBLE. Every on* call goes through setLifecycle, which stores the new state, distance and
 * location before it calls the onLifecycleChanged hook, so the hook sees the new window through
 * getDistance and getWindowLocation. Each ready-state change is dispatched through a signal. The
 * blocker set is guarded by its own lock, and the state fields are volatile so that reads from
 * other threads see the latest values.
 */
package com.pelsania.xom.content.delegates;

import android.view.View;

import com.pelsania.xom.collectionview.controller.WindowLocation;
import com.pelsania.xom.content.IContent;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * Plain IContentLifecycle: keeps the ready state, the visibility blockers and the current
 * lifecycle window of one IContent. Subclasses react to window changes in onLifecycleChanged().
 */
public class ContentLifecycleDelegate implements IContentLifecycle
{
	protected final IContent _content;
	private final SignalFactory.SignalImpl<IContent> _readySignal;
	/**
	 * A set, so adding the same blocker twice counts once, and one removal clears it.
	 */
	private final Set<Object> _visibilityBlockers = new HashSet<>();
	private volatile ReadyState _readyState = ReadyState.NONE;
	private volatile LifecycleState _lifecycleState = LifecycleState.OUTSIDE;
	private WindowLocation _location = null;
	/**
	 * MAX_VALUE stands for no distance, as set by onOutside and onExitFar.
	 */
	private int _distance = Integer.MAX_VALUE;

	public ContentLifecycleDelegate(IContent content, SignalFactory signalFactory)
	{
		_content = content;
		_readySignal = signalFactory.createSignal();
	}

	@Override
	public LifecycleState getLifecycleState()
	{
		return _lifecycleState;
	}

	/**
	 * @return the window of the last onInView/onNear/onFar call, null when outside
	 */
	public WindowLocation getWindowLocation()
	{
		return _location;
	}

	public int getDistance()
	{
		return _distance;
	}

	@Override
	public ReadyState getReadyState()
	{
		return _readyState;
	}

	@Override
	public void setReadyState(ReadyState state)
	{
		// Repeating the current state dispatches nothing. The signal carries the content, not the
		// state, so handlers read getReadyState.
		if (state != _readyState)
		{
			_readyState = state;
			_readySignal.dispatch(_content);
		}
	}

	@Override
	public void addReadyToDisplayHandler(Signal.Handler<IContent> handler)
	{
		_readySignal.add(handler);
	}

	@Override
	public void removeReadyToDisplayHandler(Signal.Handler<IContent> handler)
	{
		_readySignal.remove(handler);
	}

	@Override
	public void addVisibilityBlocker(Object blocker)
	{
		synchronized (_visibilityBlockers)
		{
			_visibilityBlockers.add(blocker);
		}
		// Runs outside the lock; isVisibilityBlocked takes the lock again to read the set.
		updateVisibility();
	}

	@Override
	public void removeVisibilityBlocker(Object blocker)
	{
		synchronized (_visibilityBlockers)
		{
			_visibilityBlockers.remove(blocker);
		}
		updateVisibility();
	}

	@Override
	public boolean isVisibilityBlocked()
	{
		synchronized (_visibilityBlockers)
		{
			return !_visibilityBlockers.isEmpty();
		}
	}

	/**
	 * Shows the content's view when nothing blocks it, hides it (keeping its layout) otherwise.
	 */
	protected void updateVisibility()
	{
		final View view = _content.getView();
		// With no view yet, the blocker is only recorded; it takes effect on a later
		// updateVisibility.
		if (view != null)
		{
			// INVISIBLE rather than GONE, so the view keeps its place in the layout.
			final int visibility = isVisibilityBlocked() ? View.INVISIBLE : View.VISIBLE;
			if (view.getVisibility() != visibility)
			{
				view.setVisibility(visibility);
			}
		}
	}

	@Override
	public void onInView()
	{
		setLifecycle(LifecycleState.IN_VIEW, 0, WindowLocation.IN_VIEW);
	}

	@Override
	public void onNear(int distance, WindowLocation location)
	{
		setLifecycle(LifecycleState.NEAR, distance, location);
	}

	@Override
	public void onFar(int distance, WindowLocation location)
	{
		setLifecycle(LifecycleState.FAR, distance, location);
	}

	@Override
	public void onOutside()
	{
		setLifecycle(LifecycleState.OUTSIDE, Integer.MAX_VALUE, null);
	}

	@Override
	public void onExitFar()
	{
		setLifecycle(LifecycleState.EXIT_FAR, Integer.MAX_VALUE, null);
	}

	private void setLifecycle(LifecycleState state, int distance, WindowLocation location)
	{
		// The old state is read before it is overwritten so the hook receives both, even when they
		// are equal.
		final LifecycleState old = _lifecycleState;
		_lifecycleState = state;
		_distance = distance;
		_location = location;
		onLifecycleChanged(old, state);
	}

	/**
	 * Called after every lifecycle call, also when the state stays the same (the window may have
	 * moved).
	 */
	protected void onLifecycleChanged(LifecycleState oldState, LifecycleState newState)
	{
	}
}
