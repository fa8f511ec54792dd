/*
 * Marks a collection as pinned and persists the state; it is the last item of
 * PinCollectionOperationList, which runs it only while the collection is still in progress.
 * Running it on a collection that is already PINNED does nothing, so repeating it is harmless.
 */
package com.pelsania.xom.operation.pinning;

import android.support.annotation.NonNull;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationProgress;

/**
 * Sets the PINNED pin state on a collection and persists it, unless it is already set.
 */
public class SetPinnedOperation extends Operation<OperationProgress>
{
	@NonNull private final FilteredCollection _collection;
	@NonNull private final String _collectionId;

	public SetPinnedOperation(@NonNull FilteredCollection collection)
	{
		super(true);

		_collection = collection;
		_collectionId = collection.getId();
	}

	@Override
	protected void doWork() throws Throwable
	{
		if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED))
		{
			DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", FilteredCollection.PinState.PINNED, _collectionId);
			_collection.setPinState(_key, this, FilteredCollection.PinState.PINNED);
			// Only reached on a change, so an unchanged collection is not persisted again.
			_collection.persist();
		}
	}

	@Override
	public String getThreadDescription()
	{
		return _collectionId;
	}
}
