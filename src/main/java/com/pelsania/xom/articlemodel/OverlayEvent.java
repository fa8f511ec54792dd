package com.pelsania.xom.articlemodel;

/**
 * "When {@code trigger} happens, do {@code action} (with {@code value}, e.g. a state name) on the
 * overlay {@code targetId}". Triggers: tap, swipeLeft, swipeRight, stateChanged, enterView...;
 * actions: goToState, nextState, previousState, play, pause, show, hide, openUrl.
 */
public class OverlayEvent
{
	public final String trigger;
	public final String targetId;
	public final String action;
	public final String value;

	public OverlayEvent(String trigger, String targetId, String action, String value)
	{
		this.trigger = trigger;
		this.targetId = targetId;
		this.action = action;
		this.value = value;
	}

	@Override
	public String toString()
	{
		// E.g. "tap->goToState(slides, s2)"; without a value, "tap->play(video1)".
		return trigger + "->" + action + "(" + targetId + (value == null ? "" : ", " + value) + ")";
	}
}
