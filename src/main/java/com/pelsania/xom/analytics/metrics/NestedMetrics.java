package com.pelsania.xom.analytics.metrics;

import com.pelsania.xom.model.joins.CollectionElement;

/**
 * The element chosen inside a collection: its name, title and position.
 */
public class NestedMetrics extends Metrics
{
	public NestedMetrics()
	{
		super("dps.nested.");
	}

	public void setMetrics(CollectionElement collectionElement)
	{
		// Cleared first; a null element leaves no values from the last choice.
		clearMetrics();
		setElement(collectionElement);
	}
}
