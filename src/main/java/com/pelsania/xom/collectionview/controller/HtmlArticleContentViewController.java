/*
 * Runs one HTML article inside a collection: the container view exists from construction, but the
 * web view inside it is created on the first lifecycle update other than EXIT_FAR and dropped
 * again by unloadController. Lifecycle states are forwarded to the web view's lifecycle delegate,
 * and the controller becomes ready to display once that delegate reports FULL readiness. Focus is
 * tracked through the distance from the focus article. Reaching zero (at construction, on a
 * distance change, or on fragment resume while focused) reports open and view events, and leaving
 * zero persists the element. The fragment-resumed and named-anchor handlers added in the
 * constructor are removed in unloadController.
 */
package com.pelsania.xom.collectionview.controller;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.analytics.ArticleEvents;
import com.pelsania.xom.analytics.CollectionEvents;
import com.pelsania.xom.articlemodel.Dimension;
import com.pelsania.xom.collectionview.CollectionContext;
import com.pelsania.xom.content.ContentFactory;
import com.pelsania.xom.content.HtmlAssetView;
import com.pelsania.xom.content.IContent;
import com.pelsania.xom.content.delegates.IContentLifecycle;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.signal.ChangeSignalMessage;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.webview.DpsAbstractWebView;

import javax.inject.Inject;

/**
 * View controller for HTML based articles
 */
public class HtmlArticleContentViewController extends AbstractArticleContentViewController implements DpsAbstractWebView.ScrollListener {

    private final CollectionElement _collectionElement;
    private final Article _article;

    /**
     * Zero means this article is the focused one. The constructor always overwrites this default
     * with the caller's distance.
     */
    private int _distanceFromFocusArticle = Integer.MAX_VALUE;

    // middle layer of view hierarchy just to set lifecycle and vet incoming layout params
    private final HtmlAssetViewContainer _webViewContainer;

    /**
     * Null until setContentLifecycle receives a state other than EXIT_FAR, and null again after
     * unloadController.
     */
    private HtmlAssetView _webView = null;
    private final Uri _webViewUri;

    private final CollectionEvents _collectionEvents;
    private final ArticleEvents _articleEvents;

    /**
     * This field and the one below are filled by the inject call in the constructor, not by
     * constructor arguments.
     */
    @Inject
    ContentFactory _contentFactory;

    @Inject
    ArticleViewUtils _articleViewUtils;

    /**
     * Constructor for HtmlArticleContentViewController
     *
     * @param context               CollectionContext
     * @param collectionElement     CollectionElement
     * @param distanceFromFocusArtc distance from the focus article
     */
    public HtmlArticleContentViewController(final CollectionContext context,
                                            final CollectionElement collectionElement,
                                            final int distanceFromFocusArtc,
                                            final SignalFactory signalFactory,
                                            final CollectionEvents collectionEvents,
                                            final ArticleEvents articleEvents
    ) {
        super(context, signalFactory);
        // This must run before the _articleViewUtils call below, because that field is only set by
        // this injection.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _collectionElement = collectionElement;
        _article = (Article) _collectionElement.getContentElement();

        _distanceFromFocusArticle = distanceFromFocusArtc;

        // Don't create the HTML view until we need to
        _webViewUri = _articleViewUtils.getHtmlArticleUri(_article);

        _webViewContainer = new HtmlAssetViewContainer(context.getActivity());

        _collectionEvents = collectionEvents;
        _articleEvents = articleEvents;

        // Both handlers stay registered until unloadController removes them.
        _context.getFragment().getResumedSignal().add(_fragmentResumedHandler);
        _article.getNamedAnchorChangedSignal().add(_namedAnchorChangedHandler);

        // The event fields are assigned above because onFocus uses them, so a controller built
        // already in focus reports its open and view events at once.
        if (_distanceFromFocusArticle == 0) {
            onFocus();
        }
    }

    @Override
    public View getView() {
        return _webViewContainer;
    }

    @Override
    public void setMaxDimensions(final Dimension maxDimensions, final int viewableElementIndex) {
        super.setMaxDimensions(maxDimensions, viewableElementIndex);

        // Jupiter HTML articles ignore maxDimensions. Other articles are scaled to fit while
        // keeping their aspect ratio.
        if(_articleViewUtils.isJupiterHtmlArticle(_article)) {
            // Jupiter HTML articles fill the whole frame
            _webViewContainer.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
        } else {

            // With null max dimensions the container keeps whatever layout params it already had.
            if (maxDimensions != null) {
                // get the html asset dimensions for calculation
                final Dimension htmlAssetDimensions = _article.getDimensions();
                // The division is done in float, and truncation happens only in the int casts
                // below. For example, max 1000x800 and asset 500x500 give scaleX 2.0 and scaleY
                // 1.6. The smaller value, 1.6, wins, so the layout is 800x800.
                final float scaleX = (float) maxDimensions.width / htmlAssetDimensions.width;
                final float scaleY = (float) maxDimensions.height / htmlAssetDimensions.height;
                // fit the article within the max dimensions
                final float scale = Math.min(scaleX, scaleY);
                final ViewGroup.LayoutParams webViewLayoutParams = new ViewGroup.LayoutParams(
                        (int) ((htmlAssetDimensions.width * scale)),
                        (int) ((htmlAssetDimensions.height * scale)));

                _webViewContainer.setLayoutParams(webViewLayoutParams);
            }
        }
    }

    @Override
    public boolean addMemoryEstimate(final WindowLocation location) {
        // HTML articles always report that they add to the memory estimate.
        return true;
    }

    @Override
    public void updateWindowSize(final WindowSize maxSize) {
        // Fixed height article - simply take the size
        maxSize.consumeVerticalSlice();
    }

