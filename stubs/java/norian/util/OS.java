/*
 * Small replacement for the outside library norian (norian.util.OS): only the members this
 * program calls.
 */
package norian.util;

/**
 * The operating system this JVM runs on, from the os.name property.
 */
public class OS
{
	static OS one;

	public static synchronized OS getInstance()
	{
		if (one == null)
		{
			one = new OS();
		}
		return one;
	}

	public boolean isWindows()
	{
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}
}
