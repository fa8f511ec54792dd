package com.pelsania.xom.collectionview.controller;

import com.pelsania.xom.content.MemoryManager;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Tile;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.operation.OperationState;
import com.pelsania.xom.operation.article.CollectionDownloadManager;
import com.pelsania.xom.signal.Signal;

import java.io.IOException;

/**
 * Helper for managing tile resources and downloading.
 */
public class FixedLayoutTileHelper {

    /**
     * The load state is read and written without the lock, unlike the installation state.
     */
    private TileLoadState _loadState = TileLoadState.NONE;

    private TileInstallationState _installationState = TileInstallationState.NONE;
    /**
     * This lock guards _installationState, and inside requestTileDownload and the completion
     * handler it also guards _tileDownload.
     */
    private final Object _installationStateLock = new Object();

    private Operation<OperationProgress> _tileDownload = null;

    private final CollectionElement _collectionElement;
    private final Article _article;
    public final Tile tile;

    private final CollectionDownloadManager _downloadManager;
    private final MemoryManager _memoryManager;

    public FixedLayoutTileHelper(
            final CollectionElement collectionElement,
            final Article article,
            final Tile tile,
            final CollectionDownloadManager downloadManager,
            final MemoryManager memoryManager
    ) {
        _collectionElement = collectionElement;
        _article = article;
        this.tile = tile;
        // A tile that is already installed starts as INSTALLED. The completion handler then skips
        // its refresh for that tile.
        _installationState = tile.isInstalled() ? TileInstallationState.INSTALLED : TileInstallationState.NONE;
        _downloadManager = downloadManager;
        _memoryManager = memoryManager;
    }

    public TileLoadState getLoadState() {
        return _loadState;
    }

    /**
     * Sets the load state of the tile.
     *
     * @param newState state to set
     */
    public void setLoadState(final TileLoadState newState) {
        _loadState = newState;
    }

    /**
     * Gets the download state of the tile
     *
     * @return the state
     */
    public TileInstallationState getInstallationState() {
        synchronized (_installationStateLock) {
            return _installationState;
        }
    }

    /**
     * Sets the download state of the tile
     *
     * @param state the state
     */
    private void setInstallationState(final TileInstallationState state) {
        // Java monitors are reentrant, so calling this from inside the synchronized blocks of this
        // class does not deadlock.
        synchronized (_installationStateLock) {
            if (_installationState != state) {
                _installationState = state;
            }
        }
    }

    /**
     * Requests a download of the tile and keeps track of the download operation.
     *
     * @param viewableIndex the view index.
     */
    public void requestTileDownload(final int viewableIndex) {

        synchronized (_installationStateLock) {

            // REQUESTED is set before the request. An IOException puts the state back to NONE and
            // leaves _tileDownload holding its previous value.
            setInstallationState(TileInstallationState.REQUESTED);

            try {
                _tileDownload = _downloadManager.requestTileDownload(
                        _collectionElement,
                        _article,
                        viewableIndex,
                        this.tile
                );
            }
            catch (final IOException ioe) {
                setInstallationState(TileInstallationState.NONE);
                return;
            }

            // The handler is subscribed before the manual dispatch below. An operation that is
            // already COMPLETED is therefore still recorded as INSTALLED.
            _tileDownload.getStateChangeSignal().add(_tileDownloadStateChangeHandler);

            // Trigger with the current state of the operation
            _tileDownloadStateChangeHandler.onDispatch(_tileDownload);
        }
    }

    /**
     * Cancels the download request. This will abort the download operation and stop keeping track of
     * its progress.
     */
    public void cancelTileDownload() {
        // Read once: a completion on the download's thread clears the field under the lock
        final Operation<OperationProgress> tileDownload = _tileDownload;
        if (tileDownload != null) {
            tileDownload.getStateChangeSignal().remove(_tileDownloadStateChangeHandler);
            // The reset below applies only while the state is still REQUESTED, so a tile that
            // already completed stays INSTALLED.
            _downloadManager.cancelDownloadRequest(this.tile);
            _tileDownload = null;

            // If the download was canceled and our install state was requested, we do not want to maintain
            // that setting since we just canceled it.
            synchronized (_installationStateLock) {
                if (_installationState == TileInstallationState.REQUESTED) {
                    setInstallationState(TileInstallationState.NONE);
                }
            }
        }
    }

    private final Signal.Handler<Operation<OperationProgress>> _tileDownloadStateChangeHandler =
            new Signal.Handler<Operation<OperationProgress>>() {
                @Override
                public void onDispatch(final Operation<OperationProgress> operation) {
                    final OperationState state = operation.getState();
                    switch (state) {
                        case COMPLETED:
                            synchronized (_installationStateLock) {
                                // Only the first completion invokes the "downloaded" behavior
                                if (_installationState != TileInstallationState.INSTALLED) {
                                    setInstallationState(TileInstallationState.INSTALLED);
                                    // This guard covers the manual dispatch in requestTileDownload
                                    // as well as a cancel that raced with completion.
                                    if (null != _tileDownload) {
                                        _tileDownload.getStateChangeSignal().remove(_tileDownloadStateChangeHandler);
                                        _tileDownload = null;
                                    }
                                    // Trigger the cache to refresh itself so it picks up the installed tile
                                    _memoryManager.onLifecycleWindowsInvalidated();
                                }
                            }
                            break;
                        // Any state other than COMPLETED leaves the installation state and the
                        // subscription unchanged.
                        default:
                            break;
                    }
                }
            };

    public enum TileLoadState {
        NONE,
        TILE_ASSETS_ONLY,
        TILE_ASSETS_AND_OVERLAYS
    }

    public enum TileInstallationState {
        NONE,
        REQUESTED,
        INSTALLED
    }
}
