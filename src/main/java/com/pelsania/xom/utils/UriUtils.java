package com.pelsania.xom.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.google.common.base.Strings;

import java.io.File;

/**
 * Uri checks and the hand-off of a Uri to whichever activity (ours or another app's) handles it.
 */
public final class UriUtils
{
	private UriUtils()
	{
	}

	/**
	 * @return the parsed Uri, or null for null or empty text
	 */
	public static Uri stringToAndroidUri(String text)
	{
		// Text is trimmed before parsing; text of only whitespace still gives a Uri, not null.
		return Strings.isNullOrEmpty(text) ? null : Uri.parse(text.trim());
	}

	public static boolean isFileUri(Uri uri)
	{
		return uri != null && "file".equalsIgnoreCase(uri.getScheme());
	}

	public static boolean isHttpUri(Uri uri)
	{
		return uri != null && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()));
	}

	/**
	 * @return true when a web view can load the Uri in place: an existing local file (or a packaged
	 * asset), or a web address while the device is online
	 */
	public static boolean isResolvableUri(Uri uri, NetworkUtils networkUtils)
	{
		if (isFileUri(uri))
		{
			String path = uri.getPath();
			// Paths under /android_asset/ are packaged assets with no file on disk.
			return path != null && (path.startsWith("/android_asset/") || new File(path).exists());
		}
		if (isHttpUri(uri))
		{
			// Without a NetworkUtils a web address counts as loadable.
			return networkUtils == null || networkUtils.isOnline();
		}
		// about: and data: carry their content in the Uri itself; every other scheme returns false
		// here.
		return uri != null && ("about".equalsIgnoreCase(uri.getScheme()) || "data".equalsIgnoreCase(uri.getScheme()));
	}

	/**
	 * Starts the activity that views the Uri (ACTION_VIEW).
	 * @param activity the activity to start from; null uses the current activity, else the application
	 * @param useChooser true to let the user pick the app each time
	 * @return false when no activity handles the Uri
	 */
	public static boolean handleUri(Activity activity, Uri uri, boolean useChooser)
	{
		if (uri == null)
		{
			return false;
		}
		Context context = activity != null ? activity : MainApplication.getCurrentActivity();
		if (context == null)
		{
			context = MainApplication.getAppContext();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (useChooser)
		{
			// The chooser wraps the view intent, so the new-task flag below goes on the wrapper.
			intent = Intent.createChooser(intent, null);
		}
		// Starting from a context that is not an activity needs a new task; without the flag
		// startActivity throws.
		if (!(context instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try
		{
			context.startActivity(intent);
			return true;
		}
		catch (ActivityNotFoundException e)
		{
			DpsLog.w(DpsLogCategory.UTILS, "No activity handles %s", uri);
			return false;
		}
	}
}
