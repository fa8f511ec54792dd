/*
 * Finds the manifest file in the article root by ManifestXmlDownloadOperation.manifestFileName and
 * reads it with ArticleManifestXmlReader. It sets the result as the article's manifest under this
 * operation's key and persists the article. Nothing is caught: a missing file, a parse error or an
 * SQLException fails the operation.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.articlemodel.parser.ArticleManifestXmlReader;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.utils.DatabaseUtils;
import com.pelsania.xom.utils.FileUtils;
import com.pelsania.xom.utils.factories.StreamFactory;

import java.io.File;

/**
 * Reads the downloaded manifest.xml of an article and sets it as the article's manifest.
 */
public class ManifestXmlParseOperation extends Operation<OperationProgress>
{
	private final Article _article;
	private final FileUtils _fileUtils;
	private final StreamFactory _streamFactory;
	private final ArticleManifestXmlReader _manifestXmlReader;

	public ManifestXmlParseOperation(Article article, FileUtils fileUtils, DatabaseUtils databaseUtils, StreamFactory streamFactory,
			ArticleManifestXmlReader manifestXmlReader)
	{
		super(true);
		_article = article;
		_fileUtils = fileUtils;
		_streamFactory = streamFactory;
		_manifestXmlReader = manifestXmlReader;
	}

	@Override
	protected void doWork() throws Throwable
	{
		// Must resolve to the same name the download wrote, or the parse opens a file that is not
		// there.
		File file = _fileUtils.createFile(_article.getRoot().getAbsolutePath() + File.separatorChar + ManifestXmlDownloadOperation.manifestFileName(_article));
		DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Parsing manifest %s", file);
		_article.setManifest(_key, this, _manifestXmlReader.readManifestXml(_streamFactory.createFileInputStream(file)));
		// Persist runs after setManifest, so a database failure leaves the manifest set in memory
		// while the operation fails.
		_article.persist();
	}

	@Override
	public String getThreadDescription()
	{
		return _article.getId();
	}
}
