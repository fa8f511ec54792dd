/*
 * Four items, each gated on what already exists, so a later run picks up after the last finished
 * step. The gates are the manifest.json file on disk, the parsed json on the article, its shared
 * resource links, and the SHARED_RESOURCES flag. Every item after the download requires the parsed
 * json. The manifest download and the shared-resources bucket both take the collection of the
 * given element, which must not be null.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.FileListDownloadOperation;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.operation.OperationList;
import com.pelsania.xom.operation.OperationProgress;

import java.io.File;

import javax.inject.Inject;

/**
 * Brings in the shared resources an article links to: its manifest.json (an article without one
 * links to none, so a failed download ends the list quietly), the links, then every linked shared
 * resource not installed yet, after which the article's SHARED_RESOURCES part is set. The shared
 * resources belong to the element's parent collection.
 */
public class ArticleSharedResourcesDownloadOperationList extends OperationList
{
	@Inject
	OperationFactory _operationFactory;

	private final Article _article;
	private final CollectionElement _collectionElement;
	private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;

	public ArticleSharedResourcesDownloadOperationList(Article article, CollectionElement collectionElement,
			FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean isPrefetch)
	{
		_article = article;
		_collectionElement = collectionElement;
		_progressListener = progressListener;
	}

	@Override
	protected OperationListItem[] getItems()
	{
		OperationListItem downloadManifest = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// Presence is checked on disk, not by a flag, because the json download sets no
				// download part.
				return !hasManifestJsonFile();
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation<OperationProgress> op = _operationFactory.createManifestJsonDownloadOperation(_article, _collectionElement.getCollection());
				op.start();
				return op;
			}

			@Override
			public boolean isFailureTerminal()
			{
				return false;
			}
		};
		OperationListItem parseManifest = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// Parses only while the article holds no json; the parse operation reads the same
				// root plus manifest.json path checked here.
				return hasManifestJsonFile() && _article.getManifestJson() == null;
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation<OperationProgress> op = _operationFactory.createManifestJsonParseOperation(_article);
				op.start();
				return op;
			}
		};
		OperationListItem setLinks = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// Null links mean they are not set yet; once set, this step is not repeated.
				return _article.getManifestJson() != null && _article.getArticleSharedResources() == null;
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation<OperationProgress> op = _operationFactory.createSetArticleSharedResourcesOperation(_article);
				op.start();
				return op;
			}
		};
		OperationListItem downloadResources = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// Gated on the flag, not on the links, so resources are requested again after a
				// run that set the links but not the flag.
				return _article.getManifestJson() != null && !_article.isDownloaded(Article.DownloadPart.SHARED_RESOURCES);
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation<OperationProgress> op = _operationFactory.createSharedResourcesDownloadOperationBucket(
						_collectionElement.getCollection(), _article, _progressListener);
				op.start();
				return op;
			}
		};
		return new OperationListItem[] { downloadManifest, parseManifest, setLinks, downloadResources };
	}

	private boolean hasManifestJsonFile()
	{
		// isFile is false both for a missing path and for a directory of that name.
		return new File(_article.getRoot(), ManifestJsonDownloadOperation.MANIFEST_JSON).isFile();
	}

	@Override
	public String getThreadDescription()
	{
		return _article.getId();
	}
}
