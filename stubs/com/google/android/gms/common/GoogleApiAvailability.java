// Stand-in for Google Play services (com.google.android.gms.common): the availability check. The stand-in
// services count as installed (SUCCESS) unless the system property gms.availability names another
// ConnectionResult code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability
{
	private static final GoogleApiAvailability _instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance()
	{
		return _instance;
	}

	public int isGooglePlayServicesAvailable(Context context)
	{
		String code = System.getProperty("gms.availability");
		try
		{
			return code == null ? ConnectionResult.SUCCESS : Integer.parseInt(code.trim());
		}
		catch (NumberFormatException e)
		{
			return ConnectionResult.SERVICE_INVALID;
		}
	}

	public boolean isUserResolvableError(int errorCode)
	{
		return errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == ConnectionResult.SERVICE_DISABLED;
	}

	/** A dialog telling the user what to do about the error; its button closes it. */
	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode)
	{
		// For SUCCESS this stub still gives a dialog, unlike Play services, which returns null.
		String message = errorCode == ConnectionResult.SERVICE_MISSING ? "This app needs Google Play services, which are missing."
				: errorCode == ConnectionResult.SERVICE_DISABLED ? "This app needs Google Play services, which are disabled."
				: "This app needs an update of Google Play services.";
		return new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).create();
	}
}
