/*
 * startDownloads gathers the content sources of tiles not yet installed. It then starts a download
 * for every manifest resource whose href is not one of them. It records in _isComplete whether
 * nothing was held back. onOperationSuccess flags CONTENT and persists only in that case.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.articlemodel.TileData;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.downloadmanager.DpsDownloadManager;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Tile;
import com.pelsania.xom.model.vo.ArticleManifestDescriptor;
import com.pelsania.xom.model.vo.Resource;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads, ahead of reading, every file the article's manifest lists except the content of its
 * tiles, which TileDownloadOperation fetches on demand: overlay assets, thumbnails and the like.
 * When nothing was left out (an HTML article) the article's CONTENT part is set.
 */
public class ArticlePreDownloadOperation extends AbstractArticleDownloadOperation
{
	/**
	 * Written by startDownloads and read by onOperationSuccess; false while any tile content was
	 * left out.
	 */
	private boolean _isComplete;

	public ArticlePreDownloadOperation(Article article, DownloadTaskProgressListener progressListener, DpsDownloadManager downloadManager,
			ThreadUtils threadUtils, SettingsService settingsService) throws IOException
	{
		super(article, progressListener, downloadManager, threadUtils, null, settingsService);
	}

	@Override
	protected void startDownloads() throws Exception
	{
		ArticleManifestDescriptor manifest = _article.getManifest();
		if (manifest == null)
		{
			throw new IllegalStateException("No manifest for article " + _article.getId());
		}
		Set<String> tileContents = new HashSet<>();
		for (Tile tile : _article.getTiles())
		{
			TileData tileData = tile.getTileData();
			// Installed tiles, and tiles without data or content, add nothing, so their content
			// resource stays in the download loop below.
			if (tileData != null && tileData.content != null && !tile.isInstalled())
			{
				tileContents.add(tileData.content.source);
			}
		}
		for (Resource resource : manifest.resources.values())
		{
			// Matching is exact string equality between a resource href and a tile content source.
			if (!tileContents.contains(resource.href))
			{
				prepareAndStartDownload(resource, true);
			}
		}
		// Example: three manifest resources and one uninstalled tile whose content source equals
		// one href give two started downloads, and this is false.
		_isComplete = tileContents.isEmpty();
	}

	@Override
	protected void onOperationSuccess()
	{
		// Leaving CONTENT unset keeps the allFiles item of ArticleDownloadAndParseOperationList
		// submitting this operation on later runs.
		if (!_isComplete)
		{
			return;
		}
		_article.setDownloaded(_key, this, Article.DownloadPart.CONTENT);
		try
		{
			_article.persist();
		}
		catch (SQLException e)
		{
			// A persist failure is only logged; the CONTENT part stays set on the in-memory
			// article.
			DpsLog.e(DpsLogCategory.ARTICLE_DOWNLOAD, e, "Failed to persist article %s", _article.getId());
		}
	}
}
