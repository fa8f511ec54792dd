/*
 * Base for operations that download an article's files as listed in its manifest. The constructors
 * pass the article's temporary and final roots to FileListDownloadOperation, keep the manifest's
 * resource map, and build the manifest delivery URL through SettingsService. Subclasses start
 * files through the prepareAndStartDownload overloads, which all funnel into the inherited
 * four-argument form with that URL as the base. shouldDownload and getMD5 consult the resource
 * map, and getOperationProgress sums the manifest lengths of pending tasks.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.articlemodel.Asset;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.downloadmanager.DpsDownloadManager;
import com.pelsania.xom.downloadmanager.DpsDownloadTask;
import com.pelsania.xom.logging.LoggingService;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Purgeable;
import com.pelsania.xom.model.vo.ArticleManifestDescriptor;
import com.pelsania.xom.model.vo.Resource;
import com.pelsania.xom.operation.FileListDownloadOperation;
import com.pelsania.xom.operation.FileListDownloadProgress;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public abstract class AbstractArticleDownloadOperation extends FileListDownloadOperation
{
	@Inject
	LoggingService _loggingService;

	protected final Article _article;
	/**
	 * Null when the article has no manifest; then every source is allowed and no checksum is
	 * supplied.
	 */
	private final Map<String, Resource> _validResources;
	private final String _manifestDownloadUrl;

	public AbstractArticleDownloadOperation(Article article,
											DownloadTaskProgressListener listener,
											DpsDownloadManager downloadManager,
											ThreadUtils threadUtils,
											BackgroundExecutor executor,
											SettingsService settingsService,
											boolean isStateChanging) throws IOException
	{
		super(isStateChanging, article.getTempRoot(), article.getRoot(), listener,
				downloadManager, threadUtils, executor, settingsService);

		_article = article;
		final ArticleManifestDescriptor manifest = _article.getManifest();
		_validResources = manifest == null ? null : manifest.resources;
		_manifestDownloadUrl = _settingsService.createDeliveryUrl(_article.getManifestHref());
	}

	/**
	 * Same as the other constructor, but isStateChanging is fixed to true.
	 */
	public AbstractArticleDownloadOperation(Article article,
			DownloadTaskProgressListener listener,
			DpsDownloadManager downloadManager,
			ThreadUtils threadUtils,
			BackgroundExecutor executor,
			SettingsService settingsService) throws IOException
	{
		super(true, article.getTempRoot(), article.getRoot(), listener,
				downloadManager, threadUtils, executor, settingsService);

		_article = article;
		final ArticleManifestDescriptor manifest = _article.getManifest();
		_validResources = manifest == null ? null : manifest.resources;
		_manifestDownloadUrl = _settingsService.createDeliveryUrl(_article.getManifestHref());
	}

	@Override
	protected Purgeable getPurgeable()
	{
		return _article;
	}

	@Override
	protected OperationProgress getOperationProgress(
			HashMap<File, DpsDownloadTask> pendingDownloads)
	{
		// For non-legacy articles, the maximum is the sum of the manifest lengths of the pending
		// tasks. For example, pending tasks for sources of lengths 1000 and 2500 give 3500. A task
		// with no source mapping adds nothing and logs nothing, while a source missing from the
		// manifest logs a warning and adds nothing. Legacy-format articles return null progress.
		FileListDownloadProgress progress;
		if (!_article.isLegacyFolioFormat())
		{
			int maxProgress = 0;
			HashMap<String, Resource> resources = _article.getManifest().resources;
			for (DpsDownloadTask task : pendingDownloads.values())
			{
				String source = _taskToSourceMap.get(task);
				if (source != null)
				{
					Resource resource = resources.get(source);
					if (resource != null)
					{
						maxProgress += resource.length;
					}
					else
					{
						DpsLog.w(DpsLogCategory.ARTICLE_DOWNLOAD,
								"Failed to find a matching resource in the manifest resource list. This resource will not contribute to maximum download progress. %s",
								source);
					}
				}
			}
			progress = new FileListDownloadProgress(maxProgress);
		}
		else
		{
			progress = null;
		}
		return progress;
	}

	@Override
	protected void prepareDownloads() throws Exception
	{
		// Do nothing
	}

	/**
	 * A null resource returns null without starting anything; otherwise the resource's own md5 is
	 * used rather than a fresh lookup.
	 */
	protected final DpsDownloadTask prepareAndStartDownload(Resource resource, boolean start) throws IOException
	{
		return resource == null ? null : prepareAndStartDownload(resource.href, resource.md5, start);
	}

	/**
	 * A null list is ignored. Assets are handled in list order, and the tasks they create are not
	 * returned.
	 */
	protected final void prepareAndStartDownload(List<Asset> assets, boolean start) throws IOException
	{
		if (assets != null)
		{
			for (Asset asset : assets)
			{
				prepareAndStartDownload(asset, start);
			}
		}
	}

	protected final void prepareAndStartDownload(Asset asset, boolean start) throws IOException
	{
		if (asset != null)
		{
			// The checksum comes from the manifest by source and is null when the source is not
			// listed there.
			prepareAndStartDownload(asset.source, getMD5(asset.source), start);
		}
	}

	protected final DpsDownloadTask prepareAndStartDownload(String source, String md5, boolean start) throws IOException
	{
		// A null source yields null. Otherwise the source is resolved against the manifest
		// delivery URL by the inherited overload.
		return source == null ? null : prepareAndStartDownload(_manifestDownloadUrl, source, md5, start);
	}

	@Override
	protected boolean shouldDownload(String source)
	{
		// With a manifest listing only "a.html", the source "b.png" is refused; with no manifest,
		// every source passes.
		return _validResources == null || _validResources.containsKey(source);
	}

	/**
	 * Returns null when there is no manifest or the source is not listed in it.
	 */
	protected String getMD5(String source)
	{
		if (_validResources != null)
		{
			Resource resource = _validResources.get(source);
			if (resource != null)
			{
				return resource.md5;
			}
		}
		return null;
	}

	@Override
	public String getThreadDescription() {
		// The article id is used to label the thread that runs this operation.
		return _article.getId();
	}

}
