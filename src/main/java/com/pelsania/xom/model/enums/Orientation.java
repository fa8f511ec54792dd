package com.pelsania.xom.model.enums;

/**
 * Screen orientation; toString gives "landscape" or "portrait".
 */
public enum Orientation
{
	LANDSCAPE("landscape"),
	PORTRAIT("portrait");

	private final String _name;

	/**
	 * toString returns this lowercase name; name() still gives the constant's name.
	 */
	Orientation(String name)
	{
		_name = name;
	}

	@Override
	public String toString()
	{
		return _name;
	}
}
