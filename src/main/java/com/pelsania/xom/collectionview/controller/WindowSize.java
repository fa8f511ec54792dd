package com.pelsania.xom.collectionview.controller;

/**
 * The part of the lifecycle window that is still free while the pages of an article are laid
 * out one below the other; each page consumes its slices.
 */
public class WindowSize
{
	public final int width;
	public final int height;
	private int _remainingVerticalSlices;

	public WindowSize(int width, int height, int verticalSlices)
	{
		this.width = width;
		this.height = height;
		_remainingVerticalSlices = verticalSlices;
	}

	/**
	 * Takes one full-height slice; false when none was left.
	 */
	public boolean consumeVerticalSlice()
	{
		// A start count of zero or less never grants a slice, and the count never drops below
		// zero.
		if (_remainingVerticalSlices <= 0)
		{
			return false;
		}
		_remainingVerticalSlices--;
		return true;
	}
}
