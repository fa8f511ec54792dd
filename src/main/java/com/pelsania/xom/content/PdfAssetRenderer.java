/*
 * Renders one page of a PDF asset into a ref-counted bitmap on a background thread. The setters
 * store scaling factors, viewport, declared size, window size, justification and scaling behavior,
 * and render() packs them into a request whose source rectangle comes from calculateSrcRect. The
 * request then goes either through a synchronous page call or through an asynchronous call whose
 * answer arrives through a sink while the caller waits on a monitor. The response status becomes
 * an exception or the returned bitmap. The PdfDocument is created lazily and kept across renders
 * until unload releases it, which the asynchronous path also does after a timeout or out-of-memory
 * status.
 */
package com.pelsania.xom.content;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.reader.IPdfDocumentAdviseSink;
import com.pelsania.xom.articlemodel.Dimension;
import com.pelsania.xom.articlemodel.HorizontalJustification;
import com.pelsania.xom.articlemodel.PdfAsset;
import com.pelsania.xom.articlemodel.ScalingBehavior;
import com.pelsania.xom.articlemodel.VerticalJustification;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.image.BitmapFactory;
import com.pelsania.xom.image.RefCountedBitmap;
import com.pelsania.xom.image.RefCountedPdfBitmap;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.pdf.PdfDocument;
import com.pelsania.xom.pdf.PdfManager;
import com.pelsania.xom.pdf.PdfPageBitmapRequest;
import com.pelsania.xom.pdf.PdfPageBitmapResponse;
import com.pelsania.xom.utils.FileUtils;
import com.pelsania.xom.utils.PdfUtils;
import com.pelsania.xom.utils.concurrent.PrioritizedTaskScheduler;
import com.pelsania.xom.utils.concurrent.ThreadUtils;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public class PdfAssetRenderer extends AbstractRenderer {
    /**
     * Upper bound on the anchor factor, computed once from the asset in the constructor;
     * setScalingFactor clamps non-scalable renderers to it.
     */
    private final float _maxAnchorScalingFactor;

    ThreadUtils _threadUtils;
    final FileUtils _fileUtils;
    BitmapFactory _bitmapFactory;
    private PdfManager _pdfManager;
    private boolean _isOverlay = false;
    private boolean _isViewportScalable = false;
    private float _scalingFactor = 1.f;
    private float _anchorScalingFactor = 1.f;
    /**
     * Viewport of the previous render; render compares it with the current one so a non-scalable
     * renderer rejects a changed viewport on a later render.
     */
    private Rect _prevViewportRect = new Rect();
    /**
     * Never reassigned: setViewport copies into it, and an empty rect means no viewport clipping
     * in calculateSrcRect.
     */
    private Rect _viewportRect = new Rect();
    private Dimension _contentDeclaredSize = null;
    private Dimension _windowSize = null;
    private HorizontalJustification _horizontalJustification = HorizontalJustification.LEFT;
    private VerticalJustification _verticalJustification = VerticalJustification.TOP;
    private ScalingBehavior _scalingBehavior = null;
    private final PdfAsset _asset;


    /**
     * Receives the asynchronous page result; the fields keep their initial values until the
     * callback fires, and getPageBitmapViaTetra reads _status under the same monitor.
     */
    class PdfDocumentAdviseSink implements IPdfDocumentAdviseSink {
        /**
         * -1 means no answer yet; the wait loop runs until the callback changes it or the loop
         * sets 5 or 6 itself.
         */
        public int _status = -1;
        public int _pageNum = -1;
        public Bitmap _bitmap = null;
        public Rect _cropBox = null;
        private final Object _responseReadySignal;

        public PdfDocumentAdviseSink(Object responseReadySignal) {
            _responseReadySignal = responseReadySignal;
        }
          @Override
        public void onPageBitmapReady(final int status, final int pageNum, Bitmap bitmap, Rect cropBox) {
            // Written under the monitor the waiter reads them under, so it never sees the status
            // without the rest. Notify must hold that monitor too.
            synchronized (_responseReadySignal) {
                _status = status;
                _pageNum = pageNum;
                _cropBox = cropBox;
                _bitmap = bitmap;
                _responseReadySignal.notify();
            }
        }
    }
    /**
     * Holds the sink for one asynchronous request; reset to null once that request's response is
     * built.
     */
    private PdfDocumentAdviseSink _sink = null;
    /**
     * Created on the first render and reused by later ones; unload releases it and sets it to null
     * so the next render creates a new one.
     */
    private PdfDocument _pdfDoc = null;

    /**
     * A null article throws IllegalArgumentException; the maximum anchor factor is derived from
     * the asset here, once.
     */
    public PdfAssetRenderer(Article article, PdfAsset asset, PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> scheduler, PdfManager pdfManager, boolean isViewportScalable, ThreadUtils threadUtils, BitmapFactory bitmapFactory, FileUtils fileUtils) {
        super(scheduler);

        if(article == null){
            throw new IllegalArgumentException("Article is NULL.");
        }

        _isViewportScalable = isViewportScalable;
        _asset = asset;
        _pdfManager = pdfManager;
        _threadUtils = threadUtils;
        _bitmapFactory = bitmapFactory;
        _fileUtils = fileUtils;
        _maxAnchorScalingFactor = PdfUtils.calculateMaxAnchorScalingFactor(asset);
    }

    @Override
    public RefCountedBitmap render() throws InterruptedException, ExecutionException {
        // Rendering blocks, and the asynchronous path can wait up to 15 seconds, so calls from the
        // main thread are refused.
        if(_threadUtils.isMainThread()) {
            throw new IllegalStateException("Should never render a PDF on the main thread!");
        }

        /* If viewport is not scalable but we are viewport scaling throw exception */
        if(!_prevViewportRect.isEmpty() && !_prevViewportRect.equals(_viewportRect) && !_isViewportScalable){
            throw new IllegalStateException("Should not render with a diff viewport on a non-Scalable render.");
        }
        // The check above passes on the first render because this rect starts empty; storing the
        // current viewport afterwards arms it for later calls.
        _prevViewportRect.set(_viewportRect);

        // The file path comes from the asset URI, with its Unicode normalized before it reaches
        // the PDF library.
        String pdfFilePath = _fileUtils.normalizeUnicodeInFilePath(_asset.uri.getPath());
        // The asset page index is one-based; subtracting one and clamping at zero gives e.g. 3 ->
        // 2, 1 -> 0 and 0 -> 0.
        final int pageIndex = Math.max(_asset.pageIndex - 1, 0);
        PdfPageBitmapRequest pdfPageBitmapRequest = new PdfPageBitmapRequest();
        pdfPageBitmapRequest.filePath = pdfFilePath;
        pdfPageBitmapRequest.pageNum = pageIndex;
        pdfPageBitmapRequest.zoomLevel = _scalingFactor;
        pdfPageBitmapRequest.anchorZoomLevel = _anchorScalingFactor;
        pdfPageBitmapRequest.scalingBehavior = _scalingBehavior;
        // calculateSrcRect reads the scaling factor, viewport and overlay settings, so the setters
        // must run before render for a call to use them.
        pdfPageBitmapRequest.srcRect = calculateSrcRect();
        pdfPageBitmapRequest.declaredSize = _contentDeclaredSize;
        pdfPageBitmapRequest.viewportRect = _viewportRect;
        pdfPageBitmapRequest.windowSize = _windowSize;
        pdfPageBitmapRequest.horizontalJustification = _horizontalJustification;
        pdfPageBitmapRequest.verticalJustification = _verticalJustification;
        pdfPageBitmapRequest.isOverlay = _isOverlay;
        RefCountedPdfBitmap refPdfBitmap = null;

        PdfPageBitmapResponse response;
        // The flag selects the synchronous path; otherwise the sink-based asynchronous path is
        // used.
        if (PdfUtils.enableMuPDF) {
            response = getPageBitmapViaMuPDF(pdfPageBitmapRequest);
        } else {
            response = getPageBitmapViaTetra(pdfPageBitmapRequest);
        }
        // With a null response refPdfBitmap stays null and render returns null.
        if (response != null) {
            // Status codes: 0 success, 1 invalid page, 5 timed out, 6 cancelled, 7 out of memory
            if (response.status == 7) {
                throw new OutOfMemoryError("getPageBitmap failed due to out of memory");
            } else if (response.status == 5
                    || response.status == 6) {
                throw new CancellationException("getPageBitmap is canceled.");
            } else if (response.status == 0
                    && response.refPdfBitmap != null) {
                if (response.refPdfBitmap != null) {

                    // The bitmap is tagged with the source rect and factor it was rendered with;
                    // the crop box is null on the synchronous path.
                    response.refPdfBitmap.setViewport(pdfPageBitmapRequest.srcRect);
                    response.refPdfBitmap.setScalingFactor(_scalingFactor);
                    response.refPdfBitmap.setCropBox(response.cropBox);
                    refPdfBitmap = response.refPdfBitmap;
                }
            } else {
                // Every other outcome, including status 1 and status 0 without a bitmap, ends
                // here.
                throw new IllegalStateException("getPageBitmap failed");
            }
        }

        return refPdfBitmap;
    }

    /**
     * Opens the document if needed, fetches the page synchronously and maps the result: a bitmap
     * gives status 0, null gives 6, OutOfMemoryError gives 7.
     */
    private PdfPageBitmapResponse getPageBitmapViaMuPDF(PdfPageBitmapRequest request) {
        if (_pdfDoc == null) {
            _pdfDoc = _pdfManager.getPdfLibrary().newPdfDocument(request.filePath);
            if(_pdfDoc == null){
                throw new IllegalArgumentException("Failed to create PdfDocument.");
            }
        }

        // open() runs only when the document is not already open; a failed open is logged and
        // throws.
        if (!_pdfDoc.isOpened() && !_pdfDoc.open()) {
            DpsLog.e(DpsLogCategory.PDF, "Failed to open: %s, page %d", request.filePath, request.pageNum);
            throw new IllegalStateException("Failed to open PDF file.");
        }

        RefCountedBitmap refBitmap = null;
        try {
            refBitmap = _pdfDoc.getPageBitmapSync(request);
            PdfPageBitmapResponse response = new PdfPageBitmapResponse();

            if (refBitmap != null) {
                response.status = 0;
                response.refPdfBitmap = refBitmap.toPdf();
                response.cropBox = null;
            } else {
                response.refPdfBitmap = null;
                response.status = 6;
            }
            return response;
        } catch (OutOfMemoryError oom) {
            DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is out of memory");
            PdfPageBitmapResponse response = new PdfPageBitmapResponse();
            response.refPdfBitmap = null;
            response.status = 7;
            return response;
        } finally {
            if(refBitmap != null){
                // Runs on every exit, so this method's reference is released even after a
                // successful conversion with toPdf.
                refBitmap.release();
            }
        }
    }

    /**
     * Attaches a fresh sink, issues the page request, then waits on the sink's monitor until a
     * status is set, the wait is interrupted, or 15 seconds have passed.
     */
    private PdfPageBitmapResponse getPageBitmapViaTetra(PdfPageBitmapRequest request) {
        if (_pdfDoc == null) {
            _pdfDoc = _pdfManager.getPdfLibrary().newPdfDocument(request.filePath);
            if(_pdfDoc == null){
                throw new IllegalArgumentException("Failed to create PdfDocument.");
            }
        }

        Object responseReadySignal = new Object();
        // A new monitor and sink for each request, attached before the open and the request so the
        // callback has somewhere to report.
        _sink = new PdfDocumentAdviseSink(responseReadySignal);
        _pdfDoc.attachSink(_sink);
        if (!_pdfDoc.isOpened() && !_pdfDoc.open()) {
            DpsLog.e(DpsLogCategory.PDF, "Failed to open: %s, page %d", request.filePath, request.pageNum);
            throw new IllegalStateException("Failed to open PDF file.");
        }

        long beforeWait = System.currentTimeMillis();
        // The request is issued before the monitor is taken; a callback that completes first still
        // stores its status, and the loop condition then skips the wait.
        _pdfDoc.getPageBitmapAsync(request);
        synchronized (responseReadySignal) {
            // Testing the status rather than relying on the wake-up covers spurious wake-ups and a
            // callback that finished before the wait began.
            while (_sink._status == -1) {
                try {
                    // Each wait is bounded at 15 seconds, and elapsed time is measured from before
                    // the request, so the total wait is also near 15 seconds.
                    responseReadySignal.wait(15000);
                } catch (InterruptedException e) {
                    DpsLog.d(DpsLogCategory.PDF, "getPageBitmap is interrupted: %s, page %d, time %d", request.filePath, request.pageNum, System.currentTimeMillis() - beforeWait);
                    // The pending request is cancelled and status 6 is set, which render turns
                    // into CancellationException.
                    _pdfDoc.cancelGetPageBitmap();

                    _sink._status = 6;
                    break;
                }

                long totalWait = System.currentTimeMillis() - beforeWait;
                // If the callback never fires, the first wait returns after about 15000 ms,
                // totalWait reaches 15000 and the status becomes 5.
                if(totalWait >= 15000) {
                    DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is timed out: %s, page %d, time %d", request.filePath, request.pageNum, totalWait);
                    _sink._status = 5;
                }

                // On timeout or out of memory the document is closed and unload releases it and
                // sets _pdfDoc to null, so the next render builds a new document.
                if (_sink._status == 5
                        || _sink._status == 7) {
                    _pdfDoc.close();
                    unload();
                    break;
                }
            }
        }

        // _pdfDoc is null here when the branch above already ran unload, which detached the sink
        // itself.
        if(_pdfDoc != null) {
            _pdfDoc.detachSink(_sink);
        }
        PdfPageBitmapResponse response = new PdfPageBitmapResponse();
        response.status = _sink._status;
        if (response.status == 0) {
            // A successful callback for a page other than the requested one is reported as status
            // 1.
            if (request.pageNum == _sink._pageNum) {
                response.pageNum = _sink._pageNum;
                if (_sink._bitmap != null) {
                    try {
                        // The sink's bitmap is copied into a ref-counted bitmap; an
                        // OutOfMemoryError during the copy becomes status 7. A null sink bitmap
                        // leaves status 0 without a bitmap, which render rejects.
                        response.refPdfBitmap = _bitmapFactory.copyAndCreateRefCountedPdfBitmap(_sink._bitmap);
                        response.cropBox = _sink._cropBox;
                    } catch (OutOfMemoryError oom) {
                        DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is out of memory");
                        response.refPdfBitmap = null;
                        response.status = 7;
                    }
                }
            } else {
                DpsLog.e(DpsLogCategory.PDF, "getPageBitmap returns invalid pageNum: %s, page %d, time %d", request.filePath, request.pageNum, System.currentTimeMillis() - beforeWait);
                response.status = 1;
            }
        }

        _sink = null;
        return response;
    }

    @Override
    public boolean isViewportScalable() {
        return _isViewportScalable;
    };

    @Override
    public void setScalingFactor(float anchorScalingFactor, float scalingFactor) {
        // Non-scalable renderers use the capped anchor factor for both fields and ignore the zoom
        // factor; e.g. max 2, anchor 3 and zoom 5 give both fields 2. Scalable renderers take both
        // values unchanged.
        if (!_isViewportScalable) {
            _anchorScalingFactor = Math.min(_maxAnchorScalingFactor, anchorScalingFactor);
            _scalingFactor = _anchorScalingFactor;
        } else {
            _anchorScalingFactor = anchorScalingFactor;
            _scalingFactor = scalingFactor;
        }
    }

    @Override
    public void setViewport(Rect viewport) {
        // Non-scalable renderers throw; a null or empty viewport is ignored and the previous rect
        // stays.
        if (!_isViewportScalable) {
            throw new IllegalStateException("Only viewport scalable renderers take viewports. Non-viewport scalable renderers will render the entire pdf");
        }
        if (viewport != null && !viewport.isEmpty()) {
            _viewportRect.set(viewport);
        }
    }

    @Override
    public Rect getViewport() {
        // Returns the internal rect itself, so a caller that changes it changes what the next
        // render uses.
        return _viewportRect;
    }

    @Override
    public void setContentDeclaredSize(Dimension size) {
        _contentDeclaredSize = size;
    }

    @Override
    public void setScalingBehavior(ScalingBehavior behavior) {
        // Any call, even with null, switches calculateSrcRect to the overlay computation; no
        // setter switches it back.
        _isOverlay = true;
        _scalingBehavior = behavior;
    }

    @Override
    public void setWindowSize(Dimension size) {
        _windowSize = size;
    };

    @Override
    public void setHorizontalJustification(HorizontalJustification horizontalJustification) {
        _horizontalJustification = horizontalJustification;
    }

    @Override
    public void setVerticalJustification(VerticalJustification verticalJustification) {
        _verticalJustification = verticalJustification;
    }

    @Override
    public void unload() {
        // Does nothing when no document is held; otherwise it detaches the current sink, returns
        // the document to the library and clears the field.
        if(_pdfDoc != null) {
            _pdfDoc.detachSink(_sink);
            _pdfManager.getPdfLibrary().releasePdfDocument(_pdfDoc);
            _pdfDoc = null;
        }
    }

    /**
     * Without overlay, the asset size is scaled and clipped to the viewport when one is set: a
     * 400x300 asset at 1.5 gives (0,0,600,450), and a viewport (100,100,800,300) clips it to
     * (100,100,600,300). With overlay, PdfUtils computes the rect and the scaled rect is
     * discarded.
     */
    private Rect calculateSrcRect() {
        int scaledSrcWidth = Math.round(_asset.size.width * _scalingFactor);
        int scaledSrcHeight = Math.round(_asset.size.height * _scalingFactor);
        Rect scaledSrcRect = new Rect(0, 0, scaledSrcWidth, scaledSrcHeight);
        if (_isOverlay) {
            scaledSrcRect = PdfUtils.calculateOverlaySrcRectClippedToViewport(_windowSize,
                    _asset.size, _viewportRect, _scalingBehavior, _scalingFactor,
                    _verticalJustification, _horizontalJustification);
        } else {
            if (_viewportRect != null && !_viewportRect.isEmpty()) {
                // Rect.intersect leaves the rect unchanged when the two do not overlap.
                scaledSrcRect.intersect(_viewportRect);
            }
        }

        // Missing window size or viewport is logged as zeros.
        DpsLog.v(DpsLogCategory.PDF, "PdfAssetRenderer.calculateSrcRect srcRect(%d, %d, %d, %d) _windowSize(%d, %d), viewportRect(%d, %d, %d, %d)",
                scaledSrcRect.left,
                scaledSrcRect.top,
                scaledSrcRect.right,
                scaledSrcRect.bottom,
                _windowSize != null ? _windowSize.width : 0,
                _windowSize != null ? _windowSize.height :0 ,
                _viewportRect != null ? _viewportRect.left : 0,
                _viewportRect != null ?_viewportRect.top : 0,
                _viewportRect != null ?_viewportRect.right : 0,
                _viewportRect != null ? _viewportRect.bottom : 0);
        return scaledSrcRect;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", uri:" + _asset.uri;
    }

}
