package com.pelsania.xom.operation.exceptions;

/**
 * Misuse of an operation's lifecycle, such as waiting on an operation that was never started.
 */
public class OperationException extends Exception
{
	public OperationException(String message)
	{
		super(message);
	}
}
