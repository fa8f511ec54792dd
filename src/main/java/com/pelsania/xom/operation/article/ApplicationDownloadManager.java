package com.pelsania.xom.operation.article;

import android.view.View;

import com.pelsania.xom.collectionview.pinning.PinManager;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.operation.prefetch.PrefetchManager;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.utils.concurrent.CalledFromWrongThreadException;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Class which decides whether or not downloads should proceed for each corresponding level of article
 * caching that is appropriate.
 *
 * @see AbstractEntityDownloadManager
 */
@Singleton
public class ApplicationDownloadManager
{
    // We are using a stack here instead of just a reference so that we can guarantee the focused
    // download manager at a given time is always the last one displayed. This will likely provide
    // a much better user experience for the few people who will be using stacked fragments
    private final Stack<AbstractEntityDownloadManager> _fragmentDownloadManagers = new Stack<AbstractEntityDownloadManager>();

    /**
     * All three collaborators come in through the constructor and are never reassigned.
     */
    private final ThreadUtils _threadUtils;
    private final PinManager _pinManager;
    private final PrefetchManager _prefetchManager;

    /**
     * Last value seen from the focused manager's hasDownloads signal; the handler acts only when a
     * new value differs from this one.
     */
    private boolean _cachingWindowHasPendingDownloads = false;
    /**
     * Views still loading through Glide; prefetching is blocked while this set is non-empty.
     */
    private final Set<View> _pendingGlideViews = new HashSet<View>();

    @Inject
    public ApplicationDownloadManager(ThreadUtils threadUtils,
            PinManager pinManager,
            PrefetchManager prefetchManager)
    {
        this._threadUtils = threadUtils;
        this._pinManager = pinManager;
        this._prefetchManager = prefetchManager;
    }

    /**
     * Adds the provided entity download manager to the list of download managers for the current
     * entity fragments instantiated in the app. There should only ever be one added at a time, but
     * we have a stack here just in case.
     *
     * @param downloadManager the download manager we wish to add
     */
    public void addFragmentDownloadManager(final AbstractEntityDownloadManager downloadManager)
    {
        // This method should only ever be called on the main thread,
        // so we don't have to synchronize it (and potentially introduce a deadlock)
        if (!_threadUtils.isMainThread())
        {
            throw new CalledFromWrongThreadException("Must add fragment download managers on the main thread. Not thread safe.");
        }

        // The manager being covered is paused and unhooked before the new one is pushed, so only
        // the top manager can drive the pin pause state.
        if (!_fragmentDownloadManagers.empty())
        {
            // The current top of the stack needs to pause downloads and deregister from listening
            // to the hasDownloads SIGNAL
            final AbstractEntityDownloadManager currentTopManager =
                    _fragmentDownloadManagers.peek();
            DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Pausing fragment level download manager for entity %s", currentTopManager.getEntity().getId());
            // The blocker is keyed on this instance, and removeFragmentDownloadManager releases it
            // when this manager is on top again.
            currentTopManager.addDownloadBlocker(this, true);
            currentTopManager.getHasDownloadsSignal().remove(_cachingWindowHasDownloadsHandler);
        }

        DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Adding fragment level download manager for entity %s", downloadManager.getEntity().getId());
        _fragmentDownloadManagers.push(downloadManager);
        downloadManager.getHasDownloadsSignal().add(_cachingWindowHasDownloadsHandler);
        // The signal only fires on changes, so the new top's current state is pushed through by
        // hand to bring the cached flag and pin state in line at once.
        _cachingWindowHasDownloadsHandler.onDispatch(downloadManager.hasPendingDownloads());
    }

