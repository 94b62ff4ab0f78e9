// Stand-in for the com.rallemex.ui plug-in, which cannot be had here.
package com.rallemex.util;

public class StringUtils
{
	public static boolean toBoolean(String value)
	{
		return "true".equalsIgnoreCase(value);
	}

	public static boolean equals(String s, char[] chars, boolean caseSensitive)
	{
		if (s.length() != chars.length)
			return false;
		return caseSensitive ? s.equals(new String(chars)) : s.equalsIgnoreCase(new String(chars));
	}
}
