package com.pelsania.xom.utils.concurrent;

/**
 * Thrown when a method that must run on a given thread (mostly the main thread) is called elsewhere.
 */
public class CalledFromWrongThreadException extends RuntimeException
{
	/**
	 * Unchecked, so methods that check their thread need no throws clause.
	 */
	public CalledFromWrongThreadException(String message)
	{
		super(message);
	}
}
