package com.pelsania.xom.content;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.collectionview.controller.WindowLocation;
import com.pelsania.xom.content.delegates.IContentLifecycle;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps content within memory. The lifecycle windows (WindowLocation) decide which content is
 * loaded; when they change (a tile finished installing, memory ran low) the registered listeners
 * recompute the content lifecycles, once per burst of invalidations, on the UI thread. Under
 * memory pressure the FAR windows are turned off and the PDF and image renderers free their
 * resources.
 */
@Singleton
public class MemoryManager implements ComponentCallbacks2
{
	public interface LifecycleWindowListener
	{
		void onLifecycleWindowsInvalidated();
	}

	private final ThreadUtils _threadUtils;
	private final RendererFactory _rendererFactory;
	private final CopyOnWriteArrayList<LifecycleWindowListener> _listeners = new CopyOnWriteArrayList<>();
	private final AtomicBoolean _updatePending = new AtomicBoolean(false);

	@Inject
	public MemoryManager(ThreadUtils threadUtils, RendererFactory rendererFactory)
	{
		_threadUtils = threadUtils;
		_rendererFactory = rendererFactory;
		// Without an application context, this manager never receives memory callbacks.
		final Context context = MainApplication.getAppContext();
		if (context != null)
		{
			context.registerComponentCallbacks(this);
		}
	}

	public void addLifecycleWindowListener(LifecycleWindowListener listener)
	{
		// A listener is added only once, however often it registers.
		_listeners.addIfAbsent(listener);
	}

	public void removeLifecycleWindowListener(LifecycleWindowListener listener)
	{
		_listeners.remove(listener);
	}

	/**
	 * Asks the listeners to recompute the lifecycles; calls made before they ran are merged.
	 */
	public void onLifecycleWindowsInvalidated()
	{
		// Only the first call of a burst posts a pass; later calls find the flag set and rely on
		// that pass.
		if (_updatePending.compareAndSet(false, true))
		{
			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The flag is cleared before the listeners run, so an invalidation raised
					// during the loop posts a new pass instead of being lost.
					_updatePending.set(false);
					for (LifecycleWindowListener listener : _listeners)
					{
						listener.onLifecycleWindowsInvalidated();
					}
				}
			});
		}
	}

	/**
	 * Turns the FAR windows on or off and recomputes the lifecycles.
	 */
	public void setFarWindowsEnabled(boolean enabled)
	{
		boolean changed = false;
		// WindowLocation values are shared. Only FAR windows whose state differs are changed, and
		// no pass is posted when none changed.
		for (WindowLocation location : WindowLocation.values())
		{
			if (location.getLifecycleState() == IContentLifecycle.LifecycleState.FAR && location.isEnabled() != enabled)
			{
				location.setEnabled(enabled);
				changed = true;
			}
		}
		if (changed)
		{
			onLifecycleWindowsInvalidated();
		}
	}

	@Override
	public void onTrimMemory(int level)
	{
		DpsLog.d(DpsLogCategory.ARTICLE_VIEW, "MemoryManager.onTrimMemory(%d)", level);
		// The levels are cumulative: RUNNING_CRITICAL and above also turns off the FAR windows.
		// Nothing here turns them back on.
		if (level >= TRIM_MEMORY_RUNNING_LOW)
		{
			setFarWindowsEnabled(false);
		}
		if (level >= TRIM_MEMORY_RUNNING_CRITICAL)
		{
			_rendererFactory.releaseResources();
		}
	}

	@Override
	public void onLowMemory()
	{
		// Treated as the most severe trim level.
		onTrimMemory(TRIM_MEMORY_COMPLETE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	}
}
