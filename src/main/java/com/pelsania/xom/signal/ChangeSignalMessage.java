package com.pelsania.xom.signal;

/**
 * The payload of a change signal: the object that sent it and the new value.
 */
public class ChangeSignalMessage<T>
{
	/**
	 * Lets a handler tell which object caused the change. Neither field is checked for null.
	 */
	private final Object _sender;
	private final T _value;

	public ChangeSignalMessage(Object sender, T value)
	{
		_sender = sender;
		_value = value;
	}

	public Object getSender()
	{
		return _sender;
	}

	public T getValue()
	{
		return _value;
	}
}
