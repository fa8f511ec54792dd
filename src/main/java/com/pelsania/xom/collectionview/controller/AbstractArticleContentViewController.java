package com.pelsania.xom.collectionview.controller;

import android.view.View;

import com.pelsania.xom.articlemodel.Dimension;
import com.pelsania.xom.collectionview.CollectionContext;
import com.pelsania.xom.content.delegates.IContentLifecycle;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;

/**
 * Base of the controllers of the pages of an article (HTML or fixed layout).
 */
public abstract class AbstractArticleContentViewController
{
	protected final CollectionContext _context;
	protected final SignalFactory _signalFactory;

	private final SignalFactory.SignalImpl<Boolean> _readyToDisplaySignal;
	/**
	 * Starts false, so the first setReadyToDisplay(true) dispatches.
	 */
	private boolean _readyToDisplay = false;

	/**
	 * Null and 0 until setMaxDimensions is called.
	 */
	protected Dimension _maxDimensions = null;
	protected int _viewableElementIndex = 0;

	protected AbstractArticleContentViewController(CollectionContext context, SignalFactory signalFactory)
	{
		_context = context;
		_signalFactory = signalFactory;
		_readyToDisplaySignal = signalFactory.createSignal();
	}

	public abstract View getView();

	/**
	 * The largest size the page may take, and its index among the viewable elements.
	 */
	public void setMaxDimensions(Dimension maxDimensions, int viewableElementIndex)
	{
		_maxDimensions = maxDimensions;
		_viewableElementIndex = viewableElementIndex;
	}

	public boolean isReadyToDisplay()
	{
		return _readyToDisplay;
	}

	/** Dispatched with the new value when the page becomes ready (or stops being ready) to show. */
	public Signal<Boolean> getReadyToDisplaySignal()
	{
		return _readyToDisplaySignal;
	}

	protected void setReadyToDisplay(boolean ready)
	{
		// Dispatches only on a change, so listeners see alternating values and a repeated value
		// sends nothing.
		if (_readyToDisplay != ready)
		{
			_readyToDisplay = ready;
			_readyToDisplaySignal.dispatch(ready);
		}
	}

	/** Whether the page's memory counts for the given window slot. */
	public abstract boolean addMemoryEstimate(WindowLocation location);

	/** Takes the page's share of the remaining window. */
	public abstract void updateWindowSize(WindowSize maxSize);

	public abstract void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState state);

	public abstract void unloadController();

	public abstract void setImmediateVisibility(boolean isImmediate);

	public abstract void setContentScaleToDefault();

	public abstract void setDistanceFromFocusArticle(int distanceFromFocusArticle, boolean inAnimation);

	public abstract void onLifecycleUpdateStarting();
}
