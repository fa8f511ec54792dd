/*
 * First step of installing a shared resource: fetches manifest.json into the resource's root
 * through the FileListDownloadOperation base, with no progress listener and no progress object. It
 * marks DOWNLOAD_INITIATED when it starts, then JSON on success, and persists the resource.
 * SharedResourceJsonParseOperation later reads the file from the root under the MANIFEST_JSON
 * name.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.downloadmanager.DpsDownloadManager;
import com.pelsania.xom.downloadmanager.DpsDownloadTask;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.Purgeable;
import com.pelsania.xom.model.SharedResource;
import com.pelsania.xom.operation.FileListDownloadOperation;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Downloads a shared resource's manifest.json (at its manifest href) into its root and flags it.
 */
public class SharedResourceJsonDownloadOperation extends FileListDownloadOperation
{
	/**
	 * This one name is used when the download is saved, when SharedResourceJsonParseOperation
	 * reads the file, and when SetArticleSharedResourcesOperation builds the manifest href.
	 */
	public static final String MANIFEST_JSON = "manifest.json";

	private final SharedResource _sharedResource;

	public SharedResourceJsonDownloadOperation(Collection sharedResourcesCollection, Article article, SharedResource sharedResource,
			DpsDownloadManager downloadManager, ThreadUtils threadUtils, BackgroundExecutor executor, SettingsService settingsService)
			throws IOException
	{
		// The null argument is the progress listener, since this single-file step reports no
		// progress.
		super(true, sharedResource.getTempRoot(), sharedResource.getRoot(), null, downloadManager, threadUtils, executor, settingsService);
		_sharedResource = sharedResource;
	}

	@Override
	protected Purgeable getPurgeable()
	{
		return _sharedResource;
	}

	@Override
	protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads)
	{
		// No progress object is built for the pending manifest download.
		return null;
	}

	@Override
	protected void startDownloads() throws Exception
	{
		// The flag is set before the request starts, so the resource shows that a download was
		// begun even if it never finishes.
		_sharedResource.setDownloaded(_key, SharedResource.DownloadPart.DOWNLOAD_INITIATED);
		// The manifest's own delivery URL is the base, with MANIFEST_JSON as the file name and no
		// md5 to check.
		prepareAndStartDownload(_settingsService.createDeliveryUrl(_sharedResource.getManifestJsonHref()), MANIFEST_JSON, null, true);
	}

	@Override
	protected void onOperationSuccess()
	{
		// Setting JSON lets SharedResourceDownloadOperationList skip this step from now on.
		_sharedResource.setDownloaded(_key, SharedResource.DownloadPart.JSON);
		try
		{
			_sharedResource.persist();
		}
		catch (SQLException e)
		{
			// The error is logged and not thrown, so the operation still succeeds while the flag
			// may be missing from storage.
			DpsLog.e(DpsLogCategory.ARTICLE_DOWNLOAD, e, "Failed to persist %s", _sharedResource);
		}
	}

	@Override
	public String getThreadDescription()
	{
		return _sharedResource.getId();
	}
}
