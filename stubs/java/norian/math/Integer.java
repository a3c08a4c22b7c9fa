/*
 * Small replacement for the outside library norian (norian.math.Integer): only the members this
 * program calls.
 */
package norian.math;

/**
 * Number parsing.
 */
public class Integer
{
	/**
	 * The int in the trimmed text; NumberFormatException for text that is no number (null too).
	 */
	public static int parse(String str)
	{
		if (str == null)
		{
			throw new NumberFormatException("No number: null");
		}
		return java.lang.Integer.parseInt(str.trim());
	}
}
