package com.pelsania.xom.analytics.metrics;

import com.pelsania.xom.articlemodel.Overlay;

/**
 * The overlay: its id; the two engagement constants say how it was started.
 */
public class OverlayMetrics extends Metrics
{
	/**
	 * One instance for all callers; a setData on it is seen by every user.
	 */
	public static final OverlayMetrics ENGAGEMENT_AUTO_PLAY = new OverlayMetrics("engagement", "Auto Play");
	public static final OverlayMetrics ENGAGEMENT_USER_INITIATED = new OverlayMetrics("engagement", "User Initiated");

	public OverlayMetrics(Overlay overlay)
	{
		super("dps.overlay.");
		if (overlay != null)
		{
			// Without an overlay the metrics stay empty.
			setData("id", overlay.id);
		}
	}

	private OverlayMetrics(String key, String value)
	{
		super("dps.overlay.");
		setData(key, value);
	}
}
