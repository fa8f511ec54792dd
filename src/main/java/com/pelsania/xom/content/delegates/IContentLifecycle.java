package com.pelsania.xom.content.delegates;

import com.pelsania.xom.collectionview.controller.WindowLocation;
import com.pelsania.xom.content.IContent;
import com.pelsania.xom.signal.Signal;

/**
 * Lifecycle of one piece of content: where it sits relative to the view (IN_VIEW, NEAR, FAR,
 * OUTSIDE, EXIT_FAR), how ready it is to display, and what currently blocks it from being shown.
 */
public interface IContentLifecycle
{
	/**
	 * Readiness, in increasing order: the ordinal order is what "at least ready" compares.
	 */
	enum ReadyState
	{
		NONE,
		PLACEHOLDER,
		FULL
	}

	/**
	 * OUTSIDE and EXIT_FAR carry no distance or window location. The other three do.
	 */
	enum LifecycleState
	{
		IN_VIEW,
		NEAR,
		FAR,
		OUTSIDE,
		EXIT_FAR
	}

	LifecycleState getLifecycleState();

	ReadyState getReadyState();

	/**
	 * Changes the ready state; the ready handlers are told of every change.
	 */
	void setReadyState(ReadyState state);

	void addReadyToDisplayHandler(Signal.Handler<IContent> handler);

	void removeReadyToDisplayHandler(Signal.Handler<IContent> handler);

	/**
	 * The content's view stays invisible while at least one blocker is registered.
	 */
	void addVisibilityBlocker(Object blocker);

	void removeVisibilityBlocker(Object blocker);

	boolean isVisibilityBlocked();

	void onInView();

	/**
	 * The distance and location are kept by the delegate and read back through its getters.
	 */
	void onNear(int distance, WindowLocation location);

	void onFar(int distance, WindowLocation location);

	void onOutside();

	/**
	 * After this call, OverlayView stops following readiness and MultiStateOverlayView unbinds its
	 * actions.
	 */
	void onExitFar();
}
