/*
 * Runs up to three steps for one article, each gated by its needsToPerformOperation check against
 * the article's current state. The steps are: download-and-parse while the article is unparsed,
 * the shared-resources list when it is not legacy folio and an element is given, then the
 * pre-download of the remaining files. Every submitOperation creates its operation through the
 * factory, starts it and returns it. All three share the given progress listener.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.FileListDownloadOperation;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.operation.OperationList;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.utils.PreferencesService;

/**
 * Downloads and parses an article whose manifest is in: what it needs to open, its shared
 * resources, then (unless this is a prefetch, which stops there) the rest of its files but the
 * tile contents, which download on demand.
 */
public class ArticleDownloadAndParseOperationList extends OperationList
{
	private final Article _article;
	private final CollectionElement _collectionElement;
	private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;
	private final boolean _isPrefetch;
	private final OperationFactory _operationFactory;

	public ArticleDownloadAndParseOperationList(Article article, CollectionElement collectionElement,
			FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean isPrefetch,
			PreferencesService preferencesService, OperationFactory operationFactory)
	{
		_article = article;
		_collectionElement = collectionElement;
		_progressListener = progressListener;
		_isPrefetch = isPrefetch;
		_operationFactory = operationFactory;
	}

	@Override
	protected OperationListItem[] getItems()
	{
		OperationListItem downloadAndParse = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				return !_article.isParsed();
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation<OperationProgress> op = _operationFactory.createArticleDownloadAndParse(_article, _progressListener);
				op.start();
				return op;
			}
		};
		OperationListItem sharedResources = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// Same gate as the bucket variant: the shared-resources list needs the element's
				// collection, and legacy folio articles skip it.
				return !_article.isLegacyFolioFormat() && _collectionElement != null;
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation<OperationProgress> op = _operationFactory.createArticleSharedResourcesDownloadOperationList(_article,
						_collectionElement, _progressListener, _isPrefetch);
				op.start();
				return op;
			}
		};
		OperationListItem allFiles = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// Three ways to skip: a prefetch never pre-downloads, an article without a
				// manifest would make ArticlePreDownloadOperation throw, and once CONTENT is
				// flagged nothing is left to fetch. Example: isPrefetch false, manifest present
				// and CONTENT unset give true.
				return !_isPrefetch && _article.getManifest() != null && !_article.isDownloaded(Article.DownloadPart.CONTENT);
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation<OperationProgress> op = _operationFactory.createArticlePreDownload(_article, _progressListener);
				op.start();
				return op;
			}
		};
		return new OperationListItem[] { downloadAndParse, sharedResources, allFiles };
	}

	@Override
	public String getThreadDescription()
	{
		// The thread description is the article id, as in the other article operations here.
		return _article.getId();
	}
}
