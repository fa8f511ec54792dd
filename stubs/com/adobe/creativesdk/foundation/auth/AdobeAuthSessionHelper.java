// Stand-in for the creative SDK sign-in library (com.adobe.creativesdk.foundation): reports sign-in and
// sign-out to the callback of every helper between its onCreate and onDestroy.
package com.adobe.creativesdk.foundation.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdobeAuthSessionHelper
{
	public enum AdobeAuthStatus
	{
		AdobeAuthLoggedIn, AdobeAuthLoggedOut, AdobeAuthLoginAttemptFailed, AdobeAuthLogoutAttemptFailed
	}

	public interface IAdobeAuthStatusCallback
	{
		void call(AdobeAuthStatus status, AdobeAuthException e);
	}

	private static final List<AdobeAuthSessionHelper> _live = new CopyOnWriteArrayList<>();
	private final IAdobeAuthStatusCallback _callback;

	public AdobeAuthSessionHelper(IAdobeAuthStatusCallback callback)
	{
		_callback = callback;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		_live.add(this);
	}

	public void onStart() {}

	public void onResume() {}

	public void onPause() {}

	public void onStop() {}

	public void onDestroy()
	{
		_live.remove(this);
	}

	/** The stand-in opens no sign-in screen, so no result is expected here. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	/** Tells every live helper the status, on the main thread (at once when called there). */
	static void report(final AdobeAuthStatus status, final AdobeAuthException e)
	{
		final List<AdobeAuthSessionHelper> helpers = new ArrayList<>(_live);
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				for (AdobeAuthSessionHelper helper : helpers)
				{
					helper._callback.call(status, e);
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			r.run();
		}
		else
		{
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
