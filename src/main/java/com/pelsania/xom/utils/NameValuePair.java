package com.pelsania.xom.utils;

/**
 * A name and its value, e.g. one URL query parameter.
 */
public class NameValuePair
{
	private final String _name;
	/**
	 * May be null; encodeUrlParameters then writes the name alone.
	 */
	private final String _value;

	public NameValuePair(String name, String value)
	{
		_name = name;
		_value = value;
	}

	public String getName()
	{
		return _name;
	}

	public String getValue()
	{
		return _value;
	}

	@Override
	public String toString()
	{
		return _name + "=" + _value;
	}
}
