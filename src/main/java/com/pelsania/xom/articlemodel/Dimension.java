package com.pelsania.xom.articlemodel;

/**
 * A width and height in pixels (or points, as declared by the article).
 */
public class Dimension
{
	/**
	 * The fields are mutable. A Dimension used as a hash key must not change afterwards.
	 */
	public int width;
	public int height;

	public Dimension(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Dimension && ((Dimension) o).width == width && ((Dimension) o).height == height;
	}

	@Override
	public int hashCode()
	{
		// Equal dimensions give equal hashes, e.g. 2x3 gives 31*2+3 = 65.
		return 31 * width + height;
	}

	@Override
	public String toString()
	{
		return width + "x" + height;
	}
}
