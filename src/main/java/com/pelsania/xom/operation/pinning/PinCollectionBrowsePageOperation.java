package com.pelsania.xom.operation.pinning;

import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.downloadmanager.DpsDownloadManager;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.Purgeable;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.FileListDownloadOperation;
import com.pelsania.xom.utils.DeviceUtils;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import java.io.IOException;

/**
 * Pin step: downloads the images of a collection's browse page (each element's thumbnail) into
 * the collection's root, at the same relative paths as their hrefs, so the page shows offline.
 */
public class PinCollectionBrowsePageOperation extends FileListDownloadOperation
{
	/**
	 * Only this collection's browse page is fetched; its elements' own content is fetched by other
	 * pin steps.
	 */
	private final FilteredCollection _collection;

	public PinCollectionBrowsePageOperation(FilteredCollection collection, DownloadTaskProgressListener progressListener,
			DpsDownloadManager downloadManager, BackgroundExecutor executor, ThreadUtils threadUtils, SettingsService settingsService,
			DeviceUtils deviceUtils) throws IOException
	{
		super(false, collection.getTempRoot(), collection.getRoot(), progressListener, downloadManager, threadUtils, executor,
				settingsService);
		_collection = collection;
	}

	@Override
	protected Purgeable getPurgeable()
	{
		return _collection;
	}

	@Override
	protected void startDownloads() throws Exception
	{
		// Only the viewable elements of the leading chunk, the loaded first page, get their
		// thumbnails fetched.
		for (CollectionElement element : PinCollectionArticlesOperation.viewableElements(_collection.getLeadingChunk()))
		{
			ContentElement<?> content = element.getContentElement();
			// Elements without content or without a thumbnail link are skipped.
			String href = content == null ? null : content.getLinkHref("thumbnail");
			if (href != null)
			{
				// The cut below assumes url ends with href. For href "/img/a.jpg" and url
				// "E/img/a.jpg", baseUrl is "E/", and "E/" + "img/a.jpg" gives url again.
				String url = _settingsService.createDeliveryUrl(href);
				// The leading slash is dropped so the file's path is relative to the collection's
				// root.
				String source = href.startsWith("/") ? href.substring(1) : href;
				// The delivery endpoint, to which the relative source resolves as url
				String baseUrl = url.substring(0, url.length() - href.length()) + "/";
				prepareAndStartDownload(baseUrl, source, null, true);
			}
		}
	}

	@Override
	public String getThreadDescription()
	{
		return _collection.getName();
	}
}
