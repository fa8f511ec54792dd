// Stand-in for the creative SDK sign-in library (com.adobe.creativesdk.foundation): holds the signed-in
// user's profile for this process.
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;

public class AdobeAuthManager
{
	private static final AdobeAuthManager _shared = new AdobeAuthManager();
	private volatile AdobeAuthUserProfile _profile;

	public static AdobeAuthManager sharedAuthManager()
	{
		return _shared;
	}

	public boolean isAuthenticated()
	{
		return _profile != null;
	}

	/** Null when nobody is signed in. */
	public AdobeAuthUserProfile getUserProfile()
	{
		return _profile;
	}

	public void setUserProfile(AdobeAuthUserProfile profile)
	{
		_profile = profile;
	}
}
