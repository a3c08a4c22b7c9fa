/*
 * Small replacement for the outside library istad (istad.sql.RawConnect): only the members this
 * program calls.
 */
package istad.sql;

public class RawConnect
{
	/**
	 * The connection kinds norian.sql.RawConnect can open, spelled as the Connect dialog spells
	 * them. The flag does not change the list.
	 */
	public static String[] getAvailable(boolean b)
	{
		return new String[] { "Sybase", "Oracle Thin", "SQL Server", "PostgreSQL" };
	}
}
