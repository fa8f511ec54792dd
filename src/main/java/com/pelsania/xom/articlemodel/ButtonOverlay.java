package com.pelsania.xom.articlemodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A button with normal/down/selected images that opens {@code url} and/or fires {@code events} when tapped.
 */
public class ButtonOverlay extends Overlay
{
	public Asset normalAsset;
	public Asset downAsset;
	public Asset selectedAsset;
	public String url;
	/**
	 * A button is an Overlay, not a BindableOverlay, so it keeps its own list. It is final and
	 * filled in place.
	 */
	public final List<OverlayEvent> events = new ArrayList<OverlayEvent>();

	public ButtonOverlay(String id)
	{
		super(id);
	}
}
