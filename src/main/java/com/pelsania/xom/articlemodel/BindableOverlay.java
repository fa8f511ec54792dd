package com.pelsania.xom.articlemodel;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay with named states that takes part in bindings: its {@code events} drive other overlays,
 * and events of other overlays drive it (addressed by its id). {@code currentState} starts at the
 * declared default and is then kept by the views.
 */
public abstract class BindableOverlay extends Overlay
{
	/**
	 * Not set by the constructor; it is null until assigned.
	 */
	public String currentState;
	public boolean hiddenUntilTriggered = false;
	/**
	 * Final and initially empty; filled in place.
	 */
	public final List<OverlayEvent> events = new ArrayList<OverlayEvent>();

	public BindableOverlay(String id)
	{
		super(id);
	}
}
