/*
 * Turns scroll positions into dwell events: each position change restarts a timer on the UI
 * thread, and when the timer fires on an unchanged position the dwell signal carries that
 * position. start subscribes and times the current position; stop unsubscribes and drops the
 * pending timer.
 */
package com.pelsania.xom.collectionview.paywall;

import com.pelsania.xom.collectionview.CollectionContext;
import com.pelsania.xom.collectionview.controller.CollectionScrollPositionManager;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

/**
 * Metering of a collection: when the user stays on the same position for the dwell time, that
 * element counts as read once, and the listeners of the dwell signal hear of it.
 */
public class MeteringDwellManager
{
	/**
	 * Delay before a position counts as dwelt on.
	 */
	public static final long DWELL_TIME_MS = 5000;

	private final CollectionContext _context;
	private final CollectionScrollPositionManager _scrollPositionManager;
	private final ThreadUtils _threadUtils;
	private int _pendingPosition = -1;
	/**
	 * Only this one position is skipped when rescheduling: dwelling on positions 3, 4 and then 3
	 * again gives three dispatches, but staying on 3 gives one.
	 */
	private int _lastMeteredPosition = -1;
	private boolean _started = false;

	public MeteringDwellManager(CollectionContext context, CollectionScrollPositionManager scrollPositionManager)
	{
		_context = context;
		_scrollPositionManager = scrollPositionManager;
		_threadUtils = new ThreadUtils();
	}

	public void start()
	{
		// The guard keeps a second start from adding the handler twice.
		if (!_started)
		{
			_started = true;
			_scrollPositionManager.getPositionChangedSignal().add(_positionHandler);
			schedule(_scrollPositionManager.getPosition());
		}
	}

	public void stop()
	{
		_started = false;
		_scrollPositionManager.getPositionChangedSignal().remove(_positionHandler);
		_threadUtils.removeFromUiThread(_dwellRunnable);
	}

	/** Dispatched with the position the user dwelt on. */
	public Signal<Integer> getDwellSignal()
	{
		return _dwellSignal;
	}

	private final SignalFactory.SignalImpl<Integer> _dwellSignal = new SignalFactory().createSignal();

	private final Signal.Handler<Integer> _positionHandler = new Signal.Handler<Integer>()
	{
		@Override
		public void onDispatch(final Integer position)
		{
			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					schedule(position);
				}
			});
		}
	};

	private void schedule(int position)
	{
		// Any earlier timer is cancelled first, so only the latest position can be dispatched.
		_threadUtils.removeFromUiThread(_dwellRunnable);
		_pendingPosition = position;
		if (_started && position != _lastMeteredPosition)
		{
			_threadUtils.postDelayedOnUiThread(_dwellRunnable, DWELL_TIME_MS);
		}
	}

	private final Runnable _dwellRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Checked again because the position or the started flag may have changed after the
			// runnable was posted.
			if (_started && _pendingPosition == _scrollPositionManager.getPosition())
			{
				_lastMeteredPosition = _pendingPosition;
				_dwellSignal.dispatch(_pendingPosition);
			}
		}
	};

	public CollectionContext getContext()
	{
		return _context;
	}

	public CollectionElement getCollectionElement()
	{
		return _scrollPositionManager.getCollectionElement();
	}
}
