package com.pelsania.xom.utils.concurrent;

import android.os.Process;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The executor for work that mostly waits on the network; kept apart from BackgroundExecutor so
 * slow requests do not hold its threads. Like it, it never queues, so waiting on children is safe.
 */
@Singleton
public class NetworkExecutor extends GrowingThreadPoolExecutor
{
	@Inject
	public NetworkExecutor()
	{
		// Background priority keeps these threads below the UI thread when the CPU is busy.
		super("Network", 4, Process.THREAD_PRIORITY_BACKGROUND);
	}
}
