/*
 * Runs as an operation that stamps a purgeable item with a given last-accessed time. Only an
 * Entity is persisted afterwards.
 */
package com.pelsania.xom.operation.purge;

import com.pelsania.xom.model.Entity;
import com.pelsania.xom.model.Purgeable;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationProgress;

/**
 * Stores the time an item was last accessed; purging goes by it.
 */
public class UpdateAccessedTimeOperation extends Operation<OperationProgress>
{
	private final Purgeable _purgeable;
	private final long _lastAccessedTime;

	public UpdateAccessedTimeOperation(Purgeable purgeable, long lastAccessedTime)
	{
		super(true);
		_purgeable = purgeable;
		_lastAccessedTime = lastAccessedTime;
	}

	@Override
	protected void doWork() throws Throwable
	{
		_purgeable.setLastAccessedTime(_key, _lastAccessedTime);
		// Purgeables that are not entities get the time set but are not persisted here.
		if (_purgeable instanceof Entity)
		{
			((Entity<?>) _purgeable).persist();
		}
	}

	@Override
	public String getThreadDescription()
	{
		return _purgeable.getLocalStorageId();
	}
}
