package com.pelsania.xom.articlemodel;

import android.graphics.Rect;

/**
 * One tile of a fixed-layout article: its place in the article ({@code bounds}, article coordinates),
 * the content asset and an optional low-resolution thumbnail shown while the content loads.
 */
public class TileData
{
	/**
	 * The tiles are sorted and checked for duplicates by this value, not by file order.
	 */
	public int index;
	public Rect bounds;
	public Asset content;
	public Asset browseThumbnail;

	public TileData(int index)
	{
		this.index = index;
	}
}
