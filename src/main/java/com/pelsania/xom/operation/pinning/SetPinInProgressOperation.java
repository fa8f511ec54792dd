/*
 * Marks a collection as pin in progress and persists that state, which the download items of
 * PinCollectionOperationList check before running. A collection already PINNED is left untouched,
 * so a finished pin is not downgraded; one already in progress is set and persisted again.
 */
package com.pelsania.xom.operation.pinning;

import android.support.annotation.NonNull;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationProgress;

/**
 * Sets the PIN_IN_PROGRESS pin state on a collection and persists it, unless the collection is already pinned.
 */
public class SetPinInProgressOperation extends Operation<OperationProgress>
{
	@NonNull private final FilteredCollection _collection;
	@NonNull private final String _collectionId;

	public SetPinInProgressOperation(@NonNull FilteredCollection collection)
	{
		super(true);

		_collection = collection;
		// The id is captured once for logging and the thread description.
		_collectionId = collection.getId();
	}

	@Override
	protected void doWork() throws Throwable
	{
		if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED))
		{
			DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", FilteredCollection.PinState.PIN_IN_PROGRESS, _collectionId);
			_collection.setPinState(_key, this, FilteredCollection.PinState.PIN_IN_PROGRESS);
			_collection.persist();
		}
	}

	@Override
	public String getThreadDescription()
	{
		return _collectionId;
	}
}
