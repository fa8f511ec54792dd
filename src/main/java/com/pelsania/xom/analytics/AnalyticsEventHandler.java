/*
 * Runs analytics library calls off the calling thread. Every handler shares one background looper,
 * and each posted AnalyticsEvent becomes one library call chosen by its type.
 */
package com.pelsania.xom.analytics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands each AnalyticsEvent (message what 1) to the analytics library on its own thread with a Looper, so
 * the library never runs on the caller's thread.
 */
public class AnalyticsEventHandler extends Handler
{
	private static Looper _looper;

	public AnalyticsEventHandler()
	{
		super(getAnalyticsLooper());
	}

	/**
	 * Synchronized so that handlers built at the same moment on two threads share one thread,
	 * rather than each starting its own.
	 */
	private static synchronized Looper getAnalyticsLooper()
	{
		// A new thread when the last one has ended (its looper quit).
		if (_looper == null || !_looper.getThread().isAlive())
		{
			HandlerThread thread = new HandlerThread("Analytics");
			thread.start();
			_looper = thread.getLooper();
		}
		return _looper;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// Messages with any other what or object are dropped without a log.
		if (msg.what != 1 || !(msg.obj instanceof AnalyticsEvent))
		{
			return;
		}
		final AnalyticsEvent event = (AnalyticsEvent) msg.obj;
		// Copied so the poster may keep changing its map afterwards. Events without data get an
		// empty map.
		final Map<String, Object> data = event.eventData != null ? new HashMap<>(event.eventData) : new HashMap<String, Object>();
		switch (event.type)
		{
			case SET_PRIVACY:
				// A configValue of true opts in; false opts out.
				Config.setPrivacyStatus(event.configValue ? MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN
						: MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
				break;
			case SET_PUSH_IDENTIFIER:
				Config.setPushIdentifier(event.pushIdentifier);
				break;
			case ACTION:
			case MEDIA:
				Analytics.trackAction(event.eventName, data);
				break;
			case STATE:
				// A STATE event without a page name is tracked under its event name.
				Analytics.trackState(event.pageName != null ? event.pageName : event.eventName, data);
				break;
			case APP_LAUNCH:
				Config.setContext(event.context);
				break;
			case APP_RESUME:
				Config.collectLifecycleData(event.activity);
				break;
			case APP_PAUSE:
				Config.pauseCollectingLifecycleData();
				break;
			default:
				DpsLog.w(DpsLogCategory.ANALYTICS, "Unknown analytics event %s", event.type);
		}
	}
}
