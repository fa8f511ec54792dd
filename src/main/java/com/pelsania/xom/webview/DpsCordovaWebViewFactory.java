/*
 * Builds each Cordova web view in a fixed order: the system web view, then an engine with the
 * preferences from config.xml, then the Cordova web view and a Cordova interface, then init with
 * the plugin entries, and finally the JavaScript bridge. Live web views are kept in a set, so the
 * count can be logged and release only detaches views this factory made. The config file is parsed
 * once, on first use, and shared by every later web view.
 */
package com.pelsania.xom.webview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelsania.xom.collectionview.CollectionActivity;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the Cordova web views (view, engine, Cordova interface, plugins from res/xml/config.xml)
 * of HTML content, and releases them.
 */
@Singleton
public class DpsCordovaWebViewFactory
{
	/**
	 * Name under which pages reach DpsWebViewJavascriptInterface.
	 */
	public static final String JAVASCRIPT_INTERFACE_NAME = "DpsWebViewBridge";

	/**
	 * One cached pool, shared by the Cordova interfaces of every web view, for work off the main
	 * thread.
	 */
	private final ExecutorService _threadPool = Executors.newCachedThreadPool();
	private final Set<DpsCordovaWebView> _webViews = new HashSet<>();
	/**
	 * Null until the first web view is created.
	 */
	private ConfigXmlParser _config = null;

	@Inject
	public DpsCordovaWebViewFactory()
	{
	}

	public DpsCordovaWebView createDpsCordovaWebView(DpsWebViewContext webViewContext)
	{
		final Activity activity = webViewContext.getCollectionContext().getActivity();
		final ConfigXmlParser config = getConfig(activity);

		final DpsSystemWebView webView = new DpsSystemWebView(activity, webViewContext);
		final DpsSystemWebViewEngine engine = new DpsSystemWebViewEngine(webView, webViewContext, config.getPreferences());
		final DpsCordovaWebViewImpl cordovaWebView = new DpsCordovaWebViewImpl(engine);
		// A CollectionActivity gets the app's own Cordova interface; any other activity gets
		// Cordova's default one.
		final CordovaInterface cordova = activity instanceof CollectionActivity
				? new DpsCordovaInterfaceImpl((CollectionActivity) activity, _threadPool)
				: new CordovaInterfaceImpl(activity, _threadPool);
		cordovaWebView.init(cordova, new ArrayList<>(config.getPluginEntries()), config.getPreferences());

		webView.addJavascriptInterface(new DpsWebViewJavascriptInterface(webViewContext.getCollectionContext(),
				webViewContext.getContentElement(), engine, webViewContext.getId()), JAVASCRIPT_INTERFACE_NAME);

		synchronized (_webViews)
		{
			_webViews.add(cordovaWebView);
		}
		// The count already includes the view just added.
		DpsLog.d(DpsLogCategory.WEBVIEW, "Created web view for %s (%d live)", webViewContext.getId(), getWebViewCount());
		return cordovaWebView;
	}

	/**
	 * Detaches the web view from its parent and forgets it; the caller then destroys it.
	 */
	public void releaseWebView(DpsCordovaWebView webView)
	{
		final boolean known;
		synchronized (_webViews)
		{
			// Removing and testing in one step means releasing the same view twice, or releasing
			// an unknown view, does nothing.
			known = _webViews.remove(webView);
		}
		if (known)
		{
			final View view = webView.getView();
			if (view instanceof WebView)
			{
				((WebView) view).removeJavascriptInterface(JAVASCRIPT_INTERFACE_NAME);
			}
			if (view.getParent() instanceof ViewGroup)
			{
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
	}

	public int getWebViewCount()
	{
		synchronized (_webViews)
		{
			return _webViews.size();
		}
	}

	/**
	 * Synchronized on the factory, so two first calls cannot both parse; the set uses its own
	 * separate lock.
	 */
	private synchronized ConfigXmlParser getConfig(Activity activity)
	{
		if (_config == null)
		{
			_config = new ConfigXmlParser();
			_config.parse(activity);
		}
		return _config;
	}
}
