// Stand-in for the creative SDK sign-in library (com.adobe.creativesdk.foundation): a failed sign-in or sign-out.
package com.adobe.creativesdk.foundation.auth;

public class AdobeAuthException extends Exception
{
	public AdobeAuthException(String message)
	{
		super(message);
	}
}
