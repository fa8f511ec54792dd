/*
 * Keeps queued entries in one list and started tasks in another, both guarded by the scheduler's
 * own monitor. schedule adds or re-prioritizes an entry and then calls startNext. While fewer than
 * the limit are running, startNext removes the best entry and hands it to the executor. Each
 * finished task frees its place and calls startNext again, so the queue drains one task per
 * completion. Equal priorities run in the order they were first scheduled, by sequence number.
 */
package com.pelsania.xom.utils.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * Runs tasks on an executor, at most maxConcurrent at a time, best priority first (smallest by
 * compareTo; a null priority comes last). Scheduling a task that is still queued gives it the new
 * priority; scheduling a running task does nothing.
 */
public class PrioritizedTaskScheduler<P extends Comparable<P>, T extends Runnable>
{
	private final Executor _executor;
	private final int _maxConcurrent;
	private final List<Entry<P, T>> _queue = new ArrayList<Entry<P, T>>();
	private final List<T> _running = new ArrayList<T>();
	/**
	 * Grows with each new entry so that ties fall back to first-come order; rescheduling a queued
	 * task keeps its original number.
	 */
	private long _sequence = 0;

	public PrioritizedTaskScheduler(Executor executor, int maxConcurrent)
	{
		_executor = executor;
		// A limit of zero or less becomes 1, so at least one task can always run.
		_maxConcurrent = Math.max(1, maxConcurrent);
	}

	public void schedule(T task, P priority)
	{
		synchronized (this)
		{
			if (_running.contains(task))
			{
				return;
			}
			Entry<P, T> existing = null;
			for (Entry<P, T> entry : _queue)
			{
				if (entry.task == task)
				{
					existing = entry;
					break;
				}
			}
			if (existing != null)
			{
				existing.priority = priority;
			}
			else
			{
				_queue.add(new Entry<P, T>(task, priority, _sequence++));
			}
		}
		// startNext takes the lock itself and calls the executor only after releasing it.
		startNext();
	}

	/**
	 * Drops every queued task, cancelling those that are Futures. Running tasks go on.
	 */
	public void cancelAll()
	{
		List<Entry<P, T>> dropped;
		synchronized (this)
		{
			dropped = new ArrayList<Entry<P, T>>(_queue);
			_queue.clear();
		}
		for (Entry<P, T> entry : dropped)
		{
			if (entry.task instanceof Future)
			{
				((Future<?>) entry.task).cancel(false);
			}
		}
	}

	private void startNext()
	{
		final T task;
		synchronized (this)
		{
			if (_running.size() >= _maxConcurrent || _queue.isEmpty())
			{
				return;
			}
			Entry<P, T> best = _queue.get(0);
			// Linear scan for the smallest entry: entries (2, seq 0), (1, seq 1), (null, seq 2)
			// pick the one with priority 1.
			for (Entry<P, T> entry : _queue)
			{
				if (entry.compareTo(best) < 0)
				{
					best = entry;
				}
			}
			_queue.remove(best);
			task = best.task;
			_running.add(task);
		}
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					task.run();
				}
				finally
				{
					// Inside finally, so a task that throws still frees its place and lets the
					// next queued task start.
					synchronized (PrioritizedTaskScheduler.this)
					{
						_running.remove(task);
					}
					startNext();
				}
			}
		});
	}

	private static final class Entry<P extends Comparable<P>, T>
	{
		final T task;
		P priority;
		final long sequence;

		Entry(T task, P priority, long sequence)
		{
			this.task = task;
			this.priority = priority;
			this.sequence = sequence;
		}

		int compareTo(Entry<P, T> other)
		{
			int result;
			if (priority == null || other.priority == null)
			{
				result = priority == other.priority ? 0 : (priority == null ? 1 : -1);
			}
			else
			{
				result = priority.compareTo(other.priority);
			}
			return result != 0 ? result : Long.compare(sequence, other.sequence);
		}
	}
}
