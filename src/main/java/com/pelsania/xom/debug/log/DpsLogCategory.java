package com.pelsania.xom.debug.log;

/**
 * Areas of the app that log through DpsLog; each has its own log tag and can be switched off.
 */
public enum DpsLogCategory
{
	ACTIVITY, ANALYTICS, ARTICLE_DOWNLOAD, ARTICLE_PROCESSING, ARTICLE_VIEW, AUTH_VIEW, COLLECTION_VIEW, CONFIG, DATABASE,
	ENTITLEMENT, ENTITY_DOWNLOAD, HTML, JS_BRIDGE, MODEL, OPERATIONS, PARSING, PDF, PERFORMANCE, PINNING,
	PLUGIN, PREFLIGHT, PUSH, SETTINGS, UTILS, WEBVIEW;

	/**
	 * volatile so that a switch made on one thread is seen by loggers on other threads.
	 */
	private volatile boolean _enabled = true;

	public boolean isEnabled()
	{
		return _enabled;
	}

	public void setEnabled(boolean enabled)
	{
		_enabled = enabled;
	}

	/**
	 * @return the android.util.Log tag of this category
	 */
	public String getTag()
	{
		// The enum name is part of the tag; for example, PDF logs as "Dps.PDF". Renaming a
		// constant changes its tag.
		return "Dps." + name();
	}
}
