package com.pelsania.xom.operation.pinning;

import com.pelsania.xom.operation.OperationProgress;

/**
 * An implementation of the {@link com.pelsania.xom.operation.OperationProgress} that provides
 * the current progress of the operation, and keeps track of the max progress expected for the operation.
 */
public class PinOperationProgress implements OperationProgress
{
	private final long _maxProgress;
	/**
	 * volatile so a value written by the working thread is seen by threads reading progress.
	 */
	private volatile long _currentProgress;

	/**
	 *
	 * @param maxProgress max amount of progress expected
	 */
	public PinOperationProgress(long maxProgress)
	{
		_maxProgress = maxProgress;
	}

	/**
	 * Gets the maximum progress amount
	 *
	 * @return returns the maximum amount of progress expected
	 */
	@Override
	public long getMaxProgress()
	{
		return _maxProgress;
	}

	/**
	 * Gets the current amount of progress
	 *
	 * @return returns the current amount of progress
	 */
	@Override
	public long getCurrentProgress()
	{
		return _currentProgress;
	}

	/**
	 * Gets the fraction of the operation completed.
	 *
	 * @return a measure of progress completed, 0 meaning no progress and 1.0 meaning complete
	 */
	@Override
	public double getProgressPercent()
	{
		// For example, 250 of 1000 gives 0.25. Nothing clamps the result, so values above the max
		// give more than 1.0. A max of 0 gives NaN or Infinity rather than an exception, because
		// the division is in double.
		return (double)_currentProgress/(double)_maxProgress;
	}

	/**
	 * Sets the current amount of progress.
	 *
	 * @param currentProgress current amount of progress
	 */
	public void setCurrentProgress(long currentProgress)
	{
		_currentProgress = currentProgress;
	}
}
