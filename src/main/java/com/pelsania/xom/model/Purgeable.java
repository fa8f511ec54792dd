package com.pelsania.xom.model;

import com.pelsania.xom.operation.OperationOwner;
import com.pelsania.xom.utils.ModificationKey;

/**
 * Downloaded content that the purge may delete when it was not accessed for long and no one holds
 * a purge blocker on it. Its files live in a folder named by its local storage id.
 */
public interface Purgeable extends OperationOwner
{
	/**
	 * Changing the time requires the owner's modification key.
	 */
	void setLastAccessedTime(ModificationKey key, long time);

	long getLastAccessedTime();

	/**
	 * Names the folder that holds this content's files.
	 */
	String getLocalStorageId();
}
