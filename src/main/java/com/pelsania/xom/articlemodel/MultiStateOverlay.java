package com.pelsania.xom.articlemodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * An overlay showing one of several named states at a time; states keep their declared order.
 */
public class MultiStateOverlay extends BindableOverlay
{
	/**
	 * A LinkedHashMap keeps insertion order. A repeated key replaces the earlier state's value but
	 * keeps its original position.
	 */
	public final LinkedHashMap<String, State> states = new LinkedHashMap<String, State>();
	public String defaultStateId;
	public boolean swipeEnabled = false;
	public boolean loop = false;
	public boolean tapEnabled = false;
	public boolean autoStart = false;
	public float autoStartDelay = 0f;
	/** Seconds each state shows while playing automatically. */
	public float autoTransitionDuration = 2f;
	/** Milliseconds of the cross-fade between states, 0 for a plain switch. */
	public int stateTransitionDuration = 0;

	public MultiStateOverlay(String id)
	{
		super(id);
	}

	public static class State
	{
		public final String id;
		/**
		 * The child overlays shown with this state; final, filled in place.
		 */
		public final List<Overlay> children = new ArrayList<Overlay>();

		public State(String id)
		{
			this.id = id;
		}
	}
}
