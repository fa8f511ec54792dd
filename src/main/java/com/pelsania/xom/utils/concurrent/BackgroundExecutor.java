package com.pelsania.xom.utils.concurrent;

import android.os.Process;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's executor for background work (operations, persistence, parsing). Tasks never wait in a
 * queue: a new thread is started when all are busy, so a task may wait for tasks it started here.
 */
@Singleton
public class BackgroundExecutor extends GrowingThreadPoolExecutor
{
	@Inject
	public BackgroundExecutor()
	{
		// At least 2 core threads, else one per processor. Idle core threads still end after 30 s.
		super("Background", Math.max(2, Runtime.getRuntime().availableProcessors()), Process.THREAD_PRIORITY_BACKGROUND);
	}
}
