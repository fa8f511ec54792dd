package com.pelsania.xom.model;

import com.pelsania.xom.model.joins.CollectionElement;

/**
 * One card of a browse page: a collection element shown by a card template.
 */
public class Card
{
	private final CollectionElement _collectionElement;
	private final CardTemplate _cardTemplate;

	public Card(CollectionElement collectionElement, CardTemplate cardTemplate)
	{
		_collectionElement = collectionElement;
		_cardTemplate = cardTemplate;
	}

	public CollectionElement getCollectionElement()
	{
		return _collectionElement;
	}

	public ContentElement<?> getContentElement()
	{
		return _collectionElement.getContentElement();
	}

	public CardTemplate getCardTemplate()
	{
		return _cardTemplate;
	}

	@Override
	public String toString()
	{
		return "[Card " + _collectionElement + "]";
	}
}
