package com.pelsania.xom.operation.exceptions;

import com.pelsania.xom.ViewerException;
import com.pelsania.xom.ViewerExceptionCode;

import java.net.URL;

/**
 * A failure talking to the delivery or entitlement services: its error code, the URL asked and
 * the HTTP status (0 when no response came). Temporary for a temporary code or a server error (5xx).
 */
public class DistributionException extends ViewerException
{
	private final URL _url;
	private final int _httpCode;

	public DistributionException(ViewerExceptionCode errorCode, String message, Throwable cause, URL url, int httpCode)
	{
		super(errorCode, message, cause);
		_url = url;
		_httpCode = httpCode;
		// The |= keeps a temporary flag already set for the error code. Example: 503 makes the
		// exception temporary, while 0 and 404 add nothing.
		temporary |= httpCode >= 500;
	}

	public URL getUrl()
	{
		return _url;
	}

	@Override
	public String toString()
	{
		return super.toString() + " (http " + _httpCode + ", " + _url + ")";
	}
}
