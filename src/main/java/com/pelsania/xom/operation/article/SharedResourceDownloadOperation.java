/*
 * Downloads every file listed in a shared resource's parsed manifest, using the
 * FileListDownloadOperation base with the resource's temp root and root as its two directories. It
 * then marks the JSON_RESOURCES part downloaded, records an access time and persists the resource.
 * The manifest must already be set on the resource, which SharedResourceJsonParseOperation does;
 * startDownloads throws otherwise.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.downloadmanager.DpsDownloadManager;
import com.pelsania.xom.model.Purgeable;
import com.pelsania.xom.model.SharedResource;
import com.pelsania.xom.model.vo.ManifestJsonDescriptor;
import com.pelsania.xom.model.vo.Resource;
import com.pelsania.xom.operation.FileListDownloadOperation;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Downloads the files a shared resource's manifest.json lists, relative to that manifest, into
 * the resource's root, and flags the resource installed.
 */
public class SharedResourceDownloadOperation extends FileListDownloadOperation
{
	private final SharedResource _sharedResource;

	public SharedResourceDownloadOperation(SharedResource sharedResource, DownloadTaskProgressListener progressListener,
			DpsDownloadManager downloadManager, BackgroundExecutor executor, ThreadUtils threadUtils, SettingsService settingsService)
			throws IOException
	{
		super(true, sharedResource.getTempRoot(), sharedResource.getRoot(), progressListener, downloadManager, threadUtils, executor,
				settingsService);
		_sharedResource = sharedResource;
	}

	@Override
	protected Purgeable getPurgeable()
	{
		return _sharedResource;
	}

	@Override
	protected void startDownloads() throws Exception
	{
		ManifestJsonDescriptor manifest = _sharedResource.getManifestJson();
		// A null manifest means the parse step has not set it yet, so the operation fails instead
		// of finishing with nothing downloaded.
		if (manifest == null)
		{
			throw new IllegalStateException("No manifest json for " + _sharedResource);
		}
		// Every file is requested relative to the delivery URL of the manifest href, and each
		// file's md5 is passed so the base can check it.
		String baseUrl = _settingsService.createDeliveryUrl(_sharedResource.getManifestJsonHref());
		for (Resource resource : manifest.resources.values())
		{
			prepareAndStartDownload(baseUrl, resource.href, resource.md5, true);
		}
	}

	@Override
	protected void onOperationSuccess()
	{
		// JSON_RESOURCES is set only on success; SharedResourceDownloadOperationList and
		// SharedResourcesDownloadOperationBucket read it to skip resources that are already
		// installed.
		_sharedResource.setDownloaded(_key, SharedResource.DownloadPart.JSON_RESOURCES);
		_sharedResource.setLastAccessedTime(_key, System.currentTimeMillis());
		try
		{
			// A persist failure is only logged, so the operation still ends in success even though
			// the flags may not be stored.
			_sharedResource.persist();
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.ARTICLE_DOWNLOAD, e, "Failed to persist %s", _sharedResource);
		}
	}

	@Override
	public String getThreadDescription()
	{
		return _sharedResource.getId();
	}
}
