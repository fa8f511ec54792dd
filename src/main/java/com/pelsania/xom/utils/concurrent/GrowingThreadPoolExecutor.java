package com.pelsania.xom.utils.concurrent;

import android.os.Process;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A pool that keeps a few threads and starts another one whenever all are busy. An operation running
 * on it can therefore start children on the same pool and wait for them without a deadlock.
 */
abstract class GrowingThreadPoolExecutor extends ThreadPoolExecutor
{
	GrowingThreadPoolExecutor(final String name, int coreThreads, final int threadPriority)
	{
		// A SynchronousQueue holds no tasks. Each task goes to an idle thread or starts a new one,
		// up to Integer.MAX_VALUE threads. Threads idle for 30 s end.
		super(coreThreads, Integer.MAX_VALUE, 30, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory()
		{
			private final AtomicInteger _count = new AtomicInteger();

			@Override
			public Thread newThread(final Runnable runnable)
			{
				Thread thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// Set inside the new thread, because setThreadPriority applies to the
						// calling thread.
						Process.setThreadPriority(threadPriority);
						runnable.run();
					}
				}, name + "-" + _count.incrementAndGet());
				// Daemon threads do not keep the VM alive.
				thread.setDaemon(true);
				return thread;
			}
		});
		allowCoreThreadTimeOut(true);
	}
}
