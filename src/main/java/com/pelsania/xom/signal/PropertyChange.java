/*
 * Records one property change as its name and its old and new values, which the getters return as
 * given. createList wraps a single change in a list for callers that pass changes as lists, and
 * toString prints it in a readable form.
 */
package com.pelsania.xom.signal;

import java.util.ArrayList;
import java.util.List;

/**
 * One changed property of a source object: its name, the old and the new value.
 */
public class PropertyChange<T>
{
	private final String _propertyName;
	private final Object _oldValue;
	private final Object _newValue;

	public PropertyChange(T source, String propertyName, Object oldValue, Object newValue, Object caller)
	{
		_propertyName = propertyName;
		_oldValue = oldValue;
		_newValue = newValue;
	}

	public PropertyChange(T source, String propertyName, Object oldValue, Object newValue)
	{
		// Delegates with a null caller.
		this(source, propertyName, oldValue, newValue, null);
	}

	/**
	 * @return a mutable list holding the one change
	 */
	public static <T> List<PropertyChange<T>> createList(T source, String propertyName, Object oldValue, Object newValue)
	{
		// The capacity is 1 because the list starts with exactly one change, but it stays mutable
		// so callers can append more.
		List<PropertyChange<T>> list = new ArrayList<PropertyChange<T>>(1);
		list.add(new PropertyChange<T>(source, propertyName, oldValue, newValue));
		return list;
	}

	public String getPropertyName()
	{
		return _propertyName;
	}

	public Object getOldValue()
	{
		return _oldValue;
	}

	public Object getNewValue()
	{
		return _newValue;
	}

	@Override
	public String toString()
	{
		// Example: name "title", old null and new "x" print as "PropertyChange{title: null -> x}".
		return "PropertyChange{" + _propertyName + ": " + _oldValue + " -> " + _newValue + "}";
	}
}
