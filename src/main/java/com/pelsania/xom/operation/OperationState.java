package com.pelsania.xom.operation;

/**
 * Lifecycle of an {@link Operation}. COMPLETED, FAILED and CANCELLED are terminal.
 */
public enum OperationState
{
	NOT_STARTED,
	RUNNING,
	PAUSED,
	COMPLETED,
	FAILED,
	CANCELLED;

	/**
	 * waitForCompletion returns only on these three states, so PAUSED still counts as not done.
	 */
	public boolean isTerminal()
	{
		return this == COMPLETED || this == FAILED || this == CANCELLED;
	}
}
