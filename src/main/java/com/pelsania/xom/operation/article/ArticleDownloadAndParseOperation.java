/*
 * Extends the XML download operation in two ways. It picks which files to fetch by article kind,
 * then parses synchronously after super.doWork returns. It also handles success and failure on its
 * own for HTML articles. The parse is a separate operation set up by hand: injected from the
 * application graph, given its signals by postConstruct, registered on the article at once, and
 * run on this thread through an executor that runs the task in place.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.articlemodel.parser.ArticleXmlReader;
import com.pelsania.xom.articlemodel.parser.FolioXmlReader;
import com.pelsania.xom.collectionview.controller.ArticleViewUtils;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.downloadmanager.DpsDownloadManager;
import com.pelsania.xom.logging.LoggingService;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.vo.Resource;
import com.pelsania.xom.utils.FileUtils;
import com.pelsania.xom.utils.factories.StreamFactory;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.Executor;

import javax.inject.Inject;

import dagger.ObjectGraph;

/**
 * Downloads what an article needs to open and parses it: every file of an HTML article; the
 * article and overlays XML of a fixed layout article (as ArticleAndOverlaysXmlDownloadOperation
 * does), whose tiles then download on demand; the Folio.xml of a legacy article. The parse is
 * ArticleAndOverlaysXmlParseOperation's, run once the downloads are in; it makes the tiles and
 * overlays of a fixed layout article.
 */
public class ArticleDownloadAndParseOperation extends ArticleAndOverlaysXmlDownloadOperation
{
	public static final String FOLIO_XML = "Folio.xml";

	@Inject
	ObjectGraph _applicationGraph;

	private final FileUtils _fileUtils;
	private final StreamFactory _streamFactory;
	private final ArticleXmlReader _articleXmlReader;
	private final FolioXmlReader _folioXmlReader;
	private final ArticleViewUtils _articleViewUtils;

	public ArticleDownloadAndParseOperation(Article article, DownloadTaskProgressListener progressListener,
			DpsDownloadManager downloadManager, ThreadUtils threadUtils, SettingsService settingsService, FileUtils fileUtils,
			StreamFactory streamFactory, ArticleXmlReader articleXmlReader, FolioXmlReader folioXmlReader,
			ArticleViewUtils articleViewUtils) throws IOException
	{
		super(article, progressListener, downloadManager, threadUtils, null, settingsService);
		_fileUtils = fileUtils;
		_streamFactory = streamFactory;
		_articleXmlReader = articleXmlReader;
		_folioXmlReader = folioXmlReader;
		_articleViewUtils = articleViewUtils;
	}

	@Override
	protected void startDownloads() throws Exception
	{
		if (_article.isLegacyFolioFormat())
		{
			// A legacy article needs only Folio.xml, downloaded by name through the superclass
			// helper.
			prepareAndStartDownload(FOLIO_XML, null, true);
		}
		else if (_articleViewUtils.isHtmlArticle(_article))
		{
			// An HTML article downloads every resource in its manifest; an empty manifest starts
			// no downloads.
			for (Resource resource : _article.getManifest().resources.values())
			{
				prepareAndStartDownload(resource, true);
			}
		}
		else
		{
			// A fixed layout article keeps the superclass's choice of files.
			super.startDownloads();
		}
	}

	@Override
	protected void doWork() throws Throwable
	{
		super.doWork();
		// An article that is already parsed is not parsed again; only the downloads run.
		if (!_article.isParsed())
		{
			ArticleAndOverlaysXmlParseOperation parse = new ArticleAndOverlaysXmlParseOperation(_article, _fileUtils, _streamFactory,
					_articleXmlReader, _folioXmlReader);
			_applicationGraph.inject(parse);
			parse.postConstruct();
			// Registering now makes the article accept the parse's key before the parse starts, so
			// the parse may modify the article.
			parse.setOwner(_article, true);
			// Runs on this thread: the files are in place and this operation still holds the article.
			parse.start(new Executor()
			{
				@Override
				public void execute(Runnable work)
				{
					work.run();
				}
			});
			// The executor runs the work inline, so start returns only after runWork has recorded
			// the end state. That is why the throwable can be read here. A failed parse rethrows
			// its own exception and fails this operation.
			if (parse.getThrowable() != null)
			{
				throw parse.getThrowable();
			}
			// Reached only after a successful parse; a persist exception fails this operation.
			_article.persist();
			DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Parsed article %s", _article.getId());
		}
	}

	@Override
	protected void onOperationSuccess()
	{
		// The access time is set for every article kind, before the branch.
		_article.setLastAccessedTime(_key, System.currentTimeMillis());
		if (!_articleViewUtils.isHtmlArticle(_article))
		{
			super.onOperationSuccess();
			return;
		}
		// An HTML article is marked downloaded for the CONTENT part under this operation's key, in
		// place of the superclass handling. A persist failure is only logged, so success handling
		// still returns normally.
		_article.setDownloaded(_key, this, Article.DownloadPart.CONTENT);
		try
		{
			_article.persist();
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.ARTICLE_DOWNLOAD, e, "Failed to persist article %s", _article.getId());
		}
	}

	@Override
	protected void onOperationFailure()
	{
		if (!_articleViewUtils.isHtmlArticle(_article))
		{
			super.onOperationFailure();
			return;
		}
		DpsLog.e(DpsLogCategory.ARTICLE_DOWNLOAD, "Failed article download for article: %s", _article.getId());
		// An HTML article's failure is logged and sent as an ArticleDownloadError client event
		// carrying the article id, in place of the superclass handling.
		_loggingService.createLogBuilder()
				.setEntityId(_article.getId())
				.setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
				.setMessage("Failed article download for article: " + _article.getId())
				.send();
	}
}
