/*
 * Small replacement for the outside library istad (istad.sql.DBA): only the members this program
 * calls.
 */
package istad.sql;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class DBA
{
	/**
	 * Runs each GO-separated statement of the script. In CREATE and ALTER statements the
	 * script's DATETIME and IMAGE column types become the target's own (Oracle: TIMESTAMP and
	 * BLOB, PostgreSQL: TIMESTAMP and BYTEA; others keep them). Each statement, then each error,
	 * goes to the listener; false stops the script. Without auto-commit each statement is
	 * committed when it works and rolled back when it fails, so one error (PostgreSQL aborts the
	 * whole transaction on any) spoils nothing else; what ran is committed at the end.
	 */
	public static void runDBScript(Connection conn, DBAListener listener, InputStream is) throws Exception
	{
		String strProduct = conn.getMetaData().getDatabaseProductName().toLowerCase();
		String strTime = null;
		String strBinary = null;
		if (strProduct.contains("oracle"))
		{
			strTime = "TIMESTAMP";
			strBinary = "BLOB";
		}
		else if (strProduct.contains("postgresql"))
		{
			strTime = "TIMESTAMP";
			strBinary = "BYTEA";
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		boolean bMore = true;
		for (String strLine = br.readLine(); bMore; strLine = br.readLine())
		{
			if (strLine != null && !strLine.trim().equalsIgnoreCase("GO"))
			{
				sb.append(strLine).append('\n');
				continue;
			}
			String strSQL = sb.toString().trim();
			sb.setLength(0);
			bMore = strLine != null;
			if (strSQL.isEmpty())
			{
				continue;
			}
			if (strTime != null && strSQL.matches("(?is)(CREATE|ALTER)\\b.*"))
			{
				// only a type follows a name and white space; "(" or "," precede column names
				strSQL = strSQL.replaceAll("(?i)(\\w\\s+)DATETIME\\b", "$1" + strTime)
						.replaceAll("(?i)(\\w\\s+)IMAGE\\b", "$1" + strBinary);
			}
			if (!listener.isOk(strSQL))
			{
				break;
			}
			try (Statement stmt = conn.createStatement())
			{
				stmt.execute(strSQL);
				commit(conn, true);
			}
			catch (SQLException ex)
			{
				commit(conn, false);
				if (!listener.isOk(ex.getMessage()))
				{
					break;
				}
			}
		}
		commit(conn, true);
	}

	static void commit(Connection conn, boolean bCommit) throws SQLException
	{
		if (!conn.getAutoCommit())
		{
			if (bCommit)
			{
				conn.commit();
			}
			else
			{
				conn.rollback();
			}
		}
	}
}
