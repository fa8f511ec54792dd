package com.pelsania.xom.content.overlays.binding;

import com.pelsania.xom.collectionview.CollectionFragment;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Connects overlays of one collection screen: an overlay binds actions under its id, and an event
 * raised for that id (by a button or another overlay) runs them on the background executor. The
 * bindings are dropped when the fragment is destroyed.
 */
public class OverlayBindingActionService
{
	public interface BindingAction
	{
		void perform(String overlayId, String event);
	}

	private final BackgroundExecutor _executor;
	/**
	 * Guarded by this. Lists are never empty, because unbind removes an overlay id once its last
	 * action goes.
	 */
	private final Map<String, List<BindingAction>> _actions = new HashMap<>();

	public OverlayBindingActionService(BackgroundExecutor executor, CollectionFragment fragment)
	{
		_executor = executor;
		// Bindings end with the screen, so no action is kept or run after the fragment is
		// destroyed.
		fragment.getDestroyedSignal().add(new Signal.Handler<Void>()
		{
			@Override
			public void onDispatch(Void data)
			{
				clear();
			}
		});
	}

	public synchronized void bind(String overlayId, BindingAction action)
	{
		List<BindingAction> actions = _actions.get(overlayId);
		if (actions == null)
		{
			actions = new ArrayList<>();
			_actions.put(overlayId, actions);
		}
		// Binding the same action twice (by equals) keeps one entry, so it runs once per event.
		if (!actions.contains(action))
		{
			actions.add(action);
		}
	}

	public synchronized void unbind(String overlayId, BindingAction action)
	{
		final List<BindingAction> actions = _actions.get(overlayId);
		if (actions != null && actions.remove(action) && actions.isEmpty())
		{
			_actions.remove(overlayId);
		}
	}

	/**
	 * @return the number of actions started for the event
	 */
	public int trigger(final String overlayId, final String event)
	{
		final List<BindingAction> actions;
		synchronized (this)
		{
			final List<BindingAction> bound = _actions.get(overlayId);
			// Copied under the lock so actions can bind or unbind while the event runs. An unknown
			// id gives zero actions.
			actions = bound == null ? new ArrayList<BindingAction>() : new ArrayList<>(bound);
		}
		for (final BindingAction action : actions)
		{
			_executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					action.perform(overlayId, event);
				}
			});
		}
		// Counts the actions handed to the executor, not the ones that have finished.
		return actions.size();
	}

	public synchronized void clear()
	{
		_actions.clear();
	}
}
