/*
 * Presents a DpsCordovaWebView as Xom content, tying its loading, visibility and pause/resume to
 * the hosting fragment. A subclass sets _lifecycleDelegate and the option flags, then calls
 * postConstructInitialize. That method builds the web view through the factory, hooks fragment
 * destruction and blocks visibility. loadContent loads _uri at most once until _hasLoaded is
 * cleared, registers the pause/resume handlers and lifts the visibility block; unloadContent
 * reverses all three.
 */
package com.pelsania.xom.webview;

import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.collectionview.CollectionContext;
import com.pelsania.xom.collectionview.gesture.HasOnDoubleTapListener;
import com.pelsania.xom.collectionview.gesture.HasOnGestureListener;
import com.pelsania.xom.collectionview.gesture.OnGestureListener;
import com.pelsania.xom.collectionview.gesture.VisibilityOverrider;
import com.pelsania.xom.content.IContent;
import com.pelsania.xom.content.delegates.IContentLifecycle;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.utils.NetworkUtils;
import com.pelsania.xom.utils.UriUtils;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.apache.cordova.Whitelist;
import org.apache.cordova.whitelist.WhitelistPlugin;

/**
 * Base class holding the behavior common to Xom IContent implementations
 * backed by a Cordova WebView.
 */
public abstract class DpsAbstractWebView implements HasOnDoubleTapListener, HasOnGestureListener,
		VisibilityOverrider, IContent {

	public interface ScrollListener {
		void onScrollEnd(Direction direction);
	}

	/**
	 * Scroll directions reported to a ScrollListener
	 */
	public enum Direction {
		NONE,
		LEFT,
		RIGHT,
		UP,
		DOWN
	};

	protected final CollectionContext _context;
	protected final ContentElement _contentElement;
	protected final String _id;
	protected final boolean _isMigrated;

	protected DpsWebViewGestureListener _localGestureListener = null;
	protected IContentLifecycle _lifecycleDelegate = null;

	/**
	 * postConstructInitialize copies these flags into DpsWebViewContext, so later changes do not
	 * reach the web view already created.
	 */
	protected boolean _scaleContentToFit = true;
	protected boolean _useTransparentBackground = false;
	protected boolean _userInteractionEnabled = true;

	protected Uri _uri = null;
	/**
	 * loadContent reads and clears the anchor in one atomic step, and only when _uri is
	 * resolvable, so a stored anchor applies to a single load.
	 */
	protected AtomicReference<String> _namedAnchor = new AtomicReference<String>(null);
	/**
	 * While this is true, loadContent neither loads nor registers the fragment handlers again.
	 */
	protected boolean _hasLoaded = false;

	protected DpsCordovaWebView _dpsCordovaWebView = null;
	@Inject
	protected SignalFactory _signalFactory;
	@Inject
	protected BackgroundExecutor _backgroundExecutor;
	@Inject
	protected NetworkUtils _networkUtils;
	@Inject
	protected ThreadUtils _threadUtils;
	@Inject
	protected DpsCordovaWebViewFactory _dpsCordovaWebViewFactory;

	public DpsAbstractWebView(CollectionContext context, ContentElement contentElement, String id, boolean isMigrated) {
		MainApplication.getApplication().getApplicationGraph().inject(this);
		DpsLog.d(DpsLogCategory.PERFORMANCE, "WebView Initialized: %s", DpsLog.getName(contentElement));
		_context = context;
		_contentElement = contentElement;
		_id = id;
		_isMigrated = isMigrated;
	}

	/**
	 * Precondition: _lifecycleDelegate must already be set, since it is passed into the context
	 * and addVisibilityBlocker is called on it. Until this runs, _dpsCordovaWebView is null, and
	 * the view, load, scroll and layer methods cannot be used.
	 */
	protected void postConstructInitialize() {
		DpsWebViewContext dpsWebViewContext = new DpsWebViewContext(this, _context, _contentElement, _id,
				_isMigrated, _lifecycleDelegate, _scaleContentToFit, _useTransparentBackground, _userInteractionEnabled);

		// Create the WebView and setup its default options
		_dpsCordovaWebView = _dpsCordovaWebViewFactory.createDpsCordovaWebView(dpsWebViewContext);

		// Only articles served from PhoneGap get the authority of their content href added to the
		// Whitelist plugin's allowed navigations. If the plugin has no list, a new one holding
		// just this entry is installed.
		if (_contentElement instanceof Article && ((Article)_contentElement).isServedFromPhoneGap()) {
			WhitelistPlugin whitelistPlugin = (WhitelistPlugin) _dpsCordovaWebView.getPluginManager().getPlugin("Whitelist");
			if (whitelistPlugin != null) {
				try {
					URI uri = new URI(((Article)_contentElement).getContentHref());
					Whitelist whiteList = whitelistPlugin.getAllowedNavigations();
					if (whiteList == null) {
						whiteList = new Whitelist();
						whiteList.addWhiteListEntry(uri.getAuthority(), true);
						whitelistPlugin.setAllowedNavigations(whiteList);
					} else {
						whiteList.addWhiteListEntry(uri.getAuthority(), true);
					}
				} catch (URISyntaxException e) {
					// A malformed href only logs an error, and setup continues without the entry.
					DpsLog.e(DpsLogCategory.PLUGIN, "addWhiteListEntry failed: invalid ContentHref");
				}
			}
		}

		// Setup WebView's Layout Parameters
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		_dpsCordovaWebView.setLayoutParams(layoutParams);

		// Add the gesture listener
		_localGestureListener = new DpsWebViewGestureListener(this);

		// Add fragment destroyed handler
		_context.getFragment().getDestroyedSignal().add(_fragmentDestroyedHandler);

		// Block visibility until makeVisible() is called
		_lifecycleDelegate.addVisibilityBlocker(this);
	}

	// Supply the View to XOM so it can add it to its View hierarchy
	@Override
	public View getView() {
		return _dpsCordovaWebView.getView();
	}

	@Override
	public OnGestureListener getOnGestureListener() {
		return _localGestureListener;
	}

	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
		return _localGestureListener;
	}

	// XOM IContent

	// Supply XOM with our Lifecycle Delegate class
	@Override
	public IContentLifecycle getLifecycleDelegate() {
		return _lifecycleDelegate;
	}

	// Apply a software or hardware layer; other layer types are rejected
	@Override
	public boolean setLayerType(int layerType) {
		// Only software and hardware layers are applied. LAYER_TYPE_NONE or any other value
		// returns false and leaves the view unchanged.
		if (layerType == View.LAYER_TYPE_SOFTWARE || layerType == View.LAYER_TYPE_HARDWARE) {
			_dpsCordovaWebView.getView().setLayerType(layerType, null);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
		// No estimate is computed for the WebView
		return 0;
	}

	@Override
	public boolean actingVisible() {
		return true;
	}

	public int getVisibility() {
		return _dpsCordovaWebView.getView().getVisibility();
	}

	public boolean isUserInteractionEnabled() {
		return _userInteractionEnabled;
	}

	public DpsSystemWebViewClient getWebViewClient() {
		return _dpsCordovaWebView.getWebViewClient();
	}

	// Initialization

	public void loadUrl(String url) {
		_dpsCordovaWebView.loadUrl(url);
	}

	public boolean loadContent() {
		DpsLog.d(DpsLogCategory.WEBVIEW, "loadContent(). hasLoaded=%s for DpsAbstractCordovaWebView: %s", _hasLoaded, _uri);
		// Only start loading if we are not already loading/loaded content
		if (_hasLoaded == false) {
			// An unresolvable URI skips the load and leaves _hasLoaded false. The handlers are
			// still registered and the visibility block is still removed.
			if (UriUtils.isResolvableUri(_uri, _networkUtils)) {
				Uri.Builder builder = _uri.buildUpon();
				// Example: with _uri pointing at page.html and sec2 stored as the anchor, the URL
				// loaded is page.html#sec2, and the stored anchor becomes null.
				builder.encodedFragment(_namedAnchor.getAndSet(null));
				String uri = builder.build().toString();
				DpsLog.d(DpsLogCategory.WEBVIEW, "Now loading URL: %s", uri);
				// Because _hasLoaded takes the web view's own result, a refused load is retried on
				// the next call.
				_hasLoaded = _dpsCordovaWebView.loadContent(uri);
			}

			// Add the generalized signal when parent fragment is paused or resumed
			_context.getFragment().getPausedSignal().add(_fragmentPausedHandler);
			_context.getFragment().getResumedSignal().add(_fragmentResumedHandler);
		}
        // This runs on every call, whether or not anything loaded; the return value tells the
        // caller whether a load happened.
        makeVisible();
		return _hasLoaded;
	}

	public void reloadContent() {
		DpsLog.d(DpsLogCategory.WEBVIEW, "reloadContent(). hasLoaded=%s for DpsAbstractCordovaWebView: %s", _hasLoaded, _uri);
		forceNextReload();
		loadContent();
	}

	public void forceNextReload() {
		DpsLog.d(DpsLogCategory.WEBVIEW, "forceNextReload(). hasLoaded=%s for DpsAbstractCordovaWebView: %s", _hasLoaded, _uri);
		_hasLoaded = false;
	}

	public void unloadContent() {
		DpsLog.d(DpsLogCategory.WEBVIEW, "unloadContent(). hasLoaded=%s for DpsAbstractCordovaWebView: %s", _hasLoaded, _uri);
		if (_dpsCordovaWebView != null) {
			// The blocker is restored so the content stays hidden until the next loadContent calls
			// makeVisible.
			_lifecycleDelegate.addVisibilityBlocker(this);
			_dpsCordovaWebView.unloadContent();
		}
		_hasLoaded = false;
		// These steps also run after releaseWebView. Removing the handlers stops pause/resume
		// dispatch until the next load registers them again.
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
		_context.getFragment().getPausedSignal().remove(_fragmentPausedHandler);
		_context.getFragment().getResumedSignal().remove(_fragmentResumedHandler);
	}

	public void releaseWebView() {
		if (_dpsCordovaWebView != null) {
			// The factory receives the web view before it is destroyed. Nulling the field makes
			// later calls, and the null-checking fragment handlers, do nothing.
			_dpsCordovaWebViewFactory.releaseWebView(_dpsCordovaWebView);
			_dpsCordovaWebView.handleDestroy();
			_dpsCordovaWebView = null;
		}
	}

	public void addScrollListener(ScrollListener listener) {
		_dpsCordovaWebView.addScrollListener(listener);
	}

	public void removeScrollListener(ScrollListener listener) {
		_dpsCordovaWebView.removeScrollListener(listener);
	}

	/**
	 * Call this when the page has fully loaded
	 */
	public void onPageFinished() {
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
	}

	public void onScrollChanged(int l, int t, int oldl, int oldt) {
	}

	// Helpers clients can call
	public void scrollTo(int x, int y) {
		_dpsCordovaWebView.getView().scrollTo(x, y);
	}

	// Gesture Handler Methods

	// these methods allow the OnGestureListener to check these methods in the chained object
	// clients should override these to provide their own functionality
	public boolean rejectOnTouchEvent(MotionEvent event) {
		// Returning false lets every touch event through; a subclass overrides this to reject
		// events.
		return false;
	}

	/**
	 * Call this after processing of loadContent has finished
	 */
	void makeVisible() {
		_lifecycleDelegate.removeVisibilityBlocker(this);
	}

	// internal methods

    // Resume the WebView when the parent fragment resumes
	private final Signal.Handler<Void> _fragmentResumedHandler = new Signal.Handler<Void>() {
		// Resuming is skipped during a configuration change. The null check covers a web view
		// already released by the destroyed handler.
		@Override
		public void onDispatch(Void data) {
			// Skip resuming while the activity is changing configuration
			if (_context.getActivity().isChangingConfigurations() == false) {
				if (_dpsCordovaWebView != null) {
					_dpsCordovaWebView.onResume();
				}
			}
		}
	};

	/**
	 * Mirrors the resume handler: the web view is paused unless the activity is changing
	 * configuration or the web view has been released.
	 */
	private final Signal.Handler<Void> _fragmentPausedHandler = new Signal.Handler<Void>() {
		@Override
		public void onDispatch(Void data) {
			if (_context.getActivity().isChangingConfigurations() == false) {
				if (_dpsCordovaWebView != null) {
					_dpsCordovaWebView.onPause();
				}
			}
		}
	};

	/**
	 * Because this is registered in postConstructInitialize, fragment destruction releases the web
	 * view even if unloadContent was never called.
	 */
	private final Signal.Handler<Void> _fragmentDestroyedHandler = new Signal.Handler<Void>() {
		@Override
		public void onDispatch(Void data) {
			releaseWebView();
		}
	};
}
