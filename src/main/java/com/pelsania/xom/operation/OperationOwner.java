package com.pelsania.xom.operation;

import com.pelsania.xom.utils.ModificationKey;

/**
 * An object that operations modify. It tracks the operations working on it and accepts
 * modifications only with the key of one of them.
 */
public interface OperationOwner
{
	/** The latest registered state-changing operation that has not completed, or null. */
	Operation<?> getCurrentStateChangingOperation();

	/**
	 * Operation calls this at most once, from setOwner with registerNow or from start.
	 */
	void registerOperation(Operation<?> operation);

	/**
	 * Called before the operation's state turns terminal.
	 */
	void operationComplete(Operation<?> operation);

	boolean validateKey(ModificationKey key);
}
