/*
 * Holds a per-article lock for the whole run. Under it, this list submits the manifest update list
 * and then the download-and-parse list. The update is skipped for legacy folio articles or once a
 * manifest is set. A second run for the same article waits for the first to end, and its items
 * then re-check the article's state.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.operation.OperationList;
import com.pelsania.xom.operation.OperationProgress;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Makes an article readable: its manifest first (ArticleUpdateOperationList), then its files and
 * parse (ArticleDownloadAndParseOperationList).
 */
public class ArticleUpdateAndDownloadOperationList extends OperationList
{
	@Inject
	OperationFactory _operationFactory;

	private final Collection _collection;
	private final CollectionElement _collectionElement;
	private final Article _article;
	private final boolean _isPrefetch;

	public ArticleUpdateAndDownloadOperationList(Collection collection, CollectionElement collectionElement, Article article, boolean isPrefetch)
	{
		_collection = collection;
		_collectionElement = collectionElement;
		_article = article;
		_isPrefetch = isPrefetch;
	}

	/** One update and download of an article at a time: its prefetch, a pin and the opened article share its files */
	private static final Map<String, Object> LOCKS = new HashMap<>();

	@Override
	protected void doWork() throws Throwable
	{
		Object lock;
		// LOCKS is a plain HashMap, and two threads could otherwise each create a lock for the
		// same id, so lookup and insert happen under one monitor.
		synchronized (LOCKS)
		{
			lock = LOCKS.get(_article.getId());
			if (lock == null)
			{
				LOCKS.put(_article.getId(), lock = new Object());
			}
		}
		// Held while super.doWork runs, so another list for the same article id blocks here until
		// this one returns.
		synchronized (lock)
		{
			super.doWork();
		}
	}

	@Override
	protected OperationListItem[] getItems()
	{
		OperationListItem update = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// Same check as the parse item of ArticleUpdateOperationList: an article with no
				// manifest means the update list has work.
				return !_article.isLegacyFolioFormat() && _article.getManifest() == null;
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation<OperationProgress> op = _operationFactory.createArticleUpdateOperationList(_article, _collection);
				op.start();
				return op;
			}
		};
		OperationListItem download = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// Always submitted; the download-and-parse list makes its own per-step checks.
				return true;
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation<OperationProgress> op = _operationFactory.createArticleDownloadAndParseOperationList(_article, _collectionElement, null, _isPrefetch);
				op.start();
				return op;
			}
		};
		return new OperationListItem[] { update, download };
	}

	@Override
	public String getThreadDescription()
	{
		return _article.getId();
	}
}
