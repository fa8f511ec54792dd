package com.pelsania.xom.analytics.metrics;

/**
 * A social share: the channel it went to.
 */
public class ShareMetrics extends Metrics
{
	public ShareMetrics()
	{
		super("dps.social.");
	}

	public void setMetrics(String channel)
	{
		// Keys go out under "dps.social.", e.g. "dps.social.channel".
		setData("channel", channel);
	}
}
