package com.pelsania.xom.model;

import com.pelsania.xom.model.joins.CollectionElement;

/**
 * One card of a browse page: the collection element it shows.
 */
public class Card
{
	private final CollectionElement _collectionElement;

	public Card(CollectionElement collectionElement)
	{
		// Not checked for null. A null element only fails later, in getContentElement.
		_collectionElement = collectionElement;
	}

	public CollectionElement getCollectionElement()
	{
		return _collectionElement;
	}

	public ContentElement<?> getContentElement()
	{
		// Not cached, so this always follows what the element currently holds.
		return _collectionElement.getContentElement();
	}

	@Override
	public String toString()
	{
		return "[Card " + _collectionElement + "]";
	}
}
