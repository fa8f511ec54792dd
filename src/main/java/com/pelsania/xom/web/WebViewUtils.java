package com.pelsania.xom.web;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Settings shared by every web view of the app.
 */
@Singleton
public class WebViewUtils
{
	@Inject
	public WebViewUtils()
	{
	}

	/**
	 * Turns on what viewer pages rely on: JavaScript, DOM storage, file access and media playback
	 * without a gesture; turns off saving of form data and passwords.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	public void applyViewerConfig(WebView webView)
	{
		final WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setSaveFormData(false);
		// Deprecated setter, hence the suppression above.
		settings.setSavePassword(false);
		settings.setLoadsImagesAutomatically(true);
		// This setter exists from API 17 on; older devices keep the default and still need a
		// gesture.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			settings.setMediaPlaybackRequiresUserGesture(false);
		}
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}
}
