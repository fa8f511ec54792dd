/*
 * Operation that parses a downloaded article's XML into an ArticleDescriptor, writes it back onto
 * the article and marks the article parsed. doWork picks one of three paths: legacy articles read
 * Folio.xml, HTML-index articles are only flagged as parsed, and all others read the index XML
 * plus the optional overlays XML. On that last path, every manifest resource whose source a tile
 * or overlay references is removed from a working map, and the rest are stored on the manifest as
 * shared resources. Articles that already report parsed are left untouched.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.articlemodel.Asset;
import com.pelsania.xom.articlemodel.AudioOverlay;
import com.pelsania.xom.articlemodel.ButtonOverlay;
import com.pelsania.xom.articlemodel.HyperlinkOverlay;
import com.pelsania.xom.articlemodel.ImageOverlay;
import com.pelsania.xom.articlemodel.ImagePanOverlay;
import com.pelsania.xom.articlemodel.ImageSequenceOverlay;
import com.pelsania.xom.articlemodel.MultiStateOverlay;
import com.pelsania.xom.articlemodel.Overlay;
import com.pelsania.xom.articlemodel.ScrollableFrameOverlay;
import com.pelsania.xom.articlemodel.TileData;
import com.pelsania.xom.articlemodel.VideoOverlay;
import com.pelsania.xom.articlemodel.parser.ArticleReaderException;
import com.pelsania.xom.articlemodel.parser.ArticleXmlReader;
import com.pelsania.xom.articlemodel.parser.FolioXmlReader;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.logging.LoggingService;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.vo.ArticleDescriptor;
import com.pelsania.xom.model.vo.ArticleManifestDescriptor;
import com.pelsania.xom.model.vo.Resource;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.utils.FileUtils;
import com.pelsania.xom.utils.factories.StreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * Single operation that parses both article and overlay xml and sets the parsed flag on the article.
 * This should only be called when article and overlays xml is no longer being downloaded by the
 * AbstractArticleDownloadOperation.
 *
 */
public class ArticleAndOverlaysXmlParseOperation extends Operation<OperationProgress>
{
    /**
     * Package-private so the generated injector in this package can assign it. It stays null until
     * members injection runs, and the Jupiter error path depends on it.
     */
    @Inject
    LoggingService _loggingService;

    private FileUtils _fileUtils;
    private StreamFactory _streamFactory;
    private ArticleXmlReader _articleXmlReader;
    private FolioXmlReader _folioXmlReader;
    private Article _article;
    /**
     * Working map from resource source to Resource. The manifest fills it and the remove helpers
     * thin it; it is a field rather than a local and is not cleared here.
     */
    private HashMap<String, Resource> _resources = new HashMap<String, Resource>();

    /**
     * Protected constructor to prevent instantiation
     */
    @SuppressWarnings("unused")
    protected ArticleAndOverlaysXmlParseOperation()
    {
        // Leaves the article and all collaborators null; only the other constructor sets them.
        super(false);
    }

    public ArticleAndOverlaysXmlParseOperation(Article article, FileUtils fileUtils, StreamFactory streamFactory,
                                               ArticleXmlReader articleXmlReader, FolioXmlReader folioXmlReader)
    {
        super(false);
        _article = article;
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _articleXmlReader = articleXmlReader;
        _folioXmlReader = folioXmlReader;
    }

    @Override
    public void doWork() throws Throwable
    {
        ArticleManifestDescriptor manifest = _article.getManifest();

        // The whole parse is skipped when the article already reports parsed, so a second run of
        // this operation does nothing.
        if (!_article.isParsed())
        {

            // Detect legacy Folio format
            if (_article.isLegacyFolioFormat())
            {
                // The legacy check comes first, so a legacy article is parsed from Folio.xml
                // whatever its manifest's index type. Errors here propagate without the logging
                // service report that the Jupiter path sends.
                parseLegacyFolioFormat();
            }

            // Detect html format
            else if (manifest != null && manifest.isHtmlIndexType())
            {
                // HTML-index articles have no XML to read, so only the parsed flag is set. The
                // null check keeps an article with no manifest out of this branch and sends it to
                // the Jupiter path.
                _article.setParsed(_key, this, true);
            }

            // Parse Jupiter format
            else
            {
               try
               {
                   parseJupiterArticleFormat();
               }
                catch (Exception e)
               {
                   // Any exception from the Jupiter parse is reported as an xmlParse
                   // ArticleParseError for this article, then rethrown so doWork still fails.
                   _loggingService.createLogBuilder()
                           .setEntityId(_article.getId())
                           .setClientEvent(LoggingService.ClientEvent.ArticleParseError)
                           .setClientEventErrorType(LoggingService.ClientEventErrorType.xmlParse)
                           .setMessage("Error parsing Article or Overlay xml file")
                           .send();
                   throw e;
               }
            }
        }
    }

