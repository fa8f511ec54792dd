/*
 * Tells a listener when every content in a list has reached at least a target ready state, and
 * tells it again when that stops being true. Each content is put in either the ready set or the
 * pending set by comparing ReadyState ordinals. The handler registers itself with each content's
 * lifecycle delegate. Each dispatch then moves that content between the sets on the main thread.
 * Listener calls happen only when the pending set changes between empty and non-empty. Disabling
 * the handler unregisters it and clears both sets, and enabling it rebuilds them from the current
 * states.
 */
package com.pelsania.xom.content;

import com.pelsania.xom.content.delegates.IContentLifecycle;
import com.pelsania.xom.content.overlays.IOverlayView;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class makes this business logic easier: "ready means *all* my content is available"
 *
 *
 */
public class ContentReadyHandler implements Signal.Handler<IContent> {
    private final Set<IContent> _pendingContent = new HashSet<IContent>();
    private final Set<IContent> _readyContent = new HashSet<IContent>();

    private final List<IContent> _contentList;
    private final IContentLifecycle.ReadyState _readyState;
    /**
     * The ordinal is cached so that ">=" means the content has reached or passed the target. For
     * example, with a target ordinal of 2, a content at 3 counts as ready and a content at 1
     * counts as pending.
     */
    private final int _readyStateOrdinal;
    private boolean _enabled = true;
    /**
     * Holds the state last reported to the listener, so each transition is reported once rather
     * than on every dispatch.
     */
    private boolean _contentShown = false;
    private final Object _key;
    private final ContentReadyListener _listener;
    private final ThreadUtils _threadUtils;

    /**
     * Define behavior in response to ready state changes
     *
     *
     */
    public interface ContentReadyListener {

        /**
         * Called when all content is ready for the given key.
         *
         * @param key
         */
        public void onShowContent(Object key);

        /**
         * Called when not all content is ready for the given key.
         *
         * @param key
         */
        public void onHideContent(Object key);
    }

    public ContentReadyHandler(Object key, List<IContent> contentList, ContentReadyListener listener, IContentLifecycle.ReadyState readyState, ThreadUtils threadUtils) {
        _threadUtils = threadUtils;
        _key = key;
        _listener = listener;
        _contentList = contentList;
        _readyState = readyState;
        _readyStateOrdinal = readyState.ordinal();

        for (IContent content : contentList) {
            if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
                _readyContent.add(content);
            } else {
                _pendingContent.add(content);
            }
            // The handler registers even for content that is already ready, so a later drop below
            // the target moves that content back to pending.
            content.getLifecycleDelegate().addReadyToDisplayHandler(this);
        }

        // With an empty list the pending set is empty, so onShowContent fires right away from the
        // constructor.
        updateContentShown();
    }

    /**
     * Enable this ContentReadyHandler to listen to events from the content.
     *
     * Disable this ContentReadyHandler.
     *
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        // A call with the current value does nothing, which keeps the handler from registering
        // twice with the same delegate.
        if (_enabled != enabled) {
            _enabled = enabled;
            for (IContent content : _contentList) {
                if (_enabled) {
                    IContentLifecycle.ReadyState readyState = content.getLifecycleDelegate().getReadyState();
                    if (readyState.ordinal() >= _readyStateOrdinal) {
                        _readyContent.add(content);
                        _pendingContent.remove(content);
                    } else {
                        _pendingContent.add(content);
                        _readyContent.remove(content);
                    }
                    content.getLifecycleDelegate().addReadyToDisplayHandler(this);
                } else {
                    content.getLifecycleDelegate().removeReadyToDisplayHandler(this);
                    _pendingContent.clear();
                    _readyContent.clear();
                }
            }
            // Disabling calls neither listener method, and _contentShown keeps its last value.
            // After re-enabling, the listener hears only if the rebuilt state differs from that
            // last report.
            if (_enabled) {
                updateContentShown();
            }
        }
    }

    @Override
    public void onDispatch(final IContent data) {
        // A dispatch may arrive on any thread. This one re-posts itself to the UI thread so the
        // sets and the listener are touched only there, and the _enabled check runs again once it
        // is on that thread.
        if (!_threadUtils.isMainThread()) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDispatch(data);
                }
            });
        } else if (_enabled){
            IContentLifecycle.ReadyState readyState = data.getLifecycleDelegate().getReadyState();
            // Adding to one set and removing from the other keeps each content in exactly one set.
            if (readyState.ordinal() >= _readyStateOrdinal) {
                _readyContent.add(data);
                _pendingContent.remove(data);
            } else {
                _pendingContent.add(data);
                _readyContent.remove(data);
            }

            DpsLog.v(DpsLogCategory.ARTICLE_VIEW, "ContentReadyHandler.onDispatch(key=%s) readyState=%s/%s, pendingCount=%d, readyCount=%d, %s %s",
                    _key,
                    readyState, _readyState,
                    _pendingContent.size(), _readyContent.size(),
                    data.getClass().getSimpleName(), data instanceof IOverlayView ? ((IOverlayView)data).getData().id : null);

            updateContentShown();
        }
    }

    private void updateContentShown() {
        // For example, with three contents where two are ready, nothing fires. When the third
        // reports ready, pending becomes empty and onShowContent fires once. If one later falls
        // below the target, pending is no longer empty and onHideContent fires.
        if (_pendingContent.isEmpty()) {
            if (!_contentShown) {
                _contentShown = true;

                _listener.onShowContent(_key);
            }
        } else {
            if (_contentShown) {
                _contentShown = false;
                _listener.onHideContent(_key);
            }
        }
    }
}
