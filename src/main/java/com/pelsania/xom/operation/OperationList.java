package com.pelsania.xom.operation;

/**
 * Runs its items one after another. Each item is asked whether it is needed just before it would
 * run, since earlier items change what later ones test. A failed child is handed to the item's
 * onFailure; a terminal failure then fails the list with the child's throwable, a non-terminal one
 * lets the list go on. Pause, resume and cancel are passed on to the running child.
 */
public abstract class OperationList extends Operation<OperationProgress>
{
	/** One step of the list. */
	public abstract static class OperationListItem
	{
		public abstract boolean needsToPerformOperation();

		/** Returns the step's operation, already started. */
		public abstract Operation<OperationProgress> submitOperation() throws Exception;

		/** Called when the step's operation ends in any state but COMPLETED. */
		public void onFailure(Operation<?> operation) throws Exception
		{
		}

		public boolean isFailureTerminal()
		{
			return true;
		}
	}

	private volatile Operation<?> _currentOperation;

	protected OperationList()
	{
		super(false);
		_isCancelable = true;
		_isPausable = true;
	}

	protected abstract OperationListItem[] getItems();

	@Override
	protected void doWork() throws Throwable
	{
		for (OperationListItem item : getItems())
		{
			checkForInterruption();
			if (!item.needsToPerformOperation())
			{
				continue;
			}
			// A null operation skips the step.
			final Operation<?> operation = item.submitOperation();
			if (operation == null)
			{
				continue;
			}
			// Published before the child starts, so pause and cancel from other threads reach it.
			_currentOperation = operation;
			try
			{
				if (operation.getState() == OperationState.NOT_STARTED)
				{
					operation.resume();
				}
				operation.waitForCompletion();
			}
			finally
			{
				// Cleared even when the wait is interrupted, so no later call reaches a finished
				// child.
				_currentOperation = null;
			}
			// A cancel during the child's run ends the list CANCELLED before onFailure is called.
			checkForInterruption();
			if (operation.getState() != OperationState.COMPLETED)
			{
				item.onFailure(operation);
				if (item.isFailureTerminal())
				{
					final Throwable throwable = operation.getThrowable();
					// A child that ended without a throwable, such as a cancelled one, gets a
					// generic exception.
					throw throwable != null ? throwable
							: new Exception(operation.getClass().getSimpleName() + " ended " + operation.getState());
				}
			}
		}
	}

	@Override
	public boolean pause()
	{
		final boolean paused = super.pause();
		// Read once, since the worker may clear the field between the check and the call.
		final Operation<?> current = _currentOperation;
		if (paused && current != null)
		{
			current.pause();
		}
		return paused;
	}

	@Override
	public void resume()
	{
		super.resume();
		final Operation<?> current = _currentOperation;
		if (current != null)
		{
			current.resume();
		}
	}

	@Override
	public boolean cancel()
	{
		final boolean cancelled = super.cancel();
		final Operation<?> current = _currentOperation;
		if (cancelled && current != null)
		{
			current.cancel();
		}
		return cancelled;
	}
}
