package com.pelsania.xom.content;

import android.app.Activity;
import android.net.Uri;

import com.pelsania.xom.articlemodel.AudioOverlay;
import com.pelsania.xom.articlemodel.ButtonOverlay;
import com.pelsania.xom.articlemodel.HyperlinkOverlay;
import com.pelsania.xom.articlemodel.ImageOverlay;
import com.pelsania.xom.articlemodel.ImagePanOverlay;
import com.pelsania.xom.articlemodel.ImageSequenceOverlay;
import com.pelsania.xom.articlemodel.MultiStateOverlay;
import com.pelsania.xom.articlemodel.Overlay;
import com.pelsania.xom.articlemodel.PdfAsset;
import com.pelsania.xom.articlemodel.RasterAsset;
import com.pelsania.xom.articlemodel.ScrollableFrameOverlay;
import com.pelsania.xom.articlemodel.VideoOverlay;
import com.pelsania.xom.collectionview.CollectionContext;
import com.pelsania.xom.content.overlays.IOverlayView;
import com.pelsania.xom.content.overlays.MediaOverlayView;
import com.pelsania.xom.content.overlays.MultiStateOverlayView;
import com.pelsania.xom.content.overlays.OverlayView;
import com.pelsania.xom.content.overlays.binding.OverlayBindingActionService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Tile;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Use this factory to retrieve content for tiles, articles, etc.
 *
 */
@Singleton
public class ContentFactory {

    @Inject RendererFactory _rendererFactory;
    @Inject SignalFactory _signalFactory;

    @Inject
    public ContentFactory() {

    }

    /**
     * Returns appropriate content view for a tile.
     * @param tile Tile for which to create content.
     * @param context Context needed to create the content.
     * @return Created content.
     */
    public CrossfadeView contentForTile(Article article, Tile tile, Activity context) {
        // Stays null when the tile is null or its content is neither a raster nor a PDF asset, so
        // callers must handle a null result.
        CrossfadeView content = null;

        if (tile != null) {
            RasterAsset thumbnailAsset = null;
            // The thumbnail is used only when it is a raster asset; any other kind leaves the
            // placeholder null.
            if (tile.getTileData().browseThumbnail instanceof RasterAsset) {
                thumbnailAsset = (RasterAsset) tile.getTileData().browseThumbnail;
            }

            // Raster is tested before PDF; an asset of neither type yields no view.
            if (tile.getTileData().content instanceof RasterAsset) {
                content = contentForRasterAsset(article, (RasterAsset) tile.getTileData().content, thumbnailAsset, context);
            } else if (tile.getTileData().content instanceof PdfAsset) {
                content = contentForPdfAsset(article, (PdfAsset) tile.getTileData().content, thumbnailAsset, context);
            }
        }

        return content;
    }

    /**
     * Creates a CrossfadeView for the given raster asset and optional thumbnail.
     * @param content Raster asset for which content should be created.
     * @param placeholder Thumbnail for placeholder. Can be null if none available.
     * @param context Context needed to create content.
     * @return Content created for raster asset.
     */
    private CrossfadeView contentForRasterAsset(Article article, RasterAsset content, RasterAsset placeholder, Activity context) {
        // With no thumbnail the crossfade gets a null placeholder view instead of an empty asset
        // view.
        AssetView placeholderView = placeholder == null ? null : new AssetView(context, placeholder, _rendererFactory.rendererForAsset(article, placeholder), LoadPriority.ContentType.TILE_BACKGROUND, _signalFactory);
        AssetView contentView = new AssetView(context, content, _rendererFactory.rendererForAsset(article, content), LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory);
        // Raster tiles have no viewport layer, so only placeholder and foreground views are
        // passed.
        return new CrossfadeView(context,
                LoadPriority.ContentType.TILE_BACKGROUND, // default to the background type
                placeholderView,
                contentView,
                null, // no viewport view here
                _signalFactory,
                -1);
    }

    /**
     * Creates a CrossfadeView for the given PDF Asset and optional thumbnail.
     * @param content PDF asset for which content should be created.
     * @param placeholder Thumbnail for placeholder. Can be null if none available.
     * @param context Context needed to create content.
     * @return Content created for PDF asset.
     */
    private CrossfadeView contentForPdfAsset(Article article, PdfAsset content, RasterAsset placeholder, Activity context) {
        DpsLog.d(DpsLogCategory.ARTICLE_VIEW, "Generating pdf tile view: %s -- %s", content.uri, placeholder == null ? null : placeholder.uri);
        AssetView placeholderView = placeholder == null ? null : new AssetView(context, placeholder, _rendererFactory.rendererForAsset(article, placeholder), LoadPriority.ContentType.TILE_BACKGROUND, _signalFactory);
        // The foreground and viewport views wrap the same PDF asset; they differ only in the last
        // renderer flag (false here, true below) and their load priority.
        AssetView foregroundAssetView = new AssetView(context, content, _rendererFactory.rendererForPdfAsset(article, content, false, false), LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory);
        AssetView viewportAssetView = new AssetView(context, content, _rendererFactory.rendererForPdfAsset(article, content, false, true), LoadPriority.ContentType.TILE_VIEWPORT, _signalFactory);
        return new CrossfadeView(context,
                LoadPriority.ContentType.TILE_BACKGROUND, // default to the background type
                placeholderView,
                foregroundAssetView,
                viewportAssetView,
                _signalFactory,
                -1);
    }

    /**
     * Creates an HtmlAssetView for the given Article model object and XmlAsset
     * @param collectionContext Parent collection context for which this content belongs
     * @param ce CollectionElement for the tile with which this content is associated
     * @param uri Uri to XmlAsset for this model
     * @return HtmlAssetView instance
     */
    public HtmlAssetView getContentForHtmlUri(CollectionContext collectionContext, CollectionElement ce, Uri uri, boolean isMigrated) {
        DpsLog.v(DpsLogCategory.HTML, "getContentForHtmlUri");

        // The cast assumes the element's content is an Article; any other type throws
        // ClassCastException.
        Article article = (Article)ce.getContentElement();
        // The named anchor is read and reset in one call, so a second view built for the same
        // article gets no anchor.
        return new HtmlAssetView(collectionContext, ce, uri, LoadPriority.ContentType.TILE_FOREGROUND, article.getAndResetNamedAnchor(), _signalFactory, isMigrated);
    }

    /**
     * Creates the view of an overlay of a fixed-layout page (and of its child overlays).
     * @param element The article's element, whose context shows the page
     * @param bindings The page's bindings, through which overlays trigger one another
     * @return The overlay's view; null for a type that has no view
     */
    public IOverlayView contentForOverlay(CollectionContext context, CollectionElement element, OverlayBindingActionService bindings, Overlay overlay) {
        if (overlay instanceof MultiStateOverlay) {
            return new MultiStateOverlayView(context, element, bindings, overlay);
        } else if (overlay instanceof VideoOverlay || overlay instanceof AudioOverlay) {
            return new MediaOverlayView(context, element, bindings, overlay);
        } else if (overlay instanceof ImageOverlay || overlay instanceof HyperlinkOverlay || overlay instanceof ButtonOverlay
                || overlay instanceof ImageSequenceOverlay || overlay instanceof ImagePanOverlay || overlay instanceof ScrollableFrameOverlay) {
            return new OverlayView(context, element, bindings, overlay);
        }
        return null;
    }
}
