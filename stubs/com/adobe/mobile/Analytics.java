// Stand-in for the mobile analytics library (com.adobe.mobile): keeps every tracked action and state as a
// Hit (dropped while the privacy status is opt-out, as the library does) and hands out a tracking id.
package com.adobe.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Analytics
{
	public static final class Hit
	{
		public final String type;
		public final String name;
		public final Map<String, Object> data;

		Hit(String type, String name, Map<String, Object> data)
		{
			this.type = type;
			this.name = name;
			this.data = data == null ? new HashMap<String, Object>() : new HashMap<>(data);
		}
	}

	private static final List<Hit> _hits = Collections.synchronizedList(new ArrayList<Hit>());
	private static final String _trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase();

	private Analytics() {}

	public static void trackAction(String action, Map<String, Object> contextData)
	{
		keep("action", action, contextData);
	}

	public static void trackState(String state, Map<String, Object> contextData)
	{
		keep("state", state, contextData);
	}

	public static String getTrackingIdentifier()
	{
		return _trackingId;
	}

	/** A copy of the hits kept so far, oldest first. */
	public static List<Hit> getHits()
	{
		synchronized (_hits)
		{
			return new ArrayList<>(_hits);
		}
	}

	private static void keep(String type, String name, Map<String, Object> data)
	{
		if (Config.getPrivacyStatus() != MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT)
		{
			_hits.add(new Hit(type, name, data));
		}
	}
}