    @Override
    public String getThreadDescription()
    {
        return _article.getId();
    }


    private void parseJupiterArticleFormat() throws Exception
    {
        final File root = _article.getRoot();

        DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Beginning jupiter format article parse for article %s at path %s", _article.getId(), root);

        ArticleManifestDescriptor manifest = _article.getManifest();

        InputStream isArticleXml = null, isOverlayXml = null;

        // Setup the article xml input stream
        File articleXmlFile = _fileUtils.createFile(root.getAbsolutePath() + File.separatorChar + manifest.indexHRef);
        // Each path is the article root's absolute path, then the platform separator, then the
        // manifest href; with root /data/a1, href index.xml and a slash separator, the file is
        // /data/a1/index.xml.
        isArticleXml = _streamFactory.createFileInputStream(articleXmlFile);

        // Setup the overlay xml input stream
        File overlayXmlFile = (manifest.overlaysHRef == null) ?
                null : _fileUtils.createFile(root.getAbsolutePath() + File.separatorChar + manifest.overlaysHRef);
        // Without an overlays href the overlay stream stays null, and the reader receives null for
        // it.
        if (overlayXmlFile !=null)
        {
            isOverlayXml = _streamFactory.createFileInputStream(overlayXmlFile);
        }

        // The parsed descriptor drives the pruning below. For example, if the manifest lists
        // a.png, b.png and clip.mp4 and the article references only a.png and clip.mp4,
        // sharedResources ends up holding just b.png.
        ArticleDescriptor articleDescriptor = _articleXmlReader.readArticleXml(isArticleXml, isOverlayXml, root, false);

        // Build the full list of resources
        _resources.putAll(manifest.resources); //Adds the manifest resources to the resource set

        // Drop every resource already referenced by the article's tiles and overlays
        removeManifestAssetsFromResourceSet(articleDescriptor);

        // Store the remaining manifest shared resources in the manifest for later
        manifest.sharedResources = _resources.values().toArray(new Resource[_resources.size()]);

        // The parsed state reaches the article through the descriptor's isParsed flag in
        // updateWith, as on the legacy path, rather than through the setParsed call the HTML path
        // uses.
        articleDescriptor.isParsed = true;
        _article.updateWith(_key, this, articleDescriptor, false);
        DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Completed jupiter format article parse for article %s at path %s", _article.getId(), root);
    }

    private void parseLegacyFolioFormat() throws FileNotFoundException, ArticleReaderException
    {
        final File root = _article.getRoot();
        DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Beginning legacy format article parse for article %s at path %s", _article.getId(), root);

        // Legacy articles always read a fixed Folio.xml at the article root; no overlays file or
        // resource pruning is involved.
        String articleFilePath = root.getAbsolutePath() + File.separatorChar + "Folio.xml";
        File articleXmlFile = _fileUtils.createFile(articleFilePath);

        InputStream isArticleXml = _streamFactory.createFileInputStream(articleXmlFile);

        ArticleDescriptor parsedArticleDesc = _folioXmlReader.readArticleFolioXml(isArticleXml, root, false);
        parsedArticleDesc.isParsed = true;

        _article.updateWith(_key, this, parsedArticleDesc, false);
        DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Completed legacy format article parse for article %s at path %s", _article.getId(), root);
    }

