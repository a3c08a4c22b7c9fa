/*
 * Small replacement for the outside library norian (norian.util.Debug): only the members this
 * program calls.
 */
package norian.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes timestamped lines to standard error.
 */
public class Debug
{
	static Debug one;

	public static synchronized Debug getInstance()
	{
		if (one == null)
		{
			one = new Debug();
		}
		return one;
	}

	String stamp()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	public synchronized void log(String str)
	{
		System.err.println(stamp() + " " + str);
	}

	/**
	 * The throwable with its stack trace.
	 */
	public synchronized void log(Throwable ex)
	{
		System.err.print(stamp() + " ");
		ex.printStackTrace(System.err);
	}
}
