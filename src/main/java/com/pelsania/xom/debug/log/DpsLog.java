/*
 * Formats printf-style messages and writes them to android.util.Log under the category's tag,
 * doing no work at all when the category is switched off. Each level has an overload with and
 * without a Throwable, and all levels except wtf go through log, which appends the stack trace to
 * the message text.
 */
package com.pelsania.xom.debug.log;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * printf-style logging to android.util.Log, one tag per DpsLogCategory. A category that is not
 * enabled logs nothing.
 */
public final class DpsLog
{
	private DpsLog()
	{
	}

	public static void v(DpsLogCategory category, String format, Object... args)
	{
		log(Log.VERBOSE, category, null, format, args);
	}

	public static void v(DpsLogCategory category, Throwable t, String format, Object... args)
	{
		log(Log.VERBOSE, category, t, format, args);
	}

	public static void d(DpsLogCategory category, String format, Object... args)
	{
		log(Log.DEBUG, category, null, format, args);
	}

	public static void d(DpsLogCategory category, Throwable t, String format, Object... args)
	{
		log(Log.DEBUG, category, t, format, args);
	}

	public static void i(DpsLogCategory category, String format, Object... args)
	{
		log(Log.INFO, category, null, format, args);
	}

	public static void i(DpsLogCategory category, Throwable t, String format, Object... args)
	{
		log(Log.INFO, category, t, format, args);
	}

	public static void w(DpsLogCategory category, String format, Object... args)
	{
		log(Log.WARN, category, null, format, args);
	}

	public static void w(DpsLogCategory category, Throwable t, String format, Object... args)
	{
		log(Log.WARN, category, t, format, args);
	}

	public static void e(DpsLogCategory category, String format, Object... args)
	{
		log(Log.ERROR, category, null, format, args);
	}

	public static void e(DpsLogCategory category, Throwable t, String format, Object... args)
	{
		log(Log.ERROR, category, t, format, args);
	}

	public static void e(DpsLogCategory category, Throwable t)
	{
		// The message is passed as the format with no arguments, so a '%' in it is printed as is;
		// a null throwable logs the text "null".
		log(Log.ERROR, category, t, t != null ? t.getMessage() : null);
	}

	public static void wtf(DpsLogCategory category, Throwable t, String format, Object... args)
	{
		if (category.isEnabled())
		{
			// Unlike log, the throwable goes to Log.wtf itself: its stack is not appended to the
			// message, and one found among the arguments is not picked up.
			Log.wtf(category.getTag(), format(format, args), t);
		}
	}

	/**
	 * @return a short name of a model object for log lines (its toString; "null" for null)
	 */
	public static String getName(Object object)
	{
		return String.valueOf(object);
	}

	/**
	 * Formatting happens only after the enabled check, so a disabled category never pays for
	 * String.format.
	 */
	private static void log(int priority, DpsLogCategory category, Throwable t, String format, Object... args)
	{
		if (!category.isEnabled())
		{
			return;
		}
		String message = format(format, args);
		// A throwable passed as the last format argument (no matching %) is logged with its stack.
		if (t == null && args != null && args.length > 0 && args[args.length - 1] instanceof Throwable)
		{
			t = (Throwable) args[args.length - 1];
		}
		if (t != null)
		{
			message = message + '\n' + Log.getStackTraceString(t);
		}
		Log.println(priority, category.getTag(), message);
	}

	/**
	 * Locale.US keeps digits and decimal separators the same on every device. A format whose
	 * arguments don't fit falls back to the raw format instead of throwing: format("%d", "x")
	 * returns "%d", while format("%d%%", 5) gives "5%".
	 */
	static String format(String format, Object... args)
	{
		if (format == null)
		{
			return "null";
		}
		if (args == null || args.length == 0)
		{
			return format;
		}
		try
		{
			return String.format(Locale.US, format, args);
		}
		catch (IllegalFormatException e)
		{
			return format;
		}
	}
}
