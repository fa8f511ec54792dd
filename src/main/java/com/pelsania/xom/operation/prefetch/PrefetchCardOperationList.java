/*
 * Builds three prefetch steps for one card's content. Each step decides for itself whether it has
 * work: refresh a shell entity, download and parse an article that belongs to a collection, or
 * load the first elements of a collection whose leading chunk is still empty and incomplete.
 */
package com.pelsania.xom.operation.prefetch;

import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Card;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.model.Entity;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.operation.OperationList;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.signal.collection.ISignalingPagedChunk;

/**
 * Prefetches what a card opens: the entity itself when only a shell is known, then for an article
 * its manifest and what it needs to open, for a collection its first page of elements.
 */
public class PrefetchCardOperationList extends OperationList
{
	private final Card _card;
	private final OperationFactory _operationFactory;

	public PrefetchCardOperationList(Card card, OperationFactory operationFactory)
	{
		_card = card;
		_operationFactory = operationFactory;
	}

	@Override
	protected OperationListItem[] getItems()
	{
		// Read once and captured by all three items, so they test and cast the same element.
		final ContentElement<?> content = _card.getContentElement();
		OperationListItem refresh = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				return content instanceof Entity && ((Entity<?>) content).isShell();
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				return ((Entity<?>) content).refresh();
			}
		};
		OperationListItem article = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// The card's collection element is required because submitOperation passes it and
				// its collection to the factory; a card without one skips this step.
				return content instanceof Article && !((Article) content).isParsed() && _card.getCollectionElement() != null;
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				CollectionElement element = _card.getCollectionElement();
				Operation<OperationProgress> op = _operationFactory.createArticleUpdateAndDownloadOperationList(element.getCollection(),
						element, (Article) content, true);
				// This step starts its operation itself, while the other two return what refresh
				// and loadMoreElements give back.
				op.start();
				return op;
			}
		};
		OperationListItem collection = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				if (!(content instanceof Collection))
				{
					return false;
				}
				ISignalingPagedChunk chunk = ((Collection) content).getLeadingChunk();
				// A chunk that is empty but complete belongs to an empty collection, so there is
				// nothing to fetch; a chunk that already has elements needs nothing either.
				return chunk != null && chunk.currentSize() == 0 && !chunk.isComplete();
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Collection collection = (Collection) content;
				// With the chunk still empty, loading its next page fetches its first elements.
				return collection.loadMoreElements(collection.getLeadingChunk(), ISignalingPagedChunk.LoadMoreOption.NEXT);
			}
		};
		return new OperationListItem[] { refresh, article, collection };
	}

	@Override
	public String getThreadDescription()
	{
		// String.valueOf gives "null" for a card without content rather than throwing.
		return String.valueOf(_card.getContentElement());
	}
}
