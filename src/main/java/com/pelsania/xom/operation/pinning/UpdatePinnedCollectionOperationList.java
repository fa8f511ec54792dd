/*
 * Swaps which collection is pinned by running three list items in order, each backed by an
 * operation obtained from the old collection or from PinManager. Every item reports that it needs
 * to run, so no step is skipped because of the current pin state, and only the pin step marks its
 * failure as not terminal. The new collection's name serves as the thread description.
 */
package com.pelsania.xom.operation.pinning;

import android.support.annotation.NonNull;

import com.pelsania.xom.collectionview.pinning.PinManager;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationList;
import com.pelsania.xom.operation.OperationProgress;

import javax.inject.Inject;

/**
 * Replaces a pinned collection with a new one: clears the old collection's pin flags, pins the new collection, then unpins the old one
 */
public class UpdatePinnedCollectionOperationList extends OperationList
{
	@Inject
	PinManager _pinManager;

	@NonNull private final CollectionElement _collectionElement;
	@NonNull private final FilteredCollection _newCollection;
	@NonNull private final FilteredCollection _oldCollection;

	public UpdatePinnedCollectionOperationList(@NonNull CollectionElement collectionElement,
										@NonNull FilteredCollection newCollection,
										@NonNull FilteredCollection oldCollection)
	{
		_collectionElement = collectionElement;
		_newCollection = newCollection;
		_oldCollection = oldCollection;
	}

	@Override
	@NonNull
	protected OperationListItem[] getItems()
	{
		OperationListItem clearPinFlagsOnOldCollection = new OperationListItem() {
			@Override
			public boolean needsToPerformOperation()
			{
				// Unconditional, unlike the items of PinCollectionOperationList, which check the
				// pin state first.
				return true;
			}

			@Override
			@NonNull
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				// Clears the old collection's pin flags.
				Operation op = _oldCollection.getOrCreateClearPinFlagsOperation();
				// Resumed before being returned, as the pinning items in
				// PinCollectionOperationList also do.
				op.resume();

				return op;
			}
		};

		OperationListItem pinNewCollection = new OperationListItem() {
			@Override
			public boolean needsToPerformOperation()
			{
				return true;
			}

			@Override
			@NonNull
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				// PinManager supplies the operation; unlike the first item, this code does not
				// resume or start it here.
				return _pinManager.pinCollection(_collectionElement, _newCollection);
			}

			@Override
			public boolean isFailureTerminal()
			{
				// Overrides the inherited answer so a failed pin of the new collection is reported
				// as not terminal; the other two items keep the default.
				return false;
			}
		};

		OperationListItem unPinOldCollection = new OperationListItem() {
			@Override
			public boolean needsToPerformOperation()
			{
				return true;
			}

			@Override
			@NonNull
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				return _pinManager.unpinCollection(_oldCollection);
			}
		};

		return new OperationListItem[] {
			clearPinFlagsOnOldCollection,
			pinNewCollection,
			unPinOldCollection
		};
	}

	/**
	 * Thread description for debugging, in this case the name of the new collection
	 *
	 * @return Thread description for debugging
	 */
	@Override
	public String getThreadDescription()
	{
		return _newCollection.getName();
	}
}
