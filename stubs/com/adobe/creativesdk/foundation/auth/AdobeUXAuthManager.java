// Stand-in for the creative SDK sign-in library (com.adobe.creativesdk.foundation): login signs in the test user
// configured by the system properties (or environment variables) csdk.user.id / CSDK_USER_ID,
// csdk.user.name / CSDK_USER_NAME and csdk.user.email / CSDK_USER_EMAIL, and reports the result through
// AdobeAuthSessionHelper. Without a configured user the login attempt fails.
package com.adobe.creativesdk.foundation.auth;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;

public class AdobeUXAuthManager
{
	private static final AdobeUXAuthManager _shared = new AdobeUXAuthManager();

	public static AdobeUXAuthManager getSharedAuthManager()
	{
		return _shared;
	}

	public boolean isAuthenticated()
	{
		return AdobeAuthManager.sharedAuthManager().isAuthenticated();
	}

	public AdobeAuthUserProfile getUserProfile()
	{
		return AdobeAuthManager.sharedAuthManager().getUserProfile();
	}

	public void login(AdobeAuthSessionLauncher launcher)
	{
		String id = setting("csdk.user.id", "CSDK_USER_ID");
		if (id == null || id.isEmpty())
		{
			AdobeAuthSessionHelper.report(AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoginAttemptFailed,
					new AdobeAuthException("No test user configured"));
			return;
		}
		String name = setting("csdk.user.name", "CSDK_USER_NAME");
		String email = setting("csdk.user.email", "CSDK_USER_EMAIL");
		AdobeAuthManager.sharedAuthManager().setUserProfile(new AdobeAuthUserProfile(id, name != null ? name : id, email != null ? email : ""));
		AdobeAuthSessionHelper.report(AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedIn, null);
	}

	public void logout()
	{
		if (!isAuthenticated())
		{
			AdobeAuthSessionHelper.report(AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLogoutAttemptFailed,
					new AdobeAuthException("Not signed in"));
			return;
		}
		AdobeAuthManager.sharedAuthManager().setUserProfile(null);
		AdobeAuthSessionHelper.report(AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedOut, null);
	}

	private static String setting(String property, String env)
	{
		String value = System.getProperty(property);
		return value != null ? value : System.getenv(env);
	}
}