    /**
     * Removes {@link Resource}s from the full set of resources that are referenced by the
     * article's tiles and overlays.
     *
     */
    private void removeManifestAssetsFromResourceSet(ArticleDescriptor articleDescriptor)
    {
        //Remove tile data assets
        if(articleDescriptor.tileDatas != null)
        {
            // Both the browse thumbnail and the content asset of each tile are dropped, and either
            // may be null because the helper skips nulls.
            for (TileData tile : articleDescriptor.tileDatas)
            {
                removeAssetFromResourceSet(tile.browseThumbnail);
                removeAssetFromResourceSet(tile.content);
            }
        }

        //Remove article overlay assets
        if(articleDescriptor.overlays != null)
        {
            for (Overlay overlay : articleDescriptor.overlays)
            {
                removeOverlaySourcesFromResourceSet(overlay);
            }
        }
    }

    private void removeOverlaySourcesFromResourceSet(Overlay overlay)
    {
        // Each overlay matches at most one branch, checked in this order. An overlay type not
        // listed here keeps its sources in the map, so they end up among the shared resources.
        if (overlay instanceof ImageOverlay)
        {
            removeAssetFromResourceSet(((ImageOverlay)overlay).thumbnail);
            removeAssetFromResourceSet(((ImageOverlay)overlay).asset);
        }

        else if (overlay instanceof HyperlinkOverlay)
        {
            removeSourceFromResourceSet(((HyperlinkOverlay)overlay).downStateAssetSource);
            removeSourceFromResourceSet(((HyperlinkOverlay)overlay).upStateAssetSource);
        }

        else if (overlay instanceof MultiStateOverlay)
        {
            // Multi-state and scrollable frame overlays are walked recursively, so children nested
            // at any depth are pruned too.
            for (MultiStateOverlay.State state : ((MultiStateOverlay)overlay).states.values())
            {
                for (Overlay msoChild: state.children)
                {
                    removeOverlaySourcesFromResourceSet(msoChild);
                }
            }
        }

        else if (overlay instanceof ButtonOverlay)
        {
            removeAssetFromResourceSet(((ButtonOverlay)overlay).downAsset);
            removeAssetFromResourceSet(((ButtonOverlay)overlay).normalAsset);
            removeAssetFromResourceSet(((ButtonOverlay)overlay).selectedAsset);
        }

        else if (overlay instanceof ScrollableFrameOverlay)
        {
            for (Overlay scrollChild : ((ScrollableFrameOverlay)overlay).children)
            {
                removeOverlaySourcesFromResourceSet(scrollChild);
            }
        }

        else if (overlay instanceof VideoOverlay)
        {
            removeSourceFromResourceSet(((VideoOverlay)overlay).source);
        }

        else if (overlay instanceof ImageSequenceOverlay)
        {
            // Image sequences carry a list of assets, and each asset's source is removed.
            removeAssetListFromResourceSet(((ImageSequenceOverlay)overlay).assets);
        }

        else if (overlay instanceof ImagePanOverlay)
        {
            removeAssetFromResourceSet(((ImagePanOverlay)overlay).asset);
        }

        else if(overlay instanceof AudioOverlay)
        {
            final AudioOverlay audioOverlay = (AudioOverlay)overlay;
            removeSourceFromResourceSet(audioOverlay.source);
            // Audio overlays prune their own source plus both their pause and play asset lists.
            removeAssetListFromResourceSet(audioOverlay.pauseAssets);
            removeAssetListFromResourceSet(audioOverlay.playAssets);
        }
    }

    private void removeAssetListFromResourceSet(List<Asset> assets)
    {
        // A null list is skipped.
        if (assets != null)
        {
            for(final Asset asset : assets)
            {
                removeSourceFromResourceSet(asset.source);
            }
        }
    }

    private void removeAssetFromResourceSet(Asset asset)
    {
        if (asset != null)
        {
            removeSourceFromResourceSet(asset.source);
        }
    }

    private void removeSourceFromResourceSet(String source)
    {
        // Sources are the map keys, so removing a source that is absent, or a null one, changes
        // nothing.
        if (source != null)
        {
            _resources.remove(source);
        }
    }
}
