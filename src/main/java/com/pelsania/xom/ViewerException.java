/*
 * Pairs an exception with an optional ViewerExceptionCode and a public temporary flag, which
 * callers may read or overwrite to decide on retrying.
 */
package com.pelsania.xom;

/**
 * An error of the viewer with its code. temporary is true when retrying may succeed.
 */
public class ViewerException extends Exception
{
	private final ViewerExceptionCode _errorCode;
	public boolean temporary;

	public ViewerException(String message, Throwable cause)
	{
		this(null, message, cause, false);
	}

	public ViewerException(ViewerExceptionCode errorCode, String message, Throwable cause)
	{
		// temporary is taken from the code: NETWORK_UNAVAILABLE gives true, and a null code gives
		// false.
		this(errorCode, message, cause, errorCode != null && errorCode.isTemporary());
	}

	public ViewerException(ViewerExceptionCode errorCode, String message, Throwable cause, boolean temporary)
	{
		super(message, cause);
		_errorCode = errorCode;
		this.temporary = temporary;
	}

	public ViewerExceptionCode getErrorCode()
	{
		return _errorCode;
	}

	@Override
	public String toString()
	{
		// For example: "ViewerException[NETWORK_UNAVAILABLE, temporary]: msg".
		return getClass().getSimpleName() + "[" + _errorCode + (temporary ? ", temporary" : "") + "]: " + getMessage();
	}
}
