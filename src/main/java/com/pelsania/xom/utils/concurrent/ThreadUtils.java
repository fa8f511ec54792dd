package com.pelsania.xom.utils.concurrent;

import android.os.Handler;
import android.os.Looper;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Main (UI) thread checks and hand-offs.
 */
@Singleton
public class ThreadUtils
{
	private final Handler _mainHandler = new Handler(Looper.getMainLooper());

	@Inject
	public ThreadUtils()
	{
	}

	public boolean isMainThread()
	{
		// Threads without a looper get null here, so they count as not main.
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * Runs the runnable now when called on the main thread, else posts it there.
	 */
	public void runOnUiThread(Runnable runnable)
	{
		if (isMainThread())
		{
			// Synchronous on the main thread, so effects are visible before this returns.
			runnable.run();
		}
		else
		{
			_mainHandler.post(runnable);
		}
	}

	public void postDelayedOnUiThread(Runnable runnable, long delayMillis)
	{
		_mainHandler.postDelayed(runnable, delayMillis);
	}

	public void removeFromUiThread(Runnable runnable)
	{
		// Drops only pending posts of this same object; a run already in progress goes on.
		_mainHandler.removeCallbacks(runnable);
	}
}