    /**
     * Removes the provided entity from the list of active download managers and streams.
     *
     * @param downloadManager the download manager to be removed
     */
    public void removeFragmentDownloadManager(final AbstractEntityDownloadManager downloadManager)
    {
        // Same main-thread rule as adding; the stack itself is not synchronized.
        if (!_threadUtils.isMainThread())
        {
            throw new CalledFromWrongThreadException("Must remove fragment download managers on the main thread. Not thread safe.");
        }

        // Removal has three cases: the top, which hands focus to the next manager; a buried entry,
        // which is only dropped; and an unknown entry, which is logged as an error.
        if (_fragmentDownloadManagers.empty())
        {
            // This isn't supposed to happen, so we log it as an error.
            DpsLog.e(DpsLogCategory.ENTITY_DOWNLOAD, new IllegalStateException(), "Attempted to remove a download manager when there are none to remove.");
        }
        else if (_fragmentDownloadManagers.peek() == downloadManager)
        {
            // Pop the object off the stack and deregister from listening to the SIGNAL
            _fragmentDownloadManagers.pop();
            // Unhooked before the next manager is hooked, so the leaving manager can no longer
            // flip the pause state.
            downloadManager.getHasDownloadsSignal().remove(_cachingWindowHasDownloadsHandler);

            DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Removing fragment level download manager for entity %s", downloadManager.getEntity().getId());

            if (!_fragmentDownloadManagers.empty())
            {
                // We want to resume downloads for the newly focused fragment level download manager
                // and register to receive calls from its SIGNAL
                final AbstractEntityDownloadManager newTopManager =
                        _fragmentDownloadManagers.peek();
                // The listener is hooked and the state synced before downloads are unblocked, so
                // pin downloads are already paused if the resumed manager has pending work.
                newTopManager.getHasDownloadsSignal().add(_cachingWindowHasDownloadsHandler);
                _cachingWindowHasDownloadsHandler.onDispatch(newTopManager.hasPendingDownloads());

                DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Resuming fragment level download manager for entity %s", newTopManager.getEntity().getId());
                // Releases the blocker added in addFragmentDownloadManager when this manager was
                // covered.
                newTopManager.removeDownloadBlocker(this);
            }
            else
            {
                // No screen is focused any more, so its pending downloads hold nothing back
                _cachingWindowHasDownloadsHandler.onDispatch(false);
            }
        }
        else if (_fragmentDownloadManagers.remove(downloadManager))
        {
            // A buried manager is dropped without touching signals or blockers, since only the top
            // one is hooked to the handler.
            DpsLog.w(DpsLogCategory.ENTITY_DOWNLOAD, "Removed a download manager that was not at the top of the download manager stack.");
        }
        else
        {
            DpsLog.e(DpsLogCategory.ENTITY_DOWNLOAD, new IllegalStateException(), "Attempted to remove a download manager that was not in the download manager stack.");
        }
    }

    /**
     * Registers a view which has pending downloads to load data or images via Glide
     */
    public void registerPendingGlideView(View view)
    {
        synchronized (_pendingGlideViews)
        {
            // The blocker is registered only on the empty-to-one change, so repeated or duplicate
            // views register it once. Re-adding a view already in the set does nothing.
            if (_pendingGlideViews.add(view) && _pendingGlideViews.size() == 1)
            {
                // If we added a view and there is now exactly one view request pending, then we need
                // to register a prefetch blocker
                _prefetchManager.registerPrefetchBlocker(this);
            }
        }
    }

    /**
     * Removes a view registered through registerPendingGlideView and lifts the prefetch block once
     * no views are pending. Removing an unknown view does nothing.
     */
    public void unregisterPendingGlideView(View view)
    {
        synchronized (_pendingGlideViews)
        {
            // Unregisters only on the one-to-empty change, which pairs with the single
            // registration above.
            if (_pendingGlideViews.remove(view) && _pendingGlideViews.isEmpty())
            {
                _prefetchManager.unregisterPrefetchBlocker(this);
            }
        }
    }

    /**
     * Handles determining whether or not to pause downloads based on whether or not the caching
     * window has pending downloads.
     */
    private final Signal.Handler<Boolean> _cachingWindowHasDownloadsHandler = new Signal.Handler<Boolean>()
    {
        // Bridges the focused manager's hasDownloads signal to the prefetch and pin managers. It
        // locks on the handler object, not the outer instance, so it does not share a lock with
        // the Glide view set.
        @Override
        public void onDispatch(final Boolean hasPendingDownloads)
        {
            // We have to be synchronized in case two managers are adding to the fragment download manager
            // list at the same time. Even though it should be on the main thread, we cannot guarantee the entity
            // processing is being done on the main thread.
            synchronized (this)
            {
                // Only act when the hasDownloads status has changed
                if (_cachingWindowHasPendingDownloads != hasPendingDownloads)
                {
                    // Comparing the Boolean to the primitive unboxes it, so a null dispatch would
                    // throw there.
                    _cachingWindowHasPendingDownloads = hasPendingDownloads;
                    DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Caching window has pending article downloads: %b", _cachingWindowHasPendingDownloads);
                    // Uses the handler as the prefetch blocker token, not this. It stays apart
                    // from the token the Glide view set uses, and neither path releases the
                    // other's block.
                    if (_cachingWindowHasPendingDownloads)
                    {
                        // register prefetch manager handler and pause
                        _prefetchManager.registerPrefetchBlocker(_cachingWindowHasDownloadsHandler);
                        _pinManager.pauseDownloads();
                    }
                    else
                    {
                        // unregister and resume
                        _prefetchManager.unregisterPrefetchBlocker(_cachingWindowHasDownloadsHandler);
                        _pinManager.resumeDownloads();
                    }
                }
            }
        }
    };
}
