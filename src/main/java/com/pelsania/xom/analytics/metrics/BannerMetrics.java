package com.pelsania.xom.analytics.metrics;

import com.pelsania.xom.model.joins.CollectionElement;

/**
 * The banner: its name, title and position in its collection.
 */
public class BannerMetrics extends Metrics
{
	public BannerMetrics()
	{
		super("dps.banner.");
	}

	public void setMetrics(CollectionElement bannerElement)
	{
		// Cleared first; a null element leaves the metrics empty.
		clearMetrics();
		setElement(bannerElement);
	}
}
