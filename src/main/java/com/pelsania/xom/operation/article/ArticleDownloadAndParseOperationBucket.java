/*
 * Picks the operations an OperationBucket runs for one article. A download-and-parse is added
 * while the article is not parsed. A shared-resources download list is added when the article is
 * not legacy folio and has a collection element. Both come from the injected factory without a
 * progress listener.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationBucket;
import com.pelsania.xom.operation.OperationFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Downloads and parses an article (manifest in) side by side with the download of the shared
 * resources it links to.
 */
public class ArticleDownloadAndParseOperationBucket extends OperationBucket
{
	@Inject
	OperationFactory _operationFactory;

	private final CollectionElement _collectionElement;
	private final Article _article;
	private final boolean _isPrefetch;

	public ArticleDownloadAndParseOperationBucket(CollectionElement collectionElement, Article article, boolean isPrefetch)
	{
		_collectionElement = collectionElement;
		_article = article;
		_isPrefetch = isPrefetch;
	}

	@Override
	protected List<? extends Operation<?>> createOperations() throws Exception
	{
		List<Operation<?>> operations = new ArrayList<>();
		if (!_article.isParsed())
		{
			operations.add(_operationFactory.createArticleDownloadAndParse(_article, null));
		}
		// The shared-resources list reads the element's collection, so without an element it has
		// nothing to work from, and legacy folio articles get no shared resources. A parsed legacy
		// article therefore yields an empty list.
		if (!_article.isLegacyFolioFormat() && _collectionElement != null)
		{
			operations.add(_operationFactory.createArticleSharedResourcesDownloadOperationList(_article, _collectionElement, null, _isPrefetch));
		}
		return operations;
	}

	@Override
	public String getThreadDescription()
	{
		return _article.getId();
	}
}
