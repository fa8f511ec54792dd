// Stand-in for the creative SDK sign-in library (com.adobe.creativesdk.foundation): identity service environments.
package com.adobe.creativesdk.foundation.internal.auth;

public enum AdobeAuthIMSEnvironment
{
	AdobeAuthIMSEnvironmentProductionUS, AdobeAuthIMSEnvironmentStageUS
}
