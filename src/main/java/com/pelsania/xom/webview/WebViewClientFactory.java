package com.pelsania.xom.webview;

import com.pelsania.xom.model.Article;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the web view clients of the app's plain (non-Cordova) web views.
 */
@Singleton
public class WebViewClientFactory
{
	@Inject
	public WebViewClientFactory()
	{
	}

	/**
	 * @param article the article whose shared resources the browser may load, or null
	 */
	public InAppBrowserClient createInAppBrowserClient(Article article)
	{
		// Null article is passed through unchanged.
		return new InAppBrowserClient(article);
	}
}
