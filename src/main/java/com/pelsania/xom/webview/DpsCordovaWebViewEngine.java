package com.pelsania.xom.webview;

import android.view.ViewGroup;

import org.apache.cordova.CordovaWebViewEngine;

/* This interface implements an extended API which allows IContent
 * to do simple WebView setup. */
public interface DpsCordovaWebViewEngine extends CordovaWebViewEngine {

	/**
	 * Same contract as DpsCordovaWebView.loadContent: true means the load was started.
	 */
	boolean loadContent(String uri);
	void unloadContent();
	DpsSystemWebViewClient getWebViewClient();

	void addScrollListener(DpsAbstractWebView.ScrollListener listener);
	void removeScrollListener(DpsAbstractWebView.ScrollListener listener);

    void setLayoutParams(ViewGroup.LayoutParams layoutParams);

	void onPause();
	void onResume();
}
