package com.pelsania.xom.utils;

import android.net.Uri;

import com.pelsania.xom.analytics.AnalyticsTracker;
import com.pelsania.xom.articlemodel.parser.OverlayType;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands a Uri the app does not show itself to another app (browser, mail, store...).
 */
@Singleton
public class ExternalIntentHandler
{
	@Inject AnalyticsTracker _analyticsTracker;

	@Inject
	public ExternalIntentHandler()
	{
	}

	/**
	 * @return false when no installed app handles the Uri
	 */
	public boolean handleUri(Uri uri)
	{
		// With no activity given, UriUtils starts from the current activity, else from the
		// application context in a new task. The user is never offered a chooser here.
		return UriUtils.handleUri(null, uri, false);
	}

	/**
	 * Reports the click of a link in an overlay as a URLClick opened in the device browser, then
	 * hands the Uri on.
	 * @return false when no installed app handles the Uri
	 */
	@SuppressWarnings("unchecked")
	public boolean handleUriWithAnalytics(Uri uri, String overlayId, OverlayType overlayType)
	{
		// A null Uri is not reported; handleUri then returns false.
		if (uri != null)
		{
			Map<String, Object> metrics = new HashMap<String, Object>();
			if (overlayType != null)
			{
				metrics.put("dps.rich.type", overlayType);
			}
			if (overlayId != null)
			{
				metrics.put("dps.overlay.id", overlayId);
			}
			// Reported before the hand-off, so the click counts even when no app handles the Uri.
			_analyticsTracker.trackURLClick(uri.toString(), AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER, metrics);
		}
		return handleUri(uri);
	}
}
