package com.pelsania.xom.analytics;

import android.app.Activity;
import android.content.Context;

import com.pelsania.xom.model.enums.Orientation;

import java.util.Map;

/**
 * One call for the analytics library, built by AnalyticsTracker and carried out by AnalyticsEventHandler.
 */
public class AnalyticsEvent
{
	public enum EventType
	{
		SET_PRIVACY, SET_PUSH_IDENTIFIER, ACTION, STATE, MEDIA, APP_LAUNCH, APP_RESUME, APP_PAUSE
	}

	public final EventType type;
	public final String eventName;
	/**
	 * May be null. addNetwork and addOrientation then add nothing, and the handler sends an empty
	 * map instead.
	 */
	public final Map<String, Object> eventData;
	public final String pageName;
	/**
	 * Read only for SET_PRIVACY: true opts in, false opts out.
	 */
	public boolean configValue;
	/**
	 * Read only for SET_PUSH_IDENTIFIER.
	 */
	public String pushIdentifier;
	/**
	 * Read only for APP_LAUNCH.
	 */
	public Context context;
	/**
	 * Read only for APP_RESUME.
	 */
	public Activity activity;

	public AnalyticsEvent(EventType type)
	{
		this(type, null, null, null);
	}

	public AnalyticsEvent(EventType type, String eventName, Map<String, Object> data)
	{
		this(type, eventName, data, null);
	}

	public AnalyticsEvent(EventType type, String eventName, Map<String, Object> data, String pageName)
	{
		this.type = type;
		this.eventName = eventName;
		this.eventData = data;
		this.pageName = pageName;
	}

	/** Adds the connection state to the data of events that carry data. */
	public void addNetwork(boolean isOnline)
	{
		if (eventData != null)
		{
			// For example, an offline event gets "dps.network" set to "Offline".
			eventData.put("dps.network", isOnline ? "Online" : "Offline");
		}
	}

	/** Adds the device orientation to the data of events that carry data. */
	public void addOrientation(Orientation orientation)
	{
		if (eventData != null && orientation != null)
		{
			eventData.put("dps.orientation", orientation.toString());
		}
	}
}
