/*
 * Small replacement for the outside library istad (istad.print.Styles): only the members this
 * program calls.
 */
package istad.print;

import java.text.DecimalFormat;

public class Styles
{
	static Styles one;

	public static synchronized Styles getInstance()
	{
		if (one == null)
		{
			one = new Styles();
		}
		return one;
	}

	/**
	 * The number with grouping and at most two decimals: 1234.567 gives 1,234.57.
	 */
	public String NFormat(double d)
	{
		return new DecimalFormat("#,##0.##").format(d);
	}
}
