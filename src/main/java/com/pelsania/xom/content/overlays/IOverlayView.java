package com.pelsania.xom.content.overlays;

import com.pelsania.xom.articlemodel.Overlay;
import com.pelsania.xom.content.IContent;

/**
 * Content that shows one overlay of an article page.
 */
public interface IOverlayView extends IContent
{
	/**
	 * OverlayView returns the overlay passed to its constructor.
	 */
	Overlay getData();
}
