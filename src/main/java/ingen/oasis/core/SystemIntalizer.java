/*
 * Prepares the process for database work and finds the preferences file. It registers with
 * DriverManager every JDBC driver that ServiceLoader finds and that DriverManager does not already
 * list. It also returns the preferences path under the user's home, creating the .oasis folder
 * when it is missing. Registration is synchronized, so two callers cannot each see a driver as
 * unknown and both register it.
 */
package ingen.oasis.core;

import java.io.File;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.HashSet;
import java.util.ServiceLoader;

/**
 * Start-up work shared by the tools.
 */
public class SystemIntalizer
{
	/**
	 * Makes every JDBC driver on the class path known to DriverManager, so the dialogs can connect
	 * with any kind they offer.
	 */
	public static synchronized void beforeDatabaseConnect()
	{
		// Driver classes already registered. A ServiceLoader driver is registered only when add
		// returns true, so a driver known both ways is not registered twice.
		HashSet<Class<?>> hsKnown = new HashSet<Class<?>>();
		for (Driver driver : Collections.list(DriverManager.getDrivers()))
		{
			hsKnown.add(driver.getClass());
		}
		for (Driver driver : ServiceLoader.load(Driver.class))
		{
			if (hsKnown.add(driver.getClass()))
			{
				try
				{
					DriverManager.registerDriver(driver);
				}
				catch (Exception ex)
				{
					// A failing driver is logged and skipped, so the remaining drivers are still
					// registered.
					norian.util.Debug.getInstance().log(ex);
				}
			}
		}
	}
	/**
	 * The program's preferences file, ~/.oasis/oasis.properties. The folder is made when missing;
	 * the file itself appears on the first save.
	 */
	public static String getPreferencesPath()
	{
		File fileDotOASIS = new File(System.getProperty("user.home"), ".oasis");
		if (!fileDotOASIS.exists())
		{
			fileDotOASIS.mkdirs();
		}
		return new File(fileDotOASIS, "oasis.properties").getAbsolutePath();
	}
}