    @Override
    public void setContentLifecycle(final WindowLocation location, final IContentLifecycle.LifecycleState state) {
        // EXIT_FAR tears down the web view, persists the element and unregisters both signal
        // handlers.
        if (state == IContentLifecycle.LifecycleState.EXIT_FAR) {
            unloadController();
        } else {
            if (_webView == null) {
                // The web view is created lazily on the first lifecycle update that keeps the article loaded,
                // and the requested state is applied to it right away.
                _webView = _contentFactory.getContentForHtmlUri(_context, _collectionElement, _webViewUri,
                        _article.isMigrated());

                // The web view fills the container, and the container's onLayout also gives each
                // visible child its full bounds.
                _webView.getView().setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                _webView.addScrollListener(this);
                _webViewContainer.addView(_webView.getView());

                // After registering, the handler is called once with the current state, so a view
                // that is already FULL is marked ready without waiting for a dispatch.
                _webView.getLifecycleDelegate().addReadyToDisplayHandler(_readyHandler);
                _readyHandler.onDispatch(_webView);
            }

            switch (state) {
                case IN_VIEW:
                    _webView.getLifecycleDelegate().onInView();
                    break;
                case NEAR:
                    _webView.getLifecycleDelegate().onNear(0, location);
                    break;
                case FAR:
                    _webView.getLifecycleDelegate().onFar(0, location);
                    break;
                case OUTSIDE:
                    _webView.getLifecycleDelegate().onOutside();
                    break;
                default:
                    // EXIT_FAR is handled above, so any state other than these four throws.
                    throw new IllegalStateException("Unhandled lifecycle state: " + state);
            }
        }
    }

    @Override
    public void unloadController() {
        // The element is persisted even when no web view was ever created.
        _collectionElement.backgroundPersist();

        // The scroll listener is removed and the view is detached before onExitFar, so the exiting
        // view reports no scroll events and is no longer in the hierarchy.
        if (_webView != null) {
            _webView.removeScrollListener(this);
            _webViewContainer.removeAllViews();
            _webView.getLifecycleDelegate().onExitFar();
            _webView = null;
        }

        _context.getFragment().getResumedSignal().remove(_fragmentResumedHandler);
        _article.getNamedAnchorChangedSignal().remove(_namedAnchorChangedHandler);
    }

    @Override
    public void setImmediateVisibility(final boolean isImmediate) {
        // Not used
    }

    @Override
    public void setContentScaleToDefault() {
    }

    @Override
    public void setDistanceFromFocusArticle(final int distanceFromFocusArtc, final boolean inAnimation) {

        // losing focus persists the element, gaining focus tracks the view events
        if (_distanceFromFocusArticle == 0 && distanceFromFocusArtc != 0) {
            _collectionElement.backgroundPersist();
        } else if (_distanceFromFocusArticle != distanceFromFocusArtc && distanceFromFocusArtc == 0) {
            onFocus();
        }

        _distanceFromFocusArticle = distanceFromFocusArtc;
    }

    private void onFocus() {
        final CollectionElement parentCE = _context.getCollectionElement();
        // Without a parent collection element, only the article view is tracked and no collection
        // open is tracked.
        if (parentCE != null) {
            _collectionEvents.trackOpen(parentCE, _context);
        }

        _articleEvents.trackView(_collectionElement);
    }

    @Override
    public void onLifecycleUpdateStarting() {
        // HTML view controller does not support this mechanism
    }

    private final Signal.Handler<Void> _fragmentResumedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(final Void data) {
            // On resume, only the focused article reports its open and view events again.
            if (_distanceFromFocusArticle == 0) {
                onFocus();
            }
        }
    };

    private final Signal.Handler<IContent> _readyHandler = new Signal.Handler<IContent>() {
        @Override
        public void onDispatch(final IContent data) {
            // Any readiness other than FULL is ignored. Nothing in this class sets the ready flag
            // back to false.
            if (data.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL) {
                setReadyToDisplay(true);
            }
        }
    };

    private Signal.Handler<ChangeSignalMessage<String>> _namedAnchorChangedHandler = new Signal.Handler<ChangeSignalMessage<String>>() {
        @Override
        public void onDispatch(final ChangeSignalMessage<String> data) {
            final Object sender = data.getSender();
            // Messages whose sender is not an Article are ignored.
            if (sender instanceof Article) {
                final Article art = (Article) sender;

                // Reading the anchor also resets it on the article, so each anchor change is
                // consumed once. Without a web view yet it stays for the one that is made.
                if (_webView != null) {
                    final String anchorId = art.getAndResetNamedAnchor();

                    _webView.navToNamedAnchor(anchorId);
                }
            }
        }
    };

    @Override
    public void onScrollEnd(final DpsAbstractWebView.Direction yDirection) {
        // Only vertical scroll ends count as a scroll event. Any other direction is not tracked.
        if (yDirection == DpsAbstractWebView.Direction.DOWN ||
                yDirection == DpsAbstractWebView.Direction.UP) {

            _articleEvents.trackScroll(_collectionElement);
        }
    }

    // Used to manage lifecycle of internal web-view however non-standard implementation.
    private static class HtmlAssetViewContainer extends ViewGroup {

        public HtmlAssetViewContainer(final Activity activity) {
            super(activity);
        }

        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            // The container takes the sizes from the specs whatever their mode, and it lets each
            // child measure up to those sizes with AT_MOST.
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            final int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);

            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                final int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
                final int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
                child.measure(childWidthSpec, childHeightSpec);
            }
        }

        @Override
        protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
            final int width = getWidth();
            final int height = getHeight();

            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                // GONE children are skipped. Every other child is laid out across the whole
                // container, whatever its measured size.
                if (child.getVisibility() != View.GONE) {
                    child.layout(0, 0, width, height);
                }
            }
        }
    }
}
