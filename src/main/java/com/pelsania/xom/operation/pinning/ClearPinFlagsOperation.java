package com.pelsania.xom.operation.pinning;

import android.support.annotation.NonNull;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationProgress;

/**
 * Clears the pin state of a collection and persists it; unlike unpinning it keeps the purge
 * blockers, so the content stays while a newer version of the collection is being pinned.
 */
public class ClearPinFlagsOperation extends Operation<OperationProgress>
{
	@NonNull private final FilteredCollection _collection;

	public ClearPinFlagsOperation(@NonNull FilteredCollection collection)
	{
		super(true);
		_collection = collection;
	}

	@Override
	protected void doWork() throws Throwable
	{
		// Nothing is written when no pin state is set.
		if (!_collection.isPinStateSet(FilteredCollection.PinState.NONE))
		{
			DpsLog.v(DpsLogCategory.PINNING, "Clearing pin flags on Collection %s", _collection.getId());
			_collection.setPinState(_key, this, FilteredCollection.PinState.NONE);
			_collection.persist();
		}
	}

	@Override
	public String getThreadDescription()
	{
		return _collection.getId();
	}
}
