package com.pelsania.xom.analytics.metrics;

import com.pelsania.xom.model.joins.CollectionElement;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Where the user came from: the element and gesture that led to the current content, and the search
 * term in use. One instance is shared by all event classes.
 */
@Singleton
public class ReferralMetrics extends Metrics
{
	public enum GestureType
	{
		SCROLL, CLICK
	}

	@Inject
	public ReferralMetrics()
	{
		super("dps.referral.");
	}

	/**
	 * Synchronized so that the read, clear and restore of the search term on this shared instance
	 * do not interleave with another setMetrics.
	 */
	public synchronized void setMetrics(CollectionElement collectionElement, GestureType gesture)
	{
		// The search term outlives a referral change: it is read before the clear and put back
		// after.
		Object term = getData("searchTerm");
		clearMetrics();
		setElement(collectionElement);
		setData("gesture", gesture);
		setData("searchTerm", term);
		if (collectionElement != null && collectionElement.getCollection() != null)
		{
			setData("collection", collectionElement.getCollection().getName());
		}
	}

	public void setSearchTerm(String searchTerm)
	{
		setData("searchTerm", searchTerm);
	}
}
