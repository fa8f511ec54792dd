package com.pelsania.xom.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;
import android.support.design.R;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.articlemodel.Dimension;
import com.pelsania.xom.articlemodel.SupportedOrientations;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.enums.Orientation;

import java.lang.ref.WeakReference;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class provides device-specific functionality.
 */
@Singleton
@SuppressWarnings("deprecation")
public class DeviceUtils
{
	public static float IMAGE_FULL_SIZE = 1f;
	public static float IMAGE_70_SIZE = 0.7f;
	public static float IMAGE_50_SIZE = 0.5f;

	private MemoryProfile _memoryProfile = null;
	private Dimension _portraitDisplaySpace = null;
	private Dimension _landscapeDisplaySpace = null;

	// This specifies the orientation of the app during startup.  It is populated as soon as we
	// see the request in the intent bundle and kept until it can be applied.
    SupportedOrientations _initialOrientation = null;

	// Dependency Injection Variables

	@Inject
	Resources _resources;

	@Inject
	SettingsService _settingsService;

	@Inject
	PreferencesService _preferencesService;

	// Constructors

    /**
     * This constructor is used by the dependency injection.
     */
	@Inject
	public DeviceUtils() {}

	/**
	 * This method returns the device name as a lower case string.
	 */
	public String getDeviceName()
	{
		// Locale.US keeps the lowercasing independent of the device locale, so the name stays
		// stable for comparisons and logs.
		String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.US);
		String model        = Build.MODEL.toLowerCase(Locale.US);

		// Some models already include the manufacturer, so it is prefixed only when missing, e.g.
		// "samsung" + "sm-g900f" gives "samsung sm-g900f".
		if (!model.startsWith(manufacturer))
		{
			model = manufacturer + " " + model;
		}

