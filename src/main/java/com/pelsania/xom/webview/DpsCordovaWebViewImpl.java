package com.pelsania.xom.webview;

import android.view.ViewGroup;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;

import org.apache.cordova.CordovaWebViewImpl;

/**
 * Cordova's web view over a DpsCordovaWebViewEngine; the extended API goes to the engine.
 */
public class DpsCordovaWebViewImpl extends CordovaWebViewImpl implements DpsCordovaWebView
{
	private final DpsCordovaWebViewEngine _dpsEngine;
	private boolean _paused = false;

	public DpsCordovaWebViewImpl(DpsCordovaWebViewEngine engine)
	{
		super(engine);
		_dpsEngine = engine;
	}

	/**
	 * @return false when the URI is not an allowed navigation (see res/xml/config.xml and the
	 * Whitelist plugin)
	 */
	@Override
	public boolean loadContent(String uri)
	{
		// Checked before anything loads; a refused URI is logged and the page stays as it was.
		if (!getPluginManager().shouldAllowNavigation(uri))
		{
			DpsLog.w(DpsLogCategory.WEBVIEW, "Navigation not allowed: %s", uri);
			return false;
		}
		// True has Cordova recreate the plugins for the new page.
		loadUrlIntoView(uri, true);
		return true;
	}

	@Override
	public void unloadContent()
	{
		stopLoading();
		_dpsEngine.unloadContent();
	}

	@Override
	public DpsSystemWebViewClient getWebViewClient()
	{
		return _dpsEngine.getWebViewClient();
	}

	@Override
	public void addScrollListener(DpsAbstractWebView.ScrollListener listener)
	{
		_dpsEngine.addScrollListener(listener);
	}

	@Override
	public void removeScrollListener(DpsAbstractWebView.ScrollListener listener)
	{
		_dpsEngine.removeScrollListener(listener);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams layoutParams)
	{
		_dpsEngine.setLayoutParams(layoutParams);
	}

	/**
	 * Pauses the plugins and the page (keeping JavaScript timers of other web views running).
	 */
	@Override
	public void onPause()
	{
		// The flag makes repeated pause or resume calls no-ops, so plugins are never paused twice.
		if (!_paused)
		{
			_paused = true;
			// True keeps JavaScript timers running; plugins pause before the page, and resume
			// reverses that order.
			handlePause(true);
			_dpsEngine.onPause();
		}
	}

	@Override
	public void onResume()
	{
		if (_paused)
		{
			_paused = false;
			_dpsEngine.onResume();
			handleResume(true);
		}
	}
}
