package com.pelsania.xom.webview;

import android.view.ViewGroup;

import org.apache.cordova.CordovaWebView;

/* This interface implements an extended API which allows IContent
 * to do simple WebView setup. */
public interface DpsCordovaWebView extends CordovaWebView {

	/**
	 * Returns whether the load was started; DpsAbstractWebView stores this as its loaded flag.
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
