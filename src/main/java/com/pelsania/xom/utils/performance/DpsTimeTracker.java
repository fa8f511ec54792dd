/*
 * Measures uptime between start() and end() and logs a verbose PERFORMANCE entry when the duration
 * reaches the threshold. Both calls do nothing while that category is disabled, and end() relies
 * on start() having set _startTime on the same instance.
 */
package com.pelsania.xom.utils.performance;

import android.os.Looper;
import android.os.SystemClock;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;

/**
 * For easier debugging and hunting for long-executing, long-running operations
 */
public class DpsTimeTracker {

	private final String _description;
	private final boolean _uiThreadOnly;
	private final int _durThreshold;
	/**
	 * This stays 0 until start() runs with logging enabled. If logging is switched on between the
	 * two calls, the duration is measured from 0.
	 */
	private long _startTime = 0;
	
	public DpsTimeTracker(String description, boolean uiThreadOnly, int durThreshold) {
		_description = description;
		_uiThreadOnly = uiThreadOnly;
		_durThreshold = durThreshold;
	}
	
	public void start() {
		if (DpsLogCategory.PERFORMANCE.isEnabled()) {
			_startTime = SystemClock.uptimeMillis();
		}
	}
	
	public void end() {
		if (DpsLogCategory.PERFORMANCE.isEnabled()) {
			boolean logIt = true;
			
			// With the UI-thread restriction, a call from any other looper thread, or from a
			// thread without a looper, is not logged.
			if (_uiThreadOnly && Looper.getMainLooper() != Looper.myLooper()) {
				logIt = false;
			}
			
			if (logIt) {
				long dur = SystemClock.uptimeMillis() - _startTime;
				// Example: with threshold 17, a start at 1000 and an end at 1017 gives 17, which
				// is logged; an end at 1016 is not.
				if (dur >= _durThreshold) {
					DpsLog.v(DpsLogCategory.PERFORMANCE, "DpsTimeTracker: %s = %d ms", _description, dur);
				}
			}
		}
	}

}
