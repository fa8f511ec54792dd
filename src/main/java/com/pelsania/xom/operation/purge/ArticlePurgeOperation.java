package com.pelsania.xom.operation.purge;

import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Tile;

/**
 * Purges an article: its files go, its tiles are no longer installed, and it must be downloaded
 * and parsed again. It is flagged PURGE_IN_PROGRESS while its files are deleted.
 */
public class ArticlePurgeOperation extends AbstractPurgeOperation
{
	private final Article _article;

	public ArticlePurgeOperation(Article article)
	{
		super(article);
		_article = article;
	}

	@Override
	protected void purge() throws Exception
	{
		// Marked and persisted before any file goes, so an interrupted purge does not leave the
		// article marked as downloaded.
		_article.setDownloaded(_key, this, Article.DownloadPart.PURGE_IN_PROGRESS);
		_article.setParsed(_key, this, false);
		_article.persist();
		for (Tile tile : _article.getTiles())
		{
			// Registered with the tile for the change, which takes only its own operations' keys
			tile.registerOperation(this);
			// The finally block always unregisters from the tile, even when the change or its
			// persist throws.
			try
			{
				tile.setInstalled(_key, false);
				tile.persist();
			}
			finally
			{
				tile.operationComplete(this);
			}
		}
		delete(_article.getRoot());
		delete(_article.getTempRoot());
		// NOTHING is stored only after both folders are deleted.
		_article.setDownloaded(_key, this, Article.DownloadPart.NOTHING);
		_article.persist();
	}
}
