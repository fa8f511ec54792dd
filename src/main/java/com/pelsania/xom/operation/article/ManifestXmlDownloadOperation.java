/*
 * Queues one download, of _fileName, and on success flags _part on the article and persists it.
 * The public constructor names the file after the manifest href and uses part MANIFEST. The
 * package constructor lets ManifestJsonDownloadOperation pass its own file name and a null part,
 * so that download flags nothing.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.downloadmanager.DpsDownloadManager;
import com.pelsania.xom.downloadmanager.DpsDownloadTask;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Downloads the article's manifest file (at its manifest href, next to the article's files) into
 * the article root and flags it downloaded.
 */
public class ManifestXmlDownloadOperation extends AbstractArticleDownloadOperation
{
	private final String _fileName;
	private final Article.DownloadPart _part;

	public ManifestXmlDownloadOperation(Article article, Collection sharedResourcesCollection, DpsDownloadManager downloadManager,
			ThreadUtils threadUtils, SettingsService settingsService) throws IOException
	{
		this(article, manifestFileName(article), Article.DownloadPart.MANIFEST, downloadManager, threadUtils, settingsService);
	}

	/** The name of the article's manifest file, the last segment of its href */
	static String manifestFileName(Article article)
	{
		String href = article.getManifestHref();
		// The query is dropped first, then the last path segment is kept, and an empty result
		// falls back to manifest.xml. Examples: a/b/manifest.xml?v=3 gives manifest.xml, a/b/
		// gives the fallback, and doc.xml (no slash, so lastIndexOf is -1) gives doc.xml.
		// ManifestXmlParseOperation calls this too, so download and parse agree on the name. A
		// null href throws NullPointerException.
		int end = href.indexOf('?');
		href = end < 0 ? href : href.substring(0, end);
		String name = href.substring(href.lastIndexOf('/') + 1);
		return name.isEmpty() ? "manifest.xml" : name;
	}

	ManifestXmlDownloadOperation(Article article, String fileName, Article.DownloadPart part, DpsDownloadManager downloadManager,
			ThreadUtils threadUtils, SettingsService settingsService) throws IOException
	{
		super(article, null, downloadManager, threadUtils, null, settingsService);
		_fileName = fileName;
		_part = part;
	}

	@Override
	protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads)
	{
		return null;
	}

	@Override
	protected boolean shouldDownload(String source)
	{
		// The manifest itself is not among the resources it lists
		return true;
	}

	@Override
	protected void startDownloads() throws Exception
	{
		prepareAndStartDownload(_fileName, null, true);
	}

	@Override
	protected void onOperationSuccess()
	{
		// Null for manifest.json, which has no download part.
		if (_part == null)
		{
			return;
		}
		_article.setDownloaded(_key, this, _part);
		try
		{
			_article.persist();
		}
		catch (SQLException e)
		{
			// A persist failure is only logged; the part stays set on the in-memory article.
			DpsLog.e(DpsLogCategory.ARTICLE_DOWNLOAD, e, "Failed to persist article %s", _article.getId());
		}
	}
}
