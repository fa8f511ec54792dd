// Stand-in for the mobile analytics library (com.adobe.mobile): keeps the configuration it is sent
// (privacy status, push identifier, context, lifecycle state).
package com.adobe.mobile;

import android.app.Activity;
import android.content.Context;

public final class Config
{
	private static volatile MobilePrivacyStatus _privacyStatus = MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_UNKNOWN;
	private static volatile String _pushIdentifier;
	private static volatile Context _context;
	private static volatile Activity _lifecycleActivity;

	private Config() {}

	public static void setPrivacyStatus(MobilePrivacyStatus status)
	{
		_privacyStatus = status;
	}

	public static MobilePrivacyStatus getPrivacyStatus()
	{
		return _privacyStatus;
	}

	public static void setPushIdentifier(String registrationId)
	{
		_pushIdentifier = registrationId;
	}

	public static String getPushIdentifier()
	{
		return _pushIdentifier;
	}

	public static void setContext(Context context)
	{
		_context = context;
	}

	public static Context getContext()
	{
		return _context;
	}

	public static void collectLifecycleData(Activity activity)
	{
		_lifecycleActivity = activity;
	}

	public static void pauseCollectingLifecycleData()
	{
		_lifecycleActivity = null;
	}

	/** The activity whose lifecycle is being collected, or null while paused. */
	public static Activity getLifecycleActivity()
	{
		return _lifecycleActivity;
	}
}
