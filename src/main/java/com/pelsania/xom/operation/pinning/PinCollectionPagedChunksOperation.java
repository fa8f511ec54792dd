/*
 * Downloads a collection's pages one by one until its leading chunk is complete, waiting for each
 * page load before requesting the next. A failed page ends this operation with that page's error.
 */
package com.pelsania.xom.operation.pinning;

import android.support.annotation.NonNull;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.operation.OperationState;
import com.pelsania.xom.operation.collection.CollectionLoadMoreElementsOperation;
import com.pelsania.xom.signal.collection.ISignalingPagedChunk;

/**
 * Download the entire collection by downloading all its pages.
 */
public class PinCollectionPagedChunksOperation extends Operation<OperationProgress>
{
	@NonNull private final Collection _collection;
	@NonNull private final String _collectionId;

	/**
	 * Fetches pages of a collection
	 *
	 * @param collection Collection object that's being pinned, not null
	 */
	public PinCollectionPagedChunksOperation(@NonNull Collection collection)
	{
		super(false);

		// Pause and cancel are honoured by checkForInterruption at the top of each pass, that is,
		// between pages.
		_isCancelable = true;
		_isPausable = true;

		_collection = collection;
		_collectionId = collection.getId();
	}

	/**
	 * Loads the next pages of the collection until its leading chunk is complete
	 */
	@Override
	protected void doWork() throws Throwable
	{
		ISignalingPagedChunk leadingChunk = _collection.getLeadingChunk();
		// If the leading chunk is already complete, the loop never runs and only the finishing log
		// line is written.
		while (!leadingChunk.isComplete())
		{
			checkForInterruption();

			DpsLog.v(DpsLogCategory.PINNING, "Chunk size %d/%d. Fetching the next page of collection %s", leadingChunk.currentSize(), leadingChunk.totalSize(), _collectionId);
			CollectionLoadMoreElementsOperation op = _collection.loadMoreElements(leadingChunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
			op.waitForCompletion();

			if (op.getState() == OperationState.FAILED)
			{
				Throwable throwable = op.getThrowable();

				// A failure without a throwable still fails the operation through this generic
				// exception instead of looping again.
				if (throwable == null)
				{
					throw new Exception("Failed to fetch the next page of collection " + _collectionId);
				}

				throw throwable;
			}

			// Re-read each pass so the loop condition tests the collection's current leading chunk
			// rather than the one held before the load.
			leadingChunk = _collection.getLeadingChunk();
		}

		DpsLog.v(DpsLogCategory.PINNING, "Chunk size %d/%d. Finished fetching pages for collection %s", leadingChunk.currentSize(), leadingChunk.totalSize(), _collectionId);
	}

	@Override
	public String getThreadDescription()
	{
		return _collectionId;
	}
}
