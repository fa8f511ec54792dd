/*
 * Two items, gated separately. The download runs until the MANIFEST part is flagged; the parse
 * runs until the article has a manifest. When the part is flagged but no manifest is set, only the
 * parse runs, reading the file already in the article root. Legacy folio articles skip both.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.operation.OperationList;
import com.pelsania.xom.operation.OperationProgress;

import javax.inject.Inject;

/**
 * Brings an article's manifest in: downloads manifest.xml, then reads it. Legacy folio articles
 * have no manifest.
 */
public class ArticleUpdateOperationList extends OperationList
{
	@Inject
	OperationFactory _operationFactory;

	private final Article _article;
	private final Collection _collection;

	public ArticleUpdateOperationList(Article article, Collection collection)
	{
		_article = article;
		_collection = collection;
	}

	@Override
	protected OperationListItem[] getItems()
	{
		OperationListItem download = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// The MANIFEST part is set by ManifestXmlDownloadOperation when its download
				// succeeds.
				return !_article.isLegacyFolioFormat() && !_article.isDownloaded(Article.DownloadPart.MANIFEST);
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation<OperationProgress> op = _operationFactory.createManifestXmlDownload(_article, _collection);
				op.start();
				return op;
			}
		};
		OperationListItem parse = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// The parse reads the file named by ManifestXmlDownloadOperation.manifestFileName,
				// the same name the download was given.
				return !_article.isLegacyFolioFormat() && _article.getManifest() == null;
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation<OperationProgress> op = _operationFactory.createManifestXmlParse(_article);
				op.start();
				return op;
			}
		};
		// The download is listed first because the parse reads the downloaded file.
		return new OperationListItem[] { download, parse };
	}

	@Override
	public String getThreadDescription()
	{
		return _article.getId();
	}
}
