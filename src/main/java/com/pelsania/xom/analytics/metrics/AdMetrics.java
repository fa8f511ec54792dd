package com.pelsania.xom.analytics.metrics;

import com.pelsania.xom.model.ContentElement;

/**
 * The ad shown: its name and title.
 */
public class AdMetrics extends Metrics
{
	public AdMetrics()
	{
		super("dps.ad.");
	}

	public void setMetrics(ContentElement contentElement)
	{
		// Cleared first, so no value from the previous ad survives when this one lacks it.
		clearMetrics();
		setContent(contentElement);
	}
}
