package com.pelsania.xom.operation;

/**
 * Progress reported by an operation.
 */
public interface OperationProgress
{
	long getMaxProgress();

	long getCurrentProgress();

	/**
	 * In FileListDownloadProgress this runs from 0 to 100.
	 */
	double getProgressPercent();
}
