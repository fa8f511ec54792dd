/*
 * Marks a collection as pinned with error and persists it. PinCollectionOperationList starts it
 * when a download item fails with a DistributionException that PinUtils does not judge
 * recoverable, and waits for it; a later pin attempt sees PINNED_WITH_ERROR and starts again from
 * the in-progress item.
 */
package com.pelsania.xom.operation.pinning;

import android.support.annotation.NonNull;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationProgress;

/**
 * Sets the PINNED_WITH_ERROR pin state on a collection and persists it, unless it is already set.
 */
public class SetPinnedWithErrorOperation extends Operation<OperationProgress>
{
	@NonNull private final FilteredCollection _collection;
	@NonNull private final String _collectionId;

	public SetPinnedWithErrorOperation(@NonNull FilteredCollection collection)
	{
		super(true);

		_collection = collection;
		_collectionId = collection.getId();
	}

	@Override
	protected void doWork() throws Throwable
	{
		// The guard makes repeated failures write and persist the state only once.
		if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR))
		{
			DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", FilteredCollection.PinState.PINNED_WITH_ERROR, _collectionId);
			_collection.setPinState(_key, this, FilteredCollection.PinState.PINNED_WITH_ERROR);
			_collection.persist();
		}
	}

	@Override
	public String getThreadDescription()
	{
		return _collectionId;
	}
}