		return model;
	}

	/**
	 * This method returns the device name as a capitalized string.
	 *
	 * @return String
	 */
	public String getDeviceReadableName()
	{
		String manufacturer = getCapitalizedString(Build.MANUFACTURER).trim();
		String model        = getCapitalizedString(Build.MODEL).trim();
		// An empty model falls back to the manufacturer alone, and an empty manufacturer is never
		// prefixed, so no leading space appears.
		if (model.isEmpty())
			model = manufacturer;
		else if (!manufacturer.isEmpty() && !model.startsWith(manufacturer))
			model = manufacturer + " " + model;

		return model;
	}

    /**
     * This method returns the given string with the first letter capitalized
     * @param string
     */
	private String getCapitalizedString(String string)
	{
		// Null becomes an empty string so callers can trim and test emptiness without a null
		// check.
		if (string == null)
			string = "";
		else if (!string.isEmpty())
			string = Character.toUpperCase(string.charAt(0)) + string.substring(1);
		return string;
	}

	/**
	 * This method returns the device density.
	 */
	public float getDeviceDensity()
	{
		return MainApplication.getAppContext().getResources().getDisplayMetrics().density;
	}

	/**
	 * This method returns proper image size on device (density dependent to save memory)
	 */
	public float getImageSizePercent()
	{
		// A missing setting yields null, which Boolean.TRUE.equals treats as disabled.
		Boolean enabled = _settingsService.getBoolean("EnableImageSizeOptimization");
		if (Boolean.TRUE.equals(enabled))
		{
			float densityDpi = MainApplication.getAppContext().getResources().getDisplayMetrics().densityDpi;
			// Denser screens get smaller images: up to 280 dpi full size, 281 to 360 dpi 70%,
			// above that 50%; at 480 dpi the factor is 0.5.
			return ((densityDpi <= 280) ? IMAGE_FULL_SIZE : ((densityDpi <= 360) ? IMAGE_70_SIZE : IMAGE_50_SIZE));
		}

		return IMAGE_FULL_SIZE;
	}

	/**
	 * This method determines the device orientation by looking at the dimensions of the screen
	 * (after any soft navigation bar has been pulled out).
	 *
	 * @return Orientation
	 */
	public Orientation getCurrentOrientation()
	{
		Dimension dimen = getUsableScreenDimensions();
		// A square screen counts as portrait because only a strictly wider width means landscape.
		return (dimen.width > dimen.height) ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
	}

    /**
     * This method sets the requested orientation for the activity
     * @param activity
     * @param orientations
     * @param checkManifest
     */
	public boolean setRequestedOrientation(Activity activity, final SupportedOrientations orientations, boolean checkManifest)
	{
		// When the manifest fixes an orientation the request is skipped and false is returned,
		// meaning no rotation is expected.
		if (checkManifest)
		{
			try
			{
				ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
				if (activityInfo.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
					return false;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				DpsLog.e(DpsLogCategory.ARTICLE_VIEW, "Unable to determine whether to lock the screen orientation.");
			}
		}

		// The orientation is read before the request is posted, so the return value compares
		// against the orientation before any rotation.
		final Orientation currentOrientation = getCurrentOrientation();
		final int requestedOrientation;
		switch (orientations)
		{
			case LANDSCAPE_ONLY:
				DpsLog.i(DpsLogCategory.ARTICLE_VIEW, "Restricting the device orientation to landscape.");
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;

				break;
			case PORTRAIT_ONLY:
				DpsLog.i(DpsLogCategory.ARTICLE_VIEW, "Restricting the device orientation to portrait.");
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
				break;
			case BOTH:
				DpsLog.i(DpsLogCategory.ARTICLE_VIEW, "Permitting any device orientation.");
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
				break;
			default:
				throw new IllegalArgumentException("Unable to set device orientation to " + orientations);
		}
		// The weak reference keeps the posted task from holding a finishing activity alive; if it
		// is gone the request is dropped.
		final WeakReference<Activity> activityRef = new WeakReference<>(activity);
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				final Activity activity = activityRef.get();
				if (activity != null)
				{
					activity.setRequestedOrientation(requestedOrientation);
				}
			}
		});

		DpsLog.d(DpsLogCategory.ACTIVITY,
				"Activity needs to rotate and recreate. currentOrientation:%s, requestedOrientation:%d",
				currentOrientation, requestedOrientation);

		// True means the activity is expected to rotate and be recreated.
		return (
				((requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) && currentOrientation == Orientation.PORTRAIT) ||
				((requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) && currentOrientation == Orientation.LANDSCAPE));
	}

    /**
     * This method sets the article orientation from App settings
     * @param activity
     * @return boolean
     */
	public boolean setOrientationFromAppSettings(Activity activity)
	{
		String orientation;
		if (MainApplication.isTablet())
		{
			orientation = _settingsService.getString("ScreenOrientation/Tablet");
		}
		else
		{
			orientation = _settingsService.getString("ScreenOrientation/Phone");
		}

		// Any value other than landscape, including null or an unknown string, locks the app to
		// portrait.
		return Orientation.LANDSCAPE.toString().equalsIgnoreCase(orientation)
				? setRequestedOrientation(activity, SupportedOrientations.LANDSCAPE_ONLY, false)
				: setRequestedOrientation(activity, SupportedOrientations.PORTRAIT_ONLY, false);
	}

    /**
     * This method sets the article orientation from preference service orientation
     * @param activity
     * @return boolean
     */
	public boolean setOrientationFromPreflightOrientationThenAppSettings(Activity activity)
	{
		String orientation = _preferencesService.getString("PreflightOrientation");

		// Outside preflight the preference is ignored; in preflight an unrecognised or missing
		// preference falls back to the app settings.
		return !MainApplication.isPreflight()
				? setOrientationFromAppSettings(activity)
				: Orientation.LANDSCAPE.toString().equalsIgnoreCase(orientation)
				? setRequestedOrientation(activity, SupportedOrientations.LANDSCAPE_ONLY, false)
				: Orientation.PORTRAIT.toString().equalsIgnoreCase(orientation)
				? setRequestedOrientation(activity, SupportedOrientations.PORTRAIT_ONLY, false)
				: setOrientationFromAppSettings(activity);
	}

	/**
	 * This method looks in the intent for an orientation when determine the orientation for the app.
	 * The requested orientation is stored so that it is still applied on later calls.
	 */
	public boolean setOrientation(Activity activity)
	{
		Bundle extras = activity.getIntent().getExtras();

		// An unrecognised intent value leaves any earlier stored orientation in place.
		if (extras != null && extras.containsKey("initialOrientation"))
		{
			String initialOrientation = (String) extras.get("initialOrientation");
			if (Orientation.LANDSCAPE.toString().equalsIgnoreCase(initialOrientation))
			{
				_initialOrientation = SupportedOrientations.LANDSCAPE_ONLY;
			}
			else if (Orientation.PORTRAIT.toString().equalsIgnoreCase(initialOrientation))
			{
				_initialOrientation = SupportedOrientations.PORTRAIT_ONLY;
			}
		}

		// Once set, the intent orientation takes priority over preflight and app settings on every
		// later call.
		return (_initialOrientation != null)
				? setRequestedOrientation(activity, _initialOrientation, false)
				: setOrientationFromPreflightOrientationThenAppSettings(activity);
	}

	/**
	 * This method returns a user friendly version of a client version, such as 2.0.3.
	 *
	 * @return marketingVersion
	 */
	public String getMarketingVersion()
	{
		String marketingVersion = "";

		try
		{
			// An empty string is returned if the package lookup fails.
			marketingVersion = MainApplication.getAppContext().getPackageManager().getPackageInfo(
					MainApplication.getAppContext().getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			DpsLog.wtf(DpsLogCategory.SETTINGS, e, "The app isn't installed?");
		}

		return marketingVersion;
	}

	/**
	 * This method returns application ID
	 *
	 * @return the package name
	 */
	public String getApplicationId()
	{
		return MainApplication.getAppContext().getPackageName();
	}

	/**
	 * This method returns the label on the app which appears on the home screen
	 *
	 * @return applicationLabel
	 */
	public String getApplicationLabel()
	{
		String applicationName = "";
		CharSequence applicationLabel = null;

		try
		{
			PackageManager packageManager = MainApplication.getAppContext().getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getApplicationId(), PackageManager.GET_META_DATA);
			applicationLabel = packageManager.getApplicationLabel(applicationInfo);
			applicationName = String.valueOf(applicationLabel);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// An empty string is returned if the lookup fails.
			DpsLog.wtf(DpsLogCategory.SETTINGS, e, "The app should always have a name");
		}

		return applicationName;
	}

	/**
	 * This method returns the detailed client version.
	 *
	 * @return String
	 */
	public String getClientVersion()
	{
		return "2016.6.0 (f94c603)";
	}

    /**
     * This method returns the current screen dimensions
     * @return Dimension
     */
	public Dimension getUsableScreenDimensions()
	{
		int width, height;

		WindowManager windowManager = (WindowManager)MainApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;

		return new Dimension(width, height);
	}

	/**
	 * This method returns the maximum memory in MB this app can have: the smaller of the
	 * runtime's maximum memory and {@link ActivityManager#getLargeMemoryClass()}.
	 *
	 * @return int
	 */
	public int getMaxMemory()
	{
		Runtime runtime = Runtime.getRuntime();
		// Bytes are converted to whole megabytes, rounding down.
		final int realMax    = (int)(runtime.maxMemory() / (1024L * 1024L));
		final int deviceMax = ((ActivityManager)MainApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).getLargeMemoryClass();
		// The result is the tighter of the two limits and never negative.
		return Math.max(0, Math.min(deviceMax, realMax));
	}

	/**
	 * This method returns the current memory usage for this app in bytes.
	 *
	 * @return int
	 */
	public int getCurrentMemoryUsage()
	{
		long totalMemory = Runtime.getRuntime().totalMemory();
		long freeMemory = Runtime.getRuntime().freeMemory();
		long allocatedMemory = totalMemory - freeMemory;

		// The cast to int overflows once allocation passes about 2 GB.
		return (int)allocatedMemory;
	}

	/**
	 * This method indicates whether the user object for the current user is the primary
	 * user on the device.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public boolean isPrimaryUser()
	{
		boolean isPrimaryUser = true;

		// Before API 17 there are no multiple users, so the current user is treated as primary.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			Object object = MainApplication.getAppContext().getSystemService(Context.USER_SERVICE);
			if (object != null)
			{
				UserManager userManager = (UserManager)object;
				// The primary user has serial number 0.
				isPrimaryUser = userManager.getSerialNumberForUser(android.os.Process.myUserHandle()) == 0;
			}
		}

		return isPrimaryUser;
	}

	/**
	 * This method returns the environment variable matching the name passed to the method.
	 *
	 * @return String
	 */
	public String getEnv(String name)
	{
		return System.getenv(name);
	}

	/**
	 * This method determines if a soft navigation bar is present, judging by the absence of
	 * a hardware Home key.  It is important to define margins so that the on screen buttons
	 * do not overlap the content.
	 *
	 * @return boolean
	 */
	public boolean hasSoftNavigationBar()
	{
		// Without a hardware Home key a soft navigation bar is assumed.
		boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
		return !hasHomeKey;
	}

	/**
	 * This method returns the height of the soft navigation bar in pixels, if present.
	 *
	 * @return int
	 */
	public int getSoftNavigationBarHeight()
	{
		// Zero is returned when no soft bar is assumed, so callers can add the value to margins
		// directly.
		return !hasSoftNavigationBar() ? 0 : getResourceDimension("navigation_bar_height");
	}

	/**
	 * This method returns the width of the soft navigation bar in pixels, if present.
	 *
	 * @return int
	 */
	public int getSoftNavigationBarWidth()
	{
		return !hasSoftNavigationBar() ? 0 : getResourceDimension("navigation_bar_width");
	}

	/**
	 * This method returns the height of the status bar.
	 *
	 * @return int
	 */
	public int getStatusBarHeight()
	{
		return getResourceDimension("status_bar_height");
	}

	/**
	 * This method retrieve a standard Android resource dimension in px units.
	 */
	private int getResourceDimension(String value)
	{
		Resources resources = MainApplication.getAppContext().getResources();
		int result = 0;

		// Returns 0 when the platform has no such dimen resource, since a valid id is positive.
		int resourceId = resources.getIdentifier(value, "dimen", "android");
		if (resourceId > 0)
		{
			result = resources.getDimensionPixelSize(resourceId);
		}
		return result;
	}

    /**
     * This method returns the action bar height in pixels
     * @param activity The activity
     * @return Int
     */
	public int getActionBarHeight(Activity activity)
	{
		TypedArray typedArray = activity.getTheme().obtainStyledAttributes(new int[] { R.attr.actionBarSize });
		int result = (int) typedArray.getDimension(0, 0);
		// The typed array is recycled after reading because it is a shared pooled object.
		typedArray.recycle();

		return result;
	}

	/**
	 * This method indicates whether the device is enabled for immersive presentations.
	 */
	public boolean isImmersiveModeEnabled()
	{
		// Immersive mode needs both a soft navigation bar and API 19 or later.
		return hasSoftNavigationBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * This method gets the accessibility manager.
	 *
	 * @return AccessibilityManager
	 */
	public AccessibilityManager getAccessibilityManager()
	{
		return (AccessibilityManager)MainApplication.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE);
	}

	/**
	 * This method indicates whether the talkback accessibility feature is currently on.
	 *
	 * @return boolean
	 */
	public boolean isTalkbackEnabled()
	{
		// TalkBack is detected as accessibility enabled together with touch exploration.
		return getAccessibilityManager().isEnabled() && getAccessibilityManager().isTouchExplorationEnabled();
	}

	/**
	 * Supported memory usage profiles for the device.
	 */
	public enum MemoryProfile
	{
		/**
		 * Each profile holds a memory ceiling in MB; HIGH has no practical limit.
		 */
		LOW(180),
		MEDIUM(240),
		HIGH(Integer.MAX_VALUE);

		MemoryProfile(int maxMemoryMB)
		{
			_maxMemoryMB = maxMemoryMB;
		}

		private final int _maxMemoryMB;
	}
}
