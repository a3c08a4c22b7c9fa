/*
 * Small replacement for the outside library norian (norian.sql.RawConnect): only the members this
 * program calls.
 */
package norian.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens JDBC connections from a kind of database, server, port, user and password.
 */
public class RawConnect
{
	static final Pattern SYSDBA = Pattern.compile("(?i)^\\s*(.*?)\\s+as\\s+sysdba\\s*$");
	static RawConnect one;

	public static synchronized RawConnect getInstance()
	{
		if (one == null)
		{
			one = new RawConnect();
		}
		return one;
	}

	/**
	 * Kinds, matched ignoring case and spaces: Oracle Thin (a user "name AS SYSDBA" logs in as
	 * name with the SYSDBA role), SQL Server, Sybase (SQL Anywhere over TDS), PostgreSQL. The port
	 * may carry "/service" or "/database", which is appended as it is. strDatabase is not used:
	 * every caller passes null and names the database in the port. The connection comes back with
	 * auto-commit off.
	 */
	public Connection tryConnect(String strKind, String strServer, String strPort, String strUser,
		String strPassword, String strDatabase) throws SQLException
	{
		String strURL;
		String strAddress = strServer + ":" + strPort;
		Properties prop = new Properties();
		switch (strKind == null ? "" : strKind.replaceAll("\\s", "").toLowerCase())
		{
		case "oraclethin":
			strURL = "jdbc:oracle:thin:@//" + strAddress;
			Matcher m = strUser == null ? null : SYSDBA.matcher(strUser);
			if (m != null && m.matches())
			{
				strUser = m.group(1);
				prop.setProperty("internal_logon", "sysdba");
			}
			break;
		case "sqlserver":
			strURL = "jdbc:sqlserver://" + strAddress;
			break;
		case "sybase":
			strURL = "jdbc:sybase:Tds:" + strAddress;
			break;
		case "postgresql":
			strURL = "jdbc:postgresql://" + strAddress;
			break;
		default:
			throw new SQLException("Unknown kind of database: " + strKind);
		}
		if (strUser != null)
		{
			prop.setProperty("user", strUser);
		}
		if (strPassword != null)
		{
			prop.setProperty("password", strPassword);
		}
		Connection conn = DriverManager.getConnection(strURL, prop);
		try
		{
			conn.setAutoCommit(false);
		}
		catch (SQLException ex)
		{
			conn.close();
			throw ex;
		}
		return conn;
	}

	/**
	 * True when the connection's database product name contains strType, ignoring case.
	 */
	public boolean isType(String strType, Connection conn) throws SQLException
	{
		return conn.getMetaData().getDatabaseProductName().toLowerCase().contains(strType.toLowerCase());
	}
}
