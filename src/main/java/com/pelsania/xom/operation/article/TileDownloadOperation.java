/*
 * Downloads a single tile through the AbstractArticleDownloadOperation base: the content and
 * browse thumbnail named in the tile's TileData. On success it marks the tile installed and
 * persists the tile. PinCollectionArticlesOperation reuses an instance it finds running on a tile,
 * or creates one through the factory.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.articlemodel.TileData;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.downloadmanager.DpsDownloadManager;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Tile;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Downloads the content and browse thumbnail of one tile of a fixed layout article and flags the
 * tile installed.
 */
public class TileDownloadOperation extends AbstractArticleDownloadOperation
{
	private final Tile _tile;

	public TileDownloadOperation(Article article, Tile tile, DownloadTaskProgressListener progressListener, DpsDownloadManager downloadManager,
			ThreadUtils threadUtils, BackgroundExecutor executor, SettingsService settingsService) throws IOException
	{
		super(article, progressListener, downloadManager, threadUtils, executor, settingsService);
		_tile = tile;
	}

	public Tile getTile()
	{
		return _tile;
	}

	@Override
	protected void startDownloads() throws Exception
	{
		TileData tileData = _tile.getTileData();
		// Without tile data there is nothing to fetch, and failing here keeps the tile from being
		// marked installed without its files.
		if (tileData == null)
		{
			throw new IllegalStateException("No tile data for tile " + _tile.getIndex() + " of article " + _article.getId());
		}
		// Both files go through the same path, and the operation succeeds only when the base sees
		// both finish.
		prepareAndStartDownload(tileData.content, true);
		prepareAndStartDownload(tileData.browseThumbnail, true);
	}

	@Override
	protected void onOperationSuccess()
	{
		// The tile is marked installed only on success; PinCollectionArticlesOperation checks this
		// flag to skip tiles.
		_tile.setInstalled(_key, true);
		try
		{
			_tile.persist();
		}
		catch (SQLException e)
		{
			// The error is logged and not thrown, so the tile may be installed in memory but not
			// stored.
			DpsLog.e(DpsLogCategory.ARTICLE_DOWNLOAD, e, "Failed to persist tile %d of article %s", _tile.getIndex(), _article.getId());
		}
	}

	@Override
	public String getThreadDescription()
	{
		// For example, article a1 and tile index 3 give the description a1#3.
		return _article.getId() + "#" + _tile.getIndex();
	}
}
