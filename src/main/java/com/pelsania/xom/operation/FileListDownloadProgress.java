package com.pelsania.xom.operation;

/**
 * Progress of a file list download in bytes.
 */
public class FileListDownloadProgress implements OperationProgress
{
	/**
	 * A maximum of 0 or less means the size is not known yet.
	 */
	private final long _maxProgress;
	private volatile long _currentProgress;

	public FileListDownloadProgress(long maxProgress)
	{
		_maxProgress = maxProgress;
	}

	@Override
	public long getMaxProgress()
	{
		return _maxProgress;
	}

	@Override
	public long getCurrentProgress()
	{
		return _currentProgress;
	}

	public void setCurrentProgress(long currentProgress)
	{
		// Clamped, so 120 bytes reported against a maximum of 100 reads as 100 and 100%.
		_currentProgress = Math.min(currentProgress, _maxProgress);
	}

	/** 0 to 100; 0 while the maximum is unknown. */
	@Override
	public double getProgressPercent()
	{
		return _maxProgress <= 0 ? 0 : 100.0 * _currentProgress / _maxProgress;
	}
}
