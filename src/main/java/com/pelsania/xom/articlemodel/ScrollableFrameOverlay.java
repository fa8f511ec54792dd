package com.pelsania.xom.articlemodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame scrolling content of {@code contentSize} that holds child overlays (in content coordinates).
 */
public class ScrollableFrameOverlay extends Overlay
{
	public final List<Overlay> children = new ArrayList<Overlay>();
	/**
	 * May exceed the frame bounds, and the difference is the scroll range: content 1000 high in a
	 * 400-high frame scrolls 600.
	 */
	public Dimension contentSize;
	public boolean pagingEnabled = false;
	public boolean showScrollIndicators = true;

	public ScrollableFrameOverlay(String id)
	{
		super(id);
	}
}
