/*
 * Small replacement for the outside library norian (norian.io.ControlFile): only the members this
 * program calls.
 */
package norian.io;

import java.util.Properties;

/**
 * Key/value settings; values are kept as text. A subclass decides how the file is stored.
 */
public abstract class ControlFile
{
	protected final Properties prop = new Properties();

	/**
	 * The value, or strDef when the key is missing.
	 */
	public String get(String strKey, String strDef)
	{
		return prop.getProperty(strKey, strDef);
	}

	/**
	 * The value as an int, or nDef when the key is missing or its text is no number.
	 */
	public int get(String strKey, int nDef)
	{
		try
		{
			return Integer.parseInt(prop.getProperty(strKey, "").trim());
		}
		catch (NumberFormatException ex)
		{
			return nDef;
		}
	}

	/**
	 * true / Y and false / N in any case; anything else, or no value, gives bDef.
	 */
	public boolean get(String strKey, boolean bDef)
	{
		String str = prop.getProperty(strKey, "").trim();
		if (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("Y"))
		{
			return true;
		}
		if (str.equalsIgnoreCase("false") || str.equalsIgnoreCase("N"))
		{
			return false;
		}
		return bDef;
	}

	/**
	 * A null value removes the key.
	 */
	public void set(String strKey, String str)
	{
		if (str == null)
		{
			prop.remove(strKey);
		}
		else
		{
			prop.setProperty(strKey, str);
		}
	}

	public void set(String strKey, int n)
	{
		set(strKey, String.valueOf(n));
	}

	public void set(String strKey, boolean b)
	{
		set(strKey, String.valueOf(b));
	}

	/**
	 * Writes the settings to the file.
	 */
	public abstract void save() throws Exception;
}
