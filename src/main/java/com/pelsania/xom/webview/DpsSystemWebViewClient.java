package com.pelsania.xom.webview;

import android.net.Uri;
import android.webkit.WebView;

import com.pelsania.xom.collectionview.controller.NavigationController;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Cordova's web view client with the viewer's additions: navto: and goto: links go to the
 * collection's navigation controller, and a finished page makes its content ready.
 */
public class DpsSystemWebViewClient extends SystemWebViewClient
{
	private static final String BLANK = "about:blank";
	private final DpsWebViewContext _webViewContext;

	public DpsSystemWebViewClient(SystemWebViewEngine parentEngine, DpsWebViewContext webViewContext)
	{
		super(parentEngine);
		_webViewContext = webViewContext;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		final Uri uri = Uri.parse(url);
		final String scheme = uri.getScheme();
		if ("navto".equalsIgnoreCase(scheme) || "goto".equalsIgnoreCase(scheme))
		{
			final NavigationController navigationController = _webViewContext.getCollectionContext().getNavigationController();
			if (navigationController != null)
			{
				if ("navto".equalsIgnoreCase(scheme))
				{
					navigationController.handleNavToUri(uri);
				}
				else
				{
					navigationController.handleGoToUri(uri);
				}
			}
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		DpsLog.d(DpsLogCategory.WEBVIEW, "onPageFinished: %s", url);
		if (url != null && !url.startsWith(BLANK))
		{
			_webViewContext.getWebView().onPageFinished();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		DpsLog.w(DpsLogCategory.WEBVIEW, "Error %d loading %s: %s", errorCode, failingUrl, description);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
}
