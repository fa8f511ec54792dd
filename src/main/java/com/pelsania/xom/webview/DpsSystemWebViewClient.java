/*
 * Sits in front of Cordova's default handling: each override checks for a viewer case and
 * otherwise defers to the superclass. Links with the navto or goto scheme, in any letter case, are
 * consumed and passed to the navigation controller. Requests from an Article whose URI the shared
 * resource helper rewrites are answered from the rewritten file. Finished loads other than the
 * blank page are reported to the owning web view.
 */
package com.pelsania.xom.webview;

import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.pelsania.xom.collectionview.controller.NavigationController;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.utils.SharedResourceUtils;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Cordova's web view client with the viewer's additions: navto: and goto: links go to the
 * collection's navigation controller, files under an article's shared resource links come from the
 * shared resources' folders, and a finished page makes its content ready.
 */
public class DpsSystemWebViewClient extends SystemWebViewClient
{
	private static final String BLANK = "about:blank";
	private final DpsWebViewContext _webViewContext;
	private final SharedResourceUtils _sharedResourceUtils = new SharedResourceUtils();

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
			// Returns true even when there is no navigation controller, so these links are never
			// loaded by the web view.
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url)
	{
		if (_webViewContext.getContentElement() instanceof Article)
		{
			final Uri uri = Uri.parse(url);
			final Uri target = _sharedResourceUtils.convertArticleSharedResourceUri((Article) _webViewContext.getContentElement(), uri);
			// Getting the identical Uri object back means the URL is not a shared resource link,
			// and it goes to the default handling.
			if (target != uri)
			{
				try
				{
					// The MIME type comes from the rewritten path, and the web view reads the file
					// through the stream.
					return new WebResourceResponse(_sharedResourceUtils.getMimeType(target.toString()), "UTF-8", new FileInputStream(target.getPath()));
				}
				catch (FileNotFoundException e)
				{
					// A missing file falls through to the default handling of the original URL.
					DpsLog.w(DpsLogCategory.WEBVIEW, "Shared resource file not found: %s", target);
				}
			}
		}
		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		DpsLog.d(DpsLogCategory.WEBVIEW, "onPageFinished: %s", url);
		// The engine's unloadContent loads about:blank, so that load does not count as finished
		// content.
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
