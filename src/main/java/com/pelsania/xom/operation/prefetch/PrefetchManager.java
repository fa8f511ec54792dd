package com.pelsania.xom.operation.prefetch;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Card;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.signal.Signal;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Prefetches the content of cards one after another in the background. While any blocker is
 * registered (the front screen is downloading, views are loading) the running prefetch is paused
 * and no new one starts.
 */
@Singleton
public class PrefetchManager
{
	private final Provider<OperationFactory> _operationFactory;
	private final Set<Object> _blockers = new HashSet<>();
	private final LinkedList<Card> _queue = new LinkedList<>();
	/**
	 * At most one prefetch runs at a time; null when none is running.
	 */
	private Operation<OperationProgress> _current;

	@Inject
	public PrefetchManager(Provider<OperationFactory> operationFactory)
	{
		_operationFactory = operationFactory;
	}

	public synchronized void registerPrefetchBlocker(Object blocker)
	{
		// Pauses only when the first blocker arrives. Registering the same blocker again does
		// nothing.
		if (_blockers.add(blocker) && _blockers.size() == 1 && _current != null)
		{
			_current.pause();
		}
	}

	public synchronized void unregisterPrefetchBlocker(Object blocker)
	{
		// Resumes only when the last blocker leaves. Removing a blocker that was never registered
		// does nothing.
		if (_blockers.remove(blocker) && _blockers.isEmpty())
		{
			if (_current != null)
			{
				_current.resume();
			}
			// Cards queued while blocked start now.
			startNext();
		}
	}

	public synchronized boolean isPrefetchBlocked()
	{
		return !_blockers.isEmpty();
	}

	/**
	 * Queues the prefetch of a card's content; a card already queued is not queued again.
	 */
	public synchronized void prefetch(Card card)
	{
		if (!_queue.contains(card))
		{
			_queue.add(card);
		}
		startNext();
	}

	/**
	 * Drops the queued prefetches; the running one is cancelled.
	 */
	public synchronized void cancelAll()
	{
		// The queue is cleared first, so when the cancelled operation reports done, nothing
		// further starts.
		_queue.clear();
		if (_current != null)
		{
			_current.cancel();
		}
	}

	private synchronized void startNext()
	{
		// Nothing starts while one runs, while the queue is empty or while any blocker is held.
		if (_current != null || _queue.isEmpty() || !_blockers.isEmpty())
		{
			return;
		}
		Card card = _queue.removeFirst();
		DpsLog.d(DpsLogCategory.OPERATIONS, "Prefetching %s", DpsLog.getName(card.getContentElement()));
		_current = _operationFactory.get().createPrefetchCardOperationsList(card);
		// The handler is attached before start, so an operation that finishes at once still clears
		// _current.
		_current.getWorkDoneSignal().add(_doneHandler);
		try
		{
			_current.start();
		}
		catch (Operation.DoubleStartException e)
		{
			DpsLog.e(DpsLogCategory.OPERATIONS, e, "Prefetch started twice");
		}
	}

	private final Signal.Handler<Operation<OperationProgress>> _doneHandler = new Signal.Handler<Operation<OperationProgress>>()
	{
		@Override
		public void onDispatch(Operation<OperationProgress> operation)
		{
			// Takes the lock the public methods take, since _current and _queue are shared with
			// them.
			synchronized (PrefetchManager.this)
			{
				// Checked by identity, so a late signal from an earlier operation does not clear
				// the running one.
				if (_current == operation)
				{
					_current = null;
				}
				startNext();
			}
		}
	};
}
