/*
 * Chains three steps that install a shared resource: download the manifest, parse it, then
 * download the files it lists. Each step is skipped when the resource's state shows it is done:
 * the JSON flag, a manifest already in memory, and the JSON_RESOURCES flag. Each step's operation
 * comes from the resource's getOrCreate methods and is resumed before it is returned to the
 * OperationList base.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.SharedResource;
import com.pelsania.xom.model.joins.ArticleSharedResource;
import com.pelsania.xom.operation.FileListDownloadOperation;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationList;
import com.pelsania.xom.operation.OperationProgress;

/**
 * Installs one shared resource: downloads its manifest.json, reads it, then downloads the files it
 * lists. Each step reuses the resource's running operation of its kind.
 */
public class SharedResourceDownloadOperationList extends OperationList
{
	private final Collection _collection;
	private final ArticleSharedResource _articleSharedResource;
	private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;

	public SharedResourceDownloadOperationList(Collection collection, ArticleSharedResource articleSharedResource,
			FileListDownloadOperation.DownloadTaskProgressListener progressListener)
	{
		_collection = collection;
		_articleSharedResource = articleSharedResource;
		_progressListener = progressListener;
	}

	@Override
	protected OperationListItem[] getItems()
	{
		// The resource is read once, and each item queries its state only when the list asks
		// needsToPerformOperation.
		final SharedResource resource = _articleSharedResource.getSharedResource();
		OperationListItem downloadJson = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// The JSON flag is set by SharedResourceJsonDownloadOperation when it succeeds.
				return !resource.isDownloaded(SharedResource.DownloadPart.JSON);
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation<OperationProgress> op = resource.getOrCreateSharedResourceJsonDownloadOperation(_collection,
						_articleSharedResource.getArticle());
				// resume is called on whichever operation the resource returns, whether it already
				// existed or was just created.
				op.resume();
				return op;
			}
		};
		OperationListItem parseJson = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// This checks the in-memory manifest rather than a stored flag, so a resource
				// whose manifest is not loaded is parsed again from the file already on disk.
				return resource.getManifestJson() == null;
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation<OperationProgress> op = resource.getOrCreateSharedResourceJsonParseOperation();
				op.resume();
				return op;
			}
		};
		OperationListItem downloadFiles = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// JSON_RESOURCES is set by SharedResourceDownloadOperation.onOperationSuccess.
				return !resource.isDownloaded(SharedResource.DownloadPart.JSON_RESOURCES);
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation<OperationProgress> op = resource.getOrCreateSharedResourceDownloadOperation(_progressListener);
				op.resume();
				return op;
			}
		};
		// The order matters: the parse step reads the file the first step writes, and
		// SharedResourceDownloadOperation throws when no manifest has been set.
		return new OperationListItem[] { downloadJson, parseJson, downloadFiles };
	}

	@Override
	public String getThreadDescription()
	{
		return _articleSharedResource.getSharedResource().getId();
	}
}
