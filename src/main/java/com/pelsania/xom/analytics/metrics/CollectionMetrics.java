/*
 * Reports a collection's name, title, position, type, open count or search term under the
 * "dps.collection." prefix. Each setMetrics variant and setSearchCollectionMetrics clears earlier
 * values first, so only the last call's data remains; setCollectionOpenCount adds to whatever is
 * already set.
 */
package com.pelsania.xom.analytics.metrics;

import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.joins.CollectionElement;

/**
 * The collection shown: name, title, type, open count, and the term of a search collection.
 */
public class CollectionMetrics extends Metrics
{
	public enum CollectionType
	{
		HOME, STATIC, SEARCH
	}

	public CollectionMetrics()
	{
		super("dps.collection.");
	}

	public CollectionMetrics(CollectionElement collectionElement)
	{
		this();
		setMetrics(collectionElement);
	}

	/** A null element only clears the values. */
	public void setMetrics(CollectionElement collectionElement)
	{
		clearMetrics();
		setElement(collectionElement);
		// The type is set only when the content is a Collection: SEARCH for a search collection,
		// else STATIC; HOME comes only from the overload taking an explicit type.
		if (collectionElement != null && collectionElement.getContentElement() instanceof Collection)
		{
			setData("type", ((Collection) collectionElement.getContentElement()).isSearch() ? CollectionType.SEARCH : CollectionType.STATIC);
		}
	}

	public void setMetrics(Collection collection, CollectionType type)
	{
		clearMetrics();
		setContent(collection);
		setData("type", type);
	}

	public void setSearchCollectionMetrics(String searchTerm)
	{
		clearMetrics();
		// The title was just cleared, so getPageName returns this fixed name "Search".
		setData("name", "Search");
		setData("type", CollectionType.SEARCH);
		setData("searchTerm", searchTerm);
	}

	public String getCollectionName()
	{
		return (String) getData("name");
	}

	public void setCollectionOpenCount(int count)
	{
		setData("openCount", count);
	}
}
