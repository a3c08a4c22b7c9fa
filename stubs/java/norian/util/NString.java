/*
 * Small replacement for the outside library norian (norian.util.NString): only the members this
 * program calls.
 */
package norian.util;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Null-safe string helpers.
 */
public class NString
{
	/**
	 * Two nulls are equal; a null and a string are not.
	 */
	public static boolean equals(String str1, String str2)
	{
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	/**
	 * True for null or only white space.
	 */
	public static boolean blank(String str)
	{
		return str == null || str.trim().isEmpty();
	}

	public static boolean isBlank(String str)
	{
		return blank(str);
	}

	public static boolean contains(String str, String strPart)
	{
		return str != null && strPart != null && str.contains(strPart);
	}

	/**
	 * Null stays null.
	 */
	public static String trim(String str)
	{
		return str == null ? null : str.trim();
	}

	/**
	 * Replaces every occurrence of the literal text strFind; no regular expression.
	 */
	public static String replaceAll(String str, String strFind, String strWith)
	{
		if (str == null || strFind == null || strFind.isEmpty())
		{
			return str;
		}
		return str.replace(strFind, strWith == null ? "" : strWith);
	}

	/**
	 * Splits on ch and keeps empty parts: "/u01/x" gives "", "u01", "x".
	 */
	public static String[] splitBy(String str, char ch)
	{
		ArrayList<String> al = new ArrayList<String>();
		int nStart = 0;
		for (int nIndex = str.indexOf(ch); nIndex >= 0; nIndex = str.indexOf(ch, nStart))
		{
			al.add(str.substring(nStart, nIndex));
			nStart = nIndex + 1;
		}
		al.add(str.substring(nStart));
		return al.toArray(new String[al.size()]);
	}

	/**
	 * Like StringTokenizer: any char of strDelims separates, and no token is empty.
	 */
	public static String[] tokenize(String str, String strDelims)
	{
		ArrayList<String> al = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(str, strDelims);
		while (st.hasMoreTokens())
		{
			al.add(st.nextToken());
		}
		return al.toArray(new String[al.size()]);
	}

	/**
	 * Null first; otherwise part by part of the ':'-separated text, in a database's key order:
	 * two parts that are both integers compare as numbers, any other parts as text.
	 */
	public static int compare(String str1, String str2)
	{
		if (str1 == null)
		{
			return str2 == null ? 0 : -1;
		}
		if (str2 == null)
		{
			return 1;
		}
		String[] astr1 = str1.split(":", -1);
		String[] astr2 = str2.split(":", -1);
		for (int n = 0; n < astr1.length && n < astr2.length; n++)
		{
			int nCompare = astr1[n].matches("-?\\d+") && astr2[n].matches("-?\\d+")
				? new BigInteger(astr1[n]).compareTo(new BigInteger(astr2[n])) : astr1[n].compareTo(astr2[n]);
			if (nCompare != 0)
			{
				return nCompare;
			}
		}
		return astr1.length - astr2.length;
	}

	public static String getCommaSeperated(String[] astr)
	{
		return String.join(", ", astr);
	}

	/**
	 * Doubles every backslash.
	 */
	public static String escapeSlashes(String str)
	{
		return str == null ? null : str.replace("\\", "\\\\");
	}
}
