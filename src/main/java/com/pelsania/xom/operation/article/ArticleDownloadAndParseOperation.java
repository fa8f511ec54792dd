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
import com.pelsania.xom.model.vo.ArticleDescriptor;
import com.pelsania.xom.model.vo.ArticleManifestDescriptor;
import com.pelsania.xom.model.vo.Resource;
import com.pelsania.xom.utils.FileUtils;
import com.pelsania.xom.utils.factories.StreamFactory;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Downloads what an article needs to open and parses it: every file of an HTML article; the
 * article and overlays XML of a fixed layout article, whose tiles then download on demand; the
 * Folio.xml of a legacy article. Parsing makes the tiles and overlays of a fixed layout article.
 */
public class ArticleDownloadAndParseOperation extends AbstractArticleDownloadOperation
{
	public static final String FOLIO_XML = "Folio.xml";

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
			prepareAndStartDownload(FOLIO_XML, null, true);
			return;
		}
		ArticleManifestDescriptor manifest = _article.getManifest();
		if (manifest == null || manifest.indexHRef == null)
		{
			throw new IllegalStateException("No manifest index for article " + _article.getId());
		}
		if (_articleViewUtils.isHtmlArticle(_article))
		{
			for (Resource resource : manifest.resources.values())
			{
				prepareAndStartDownload(resource, true);
			}
		}
		else
		{
			prepareAndStartDownload(manifest.indexHRef, getMD5(manifest.indexHRef), true);
			prepareAndStartDownload(manifest.overlaysHRef, getMD5(manifest.overlaysHRef), true);
		}
	}

	@Override
	protected void doWork() throws Throwable
	{
		super.doWork();
		if (!_article.isParsed())
		{
			try
			{
				parse();
			}
			catch (Exception e)
			{
				_loggingService.createLogBuilder()
						.setEntityId(_article.getId())
						.setClientEvent(LoggingService.ClientEvent.ArticleParseError)
						.setClientEventErrorType(LoggingService.ClientEventErrorType.xmlParse)
						.setMessage("Error parsing article " + _article.getId() + ": " + e.getMessage())
						.send();
				throw e;
			}
		}
	}

	private void parse() throws Exception
	{
		final File root = _article.getRoot();
		ArticleDescriptor desc;
		if (_article.isLegacyFolioFormat())
		{
			try (InputStream folioXml = open(FOLIO_XML))
			{
				desc = _folioXmlReader.readArticleFolioXml(folioXml, root, false);
			}
		}
		else if (_articleViewUtils.isHtmlArticle(_article))
		{
			_article.setParsed(_key, this, true);
			_article.persist();
			return;
		}
		else
		{
			ArticleManifestDescriptor manifest = _article.getManifest();
			try (InputStream articleXml = open(manifest.indexHRef);
				 InputStream overlaysXml = manifest.overlaysHRef == null ? null : open(manifest.overlaysHRef))
			{
				desc = _articleXmlReader.readArticleXml(articleXml, overlaysXml, root, false);
			}
		}
		desc.isParsed = true;
		_article.updateWith(_key, this, desc, false);
		_article.persist();
		DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Parsed article %s", _article.getId());
	}

	private InputStream open(String source) throws IOException
	{
		return _streamFactory.createFileInputStream(_fileUtils.createFile(_article.getRoot().getAbsolutePath() + File.separatorChar + source));
	}

	@Override
	protected void onOperationSuccess()
	{
		_article.setDownloaded(_key, this, _articleViewUtils.isHtmlArticle(_article) ? Article.DownloadPart.CONTENT
				: Article.DownloadPart.ARTICLE_AND_OVERLAYS_XML);
		_article.setLastAccessedTime(_key, System.currentTimeMillis());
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
		_loggingService.createLogBuilder()
				.setEntityId(_article.getId())
				.setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
				.setMessage("Failed article download for article: " + _article.getId())
				.send();
	}
}
