package com.pelsania.xom.analytics.metrics;

/**
 * The app: the project it shows.
 */
public class AppMetrics extends Metrics
{
	public AppMetrics(String projectId)
	{
		super("dps.app.");
		// A null projectId stores nothing, so the key is left out of the tracker map.
		setData("projectId", projectId);
	}
}
