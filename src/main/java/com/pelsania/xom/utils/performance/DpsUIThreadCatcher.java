/*
 * When PERFORMANCE logging is enabled and the call runs on the main looper, logs a warning naming
 * the method that called catchMeIfYouCan, followed by a few further stack frames.
 */
package com.pelsania.xom.utils.performance;

import android.os.Looper;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;

/**
 * For easier debugging & hunting for operations that might be done on the UI Thread that takes a long time
 */
public class DpsUIThreadCatcher {
	private static int STACK_DEPTH = 4;
	private static int STACK_BEGIN_INDEX = 3;
	
	public static void catchMeIfYouCan() {
		if (DpsLogCategory.PERFORMANCE.isEnabled()) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				int stackIndex = STACK_BEGIN_INDEX;
				// Example: begin 3 and depth 4 give an end of 7. Frame 3 is named as the caller,
				// and frames 4, 5 and 6 are logged below it.
				int stackEndIndex = STACK_BEGIN_INDEX + STACK_DEPTH;
				
				StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
				// The post-increment reads frame 3 and moves stackIndex to 4, so the loop starts
				// after the frame already reported.
				StackTraceElement frame = stackTrace[stackIndex++];
				
				String methodName = frame.getMethodName();
				String className = frame.getClassName();
				
				DpsLog.w(DpsLogCategory.PERFORMANCE,
					"DpsUIThreadCatcher.catchMeIfYouCan: %s.%s is called on UI thread", className, methodName);
				
				for (; stackIndex < stackEndIndex; stackIndex++) {
					DpsLog.w(DpsLogCategory.PERFORMANCE, stackTrace[stackIndex].toString());
				}
			}
		}
	}
}
