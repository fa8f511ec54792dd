/*
 * Reports a content element's name, title and runtime class name under the "dps.content." prefix,
 * replacing earlier values on each setMetrics call.
 */
package com.pelsania.xom.analytics.metrics;

import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.model.joins.CollectionElement;

/**
 * The content element: name, title and kind (its class name, e.g. Article).
 */
public class ContentMetrics extends Metrics
{
	public ContentMetrics()
	{
		super("dps.content.");
	}

	public void setMetrics(ContentElement contentElement)
	{
		clearMetrics();
		setContent(contentElement);
		if (contentElement != null)
		{
			setData("type", contentElement.getClass().getSimpleName());
		}
	}

	public void setMetrics(CollectionElement collectionElement)
	{
		// A null collection element, or one without content, clears the metrics and sets nothing.
		setMetrics(collectionElement == null ? null : collectionElement.getContentElement());
	}
}
