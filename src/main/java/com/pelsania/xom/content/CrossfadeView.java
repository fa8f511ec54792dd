/*
 * The constructor adds each non-null layer full-size, makes every layer but the placeholder
 * transparent, and subscribes to each layer's ready signal. Each ready change fades that layer in
 * or hides it at once, then recomputes the tile's ready state from the foreground and placeholder.
 * The tile's delegate passes onInView, onNear, onFar, onOutside and onExitFar on to the layers
 * after updating itself, so each layer decides for itself whether it renders in the new state.
 * children() is rebuilt on each call and is how a null layer is skipped everywhere.
 */
package com.pelsania.xom.content;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelsania.xom.collectionview.controller.WindowLocation;
import com.pelsania.xom.content.delegates.ContentLifecycleDelegate;
import com.pelsania.xom.content.delegates.IContentLifecycle;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;

/**
 * Stacks up to three asset views of one tile: a placeholder (thumbnail), the foreground (the
 * whole asset) and a viewport (the zoomed visible part of a PDF). Each fades in over the one below
 * once rendered. The lifecycle calls go to all three; the tile is PLACEHOLDER ready when the
 * placeholder shows and FULL when the foreground does.
 */
public class CrossfadeView extends FrameLayout implements IContent
{
	private final LoadPriority.ContentType _contentType;
	private final AssetView _placeholderView;
	private final AssetView _foregroundView;
	private final AssetView _viewportView;
	/**
	 * Milliseconds: the constructor argument, or the platform's short animation time when that is
	 * negative.
	 */
	private final long _fadeDuration;
	private final ContentLifecycleDelegate _lifecycleDelegate;

	/**
	 * One handler shared by all layers; the cast to AssetView holds because only the layers
	 * register it.
	 */
	private final Signal.Handler<IContent> _childReadyHandler = new Signal.Handler<IContent>()
	{
		@Override
		public void onDispatch(IContent data)
		{
			onChildReadyStateChanged((AssetView) data);
		}
	};

	/**
	 * @param fadeDurationMs length of a fade, or -1 for the platform's short animation time
	 */
	public CrossfadeView(Activity activity, LoadPriority.ContentType contentType, AssetView placeholderView, AssetView foregroundView,
			AssetView viewportView, SignalFactory signalFactory, int fadeDurationMs)
	{
		super(activity);
		_contentType = contentType;
		_placeholderView = placeholderView;
		_foregroundView = foregroundView;
		_viewportView = viewportView;
		_fadeDuration = fadeDurationMs >= 0 ? fadeDurationMs : activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
		_lifecycleDelegate = new ContentLifecycleDelegate(this, signalFactory)
		{
			@Override
			public void onInView()
			{
				super.onInView();
				for (AssetView child : children())
				{
					child.getLifecycleDelegate().onInView();
				}
			}

			@Override
			public void onNear(int distance, WindowLocation location)
			{
				super.onNear(distance, location);
				for (AssetView child : children())
				{
					child.getLifecycleDelegate().onNear(distance, location);
				}
			}

			@Override
			public void onFar(int distance, WindowLocation location)
			{
				super.onFar(distance, location);
				for (AssetView child : children())
				{
					child.getLifecycleDelegate().onFar(distance, location);
				}
			}

			@Override
			public void onOutside()
			{
				super.onOutside();
				for (AssetView child : children())
				{
					child.getLifecycleDelegate().onOutside();
				}
			}

			@Override
			public void onExitFar()
			{
				super.onExitFar();
				for (AssetView child : children())
				{
					child.getLifecycleDelegate().onExitFar();
				}
			}
		};

		// The order placeholder, foreground, viewport is also the drawing order, as a FrameLayout
		// draws later children above earlier ones, so each layer fades in over the one below.
		for (AssetView child : children())
		{
			addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			if (child != _placeholderView)
			{
				child.setAlpha(0.f);
			}
			child.getLifecycleDelegate().addReadyToDisplayHandler(_childReadyHandler);
		}
	}

	/**
	 * Counts first, then fills, giving an array of exactly the non-null layers, e.g. one element
	 * when only a foreground exists.
	 */
	private AssetView[] children()
	{
		int count = 0;
		final AssetView[] all = { _placeholderView, _foregroundView, _viewportView };
		for (AssetView view : all)
		{
			count += view != null ? 1 : 0;
		}
		final AssetView[] children = new AssetView[count];
		int i = 0;
		for (AssetView view : all)
		{
			if (view != null)
			{
				children[i++] = view;
			}
		}
		return children;
	}

	public LoadPriority.ContentType getContentType()
	{
		return _contentType;
	}

	/**
	 * Renders the visible part of the asset at the given zoom into the viewport layer.
	 */
	public void setViewport(Rect visibleFrame, float anchorScalingFactor, float scalingFactor)
	{
		if (_viewportView != null)
		{
			// The viewport layer is hidden at once, without a fade, while it renders the new
			// visible frame.
			_viewportView.animate().cancel();
			_viewportView.setAlpha(0.f);
			_viewportView.setViewport(visibleFrame, anchorScalingFactor, scalingFactor);
		}
	}

	private void onChildReadyStateChanged(AssetView child)
	{
		final boolean ready = child.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL;
		if (child != _placeholderView)
		{
			// A running fade is cancelled first, so a later NONE hides the layer instead of a fade
			// still in progress taking it back to opaque.
			child.animate().cancel();
			if (ready)
			{
				child.animate().alpha(1.f).setDuration(_fadeDuration).start();
			}
			else
			{
				child.setAlpha(0.f);
			}
		}

		// FULL when the foreground is FULL, else PLACEHOLDER when the placeholder is FULL, else
		// NONE; the viewport layer never affects it. Example: placeholder FULL and foreground NONE
		// gives PLACEHOLDER.
		IContentLifecycle.ReadyState state = IContentLifecycle.ReadyState.NONE;
		if (_foregroundView != null && _foregroundView.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL)
		{
			state = IContentLifecycle.ReadyState.FULL;
		}
		else if (_placeholderView != null && _placeholderView.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL)
		{
			state = IContentLifecycle.ReadyState.PLACEHOLDER;
		}
		_lifecycleDelegate.setReadyState(state);
	}

	@Override
	public View getView()
	{
		return this;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}

	@Override
	public boolean setLayerType(int layerType)
	{
		boolean applied = true;
		for (AssetView child : children())
		{
			// &= still calls every layer, so each gets the layer type even after one returned
			// false.
			applied &= child.setLayerType(layerType);
		}
		return applied;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
	{
		int estimate = 0;
		for (AssetView child : children())
		{
			// A viewport layer adds to the sum only IN_VIEW, by its own estimate.
			estimate += child.getMemoryEstimate(state);
		}
		return estimate;
	}
}
