package com.pelsania.xom.content.overlays;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelsania.xom.articlemodel.MultiStateOverlay;
import com.pelsania.xom.articlemodel.Overlay;
import com.pelsania.xom.collectionview.CollectionContext;
import com.pelsania.xom.content.delegates.IContentLifecycle;
import com.pelsania.xom.content.overlays.binding.OverlayBindingActionService;
import com.pelsania.xom.model.joins.CollectionElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one state of a multi-state overlay (a container or slideshow) at a time: the child
 * overlays of that state. Events bound to its id through OverlayBindingActionService (a slideshow
 * button's goToState, nextState, previousState, show, hide) change it; a swipe triggers its next or
 * previous state the same way, and a tap its next one when tap is enabled.
 */
public class MultiStateOverlayView extends OverlayView
{
	private final MultiStateOverlay _multiState;
	/**
	 * One view per child overlay, even when several states share the child, in first-seen order. A
	 * value is null when the factory gave no view.
	 */
	private final Map<Overlay, IOverlayView> _children = new LinkedHashMap<>();
	private float _downX;

	private final OverlayBindingActionService.BindingAction _action = new OverlayBindingActionService.BindingAction()
	{
		@Override
		public void perform(String overlayId, final String event)
		{
			// Bound actions may arrive on any thread, so the state change runs on the UI thread.
			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					onAction(event);
				}
			});
		}
	};

	public MultiStateOverlayView(CollectionContext context, CollectionElement element, OverlayBindingActionService bindings, Overlay overlay)
	{
		super(context, element, bindings, overlay);
		_multiState = (MultiStateOverlay) overlay;
		for (MultiStateOverlay.State state : _multiState.states.values())
		{
			for (Overlay child : state.children)
			{
				if (!_children.containsKey(child))
				{
					_children.put(child, addChild(child, this));
				}
			}
		}
		// Stays hidden until a "show" action removes this blocker.
		if (_multiState.hiddenUntilTriggered)
		{
			getLifecycleDelegate().addVisibilityBlocker(this);
		}
		// Restores the state last written into the model, so a rebuilt view shows the same state.
		showState(_multiState.currentState != null ? _multiState.currentState : _multiState.defaultStateId);
		_bindings.bind(_multiState.id, _action);
	}

	/**
	 * Shows the children of the state and fires the stateChanged events; an unknown state is
	 * ignored.
	 */
	private void showState(String stateId)
	{
		MultiStateOverlay.State state = stateId == null ? null : _multiState.states.get(stateId);
		if (state == null)
		{
			return;
		}
		for (Map.Entry<Overlay, IOverlayView> child : _children.entrySet())
		{
			if (child.getValue() != null)
			{
				child.getValue().getView().setVisibility(state.children.contains(child.getKey()) ? View.VISIBLE : View.INVISIBLE);
			}
		}
		// Restoring a saved state fires nothing. Showing the default state when none was saved
		// fires stateChanged.
		boolean changed = !stateId.equals(_multiState.currentState);
		_multiState.currentState = stateId;
		if (changed)
		{
			fireEvents(_multiState.events, "stateChanged");
		}
	}

	/**
	 * The state {@code step} places from the current one, round when looping, else held at the
	 * ends.
	 */
	private String stateAt(int step)
	{
		// The iteration order of the states map decides what is next and previous.
		List<String> ids = new ArrayList<>(_multiState.states.keySet());
		int count = ids.size();
		int index = ids.indexOf(_multiState.currentState) + step;
		// With 3 states at index 0 and step -1, looping gives (-1 % 3 + 3) % 3 = 2, and not
		// looping gives 0. An unknown current state has index -1, so a step of 1 lands on 0.
		index = _multiState.loop ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
		return ids.get(index);
	}

	private void onAction(String event)
	{
		int colon = event.indexOf(':');
		String action = colon < 0 ? event : event.substring(0, colon);
		// goToState without ":id" is ignored.
		if ("goToState".equals(action) && colon >= 0)
		{
			showState(event.substring(colon + 1));
		}
		else if ("nextState".equals(action))
		{
			showState(stateAt(1));
		}
		else if ("previousState".equals(action))
		{
			showState(stateAt(-1));
		}
		else if ("show".equals(action))
		{
			getLifecycleDelegate().removeVisibilityBlocker(this);
		}
		else if ("hide".equals(action))
		{
			getLifecycleDelegate().addVisibilityBlocker(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!_multiState.swipeEnabled && !_multiState.tapEnabled)
		{
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			_downX = event.getX();
		}
		else if (event.getActionMasked() == MotionEvent.ACTION_UP)
		{
			float dx = event.getX() - _downX;
			// A swipe must move more than a quarter of the width (over 100 px at 400 px). A tap
			// must move less than the touch slop. Anything between does nothing.
			if (_multiState.swipeEnabled && Math.abs(dx) > getWidth() / 4f)
			{
				fireEvents(_multiState.events, dx < 0 ? "swipeLeft" : "swipeRight");
				// Goes through the bindings, so every action bound to this id receives it, on the
				// UI thread.
				_bindings.trigger(_multiState.id, dx < 0 ? "nextState" : "previousState");
			}
			else if (_multiState.tapEnabled && Math.abs(dx) < ViewConfiguration.get(getContext()).getScaledTouchSlop())
			{
				fireEvents(_multiState.events, "tap");
				_bindings.trigger(_multiState.id, "nextState");
			}
		}
		// Consumes the whole gesture, so ACTION_UP is delivered here.
		return true;
	}

	@Override
	protected void onLifecycleChanged(IContentLifecycle.LifecycleState state)
	{
		super.onLifecycleChanged(state);
		if (state == IContentLifecycle.LifecycleState.EXIT_FAR)
		{
			// Binding happens only in the constructor, so after this the view no longer reacts to
			// actions.
			_bindings.unbind(_multiState.id, _action);
		}
	}
}
