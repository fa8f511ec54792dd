package com.pelsania.xom.persistence.datatypes;

import com.pelsania.xom.operation.Operation;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

import java.sql.SQLException;

/**
 * Keeps the kind of an operation (an Operation subclass) in a text column by its class name.
 * Registered with ORMLite by ApplicationOpenHelper; a field uses it with persisterClass.
 */
public class OperationType extends StringType
{
	/**
	 * One shared instance; the constructor is private so ORMLite and fields both use
	 * getSingleton().
	 */
	private static final OperationType SINGLETON = new OperationType();

	public static OperationType getSingleton()
	{
		return SINGLETON;
	}

	private OperationType()
	{
		super(SqlType.STRING, new Class<?>[0]);
	}

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject)
	{
		// Stores the fully qualified class name from getName(), for example
		// "com.pelsania.xom.operation.Operation" for Operation itself; a null class is stored as
		// SQL NULL.
		return javaObject == null ? null : ((Class<?>) javaObject).getName();
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException
	{
		if (sqlArg == null)
		{
			return null;
		}
		try
		{
			Class<?> type = Class.forName((String) sqlArg);
			// A stored name that loads but is not an Operation subclass is reported as an
			// SQLException rather than returned.
			if (!Operation.class.isAssignableFrom(type))
			{
				throw new SQLException("Not an operation type: " + sqlArg);
			}
			return type;
		}
		catch (ClassNotFoundException e)
		{
			throw new SQLException("Unknown operation type: " + sqlArg, e);
		}
	}

	@Override
	public boolean isValidForField(java.lang.reflect.Field field)
	{
		// Only fields declared with type Class may use this persister.
		return Class.class.isAssignableFrom(field.getType());
	}
}
