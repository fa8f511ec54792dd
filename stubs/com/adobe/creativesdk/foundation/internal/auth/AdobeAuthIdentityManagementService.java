// Stand-in for the creative SDK sign-in library (com.adobe.creativesdk.foundation): keeps the chosen environment.
package com.adobe.creativesdk.foundation.internal.auth;

public class AdobeAuthIdentityManagementService
{
	private static final AdobeAuthIdentityManagementService _shared = new AdobeAuthIdentityManagementService();
	private AdobeAuthIMSEnvironment _environment = AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentProductionUS;

	public static AdobeAuthIdentityManagementService getSharedInstance()
	{
		return _shared;
	}

	public void setEnvironment(AdobeAuthIMSEnvironment environment)
	{
		_environment = environment;
	}

	public AdobeAuthIMSEnvironment getEnvironment()
	{
		return _environment;
	}
}
