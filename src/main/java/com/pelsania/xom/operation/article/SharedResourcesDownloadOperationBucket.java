/*
 * Builds one SharedResourceDownloadOperationList for each of the article's shared-resource links
 * whose files are not yet downloaded, and hands them to the OperationBucket base. When the base's
 * doWork returns, it marks the article's SHARED_RESOURCES part and persists the article. The links
 * come from the article's list as set by SetArticleSharedResourcesOperation.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.SharedResource;
import com.pelsania.xom.model.joins.ArticleSharedResource;
import com.pelsania.xom.operation.FileListDownloadOperation;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationBucket;
import com.pelsania.xom.operation.OperationFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Downloads the shared resources an article links to side by side, each not installed one through
 * its SharedResourceDownloadOperationList, then sets the article's SHARED_RESOURCES part.
 */
public class SharedResourcesDownloadOperationBucket extends OperationBucket
{
	@Inject
	OperationFactory _operationFactory;

	private final Collection _collection;
	private final Article _article;
	private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;

	public SharedResourcesDownloadOperationBucket(Collection collection, Article article,
			FileListDownloadOperation.DownloadTaskProgressListener progressListener)
	{
		_collection = collection;
		_article = article;
		_progressListener = progressListener;
	}

	@Override
	protected List<? extends Operation<?>> createOperations() throws Exception
	{
		List<Operation<?>> operations = new ArrayList<>();
		List<ArticleSharedResource> links = _article.getArticleSharedResources();
		// A null link list yields an empty operation list.
		for (int i = 0; links != null && i < links.size(); i++)
		{
			// For example, with three links where one resource already has JSON_RESOURCES, two
			// operation lists are created.
			if (!links.get(i).getSharedResource().isDownloaded(SharedResource.DownloadPart.JSON_RESOURCES))
			{
				operations.add(_operationFactory.createSharedResourceDownloadOperationList(_collection, links.get(i), _progressListener));
			}
		}
		return operations;
	}

	@Override
	protected void doWork() throws Throwable
	{
		// The flag is set only after super.doWork returns normally; if it throws, the article
		// keeps SHARED_RESOURCES unset.
		super.doWork();
		_article.setDownloaded(_key, this, Article.DownloadPart.SHARED_RESOURCES);
		// A persist failure here propagates out of doWork, unlike the logged persist errors in the
		// per-resource operations.
		_article.persist();
	}

	@Override
	public String getThreadDescription()
	{
		return _article.getId();
	}
}
