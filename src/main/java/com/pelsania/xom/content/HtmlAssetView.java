package com.pelsania.xom.content;

import android.net.Uri;
import android.view.View;

import com.pelsania.xom.collectionview.CollectionContext;
import com.pelsania.xom.content.delegates.ContentLifecycleDelegate;
import com.pelsania.xom.content.delegates.IContentLifecycle;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.webview.DpsAbstractWebView;

import org.json.JSONObject;

/**
 * An HTML asset (an HTML article page) in a Cordova web view. It loads when it comes near the
 * view, unloads when it goes out of the lifecycle windows, and releases its web view on exit.
 */
public class HtmlAssetView extends DpsAbstractWebView
{
	private final LoadPriority.ContentType _contentType;

	public HtmlAssetView(CollectionContext context, CollectionElement collectionElement, Uri uri, LoadPriority.ContentType contentType,
			String namedAnchor, SignalFactory signalFactory, boolean isMigrated)
	{
		super(context, collectionElement.getContentElement(), String.valueOf(collectionElement.getId()), isMigrated);
		// The uri and the anchor are set before postConstructInitialize runs, as are the content
		// type and the lifecycle delegate.
		_uri = uri;
		_namedAnchor.set(namedAnchor);
		_contentType = contentType;
		_lifecycleDelegate = new ContentLifecycleDelegate(this, signalFactory)
		{
			@Override
			protected void onLifecycleChanged(LifecycleState oldState, LifecycleState newState)
			{
				HtmlAssetView.this.onLifecycleChanged(newState);
			}
		};
		postConstructInitialize();
	}

	public LoadPriority.ContentType getContentType()
	{
		return _contentType;
	}

	/**
	 * @return the web view, or null once it was released
	 */
	@Override
	public View getView()
	{
		// Null once EXIT_FAR released the web view, so callers must check for it.
		return _dpsCordovaWebView == null ? null : super.getView();
	}

	@Override
	public void addScrollListener(ScrollListener listener)
	{
		// Listener changes made after the release are ignored.
		if (_dpsCordovaWebView != null)
		{
			super.addScrollListener(listener);
		}
	}

	@Override
	public void removeScrollListener(ScrollListener listener)
	{
		if (_dpsCordovaWebView != null)
		{
			super.removeScrollListener(listener);
		}
	}

	/**
	 * In or near the view the page loads; far away it stays as it is; outside the windows it
	 * unloads; on exit the web view is released.
	 */
	private void onLifecycleChanged(IContentLifecycle.LifecycleState state)
	{
		DpsLog.v(DpsLogCategory.HTML, "HtmlAssetView %s: %s", _id, state);
		switch (state)
		{
			case IN_VIEW:
			case NEAR:
				// After the release, the page is not loaded again, even if the content comes back
				// in view.
				if (_dpsCordovaWebView != null)
				{
					loadContent();
				}
				break;
			case OUTSIDE:
				// Only a loaded page is unloaded here; on EXIT_FAR it is unloaded regardless,
				// before the release.
				if (_hasLoaded)
				{
					unloadContent();
				}
				break;
			case EXIT_FAR:
				unloadContent();
				releaseWebView();
				break;
			// FAR and the other states keep the page as it is.
			default:
				break;
		}
	}

	/**
	 * Scrolls the page to the named anchor; before the page loaded, the anchor is kept for the
	 * load.
	 */
	public void navToNamedAnchor(String anchor)
	{
		DpsLog.d(DpsLogCategory.HTML, "navToNamedAnchor %s (loaded=%s)", anchor, _hasLoaded);
		if (anchor == null || anchor.isEmpty())
		{
			return;
		}
		if (_hasLoaded && _dpsCordovaWebView != null)
		{
			// The anchor is JSON-quoted so quotes or backslashes in it cannot end the script
			// string, e.g. a"b becomes "a\"b".
			loadUrl("javascript:window.location.hash=" + JSONObject.quote(anchor) + ";");
		}
		else
		{
			// The anchor is kept for the load, and a later call replaces an earlier anchor.
			_namedAnchor.set(anchor);
		}
	}
}
