/*
 * Small replacement for the outside library norian (norian.sql.SQL): only the members this
 * program calls.
 */
package norian.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Single-value queries: the first column of the first row.
 */
public class SQL
{
	/**
	 * No row gives null.
	 */
	public static String getString(Connection conn, String strQuery) throws SQLException
	{
		try (Statement stmt = conn.createStatement(); ResultSet rset = stmt.executeQuery(strQuery))
		{
			return rset.next() ? rset.getString(1) : null;
		}
	}

	/**
	 * No row, or SQL NULL, gives 0.
	 */
	public static int getInt(Connection conn, String strQuery) throws SQLException
	{
		try (Statement stmt = conn.createStatement(); ResultSet rset = stmt.executeQuery(strQuery))
		{
			return rset.next() ? rset.getInt(1) : 0;
		}
	}
}
