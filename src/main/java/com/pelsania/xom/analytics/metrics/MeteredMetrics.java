package com.pelsania.xom.analytics.metrics;

/**
 * Metered previews: how many were used and how long the content was visible.
 */
public class MeteredMetrics extends Metrics
{
	public MeteredMetrics()
	{
		super("dps.metered.");
	}

	public void setConsumed(int consumed)
	{
		// Stored boxed as an Integer.
		setData("consumed", consumed);
	}

	/**
	 * Stored boxed as a Double; the unit is whatever the caller measures in.
	 */
	public void setDwellTime(double dwellTime)
	{
		setData("dwellTime", dwellTime);
	}
}
