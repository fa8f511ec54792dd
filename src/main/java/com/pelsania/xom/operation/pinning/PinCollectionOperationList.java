package com.pelsania.xom.operation.pinning;

import android.support.annotation.NonNull;

import com.pelsania.xom.collectionview.pinning.PinUtils;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.operation.OperationList;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.operation.exceptions.DistributionException;

import javax.inject.Inject;

/**
 * The operation list to download the collection and relevant content elements for off-line use
 */
public class PinCollectionOperationList extends OperationList
{
	@Inject
	OperationFactory _operationFactory;

	@Inject
	PinUtils _pinUtils;

	@NonNull private final CollectionElement _collectionElement;
	@NonNull private final FilteredCollection _collection;

	/**
	 * Create an operation list to start/resume the collection download and set its PinState, linked with the provided CollectionElement object
	 *
	 * @param collectionElement non-null, connection between parent and {@code collection}
	 * @param collection non-null, FilteredCollection (or subclass) to pin
	 */
	public PinCollectionOperationList(@NonNull CollectionElement collectionElement, @NonNull FilteredCollection collection)
	{
		_collectionElement = collectionElement;
		_collection = collection;
	}

	/**
	 * Returns the FilteredCollection typed as its base Collection.
	 */
	public Collection getCollection()
	{
		return _collection;
	}

	/**
	 * Provides an operation list item for each operation in our list, in the order they are run.
	 *
	 * @return non-null the list of operation items that are run
	 */
	@Override
	@NonNull
	protected OperationListItem[] getItems()
	{
		// The four items run in this order, and each checks the pin state itself, so a rerun skips
		// finished steps. setPinInProgress runs only from NONE or PINNED_WITH_ERROR. The later
		// three run only while PIN_IN_PROGRESS holds.
		OperationListItem setPinInProgress = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				return _collection.isPinStateSet(FilteredCollection.PinState.NONE) ||
						_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR);
			}

			@Override
			@NonNull
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation op = _collection.getOrCreateSetPinInProgressOperation();

				op.resume();
				return op;
			}
		};

		OperationListItem downloadCollectionPagedChunks = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS);
			}

			@Override
			@NonNull
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation op = _collection.getOrCreatePinPagedChunksOperation();
				op.resume();

				return op;
			}

			// Only the two download items pass failures to the outer onFailure, so only their
			// errors can move the collection to PINNED_WITH_ERROR.
			@Override
			public void onFailure(@NonNull Operation op) throws Exception
			{
				PinCollectionOperationList.this.onFailure(op);
			}
		};

		OperationListItem downloadCollectionElements = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS);
			}

			@Override
			@NonNull
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation op = _operationFactory.createCollectionElementsDownloadOperationBucket(_collectionElement, _collection);
				op.start();

				return op;
			}

			@Override
			public void onFailure(@NonNull Operation op) throws Exception
			{
				PinCollectionOperationList.this.onFailure(op);
			}
		};

		OperationListItem setPinned = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// This is false if a download failure already switched the state to
				// PINNED_WITH_ERROR, so PINNED is not set over an error.
				return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS);
			}

			@Override
			@NonNull
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation op = _collection.getOrCreateSetPinnedOperation();

				op.resume();
				return op;
			}
		};

		return new OperationListItem[] {
			setPinInProgress,
			downloadCollectionPagedChunks,
			downloadCollectionElements,
			setPinned
		};
	}

	/**
	 * Starts a new SetPinnedWithError operation, if the exception is not a recoverable pinning error.
	 *
	 * @param op a failed operation
	 * @throws Exception
	 */
	private void onFailure(@NonNull Operation op) throws Exception
	{
		// Only a DistributionException that PinUtils judges not recoverable changes the state. Any
		// other throwable, or null, leaves PIN_IN_PROGRESS in place, so a later run of this list
		// goes straight to the download steps.
		Throwable throwable = op.getThrowable();

		if (throwable instanceof DistributionException)
		{
			DistributionException de = (DistributionException) throwable;

			if (!_pinUtils.isRecoverableException(de))
			{
				Operation operation = _collection.getOrCreateSetPinnedWithErrorOperation();
				operation.resume();
				// Waits until the error state has been set before onFailure returns to the list.
				operation.waitForCompletion();
			}
		}
	}

	/**
	 * Thread description for debugging, in this case the name of the collection being pinned
	 *
	 * @return Thread description for debugging, in this case the name of the collection being pinned
	 */
	@Override
	public String getThreadDescription()
	{
		return _collection.getName();
	}
}
