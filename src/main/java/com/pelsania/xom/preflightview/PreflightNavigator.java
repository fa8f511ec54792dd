package com.pelsania.xom.preflightview;

import android.app.Activity;
import android.content.Intent;

import com.pelsania.xom.collectionview.CollectionActivity;

/**
 * Moves between the preflight screens.
 */
public final class PreflightNavigator
{
	private PreflightNavigator() {}

	/**
	 * Back to the login screen: an existing one is brought to the front, and the calling screen closes.
	 */
	public static void goToLoginActivity(Activity activity)
	{
		Intent intent = new Intent(activity, PreflightLoginActivity.class);
		// CLEAR_TOP finishes the screens above an existing login screen. SINGLE_TOP delivers the
		// intent to that instance instead of creating a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		// The calling screen is closed too, so Back does not return to it.
		activity.finish();
	}

	/**
	 * Opens the drawer screen. The login screen stays below it, so its session helper still hears of a
	 * sign-out.
	 */
	public static void goToDrawerActivity(Activity activity)
	{
		activity.startActivity(new Intent(activity, PreflightDrawerActivity.class));
	}

	/**
	 * Opens the collection screen at the top-level content of the stored project.
	 */
	public static void goToCollectionActivity(Activity activity)
	{
		// No extra is passed: the collection screen works from the stored project id.
		activity.startActivity(new Intent(activity, CollectionActivity.class));
	}

	public static void goToProfileActivity(Activity activity)
	{
		activity.startActivity(new Intent(activity, PreflightProfileActivity.class));
	}
}
