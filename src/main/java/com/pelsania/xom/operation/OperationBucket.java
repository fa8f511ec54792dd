package com.pelsania.xom.operation;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its child operations side by side and ends when all of them have ended. It fails with the
 * first failure among its children once they are all done. Pause, resume and cancel are passed on
 * to the children.
 */
public abstract class OperationBucket extends Operation<OperationProgress>
{
	private final List<Operation<?>> _operations = new ArrayList<>();

	protected OperationBucket()
	{
		super(false);
		_isCancelable = true;
		_isPausable = true;
	}

	/** The children to run; started ones are taken as they are, others are started. */
	protected abstract List<? extends Operation<?>> createOperations() throws Exception;

	@Override
	protected void doWork() throws Throwable
	{
		final List<? extends Operation<?>> operations = createOperations();
		synchronized (_operations)
		{
			// Recorded before any child starts, so a pause or cancel arriving meanwhile reaches
			// all of them.
			_operations.addAll(operations);
		}
		for (Operation<?> operation : operations)
		{
			// Once cancelled, no further children are started.
			checkForInterruption();
			if (operation.getState() == OperationState.NOT_STARTED)
			{
				operation.resume();
			}
		}
		Throwable failure = null;
		Operation<?> failed = null;
		for (Operation<?> operation : operations)
		{
			// Every child is waited for, even after a failure, so the bucket ends only when all
			// have ended.
			operation.waitForCompletion();
			if (failed == null && operation.getState() != OperationState.COMPLETED)
			{
				failed = operation;
				failure = operation.getThrowable();
			}
		}
		// A cancel during the waits wins over any child failure.
		checkForInterruption();
		if (failed != null)
		{
			onChildFailure(failed);
			// A child cancelled without a throwable still fails the bucket, with a generic
			// exception.
			throw failure != null ? failure : new Exception(failed.getClass().getSimpleName() + " ended " + failed.getState());
		}
	}

	/** Called with the first child that did not complete, before the bucket fails. */
	protected void onChildFailure(Operation<?> operation) throws Exception
	{
	}

	protected List<Operation<?>> getOperations()
	{
		synchronized (_operations)
		{
			return new ArrayList<>(_operations);
		}
	}

	@Override
	public boolean pause()
	{
		final boolean paused = super.pause();
		if (paused)
		{
			for (Operation<?> operation : getOperations())
			{
				operation.pause();
			}
		}
		return paused;
	}

	@Override
	public void resume()
	{
		super.resume();
		// A bucket not started yet starts its children in doWork, not here.
		if (getState() != OperationState.NOT_STARTED)
		{
			for (Operation<?> operation : getOperations())
			{
				operation.resume();
			}
		}
	}

	@Override
	public boolean cancel()
	{
		final boolean cancelled = super.cancel();
		if (cancelled)
		{
			for (Operation<?> operation : getOperations())
			{
				operation.cancel();
			}
		}
		return cancelled;
	}
}
