package com.pelsania.xom.signal;

import java.util.ArrayList;
import java.util.List;

/**
 * One changed property of a source object: its name, the old and the new value and who changed it.
 */
public class PropertyChange<T>
{
	private final T _source;
	private final String _propertyName;
	private final Object _oldValue;
	private final Object _newValue;
	private final Object _caller;

	public PropertyChange(T source, String propertyName, Object oldValue, Object newValue, Object caller)
	{
		_source = source;
		_propertyName = propertyName;
		_oldValue = oldValue;
		_newValue = newValue;
		_caller = caller;
	}

	public PropertyChange(T source, String propertyName, Object oldValue, Object newValue)
	{
		this(source, propertyName, oldValue, newValue, null);
	}

	/**
	 * @return a mutable list holding the one change
	 */
	public static <T> List<PropertyChange<T>> createList(T source, String propertyName, Object oldValue, Object newValue)
	{
		List<PropertyChange<T>> list = new ArrayList<PropertyChange<T>>(1);
		list.add(new PropertyChange<T>(source, propertyName, oldValue, newValue));
		return list;
	}

	public T getSource()
	{
		return _source;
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

	public Object getCaller()
	{
		return _caller;
	}

	@Override
	public String toString()
	{
		return "PropertyChange{" + _propertyName + ": " + _oldValue + " -> " + _newValue + "}";
	}
}
