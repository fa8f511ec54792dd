package com.pelsania.xom.signal;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates signals. Owners keep the SignalImpl to dispatch and hand it out as a Signal.
 */
@Singleton
public class SignalFactory
{
	@Inject
	public SignalFactory()
	{
	}

	public <T> SignalImpl<T> createSignal()
	{
		return new SignalImpl<T>();
	}

	/**
	 * The dispatching side of a signal. Thread-safe: dispatch works on a snapshot of the handlers,
	 * so a handler may add or remove handlers while it runs.
	 */
	public static class SignalImpl<T> implements Signal<T>
	{
		/**
		 * Guarded by this: every read and change of the list is made while holding this instance's
		 * lock.
		 */
		private final List<Entry<T>> _entries = new ArrayList<Entry<T>>();

		/**
		 * Protected, so signals are created through SignalFactory.createSignal().
		 */
		protected SignalImpl()
		{
		}

		@Override
		public void add(Handler<T> handler)
		{
			addEntry(handler, false);
		}

		@Override
		public void addOnce(Handler<T> handler)
		{
			addEntry(handler, true);
		}

		private synchronized void addEntry(Handler<T> handler, boolean once)
		{
			if (handler == null)
			{
				throw new IllegalArgumentException("handler must not be null");
			}
			for (Entry<T> entry : _entries)
			{
				// Handlers are compared by identity, not equals(). Adding a handler that is
				// already there keeps its original once flag.
				if (entry.handler == handler)
				{
					return;
				}
			}
			_entries.add(new Entry<T>(handler, once));
		}

		@Override
		public synchronized void remove(Handler<T> handler)
		{
			for (int i = 0; i < _entries.size(); i++)
			{
				if (_entries.get(i).handler == handler)
				{
					// Only the first match is removed; addEntry never stores a handler twice.
					_entries.remove(i);
					return;
				}
			}
		}

		/**
		 * Calls every handler with the value on the current thread. One-shot handlers are removed first.
		 */
		public void dispatch(T value)
		{
			List<Entry<T>> snapshot;
			synchronized (this)
			{
				// The handlers run outside the lock on this copy. A handler can therefore add or
				// remove handlers without deadlock, and such changes take effect from the next
				// dispatch.
				snapshot = new ArrayList<Entry<T>>(_entries);
				for (Entry<T> entry : snapshot)
				{
					if (entry.once)
					{
						// One-shot entries are removed under the lock before any handler runs, so
						// a nested or concurrent dispatch calls each of them only once.
						_entries.remove(entry);
					}
				}
			}
			for (Entry<T> entry : snapshot)
			{
				entry.handler.onDispatch(value);
			}
		}

		private static final class Entry<T>
		{
			final Handler<T> handler;
			final boolean once;

			Entry(Handler<T> handler, boolean once)
			{
				this.handler = handler;
				this.once = once;
			}
		}
	}
}
