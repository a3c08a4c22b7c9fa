/*
 * Small replacement for the outside library istad (istad.chs.DBLogin): only the members this
 * program calls.
 */
package istad.chs;

import java.io.InputStream;
import java.util.Properties;

import norian.util.Debug;

public class DBLogin
{
	/**
	 * The release of the running build: release.properties beside this class, which the build
	 * fills with the project's version. "unknown" when the resource is missing.
	 */
	public static String getRelease()
	{
		Properties prop = new Properties();
		try (InputStream is = DBLogin.class.getResourceAsStream("release.properties"))
		{
			prop.load(is);
		}
		catch (Exception ex)
		{
			Debug.getInstance().log(ex);
		}
		return prop.getProperty("release", "unknown");
	}
}
