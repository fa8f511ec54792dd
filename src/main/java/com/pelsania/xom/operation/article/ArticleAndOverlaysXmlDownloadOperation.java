/*
 * Download operation that fetches an article's index XML and, when the manifest names one, its
 * overlays XML, then marks the article's article-and-overlays part as downloaded and saves the
 * article. startDownloads validates the manifest and queues the files, and onOperationSuccess and
 * onOperationFailure handle the outcome. Both outcome methods report problems to the logging
 * service. A save error on success is only logged and reported, so the operation still counts as
 * successful.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.downloadmanager.DpsDownloadManager;
import com.pelsania.xom.downloadmanager.DpsDownloadTask;
import com.pelsania.xom.logging.LoggingService;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.vo.ArticleManifestDescriptor;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * The goal of this operation is to load both article and overlay xml back to back and then set the
 * downloaded flag of the article
 *
 */
public class ArticleAndOverlaysXmlDownloadOperation extends AbstractArticleDownloadOperation
{

    /**
     * Constructor that passes its dependencies to the article download base
     */
    public ArticleAndOverlaysXmlDownloadOperation(Article article, DownloadTaskProgressListener listener,
            DpsDownloadManager downloadManager, ThreadUtils threadUtils, BackgroundExecutor executor,
            SettingsService settingsService) throws IOException
    {
        super(article, listener, downloadManager, threadUtils, executor, settingsService);
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads)
    {
        // No OperationProgress object is built for this operation; null is returned whatever the
        // pending downloads map holds.
        return null;
    }

    @Override
    protected void startDownloads() throws Exception
    {
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Beginning article and overlays xml download for article:%s", _article.getId());

        // Pull the manifest descriptor from the loaded article
        ArticleManifestDescriptor manifest = _article.getManifest();

        // Check various conditions that might fail the download operation
        if (manifest == null)
        {
            // These checks run before anything is queued, so an article with no manifest, no index
            // href or an HTML index type throws IllegalStateException and downloads nothing.
            throw new IllegalStateException("Manifest was null for article " + _article.getId());
        }
        if (manifest.indexHRef == null)
        {
            throw new IllegalStateException("Article href was null in the manifest. " + _article.getId());
        }
        if (manifest.isHtmlIndexType())
        {
            // HTML-index articles are rejected here because this operation only fetches article
            // and overlays XML.
            throw new IllegalStateException("This is an html article. Don't download article or overlay xmls. " + _article.getId());
        }

        // The index XML is always queued first, and its expected MD5 comes from getMD5 for the
        // same href.
        String articleXMLMD5 = getMD5(manifest.indexHRef);
        prepareAndStartDownload(manifest.indexHRef, articleXMLMD5, true);

        // overlays xml is optional
        if (manifest.overlaysHRef != null)
        {
            // The overlays download is queued only when the manifest names an overlays href, so an
            // article without one finishes after the index XML alone.
            String overlayXMLMD5 = getMD5(manifest.overlaysHRef);
            prepareAndStartDownload(manifest.overlaysHRef, overlayXMLMD5, true);
        }
    }

    @Override
    protected void onOperationSuccess()
    {
        // The downloaded flag is set on the article before persist. If the save then fails with
        // SQLException, the flag stays set on this instance and the error is logged and reported
        // but not rethrown.
        _article.setDownloaded(_key, this, Article.DownloadPart.ARTICLE_AND_OVERLAYS_XML);
        try
        {
            _article.persist();
        }
        catch (SQLException e)
        {
            //This should not happen
            DpsLog.e(DpsLogCategory.ARTICLE_DOWNLOAD, e, "Failed to persist article and overlays xml");
            _loggingService.createLogBuilder()
                    .setEntityId(_article.getId())
                    .setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
                    .setMessage("Failed to persist article and overlays xml")
                    .send();
        }
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Successful article and overlays xml download for article:%s", _article.getId());
    }

    @Override
    protected void onOperationFailure()
    {
        // The same message goes to the debug log and, tagged with the article id and
        // ArticleDownloadError, to the logging service.
        String errorMessage = "Failed article and overlays xml download for article: " + _article.getId();
        DpsLog.e(DpsLogCategory.ARTICLE_DOWNLOAD, errorMessage);
        _loggingService.createLogBuilder()
                .setEntityId(_article.getId())
                .setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
                .setMessage(errorMessage)
                .send();
    }

    @Override
    public String getThreadDescription()
    {
        // The article id serves as the description of the thread that runs this operation.
        return _article.getId();
    }
}
