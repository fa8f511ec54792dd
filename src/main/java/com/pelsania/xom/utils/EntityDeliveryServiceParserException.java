package com.pelsania.xom.utils;

/**
 * The entity delivery service sent a document that cannot be parsed.
 */
public class EntityDeliveryServiceParserException extends Exception
{
	public EntityDeliveryServiceParserException(String message)
	{
		super(message);
	}

	/**
	 * Keeps the underlying parser error as the cause, so its stack trace is not lost.
	 */
	public EntityDeliveryServiceParserException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public EntityDeliveryServiceParserException(Throwable cause)
	{
		super(cause);
	}
}
