package com.pelsania.xom.content;

import android.view.View;

import com.pelsania.xom.content.delegates.IContentLifecycle;

/**
 * A piece of displayable content (a rendered asset, a web view...) whose loading follows the
 * lifecycle windows of the collection screen.
 */
public interface IContent
{
	/**
	 * This may return null once the view was released, as the HTML asset view does.
	 */
	View getView();

	IContentLifecycle getLifecycleDelegate();

	/**
	 * @return true when the layer type was applied to the content's view
	 */
	boolean setLayerType(int layerType);

	/**
	 * @return the number of bytes this content is expected to hold in the given state
	 */
	int getMemoryEstimate(IContentLifecycle.LifecycleState state);
}
