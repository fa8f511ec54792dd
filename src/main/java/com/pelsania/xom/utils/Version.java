/*
 * Parses, compares and prints dotted version numbers; parts are stored with trailing zeros
 * dropped, so equal versions hold equal arrays and equals, hashCode and compareTo agree.
 */
package com.pelsania.xom.utils;

import java.util.Arrays;

/**
 * A dotted version number such as "2.1.0". Missing parts count as 0, so "2.1" equals "2.1.0".
 */
public final class Version implements Comparable<Version>
{
	private final int[] _parts;

	public Version(int... parts)
	{
		int length = parts.length;
		// Trailing zeros are dropped but one part is always kept: (2,1,0) stores [2,1], and (0,0)
		// stores [0].
		while (length > 1 && parts[length - 1] == 0)
		{
			length--;
		}
		_parts = Arrays.copyOf(parts, Math.max(length, 1));
	}

	/**
	 * @return the version, or null when the text is null or not a dotted number
	 */
	public static Version fromString(String text)
	{
		if (text == null)
		{
			return null;
		}
		// split drops trailing empty pieces, so "2.1." gives 2.1, while "2..1" or empty text fails
		// to parse and returns null.
		String[] pieces = text.trim().split("\\.");
		int[] parts = new int[pieces.length];
		try
		{
			for (int i = 0; i < pieces.length; i++)
			{
				parts[i] = Integer.parseInt(pieces[i].trim());
				if (parts[i] < 0)
				{
					return null;
				}
			}
		}
		catch (NumberFormatException e)
		{
			return null;
		}
		return new Version(parts);
	}

	public int getPart(int index)
	{
		return index < _parts.length ? _parts[index] : 0;
	}

	@Override
	public int compareTo(Version other)
	{
		int length = Math.max(_parts.length, other._parts.length);
		for (int i = 0; i < length; i++)
		{
			// Missing parts read as 0: 2.1 against 2.1.5 first differs at index 2, where 0 < 5, so
			// it is smaller.
			int diff = Integer.compare(getPart(i), other.getPart(i));
			if (diff != 0)
			{
				return diff;
			}
		}
		return 0;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Version && Arrays.equals(_parts, ((Version) o)._parts);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(_parts);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// At least two parts are printed, so Version(3) prints "3.0".
		for (int i = 0; i < Math.max(_parts.length, 2); i++)
		{
			if (i > 0)
			{
				sb.append('.');
			}
			sb.append(getPart(i));
		}
		return sb.toString();
	}
}
