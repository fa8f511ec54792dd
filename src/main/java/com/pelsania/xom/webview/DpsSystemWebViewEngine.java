/*
 * Wraps Cordova's system engine around one DpsSystemWebView and forwards listener, layout and
 * pause calls to it. init must run before getWebViewClient returns a client: it lets Cordova set
 * itself up, then installs the viewer's client and applies the scaling, file access and background
 * options from the context. Listeners learn that a scroll ended in two ways: from touches on the
 * view, and from scroll events the page's script reports, which the engine compares with the last
 * reported position.
 */
package com.pelsania.xom.webview;

import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Cordova's system engine over a DpsSystemWebView, set up from the content's DpsWebViewContext.
 * It also answers the page's JavaScript bridge events.
 */
public class DpsSystemWebViewEngine extends SystemWebViewEngine implements DpsCordovaWebViewEngine, JavascriptEventHandler
{
	private static final String BLANK = "about:blank";
	private final DpsSystemWebView _dpsWebView;
	private final DpsWebViewContext _webViewContext;
	private DpsSystemWebViewClient _webViewClient;
	private int _lastJsScrollX = 0;
	/**
	 * The last position reported by the page's script starts at (0, 0), so the first scroll event
	 * is compared with the top left.
	 */
	private int _lastJsScrollY = 0;

	public DpsSystemWebViewEngine(DpsSystemWebView webView, DpsWebViewContext webViewContext, CordovaPreferences preferences)
	{
		super(webView, preferences);
		_dpsWebView = webView;
		_webViewContext = webViewContext;
	}

	@Override
	public void init(CordovaWebView parentWebView, CordovaInterface cordova, CordovaWebViewEngine.Client client,
			CordovaResourceApi resourceApi, PluginManager pluginManager, NativeToJsMessageQueue nativeToJsMessageQueue)
	{
		super.init(parentWebView, cordova, client, resourceApi, pluginManager, nativeToJsMessageQueue);
		// Installed after Cordova's own init, so any client set during that init is replaced.
		_webViewClient = new DpsSystemWebViewClient(this, _webViewContext);
		_dpsWebView.setWebViewClient(_webViewClient);

		final WebSettings settings = _dpsWebView.getSettings();
		// Both settings follow the same flag, so the fit-to-width layout is either fully on or
		// fully off.
		settings.setLoadWithOverviewMode(_webViewContext.isScaleContentToFit());
		settings.setUseWideViewPort(_webViewContext.isScaleContentToFit());
		settings.setAllowFileAccess(true);
		if (_webViewContext.isUseTransparentBackground())
		{
			_dpsWebView.setBackgroundColor(Color.TRANSPARENT);
		}
		_dpsWebView.setHorizontalScrollBarEnabled(false);
	}

	@Override
	public boolean loadContent(String uri)
	{
		loadUrl(uri, false);
		return true;
	}

	@Override
	public void unloadContent()
	{
		stopLoading();
		// Loading the blank page clears the content; the client ignores that page's finish, so the
		// owner is not told of new content.
		loadUrl(BLANK, false);
	}

	@Override
	public DpsSystemWebViewClient getWebViewClient()
	{
		return _webViewClient;
	}

	@Override
	public void addScrollListener(DpsAbstractWebView.ScrollListener listener)
	{
		_dpsWebView.addScrollListener(listener);
	}

	@Override
	public void removeScrollListener(DpsAbstractWebView.ScrollListener listener)
	{
		_dpsWebView.removeScrollListener(listener);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams layoutParams)
	{
		_dpsWebView.setLayoutParams(layoutParams);
	}

	@Override
	public void onPause()
	{
		_dpsWebView.onPause();
	}

	@Override
	public void onResume()
	{
		_dpsWebView.onResume();
	}

	/**
	 * A scroll event from the page's script ends a scroll when the page moved since the last one.
	 */
	@Override
	public void onJSEvent(String eventType, int scrollX, int scrollY, int targetPosition, int viewPortHeight, boolean isEventTarget)
	{
		if (eventType != null && eventType.toLowerCase().contains("scroll"))
		{
			// For example, a last position of (0, 100) and a new one of (0, 300) give DOWN; a
			// horizontal move counts only when the vertical position is unchanged.
			final DpsAbstractWebView.Direction direction = DpsSystemWebView.direction(_lastJsScrollX, _lastJsScrollY, scrollX, scrollY);
			_lastJsScrollX = scrollX;
			_lastJsScrollY = scrollY;
			if (direction != DpsAbstractWebView.Direction.NONE)
			{
				_dpsWebView.notifyScrollEnd(direction);
			}
		}
	}

	/**
	 * A drag from (startX, startY) to (x, y) may scroll when the web view can still move its
	 * content that way.
	 */
	@Override
	public boolean canScroll(int startX, int startY, int x, int y)
	{
		final int dx = startX - x;
		final int dy = startY - y;
		if (Math.abs(dx) >= Math.abs(dy))
		{
			// A drag from x 300 to x 100 gives dx 200 and asks whether the view can scroll right.
			// Equal moves are tested horizontally, and no movement at all returns false.
			return dx != 0 && _dpsWebView.canScrollHorizontally(dx > 0 ? 1 : -1);
		}
		return _dpsWebView.canScrollVertically(dy > 0 ? 1 : -1);
	}
}
