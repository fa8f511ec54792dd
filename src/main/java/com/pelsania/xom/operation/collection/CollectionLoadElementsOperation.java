/*
 * Pages a collection's leading chunk forward one NEXT page at a time, waiting for each
 * CollectionLoadMoreElementsOperation, until isLoaded finds the target or the chunk reports it is
 * complete. It throws when a page load fails, or when a load returns without growing a chunk that
 * is still incomplete, which keeps the loop from repeating a request that brings nothing.
 * Interruption is checked before each page.
 */
package com.pelsania.xom.operation.collection;

import com.pelsania.xom.collectionview.controller.LoadAt;
import com.pelsania.xom.collectionview.controller.LoadAtTarget;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.operation.OperationState;
import com.pelsania.xom.signal.collection.ISignalingPagedChunk;

/**
 * Loads pages of a collection until the element the target names (an article or a collection,
 * by name) is among its elements, or until all are loaded; without a target, until the first
 * page is in.
 */
public class CollectionLoadElementsOperation extends Operation<OperationProgress>
{
	private final Collection _collection;
	private final LoadAtTarget _loadAtTarget;

	public CollectionLoadElementsOperation(Collection collection, LoadAtTarget loadAtTarget)
	{
		super(false);
		_isCancelable = true;
		_collection = collection;
		_loadAtTarget = loadAtTarget;
	}

	@Override
	protected void doWork() throws Throwable
	{
		// A null leading chunk ends the loop at once and the operation completes with nothing
		// loaded.
		ISignalingPagedChunk chunk = _collection.getLeadingChunk();
		while (chunk != null && !chunk.isComplete() && !isLoaded(chunk))
		{
			checkForInterruption();
			CollectionLoadMoreElementsOperation op = _collection.loadMoreElements(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
			op.waitForCompletion();
			if (op.getState() != OperationState.COMPLETED)
			{
				// The page operation's own throwable is rethrown so its error code reaches the
				// caller; a generic exception covers a failure that has none.
				throw op.getThrowable() != null ? op.getThrowable() : new Exception("Failed to load elements of " + _collection.getId());
			}
			// The size is taken before the leading chunk is fetched again, because the collection
			// may return a different chunk object after the load.
			int size = chunk.currentSize();
			chunk = _collection.getLeadingChunk();
			// For example, 20 elements before the load and still 20 after, with the chunk
			// incomplete, means the page added nothing, so looping again would repeat the same
			// request.
			if (chunk != null && chunk.currentSize() == size && !chunk.isComplete())
			{
				throw new Exception("No more elements could be loaded for " + _collection.getId());
			}
		}
	}

	private boolean isLoaded(ISignalingPagedChunk chunk)
	{
		LoadAt.Target target = _loadAtTarget == null ? null : _loadAtTarget.target;
		if (target == null || target.name == null)
		{
			// With no target, or a target without a name, any element at all counts as the first
			// page being in.
			return chunk.currentSize() > 0;
		}
		for (CollectionElement element : chunk.getElements())
		{
			ContentElement<?> content = element.getContentElement();
			// Every target type other than ARTICLE is matched against collections.
			boolean typeMatches = target.type == LoadAt.TargetType.ARTICLE ? content instanceof Article : content instanceof Collection;
			if (typeMatches && target.name.equals(content.getName()))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public String getThreadDescription()
	{
		return _collection.getId();
	}
}
