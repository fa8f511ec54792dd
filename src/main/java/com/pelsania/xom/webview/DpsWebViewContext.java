/*
 * Immutable bundle of one piece of content's settings, built once and read by the factory, the
 * engine, the client and the system web view as they set up and run.
 */
package com.pelsania.xom.webview;

import com.pelsania.xom.collectionview.CollectionContext;
import com.pelsania.xom.content.delegates.IContentLifecycle;
import com.pelsania.xom.model.ContentElement;

/**
 * Everything the web view factory needs to build a Cordova web view for one piece of content.
 */
public class DpsWebViewContext
{
	/**
	 * The owning web view, told of scroll changes and finished pages.
	 */
	private final DpsAbstractWebView _webView;
	private final CollectionContext _collectionContext;
	/**
	 * When this is an Article, the client serves its shared resources from disk.
	 */
	private final ContentElement _contentElement;
	/**
	 * Shown in the factory's log and passed to the JavaScript bridge.
	 */
	private final String _id;
	private final boolean _isMigrated;
	private final IContentLifecycle _lifecycleDelegate;
	/**
	 * When true, the engine turns on overview mode and the wide viewport.
	 */
	private final boolean _scaleContentToFit;
	/**
	 * When true, the engine makes the view's background transparent.
	 */
	private final boolean _useTransparentBackground;
	/**
	 * When false, the system web view rejects every touch.
	 */
	private final boolean _userInteractionEnabled;

	public DpsWebViewContext(DpsAbstractWebView webView, CollectionContext collectionContext, ContentElement contentElement,
			String id, boolean isMigrated, IContentLifecycle lifecycleDelegate, boolean scaleContentToFit,
			boolean useTransparentBackground, boolean userInteractionEnabled)
	{
		_webView = webView;
		_collectionContext = collectionContext;
		_contentElement = contentElement;
		_id = id;
		_isMigrated = isMigrated;
		_lifecycleDelegate = lifecycleDelegate;
		_scaleContentToFit = scaleContentToFit;
		_useTransparentBackground = useTransparentBackground;
		_userInteractionEnabled = userInteractionEnabled;
	}

	public DpsAbstractWebView getWebView()
	{
		return _webView;
	}

	public CollectionContext getCollectionContext()
	{
		return _collectionContext;
	}

	public ContentElement getContentElement()
	{
		return _contentElement;
	}

	public String getId()
	{
		return _id;
	}

	public boolean isMigrated()
	{
		return _isMigrated;
	}

	public IContentLifecycle getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}

	public boolean isScaleContentToFit()
	{
		return _scaleContentToFit;
	}

	public boolean isUseTransparentBackground()
	{
		return _useTransparentBackground;
	}

	public boolean isUserInteractionEnabled()
	{
		return _userInteractionEnabled;
	}
}
