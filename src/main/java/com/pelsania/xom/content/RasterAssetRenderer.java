/*
 * Decodes an image asset directly from the file at its URI path into a ref-counted bitmap through
 * the injected BitmapFactory; it keeps no scaling or viewport state.
 */
package com.pelsania.xom.content;

import com.pelsania.xom.articlemodel.RasterAsset;
import com.pelsania.xom.image.BitmapFactory;
import com.pelsania.xom.image.RefCountedBitmap;
import com.pelsania.xom.utils.concurrent.PrioritizedTaskScheduler;
import com.google.common.util.concurrent.ListenableFutureTask;

/**
 * Simple class that loads images directly from the file system.
 */
public class RasterAssetRenderer extends AbstractRenderer {
    private final RasterAsset _asset;
    private final BitmapFactory _bitmapFactory;

    public RasterAssetRenderer(RasterAsset asset,
                               PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> scheduler,
                               BitmapFactory bitmapFactory) {
        // The scheduler goes to the base class; the asset and factory are stored as given.
        super(scheduler);
        _asset = asset;
        _bitmapFactory = bitmapFactory;
    }

    @Override
    public RefCountedBitmap render() {
        // Decodes the file again on every call and returns the factory's result unchanged.
        return _bitmapFactory.decodeFile(_asset.uri.getPath());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", uri:" + _asset.uri;
    }
}
