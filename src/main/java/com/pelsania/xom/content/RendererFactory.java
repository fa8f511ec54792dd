package com.pelsania.xom.content;

import com.pelsania.xom.articlemodel.Asset;
import com.pelsania.xom.articlemodel.PdfAsset;
import com.pelsania.xom.articlemodel.RasterAsset;
import com.pelsania.xom.image.BitmapFactory;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.pdf.PdfLibrary;
import com.pelsania.xom.pdf.PdfManager;
import com.pelsania.xom.utils.FileUtils;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.PrioritizedTaskScheduler;
import com.pelsania.xom.utils.concurrent.ThreadUtils;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory for creating renderers for an asset. This is a singleton that schedules all of the
 * rendering.
 */
@Singleton
public class RendererFactory {
    private final BackgroundExecutor _executor;
    private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _pdfScheduler;
    private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _rasterScheduler;

    @Inject
    PdfManager _pdfManager;

    @Inject
    BitmapFactory _bitmapFactory;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    FileUtils _fileUtils;

    @Inject
    public RendererFactory(BackgroundExecutor executor) {
        _executor = executor;
        // Both schedulers take 1 as the second argument. All PDF work shares _pdfScheduler, so the
        // library release below queues behind earlier PDF tasks on the same scheduler.
        _pdfScheduler = new PrioritizedTaskScheduler<>(_executor, 1);
        _rasterScheduler = new PrioritizedTaskScheduler<>(_executor, 1);
    }

    /**
     * Gets the renderer for an asset.
     *
     * @return Renderer to perform rendering.
     */
    public AbstractRenderer rendererForAsset(Article article, Asset asset) {
        AbstractRenderer renderer;
        if (asset instanceof PdfAsset) {
            // The generic path always builds a non-scalable renderer, which renders the whole page
            // at the capped anchor zoom.
            renderer = new PdfAssetRenderer(article, (PdfAsset)asset, _pdfScheduler, _pdfManager, false, _threadUtils, _bitmapFactory, _fileUtils);
            renderer.setContentDeclaredSize(asset.size);
        } else if (asset instanceof RasterAsset) {
            renderer = new RasterAssetRenderer((RasterAsset)asset, _rasterScheduler, _bitmapFactory);
        } else {
            throw new IllegalArgumentException("Invalid asset type: " + asset.getClass().getName());
        }
        return renderer;
    }

    /**
     * The overlay argument is not used. Overlay mode is turned on only by setScalingBehavior.
     */
    public AbstractRenderer rendererForPdfAsset(Article article, PdfAsset asset, boolean overlay, boolean scalable) {
        AbstractRenderer renderer = new PdfAssetRenderer(article, asset, _pdfScheduler, _pdfManager,
                scalable, _threadUtils, _bitmapFactory, _fileUtils);
        renderer.setContentDeclaredSize(asset.size);
        return renderer;
    }

    // Cleans up any remaining resources. Calling this cancels all pending rendering,
    // so be careful when invoking.
    public void releaseResources() {
        // We can cancel the other renderers right away, but we need to schedule the pdf release
        // onto the same thread that does all of the other pdf rendering.
        _pdfScheduler.cancelAll();
        _rasterScheduler.cancelAll();
        // The library release is queued rather than run directly, so it runs on the PDF scheduler
        // after cancelAll. A render already running is not stopped by cancelAll.
        ListenableFutureTask<Boolean> task = ListenableFutureTask.create(newPDFLibraryReleaseResourceCallable(_pdfManager.getPdfLibrary()));
        _pdfScheduler.schedule(task, null);
    }

    /**
     * Helper routine that constructs a callable for releasing PDF resources.
     * @param lib Library whose resources are to be freed.
     * @return A callable that releases the resources of the library.
     */
    private static Callable<Boolean> newPDFLibraryReleaseResourceCallable(final PdfLibrary lib) {
        return new Callable<Boolean>() {

            //Frees resources taken by a PdfLibrary
            @Override
            public Boolean call() throws Exception {
                lib.releaseResources();
                return true;
            }
        };
    }

}
