package com.pelsania.xom.operation.purge;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Purgeable;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationProgress;

import java.io.File;

import javax.inject.Inject;

/**
 * Removes an item's downloaded files and download state, unless a purge blocker holds it when the
 * operation runs.
 */
public abstract class AbstractPurgeOperation extends Operation<OperationProgress>
{
	@Inject
	PurgeManager _purgeManager;

	protected final Purgeable _purgeable;

	protected AbstractPurgeOperation(Purgeable purgeable)
	{
		super(true);
		_purgeable = purgeable;
	}

	@Override
	protected void doWork() throws Throwable
	{
		// Checked when the operation runs, not when it is queued. A blocker taken in between still
		// keeps the item.
		if (_purgeManager.isPurgeBlocked(_purgeable))
		{
			DpsLog.d(DpsLogCategory.OPERATIONS, "Skipping purge of blocked %s", getThreadDescription());
			return;
		}
		DpsLog.d(DpsLogCategory.OPERATIONS, "Purging %s", getThreadDescription());
		purge();
	}

	/** Deletes the files and resets the download state of the item */
	protected abstract void purge() throws Exception;

	/** Deletes a file or a folder with its contents; null is ignored */
	protected static void delete(File file)
	{
		if (file == null)
		{
			return;
		}
		// listFiles gives null for a plain file or an unreadable folder, and then only the file
		// itself is deleted. Children go first because a folder must be empty to be deleted.
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				delete(child);
			}
		}
		// A file that is already gone is not reported. A failed delete is only logged and the
		// purge goes on.
		if (file.exists() && !file.delete())
		{
			DpsLog.w(DpsLogCategory.OPERATIONS, "Failed to delete %s", file);
		}
	}

	@Override
	public String getThreadDescription()
	{
		return _purgeable.getLocalStorageId();
	}
}
