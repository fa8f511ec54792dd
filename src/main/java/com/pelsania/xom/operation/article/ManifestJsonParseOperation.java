/*
 * Reads root/manifest.json through the stream factory and ManifestJsonReader, then sets the result
 * on the article under this operation's key. Unlike ManifestXmlParseOperation, it does not call
 * persist itself.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.articlemodel.parser.ManifestJsonReader;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.utils.FileUtils;
import com.pelsania.xom.utils.factories.StreamFactory;

import java.io.File;

/**
 * Reads the downloaded manifest.json of an article and sets it on the article.
 */
public class ManifestJsonParseOperation extends Operation<OperationProgress>
{
	private final Article _article;
	private final FileUtils _fileUtils;
	private final StreamFactory _streamFactory;
	private final ManifestJsonReader _manifestJsonReader;

	public ManifestJsonParseOperation(Article article, FileUtils fileUtils, StreamFactory streamFactory, ManifestJsonReader manifestJsonReader)
	{
		super(true);
		_article = article;
		_fileUtils = fileUtils;
		_streamFactory = streamFactory;
		_manifestJsonReader = manifestJsonReader;
	}

	@Override
	protected void doWork() throws Throwable
	{
		// Same path that ArticleSharedResourcesDownloadOperationList.hasManifestJsonFile checks:
		// the article root plus MANIFEST_JSON.
		File file = _fileUtils.createFile(_article.getRoot().getAbsolutePath() + File.separatorChar + ManifestJsonDownloadOperation.MANIFEST_JSON);
		DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Parsing manifest json %s", file);
		// A read or parse error is thrown before setManifestJson is called, so it leaves the
		// doWork method and nothing is set on the article.
		_article.setManifestJson(_key, this, _manifestJsonReader.readManifestJson(_streamFactory.createFileInputStream(file)));
	}

	@Override
	public String getThreadDescription()
	{
		return _article.getId();
	}
}
