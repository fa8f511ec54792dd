package com.pelsania.xom.operation.article;

import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Tile;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationProgress;

/**
 * Flags a tile installed when its article's files are all in place already, without a download.
 */
public class TileSetDownloadedOperation extends Operation<OperationProgress>
{
	private final Article _article;
	private final Tile _tile;

	public TileSetDownloadedOperation(Article article, Tile tile)
	{
		super(true);
		_article = article;
		_tile = tile;
	}

	@Override
	protected void doWork() throws Throwable
	{
		_tile.setInstalled(_key, true);
		// A failed persist throws here and fails the operation, unlike TileDownloadOperation,
		// which only logs it.
		_tile.persist();
	}

	@Override
	public String getThreadDescription()
	{
		return _article.getId() + "#" + _tile.getIndex();
	}
}
