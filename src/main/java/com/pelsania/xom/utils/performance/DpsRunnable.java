/*
 * Wraps a Runnable so that each run is timed by a DpsTimeTracker, which logs runs on the main
 * looper that last at least 17 ms.
 */
package com.pelsania.xom.utils.performance;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * For easier debugging and hunting for long-executing, long-running operations
 */
public class DpsRunnable implements Runnable {
	
	private final Runnable _runnable;
	private final int EXECUTION_THRESHOLD = 17;//ms
	private final DpsTimeTracker _timeTracker;
	
	@Inject
	ThreadUtils _threadUtils;
	
	public DpsRunnable(Runnable runnable) {
		// A null runnable fails here, because the tracker's description reads its class name. If
		// the wrapped run throws, end() is skipped and nothing is logged.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_runnable = runnable;
		_timeTracker = new DpsTimeTracker("DpsRunnable: " + _runnable.getClass().getName(), true, EXECUTION_THRESHOLD);
	}
	
	@Override
	public void run() {
		_timeTracker.start();
		_runnable.run();
		_timeTracker.end();
	}

}
